/*
 * Holds a gift given in a room: the giver, the receiver, the product and the receive time, all set
 * at once through the full constructor. The no-argument constructor leaves every number at zero
 * and both names null.
 */
package chatroom.core.model;


public class AllRoomGift {

    private int giveModule;
    private int receiveDt;
    private int productId;
    private int giftId;
    private int giverId;
    private String giverName;
    private int receiverId;
    private String receiverName;
    private int senderId;

    public AllRoomGift() {
    }

    public AllRoomGift(int giverId, String giverName, int receiverId, String receiverName, int productId, int receiveDt, int giveModule) {
        this.giverId = giverId;
        this.giverName = giverName;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.productId = productId;
        this.receiveDt = receiveDt;
        this.giveModule = giveModule;
    }

    /**
     * Returns the product id as the gift id.
     */
    public int getGiftId() {
        return productId;
    }

    public int getGiverId() {
        return giverId;
    }

    public String getGiverName() {
        return giverName;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    /**
     * Returns the giver id as the sender id.
     */
    public int getSenderId() {
        return giverId;
    }

}
