/*
 * Content of type 18 with ten fields copied one to one to and from a flat JSON object. The sender
 * and receiver pairs and the value describe the card itself, while cardType, the global group pair
 * and the room pair tell where it points. Both the group and room pairs are always stored and
 * written, even when they are zero or empty.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A card sent in a room or group: who sent it to whom, its value, and the room or group it points to. */
public class CardData extends MessageData {

    private int senderId;
    private String senderName;
    private int receiverId;
    private String receiverName;
    private int value;
    private int cardType;
    private int globalGroupId;
    private String globalGroupName;
    private int roomId;
    private String roomName;

    public CardData() {
        super(18);
    }

    /**
     * Sets only the people and the value; cardType, group and room stay 0 and null until setters
     * or parse fill them.
     */
    public CardData(int senderId, String senderName, int receiverId, String receiverName, int value) {
        super(18);
        this.senderId = senderId;
        this.senderName = senderName;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.value = value;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        // The name getters turn null into ""; ids stay 0 when unset.
        return senderName == null ? "" : senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName == null ? "" : receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Stored and sent as given; no value is checked here.
     */
    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getGlobalGroupId() {
        return globalGroupId;
    }

    public void setGlobalGroupId(int globalGroupId) {
        this.globalGroupId = globalGroupId;
    }

    public String getGlobalGroupName() {
        return globalGroupName == null ? "" : globalGroupName;
    }

    public void setGlobalGroupName(String globalGroupName) {
        this.globalGroupName = globalGroupName;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName == null ? "" : roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Missing keys read as 0 or "", replacing earlier values.
            senderId = object.optInt("senderId");
            senderName = object.optString("senderName");
            receiverId = object.optInt("receiverId");
            receiverName = object.optString("receiverName");
            value = object.optInt("value");
            cardType = object.optInt("cardType");
            globalGroupId = object.optInt("globalGroupId");
            globalGroupName = object.optString("globalGroupName");
            roomId = object.optInt("roomId");
            roomName = object.optString("roomName");
        } catch (JSONException e) {
            // Malformed JSON leaves every field as it was.
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("senderId", senderId);
            // A null name is left out by put, then read back as "".
            object.put("senderName", senderName);
            object.put("receiverId", receiverId);
            object.put("receiverName", receiverName);
            object.put("value", value);
            // Zero ids are still written, so every numeric key appears in the output.
            object.put("cardType", cardType);
            object.put("globalGroupId", globalGroupId);
            object.put("globalGroupName", globalGroupName);
            object.put("roomId", roomId);
            object.put("roomName", roomName);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws.
        return "";
    }


}
