package chatroom.core.model;


public class GiftImageRequest {

    private int id;
    private int magicId;
    private int magicCost;
    private String description;
    private String updateTime;
    private int type;
    private int Type;

    public GiftImageRequest() {
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setMagicCost(int value) {
        this.magicCost = value;
    }

    public void setMagicId(int value) {
        this.magicId = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setUpdateTime(String value) {
        this.updateTime = value;
    }

}
