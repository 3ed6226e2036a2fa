/*
 * Holds a scene's id, name and roles, all set once in the constructor.
 */
package common.config.model;

/**
 * A role-match scene and its roles.
 */
public class MatchScene {
    private int id;
    private String name;
    private java.util.List<MatchRole> roles;

    public MatchScene(int id, String name, java.util.List<MatchRole> roles) {
        this.id = id;
        this.name = name;
        this.roles = roles;
    }

    /**
     * Returns the very list passed to the constructor, not a copy.
     */
    public java.util.List<MatchRole> getRoles() {
        return roles;
    }
}
