package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;


public class RoomCategory {

    private List<RoomCategoryItem> items;

    public RoomCategory() {
    }

    public void setItems(List<RoomCategoryItem> value) {
        this.items = value;
    }

}
