package chatroom.core.model;


public class GiftRecord implements java.io.Serializable {

    private int giverId;
    private int productId;
    private int receiverId;
    private int giftId;
    private int id;
    private int senderId;
    private int userId;

    public GiftRecord() {
    }

    public int getGiftId() {
        return giftId;
    }

    public int getId() {
        return id;
    }

    public int getProductId() {
        return productId;
    }

    public int getSenderId() {
        return senderId;
    }

    public int getUserId() {
        return userId;
    }

    public void setGiverId(int value) {
        this.giverId = value;
    }

    public void setProductId(int value) {
        this.productId = value;
    }

    public void setReceiverId(int value) {
        this.receiverId = value;
    }

}
