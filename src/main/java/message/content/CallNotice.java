/*
 * Content of type 30, the same type as CallInfo, holding five integers as a flat JSON object.
 * Aliases read the same fields: getFromUserId and getUserId give callerId, getToUserId gives
 * calleeId, and getTime gives callTime. CallInfo turns one notice into a display record using only
 * its talk time.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A call between two users as the server reports it: caller, callee, start time, state and talk time in seconds. */
public class CallNotice extends MessageData {

    private int callerId;
    private int calleeId;
    /**
     * Held as an int, so the value must fit in 32 bits.
     */
    private int callTime;
    private int status;
    private int talkDuration;

    public CallNotice() {
        super(30);
    }

    public int getCallerId() {
        return callerId;
    }

    public int getFromUserId() {
        return callerId;
    }

    public int getUserId() {
        return callerId;
    }

    public void setCallerId(int callerId) {
        this.callerId = callerId;
    }

    public int getCalleeId() {
        return calleeId;
    }

    public int getToUserId() {
        return calleeId;
    }

    public void setCalleeId(int calleeId) {
        this.calleeId = calleeId;
    }

    public int getCallTime() {
        return callTime;
    }

    public int getTime() {
        return callTime;
    }

    public void setCallTime(int callTime) {
        this.callTime = callTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * In seconds; CallInfo treats 0 or below as an unanswered call.
     */
    public int getTalkDuration() {
        return talkDuration;
    }

    public void setTalkDuration(int talkDuration) {
        this.talkDuration = talkDuration;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Every missing key reads as 0; malformed JSON leaves all fields as they were.
            callerId = object.optInt("callerId");
            calleeId = object.optInt("calleeId");
            callTime = object.optInt("callTime");
            status = object.optInt("status");
            talkDuration = object.optInt("talkDuration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            // All values are ints, so toJson writes all five keys, zeros included.
            object.put("callerId", callerId);
            object.put("calleeId", calleeId);
            object.put("callTime", callTime);
            object.put("status", status);
            object.put("talkDuration", talkDuration);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
