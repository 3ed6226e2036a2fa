package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A room background: its config id and name, its category (type), when it changed, and the
 * magics that come with it.
 */
public class RoomBackground extends RoomCategoryItem {
    private int cfgId;
    private String backgroundName = "";
    private String updateTime = "";
    private List<GiftImageRequest> magics = new ArrayList<>();

    public int getCfgId() {
        return cfgId;
    }

    public void setCfgId(int cfgId) {
        this.cfgId = cfgId;
    }

    public String getBackgroundName() {
        return backgroundName;
    }

    public void setName(String name) {
        this.backgroundName = name == null ? "" : name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public List<GiftImageRequest> getMagics() {
        return magics;
    }

    public void setMagics(List<GiftImageRequest> magics) {
        this.magics = magics == null ? new ArrayList<>() : magics;
    }
}
