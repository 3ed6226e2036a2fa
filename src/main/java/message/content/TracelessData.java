/*
 * Carries a traceless message of type 13 holding one int state, converted to and from JSON. state
 * is set only by parse.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TracelessData extends MessageData {

    private int state;

    public TracelessData() {
        super(13);
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing or non-integer value leaves state as it was, which is 0 on a new instance.
            state = object.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TracelessData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("", state);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TracelessData Error", false);
        }
        // Reached only when building fails, so callers get an empty string instead of JSON text.
        return "";
    }
}
