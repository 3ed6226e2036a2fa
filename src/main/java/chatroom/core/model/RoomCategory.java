package chatroom.core.model;


public class RoomCategory {

    private List<RoomCategoryItem> items;

    public RoomCategory() {
    }

    public void setItems(List<RoomCategoryItem> value) {
        this.items = value;
    }

}
