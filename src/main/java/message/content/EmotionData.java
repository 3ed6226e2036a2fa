/*
 * An emotion part holding an id and a name, written by toJson and read by parse under the keys
 * emotionId and name.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An emotion sent as a message. */
public class EmotionData extends MessageData {

    private int emotionId;
    private String name;

    public EmotionData() {
        super(33);
    }

    public int getEmotionId() {
        return emotionId;
    }

    public void setEmotionId(int emotionId) {
        this.emotionId = emotionId;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void parse(String data) {
        // A missing key gives 0 or an empty string; input that is not a JSON object leaves both
        // fields unchanged.
        try {
            JSONObject object = new JSONObject(data);
            emotionId = object.optInt("emotionId");
            name = object.optString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("emotionId", emotionId);
            object.put("name", name);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
