package chatroom.core.model;

/**
 * The last gift a seated member received: who gave which product. It is kept per receiver, so
 * its id is the receiver's user id.
 */
public class GiftRecord implements java.io.Serializable {
    private int giverId;
    private int productId;
    private int receiverId;

    /** The receiver, by whose id the record is kept. */
    public int getId() {
        return receiverId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    /** The giver. */
    public int getUserId() {
        return giverId;
    }

    public int getSenderId() {
        return giverId;
    }

    public void setGiverId(int giverId) {
        this.giverId = giverId;
    }

    public int getGiftId() {
        return productId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
