/*
 * Holds one leaderboard row: user, order, rank value and a count. Rows are built from a JSON
 * object through fromJson.
 */
package invitation.model;

import org.json.JSONObject;

public class InvitationRank {
    private int userId;
    private int orderId;
    private int rankValue;
    private int count;

    public static InvitationRank fromJson(JSONObject jsonObject) {
        // optInt gives 0 for a missing or non-numeric key, so a partial object still builds a row.
        // count is never read from JSON and stays 0.
        int uid=jsonObject.optInt("user_id");
        int orderId=jsonObject.optInt("order_id");
        int rankValue=jsonObject.optInt("rank_value");
        InvitationRank rank=new InvitationRank();
        rank.setUserId(uid);
        rank.setOrderId(orderId);
        rank.setRankValue(rankValue);
        return rank;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getRankValue() {
        return rankValue;
    }

    public void setRankValue(int rankValue) {
        this.rankValue = rankValue;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
