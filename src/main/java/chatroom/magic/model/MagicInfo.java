package chatroom.magic.model;


public class MagicInfo {

    private int userId;
    private int beMagickedId;
    private String userName;
    private String beMagickedName;
    private int magicType;
    private int magicTime;
    private int duration;
    private int opType;
    private int costCoin;
    private String content;
    private int count;
    private int displayType;
    private int level;
    private String name;
    private int type;

    public MagicInfo() {
    }

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public int getDisplayType() {
        return displayType;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setBeMagickedId(int value) {
        this.beMagickedId = value;
    }

    public void setBeMagickedName(String value) {
        this.beMagickedName = value;
    }

    public void setCostCoin(int value) {
        this.costCoin = value;
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    public void setMagicTime(int value) {
        this.magicTime = value;
    }

    public void setMagicType(int value) {
        this.magicType = value;
    }

    public void setOpType(int value) {
        this.opType = value;
    }

    public void setUserId(int value) {
        this.userId = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

}
