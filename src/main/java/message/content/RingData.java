/*
 * Carries a ring message of type 11 holding one int, which is written and read under the key
 * "ring".
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class RingData extends MessageData {

    /**
     * Starts at 0, and it stays at its previous value when parse fails.
     */
    private int ring = 0;

    public RingData() {
        super(11);
    }

    public int getRing() {
        return ring;
    }

    public void setRing(int ring) {
        this.ring = ring;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            ring = jsonObject.getInt("ring");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse RingData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ring", ring);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build RingData Error", false);
        }
        // Reached only when building fails, so callers get an empty string instead of JSON text.
        return "";
    }
}
