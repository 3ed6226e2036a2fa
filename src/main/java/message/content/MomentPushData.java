/*
 * Carries a moment push message of type 34 with a user id and a text, converted to and from JSON.
 * The setters return this so calls can be chained, as in new
 * MomentPushData().setUid(5).setText(t).
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class MomentPushData extends MessageData {

    private int uid;
    private String text;

    public MomentPushData() {
        super(34);
    }

    public MomentPushData setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public MomentPushData setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void parse(String data) {
        // uid is read first, so if it is missing getInt throws and text keeps its previous value.
        try {
            JSONObject object = new JSONObject(data);
            uid = object.getInt("uid");
            text = object.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse MomentPushData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("", text);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build MomentPushData Error", false);
        }
        // Reached only when building fails, so callers get an empty string instead of JSON text.
        return "";
    }
}
