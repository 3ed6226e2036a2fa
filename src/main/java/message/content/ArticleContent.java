/*
 * Content of type 10 for an article card. The four text fields are plain JSON strings. The action
 * is an ActionData whose own JSON is stored as a string value under "action" and parsed back
 * through ActionData.parse.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An article of an official message: title, text, source, picture and the action that opens it. */
public class ArticleContent extends MessageData {

    private String title;
    private String content;
    private String from;
    private String picture;
    private ActionData action;

    public ArticleContent() {
        super(10);
    }

    public String getTitle() {
        // The text getters turn null into "" for display.
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public ActionData getAction() {
        return action;
    }

    public void setAction(ActionData action) {
        this.action = action;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // A missing key reads as "", replacing any earlier value.
            title = object.optString("title");
            content = object.optString("content");
            from = object.optString("from");
            picture = object.optString("picture");
            // When "action" is absent, the previous action is kept, not cleared.
            if (object.has("action")) {
                action = new ActionData();
                action.parse(object.getString("action"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("title", title);
            object.put("content", content);
            object.put("from", from);
            object.put("picture", picture);
            if (action != null) {
                // Stored as a string, not a nested object, which is why parse reads it back with
                // getString.
                object.put("action", action.toJson());
            }
            // Null text fields are left out, since put removes the key for a null value.
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
