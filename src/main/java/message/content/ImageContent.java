package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A long text sent as a file; the bubble shows a preview until it is expanded. */
public class ImageContent extends AttachmentData {

    private String content;
    private String description;
    private boolean expanded;

    public ImageContent() {
        super(3);
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getContentText() {
        return content == null ? "" : content;
    }

    public String getFullText() {
        return content == null ? "" : content;
    }

    public String getText() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCaption(String description) {
        this.description = description;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void parse(String data) {
        super.parse(data);
        try {
            JSONObject object = new JSONObject(data);
            content = object.optString("content");
            description = object.optString("description");
            expanded = object.optBoolean("expanded");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject(super.toJson());
            object.put("content", content);
            object.put("description", description);
            object.put("expanded", expanded);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** The first 100 characters of the text, shown until the message is expanded. */
    public String getPreviewText() {
        String text = getContent();
        return text.length() > 100 ? text.substring(0, 100) : text;
    }

    /** The local file of the text, which the upload sends. */
    public String getUploadPath() {
        return getLocalPath();
    }

    public void setContentText(String text) {
        setContent(text);
    }

    public void setFullText(String text) {
        setContent(text);
    }
}
