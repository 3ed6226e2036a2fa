/*
 * Adds a message id and a state to the fields of ActionData, stored as "mid" and "ms" in the same
 * JSON object as the parent's fields.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An action message that cancels an earlier one (message id and state). */
public class ActionCancelData extends ActionData {

    private int mid;
    private int ms;


    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getMs() {
        return ms;
    }

    public void setMs(int ms) {
        this.ms = ms;
    }

    @Override
    public void parse(String data) {
        // The parent reads its own keys from the same string first. This method then parses the
        // string again for the two extra keys, which read as 0 when missing.
        super.parse(data);
        try {
            JSONObject object = new JSONObject(data);
            mid = object.optInt("mid");
            ms = object.optInt("ms");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            // Starts from the parent's JSON so that both sets of keys share one object; if that
            // text cannot be parsed, the exception is caught and "" is returned.
            JSONObject object = new JSONObject(super.toJson());
            object.put("mid", mid);
            object.put("ms", ms);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
