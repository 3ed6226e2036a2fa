/*
 * Content of type 14 carrying one bubble id, saved as a JSON object with the single key bubbleId.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** The chat bubble that the sender uses. */
public class BubbleMessageInfo extends MessageData {

    private int bubbleId;

    /**
     * The empty constructor leaves the id at 0 until parse or the setter fills it.
     */
    public BubbleMessageInfo() {
        super(14);
    }

    public BubbleMessageInfo(int bubbleId) {
        super(14);
        this.bubbleId = bubbleId;
    }

    public int getBubbleId() {
        return bubbleId;
    }

    public void setBubbleId(int bubbleId) {
        this.bubbleId = bubbleId;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing key reads as 0; malformed JSON leaves the id as it was.
            bubbleId = object.optInt("bubbleId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("bubbleId", bubbleId);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if put throws.
        return "";
    }


}
