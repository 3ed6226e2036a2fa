package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A gift spread in a group or room that members grab; state 0 open, 1 grabbed, 2 taken back. */
public class GiftMessage3 extends MessageData {

    private int giftId;
    private int giftType;
    private int giftCount;
    private int distributeId;
    private int userId;
    private String userName;
    private int sessionId;
    private int groupId;
    private String groupName;
    private String content;
    private long targetMessageId;
    private String recallKey;
    private int recallId;
    private int state;

    public GiftMessage3() {
        super(17);
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getDistributeId() {
        return distributeId;
    }

    public void setDistributeId(int distributeId) {
        this.distributeId = distributeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGlobalGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGlobalGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public String getGlobalGroupName() {
        return groupName == null ? "" : groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGlobalGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTargetMessageId() {
        return targetMessageId;
    }

    public void setTargetMessageId(long targetMessageId) {
        this.targetMessageId = targetMessageId;
    }

    public String getRecallKey() {
        return recallKey == null ? "" : recallKey;
    }

    public void setRecallKey(String recallKey) {
        this.recallKey = recallKey;
    }

    public int getRecallId() {
        return recallId;
    }

    public void setRecallId(int recallId) {
        this.recallId = recallId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            giftId = object.optInt("giftId");
            giftType = object.optInt("giftType");
            giftCount = object.optInt("giftCount");
            distributeId = object.optInt("distributeId");
            userId = object.optInt("userId");
            userName = object.optString("userName");
            sessionId = object.optInt("sessionId");
            groupId = object.optInt("groupId");
            groupName = object.optString("groupName");
            content = object.optString("content");
            targetMessageId = object.optLong("targetMessageId");
            recallKey = object.optString("recallKey");
            recallId = object.optInt("recallId");
            state = object.optInt("state");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("giftId", giftId);
            object.put("giftType", giftType);
            object.put("giftCount", giftCount);
            object.put("distributeId", distributeId);
            object.put("userId", userId);
            object.put("userName", userName);
            object.put("sessionId", sessionId);
            object.put("groupId", groupId);
            object.put("groupName", groupName);
            object.put("content", content);
            object.put("targetMessageId", targetMessageId);
            object.put("recallKey", recallKey);
            object.put("recallId", recallId);
            object.put("state", state);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Marks the spread gift as taken back. */
    public void cancel() {
        state = 2;
    }

    /** Marks the spread gift as grabbed by the current user. */
    public void refreshState() {
        if (state == 0) {
            state = 1;
        }
    }

    public String getPostscript() {
        return getContent();
    }

    public void setSourceGroupId(long groupId) {
        setGroupId((int) groupId);
    }
}
