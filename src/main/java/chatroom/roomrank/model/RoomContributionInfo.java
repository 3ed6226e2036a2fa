/*
 * Holds one contribution row for a room ranking: an order number, a user id, a room id, a rank
 * value, and optional extra text and number. Most fields are set only through the constructors;
 * setters exist just for orderId, extra and listType. setOrderId returns the object so it can be
 * chained after a constructor.
 */
package chatroom.roomrank.model;

public class RoomContributionInfo {
    private int orderId;
    private int userId;
    private int roomId;
    private int rankValue;
    private String extraInfo;
    /**
     * Neither constructor sets it, so it stays 0 until setExtra is called.
     */
    private int extra;

    /**
     * Leaves extraInfo null.
     */
    public RoomContributionInfo(int orderId, int userId, int roomId, int rankValue) {
        this.orderId = orderId;
        this.userId = userId;
        this.roomId = roomId;
        this.rankValue = rankValue;
    }

    public RoomContributionInfo(int orderId, int userId, int roomId, int rankValue, String extraInfo) {
        this.orderId = orderId;
        this.userId = userId;
        this.roomId = roomId;
        this.rankValue = rankValue;
        this.extraInfo = extraInfo;
    }

    public int getOrderId() {
        return orderId;
    }

    public RoomContributionInfo setOrderId(int orderId) {
        this.orderId = orderId;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public int getRoomId() {
        return rankValue;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Covers only the four constructor numbers; extraInfo, extra and listType are left out.
        return "RoomContributionInfo{" +
                "mOrderId=" + orderId +
                ", mUserId=" + userId +
                ", mRoomId=" + roomId +
                ", mRankValue=" + rankValue +
                '}';
    }

    /** The rank list this entry belongs to. */
    private int listType;

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }
}
