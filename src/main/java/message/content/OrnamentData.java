/*
 * Carries an ornament message of type 31 as three public int fields (ornament type, ornament id
 * and duration) that callers can read and write directly. The JSON keys are named after the
 * fields.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

public class OrnamentData extends MessageData {

    public int ornamentType;
    public int ornamentId;
    public int duration;

    public OrnamentData() {
        super(31);
    }

    public OrnamentData(int ornamentType, int ornamentId, int duration) {
        // this() runs first so that the tag 31 is set before the three fields are assigned.
        this();
        this.ornamentType = ornamentType;
        this.ornamentId = ornamentId;
        this.duration = duration;
    }

    @Override
    public void parse(String data) {
        JSONObject jsonObject = null;
        // Reads duration, then ornamentId, then ornamentType, so a missing key stops at that
        // field. The exception is only printed, not sent to AppLogger as the other classes do.
        try {
            jsonObject = new JSONObject(data);
            duration = jsonObject.getInt("duration");
            ornamentId = jsonObject.getInt("ornamentId");
            ornamentType = jsonObject.getInt("ornamentType");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toJson() {
        JSONObject object = null;
        String data = "";
        try {
            // For example, new OrnamentData(1, 2, 30) gives a JSON object with ornamentId 2,
            // ornamentType 1 and duration 30; JSONObject does not promise any key order.
            object = new JSONObject();
            object.put("ornamentId", ornamentId);
            object.put("ornamentType", ornamentType);
            object.put("duration", duration);

            data = object.toString();

        } catch (JSONException e) {
            // falls back to an empty string
        }
        return data;
    }

}
