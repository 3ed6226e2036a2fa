package common.config.model;

/**
 * A group category: its id, its name and its colour, given as a colour string such as "#6297aa".
 */
public class GroupCategory {
    private String id;
    private String name;
    private String color;

    public GroupCategory(String id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The colour as a colour int; a missing or unreadable colour string gives grey. */
    public int getColor() {
        try {
            return android.graphics.Color.parseColor(color);
        } catch (RuntimeException e) {
            return android.graphics.Color.GRAY;
        }
    }
}
