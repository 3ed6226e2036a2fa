package common.config.model;

/**
 * A role of a role-match scene.
 */
public class MatchRole {
    private int id;
    private String name;

    public MatchRole(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
