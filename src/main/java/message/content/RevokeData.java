/*
 * Carries a revoke message of type 25 holding the long id of a message and an int flag, converted
 * to and from JSON.
 */
package message.content;

import api.JsonUtils;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RevokeData extends MessageData {

    private long msgId;
    private int flag;

    /**
     * The no-argument form sets both values to 0 explicitly, while the two-argument form takes
     * them from the caller.
     */
    public RevokeData() {
        super(25);
        msgId = 0;
        flag = 0;
    }

    public RevokeData(long msgId, int flag) {
        super(25);
        this.msgId = msgId;
        this.flag = flag;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // JsonUtils.getLong fills the long field. msgId is set before flag is read, so a
            // missing flag leaves the new msgId beside the old flag.
            msgId = JsonUtils.getLong(jsonObject, "");
            flag = jsonObject.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse RevokeData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("", msgId);
            jsonObject.put("", flag);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build RevokeData Error", false);
        }
        // Reached only when building fails, so callers get an empty string instead of JSON text.
        return "";
    }
}
