/*
 * An emoji part holding the emoji and pack ids, a flag, a path and a file name, written by toJson
 * and read by parse under keys that match the field names. Several setters are other names: setId
 * writes emojiId, setItemType and setEmojiType write packId, setFilePath writes emojiPath, and
 * setName, setFileName and setEmojiName write emojiFileName.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An emoji of an emoji pack. */
public class EmojiMessage extends MessageData {

    private int emojiId;
    private int packId;
    private int flag;
    private String emojiPath;
    private String emojiFileName;

    public EmojiMessage() {
        super(4);
    }

    public int getEmojiId() {
        return emojiId;
    }

    public int getItemId() {
        return emojiId;
    }

    public void setEmojiId(int emojiId) {
        this.emojiId = emojiId;
    }

    public int getPackId() {
        return packId;
    }

    /**
     * getItemType returns packId, the same value as getPackId.
     */
    public int getItemType() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public void setItemType(int packId) {
        this.packId = packId;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getEmojiPath() {
        return emojiPath == null ? "" : emojiPath;
    }

    public String getFilePath() {
        return emojiPath == null ? "" : emojiPath;
    }

    public void setEmojiPath(String emojiPath) {
        this.emojiPath = emojiPath;
    }

    public void setFilePath(String emojiPath) {
        this.emojiPath = emojiPath;
    }

    public String getEmojiFileName() {
        return emojiFileName == null ? "" : emojiFileName;
    }

    public String getFileName() {
        return emojiFileName == null ? "" : emojiFileName;
    }

    public void setEmojiFileName(String emojiFileName) {
        this.emojiFileName = emojiFileName;
    }

    public void setFileName(String emojiFileName) {
        this.emojiFileName = emojiFileName;
    }

    @Override
    public void parse(String data) {
        // Missing keys become 0 or an empty string; input that is not a JSON object leaves every
        // field as it was.
        try {
            JSONObject object = new JSONObject(data);
            emojiId = object.optInt("emojiId");
            packId = object.optInt("packId");
            flag = object.optInt("flag");
            emojiPath = object.optString("emojiPath");
            emojiFileName = object.optString("emojiFileName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        // A null path or file name is dropped by put and reads back as an empty string; on a
        // JSONException the result is an empty string.
        try {
            JSONObject object = new JSONObject();
            object.put("emojiId", emojiId);
            object.put("packId", packId);
            object.put("flag", flag);
            object.put("emojiPath", emojiPath);
            object.put("emojiFileName", emojiFileName);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void setId(int id) {
        setEmojiId(id);
    }

    public void setName(String name) {
        setEmojiFileName(name);
    }

    public void setEmojiName(String name) {
        setEmojiFileName(name);
    }

    public void setEmojiType(int type) {
        setPackId(type);
    }
}
