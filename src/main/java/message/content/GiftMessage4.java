package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A gift attached to a private message: gift id, message id and its state. */
public class GiftMessage4 extends MessageData {

    private int giftId;
    private int messageId;
    private int status;
    private int groupId;
    private int targetId;

    public GiftMessage4() {
        super(6);
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getTargetId() {
        return targetId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            giftId = object.optInt("giftId");
            messageId = object.optInt("messageId");
            status = object.optInt("status");
            groupId = object.optInt("groupId");
            targetId = object.optInt("targetId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("giftId", giftId);
            object.put("messageId", messageId);
            object.put("status", status);
            object.put("groupId", groupId);
            object.put("targetId", targetId);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
