/*
 * Message content of type 41 holding three values, saved to and read from a flat JSON object with
 * keys actId, actType and aspectRatio. Many getters are aliases: getActId, getId and getKeyword
 * read actId, five getters read actType and four read aspectRatio. Setting one field therefore
 * changes what all of its aliases return.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A picture found by keyword: its id (the keyword), its type (1 an animated picture) and its aspect ratio. */
public class ActMessage extends MessageData {

    private String actId;
    private int actType;
    private int aspectRatio;

    public ActMessage() {
        super(41);
    }

    public ActMessage(String actId, int actType, int aspectRatio) {
        super(41);
        this.actId = actId;
        this.actType = actType;
        this.aspectRatio = aspectRatio;
    }

    public String getActId() {
        // Null is returned as "", so callers never see null from the id getters.
        return actId == null ? "" : actId;
    }

    public String getId() {
        return actId == null ? "" : actId;
    }

    public String getKeyword() {
        return actId == null ? "" : actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public int getActType() {
        return actType;
    }

    public int getAtUserId() {
        return actType;
    }

    public int getImageType() {
        return actType;
    }

    public int getMediaType() {
        return actType;
    }

    public int getMode() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public int getActArgs() {
        return aspectRatio;
    }

    public int getActParam() {
        return aspectRatio;
    }

    public int getImageRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Missing keys read as "" and 0 and overwrite earlier values; malformed JSON leaves
            // all three fields untouched.
            actId = object.optString("actId");
            actType = object.optInt("actType");
            aspectRatio = object.optInt("aspectRatio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            // A null actId drops the key, because JSONObject.put removes the mapping for null;
            // parse then reads it back as "".
            object.put("actId", actId);
            object.put("actType", actType);
            object.put("aspectRatio", aspectRatio);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when a put throws; callers get "" rather than null.
        return "";
    }


}
