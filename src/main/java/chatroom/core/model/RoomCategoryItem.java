package chatroom.core.model;

/**
 * An item of a room background category: the category's id and name.
 */
public class RoomCategoryItem {
    private int id;
    private String name = "";

    /** The category (background type) id. */
    public int getId() {
        return id;
    }

    public void setTypeId(int id) {
        this.id = id;
    }

    /** The category (background type) name. */
    public String getName() {
        return name;
    }

    public void setTypeName(String name) {
        this.name = name == null ? "" : name;
    }
}
