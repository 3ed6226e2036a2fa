package chatroom.core.model;


public class RoomCategoryItem {

    private int id;
    private String name;

    public RoomCategoryItem() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
