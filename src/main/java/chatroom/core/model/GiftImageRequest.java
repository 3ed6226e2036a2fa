package chatroom.core.model;

/**
 * A room magic (also the image request of a magic animation): its ids, cost, description, type
 * and the time it was last changed.
 */
public class GiftImageRequest {

    /** Magic types. */
    public static final class Type {
        public static final int NORMAL = 0;
        public static final int SPECIAL = 1;
    }

    private int id;
    private int magicId;
    private int magicCost;
    private String description = "";
    private String updateTime = "";
    private int type;

    public int getId() {
        return id != 0 ? id : magicId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMagicId() {
        return magicId != 0 ? magicId : id;
    }

    public void setMagicId(int magicId) {
        this.magicId = magicId;
    }

    public int getMagicCost() {
        return magicCost;
    }

    public void setMagicCost(int magicCost) {
        this.magicCost = magicCost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime == null ? "" : updateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The magic data of a gift message: the magic's id. */
    public void setMagicData(String magicData) {
        if (magicData == null) return;
        try {
            this.magicId = Integer.parseInt(magicData.trim());
        } catch (NumberFormatException ignored) {
        }
    }
}
