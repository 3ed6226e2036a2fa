/*
 * A gift part for private chats holding the gift id and count, the giver's and receiver's ids and
 * names, and a group id and name. parse and toJson use keys equal to the field names, so a round
 * trip keeps every value except that null names come back empty. Alias accessors share fields: the
 * product id is giftId, the sender is the giver, and the peer is the receiver.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A gift given in a private chat: gift, count, giver and receiver. */
public class GiftMessage extends MessageData {

    private int giftId;
    private int giftCount;
    private int giverId;
    private String giverName;
    private int receiverId;
    private String receiverName;
    private int groupId;
    private String groupName;

    public GiftMessage() {
        super(26);
    }

    public int getGiftId() {
        return giftId;
    }

    /**
     * getProductId and setProductId use giftId.
     */
    public int getProductId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setProductId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getGiverId() {
        return giverId;
    }

    /**
     * Sender accessors use giverId; setSenderName further down writes giverName.
     */
    public int getSenderId() {
        return giverId;
    }

    public void setGiverId(int giverId) {
        this.giverId = giverId;
    }

    public void setSenderId(int giverId) {
        this.giverId = giverId;
    }

    public String getGiverName() {
        return giverName == null ? "" : giverName;
    }

    public void setGiverName(String giverName) {
        this.giverName = giverName;
    }

    public int getReceiverId() {
        return receiverId;
    }

    /**
     * Peer accessors use receiverId.
     */
    public int getPeerId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setPeerId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName == null ? "" : receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * setGiftGroupId and setGiftGroupName write the same fields as setGroupId and setGroupName.
     */
    public void setGiftGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGiftGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public void parse(String data) {
        // Missing or non-numeric int keys give 0 and missing string keys give an empty string;
        // input that is not a JSON object changes no field.
        try {
            JSONObject object = new JSONObject(data);
            giftId = object.optInt("giftId");
            giftCount = object.optInt("giftCount");
            giverId = object.optInt("giverId");
            giverName = object.optString("giverName");
            receiverId = object.optInt("receiverId");
            receiverName = object.optString("receiverName");
            groupId = object.optInt("groupId");
            groupName = object.optString("groupName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            // Null names are dropped by put and read back empty; on a JSONException the result is
            // an empty string.
            JSONObject object = new JSONObject();
            object.put("giftId", giftId);
            object.put("giftCount", giftCount);
            object.put("giverId", giverId);
            object.put("giverName", giverName);
            object.put("receiverId", receiverId);
            object.put("receiverName", receiverName);
            object.put("groupId", groupId);
            object.put("groupName", groupName);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setSenderName(String name) {
        setGiverName(name);
    }
}
