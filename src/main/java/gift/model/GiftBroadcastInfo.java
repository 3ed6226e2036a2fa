package gift.model;

/**
 * 礼物周榜广播: a product sent by a user at a time in seconds.
 */
public class GiftBroadcastInfo {
    private int userId;
    private int productId;
    private long sendTime;

    public GiftBroadcastInfo(int userId, int productId, long sendTime) {
        this.userId = userId;
        this.productId = productId;
        this.sendTime = sendTime;
    }

    public int getUserId() {
        return userId;
    }

    public int getProductId() {
        return productId;
    }

    public long getSendTime() {
        return sendTime;
    }
}
