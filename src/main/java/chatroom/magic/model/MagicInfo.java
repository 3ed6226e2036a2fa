/*
 * A record of one magic use: who cast it on whom, with its type, time, duration, display mode and
 * coin cost. It is filled through setters and read back through two sets of getters. The plain
 * getters return their own fields. The generic getters getType, getDisplayType, getLevel, getName,
 * getContent and getCount return magicType, opType, duration, userName, beMagickedName and
 * costCoin.
 */
package chatroom.magic.model;

/**
 * A magic used by one member on another.
 */
public class MagicInfo {
    private int userId;
    /**
     * Starts as an empty string, so getUserName and getName return "" rather than null unless a
     * setter stores null.
     */
    private String userName = "";
    private int beMagickedId;
    private String beMagickedName = "";
    /**
     * Has no getter of its own and is read back only through getType.
     */
    private int magicType;
    private int magicTime;
    private int duration;
    /**
     * Read back only through getDisplayType.
     */
    private int opType;
    private int costCoin;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getBeMagickedId() {
        return beMagickedId;
    }

    public void setBeMagickedId(int beMagickedId) {
        this.beMagickedId = beMagickedId;
    }

    public String getBeMagickedName() {
        return beMagickedName;
    }

    public void setBeMagickedName(String beMagickedName) {
        this.beMagickedName = beMagickedName;
    }

    public void setMagicType(int magicType) {
        this.magicType = magicType;
    }

    public void setMagicTime(int magicTime) {
        this.magicTime = magicTime;
    }

    public int getMagicTime() {
        return magicTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setCostCoin(int costCoin) {
        this.costCoin = costCoin;
    }

    /** The magic type. */
    public int getType() {
        return magicType;
    }

    /** How the magic is shown in the room messages (1 shown). */
    public int getDisplayType() {
        return opType;
    }

    /** The magic's duration. */
    public int getLevel() {
        return duration;
    }

    /** Who used the magic. */
    public String getName() {
        return userName;
    }

    /** On whom. */
    public String getContent() {
        return beMagickedName;
    }

    /** What it cost. */
    public int getCount() {
        return costCoin;
    }
}
