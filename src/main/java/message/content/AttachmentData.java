/*
 * Attachment content whose message type is passed in by the caller. It holds fifteen fields that
 * parse and toJson copy one to one between the object and a flat JSON object. Many getters and
 * setters are aliases over the same field; for example, getPath, getFilePath and getLocalPath all
 * read localPath, so a value set through any alias is seen through all of them. The string getters
 * never return null.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A file sent with a message: its name, local path, remote url and upload state. */
public class AttachmentData extends MessageData {

    private String fileName;
    private String localPath;
    private String url;
    private String fileId;
    private String fileToken;
    private long fileSize;
    private int status;
    private String extra;
    private String text;
    private String from;
    private String picture;
    private String thumbPath;
    private String key;
    private String md5;
    private String originPath;

    /**
     * The type is fixed here; parse never reads it back, so a parsed object keeps the type it was
     * built with.
     */
    public AttachmentData(int type) {
        super(type);
    }

    /** The attachment kind: 1 voice, 2 or 8 picture, 3 long text. */
    public int getFileType() {
        return getType();
    }

    /**
     * Returns the same value as getFileType.
     */
    public int getSourceType() {
        return getType();
    }

    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Alias of setFileName.
     */
    public void setName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath == null ? "" : localPath;
    }

    /**
     * Alias of getLocalPath, as is getFilePath below.
     */
    public String getPath() {
        return localPath == null ? "" : localPath;
    }

    public String getFilePath() {
        return localPath == null ? "" : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * setPath and setFilePath both write localPath.
     */
    public void setPath(String localPath) {
        this.localPath = localPath;
    }

    public void setFilePath(String localPath) {
        this.localPath = localPath;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    /**
     * getRemoteUrl and getPictureUrl read the same url field as getUrl.
     */
    public String getRemoteUrl() {
        return url == null ? "" : url;
    }

    public String getPictureUrl() {
        return url == null ? "" : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRemoteUrl(String url) {
        this.url = url;
    }

    /**
     * Also writes url, like setUrl and setRemoteUrl.
     */
    public void setFileUrl(String url) {
        this.url = url;
    }

    public String getFileId() {
        return fileId == null ? "" : fileId;
    }

    /**
     * Alias of getFileId.
     */
    public String getUniqueId() {
        return fileId == null ? "" : fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileToken() {
        return fileToken == null ? "" : fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    /**
     * Read with optLong, so sizes beyond the int range survive a round trip; when absent from the
     * JSON it is 0.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * No named states exist here; the value is stored as given and is 0 when absent from the JSON.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getExtra() {
        return extra == null ? "" : extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFrom() {
        return from == null ? "" : from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getPicture() {
        return picture == null ? "" : picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getThumbPath() {
        return thumbPath == null ? "" : thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getKey() {
        return key == null ? "" : key;
    }

    /**
     * Alias of getKey.
     */
    public String getTargetKey() {
        return key == null ? "" : key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMd5() {
        return md5 == null ? "" : md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getOriginPath() {
        return originPath == null ? "" : originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    /**
     * Alias of setOriginPath.
     */
    public void setOriginalPath(String originPath) {
        this.originPath = originPath;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Every key is read with a default, "" for strings and 0 for numbers, so a sparse JSON
            // object wipes earlier values rather than keeping them.
            fileName = object.optString("fileName");
            localPath = object.optString("localPath");
            url = object.optString("url");
            fileId = object.optString("fileId");
            fileToken = object.optString("fileToken");
            fileSize = object.optLong("fileSize");
            status = object.optInt("status");
            extra = object.optString("extra");
            text = object.optString("text");
            from = object.optString("from");
            picture = object.optString("picture");
            thumbPath = object.optString("thumbPath");
            key = object.optString("key");
            md5 = object.optString("md5");
            originPath = object.optString("originPath");
        } catch (JSONException e) {
            // Thrown only when the text is not a JSON object; in that case no field changes.
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            // MessageParser.parseAttachment reads the attachment kind under this key.
            object.put("", getType());
            // Null strings are dropped by put and parse turns their absence into "", so a null
            // comes back as "".
            object.put("fileName", fileName);
            object.put("localPath", localPath);
            object.put("url", url);
            object.put("fileId", fileId);
            object.put("fileToken", fileToken);
            object.put("fileSize", fileSize);
            object.put("status", status);
            object.put("extra", extra);
            object.put("text", text);
            object.put("from", from);
            object.put("picture", picture);
            object.put("thumbPath", thumbPath);
            object.put("key", key);
            object.put("md5", md5);
            object.put("originPath", originPath);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only when a put throws.
        return "";
    }


}
