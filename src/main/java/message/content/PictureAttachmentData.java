/*
 * Adds a mode and an aspect ratio to AttachmentData for picture attachments. parse and toJson
 * first run the AttachmentData versions and then read or add mode in the same JSON. The type is 2
 * with the no-argument constructor, or whatever is passed in; MessageParser passes 2 or 8.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;

import common.cache.PathUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureAttachmentData extends AttachmentData {

    private int mode;
    private int aspectRatio;

    public PictureAttachmentData() {
        super(2);
    }

    public PictureAttachmentData(int type) {
        super(type);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * getPreviewMode and getPreviewType both return mode, while getPictureType returns the type
     * tag given to the constructor.
     */
    public int getPreviewMode() {
        return mode;
    }

    public int getPreviewType() {
        return mode;
    }

    public int getPictureType() {
        return getType();
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    /**
     * setArFlag and setScale both write the same aspectRatio field, and it is not part of this
     * class's JSON.
     */
    public void setArFlag(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setScale(int scalePercent) {
        this.aspectRatio = scalePercent;
    }

    /** The local path of the picture, built from its file name. */
    public String buildFilePath() {
        // The path joins PathUtil.getImageDir() and the inherited file name with a slash.
        return PathUtil.getImageDir() + "/" + getFileName();
    }

    @Override
    public void parse(String data) {
        // super.parse runs first on the same string, and mode is then read from a fresh
        // JSONObject, so a failure here still leaves the parent's fields set.
        super.parse(data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            mode = jsonObject.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse PictureAttachmentData Error", false);
        }
    }

    @Override
    public String toJson() {
        // The parent's JSON is parsed again and extended, so mode sits beside the parent's keys.
        // If the parent returns text that is not a JSON object, the catch is reached and an empty
        // string comes back.
        String s = super.toJson();
        try {
            JSONObject jsonObject = new JSONObject(s);
            jsonObject.put("", mode);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build PictureAttachmentData Error", false);
        }
        return "";
    }
}
