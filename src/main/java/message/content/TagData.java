/*
 * Carries a tag message of type 15 holding one int tag id, converted to and from JSON. getTag and
 * getTagId return the same value.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TagData extends MessageData {

    private int tagId;

    public TagData() {
        super(15);
    }

    /**
     * Sets the tag id directly, so no parse is needed.
     */
    public TagData(int tagId) {
        super(15);
        this.tagId = tagId;
    }

    public int getTagId() {
        return tagId;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing or non-integer value leaves tagId as it was, which is 0 on a new instance.
            tagId = jsonObject.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse TagData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("", tagId);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build TagData Error", false);
        }
        // Reached only when building fails, so callers get an empty string instead of JSON text.
        return "";
    }

    public int getTag() {
        return tagId;
    }
}
