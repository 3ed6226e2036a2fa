package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;


public class RoomBackground {

    private int cfgId;
    private String name;
    private int typeId;
    private String typeName;
    private String updateTime;
    private List<GiftImageRequest> magics;

    public RoomBackground() {
    }

    public void setCfgId(int value) {
        this.cfgId = value;
    }

    public void setMagics(List<GiftImageRequest> value) {
        this.magics = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setTypeId(int value) {
        this.typeId = value;
    }

    public void setTypeName(String value) {
        this.typeName = value;
    }

    public void setUpdateTime(String value) {
        this.updateTime = value;
    }

}
