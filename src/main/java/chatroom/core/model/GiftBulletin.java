package chatroom.core.model;

/**
 * A gift bulletin of the room screen: the gift, who gave it to whom, how many, and the kind of
 * bulletin (1 public, 3 from a source such as a pet).
 */
public class GiftBulletin extends GiftInfo {
    private int bulletinType;
    private int sourceValue;

    public void setGiverId(int giverId) {
        setSenderId(giverId);
    }

    public void setGiftCount(int count) {
        setCount(count);
    }

    public int getBulletinType() {
        return bulletinType;
    }

    public void setBulletinType(int bulletinType) {
        this.bulletinType = bulletinType;
    }

    public int getSourceValue() {
        return sourceValue;
    }

    public void setSourceValue(int sourceValue) {
        this.sourceValue = sourceValue;
    }
}
