/*
 * A part that extends AttachmentData with a duration in seconds and a title. parse and toJson let
 * AttachmentData handle its own keys first, then add duration and title to the same JSON object.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A voice message: the recorded file and its duration in seconds. */
public class FocusInfo extends AttachmentData {

    private int duration;
    private String title;

    public FocusInfo() {
        super(1);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Writes duration, the same field as setDuration.
     */
    public void setType(int duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void parse(String data) {
        // The parent reads its fields from the same string before this class reads its two keys.
        super.parse(data);
        try {
            JSONObject object = new JSONObject(data);
            duration = object.optInt("duration");
            title = object.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            // Starts from the parent's JSON so both sets of keys share one object. If the parent
            // returns text that is not a JSON object, this returns an empty string.
            JSONObject object = new JSONObject(super.toJson());
            object.put("duration", duration);
            object.put("title", title);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
