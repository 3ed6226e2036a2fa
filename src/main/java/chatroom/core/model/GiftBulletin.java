package chatroom.core.model;


public class GiftBulletin {

    private int giftCount;
    private int bulletinType;

    public GiftBulletin() {
    }

    public void setBulletinType(int value) {
        this.bulletinType = value;
    }

    public void setGiftCount(int value) {
        this.giftCount = value;
    }

}
