/*
 * Groups room background items under a category id and name. Both setters turn null into an empty
 * value, so getName and getItems never return null. setItems keeps the given list itself.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of room backgrounds and the items in it.
 */
public class RoomCategory {
    private int id;
    private String name = "";
    private List<RoomCategoryItem> items = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public List<RoomCategoryItem> getItems() {
        return items;
    }

    public void setItems(List<RoomCategoryItem> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }
}
