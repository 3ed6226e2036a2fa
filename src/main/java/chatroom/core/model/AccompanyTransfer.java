package chatroom.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A transfer between accompany rooms (a user asks to be moved to another room, the other side
 * accepts or refuses). Built from the reply's result and JSON.
 */
public class AccompanyTransfer {
    private final int result;
    private int roomId;
    private int sourceId;
    private int targetId;
    private int joinUserId;
    private int operatorId;
    private int status = -1;
    private int enterToken;

    public AccompanyTransfer(int result, String json) {
        this.result = result;
        if (json == null || json.isEmpty()) return;
        try {
            JSONObject object = new JSONObject(json);
            roomId = object.optInt("_roomID");
            sourceId = object.optInt("_sourceID", object.optInt("_fromUserID"));
            targetId = object.optInt("_targetID", object.optInt("_toUserID"));
            joinUserId = object.optInt("_joinUserID", object.optInt("_userID"));
            operatorId = object.optInt("_operatorID", object.optInt("_opUserID"));
            status = object.optInt("_status", object.optInt("_opType", -1));
            enterToken = object.optInt("_enterToken", object.optInt("_joinType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getResult() {
        return result;
    }

    /** A successful reply. */
    public boolean isValid() {
        return result == 0;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getFromUserId() {
        return sourceId;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getToUserId() {
        return targetId;
    }

    public boolean isTarget(int userId) {
        return targetId == userId;
    }

    /** The user is one of the two sides of the transfer. */
    public boolean isInvolved(int userId) {
        return sourceId == userId || targetId == userId;
    }

    public int getJoinUserId() {
        return joinUserId;
    }

    public int getOperatorId() {
        return operatorId;
    }

    /** 0 refused, 1 accepted, 2 waiting. */
    public int getStatus() {
        return status;
    }

    public int getEnterToken() {
        return enterToken;
    }
}
