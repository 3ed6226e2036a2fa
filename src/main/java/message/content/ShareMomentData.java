/*
 * Carries a shared moment message of type 23: user id, text, image, kind and extra. Its setters
 * return this so calls can be chained. parse and toJson move all five fields. getUserId,
 * getContent, getTitle and getMomentId return uid, text, extra and kind under other names.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMomentData extends MessageData {

    private int uid;
    private String text;
    private String image;
    private int kind;

    private String extra;

    public ShareMomentData() {
        // 23 is the tag that MessageParser.parseMessage maps to this class.
        super(23);
    }

    public int getUid() {
        return uid;
    }

    public ShareMomentData setUid(int uid) {
        this.uid = uid;
        return this;
    }

    public String getText() {
        return text;
    }

    public ShareMomentData setText(String text) {
        this.text = text;
        return this;
    }

    public String getImage() {
        return image;
    }

    public ShareMomentData setImage(String image) {
        this.image = image;
        return this;
    }

    public int getKind() {
        return kind;
    }

    public ShareMomentData setKind(int kind) {
        this.kind = kind;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public ShareMomentData setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Read in order, and a missing key throws, so uid can be updated while text, image,
            // kind or extra keep their old values.
            uid = object.getInt("uid");
            text = object.getString("");
            image = object.getString("");
            kind = object.getInt("");
            extra = object.getString("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse ShareMomentData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", uid);
            object.put("", text);
            object.put("", image);
            object.put("", kind);
            object.put("", extra);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build ShareMomentData Error", false);
        }
        // Reached only when building fails, so callers get an empty string instead of JSON text.
        return "";
    }

    public int getUserId() {
        return uid;
    }

    public String getContent() {
        return getText();
    }

    /**
     * Returns extra, not text, which getContent returns.
     */
    public String getTitle() {
        return getExtra();
    }

    /** The shared moment's id, kept in kind. */
    public int getMomentId() {
        return kind;
    }
}
