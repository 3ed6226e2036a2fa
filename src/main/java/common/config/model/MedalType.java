package common.config.model;

/**
 * A medal type: its id, title and colour.
 */
public class MedalType {
    private int id;
    private String title;
    private int color;

    public MedalType(int id, String title, int color) {
        this.id = id;
        this.title = title;
        this.color = color;
    }

    public int getId() {
        return id;
    }
}
