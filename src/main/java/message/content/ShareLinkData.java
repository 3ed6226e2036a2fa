/*
 * Carries a shared link message of type 7 with a title, summary and url, converted to and from
 * JSON. Each getter passes its string through DataUtils.ensureStrNonNull. getContent and
 * setContent are a second way to read and write the summary.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLinkData extends MessageData {

    private String title;
    private String summary;
    private String url;

    public ShareLinkData() {
        super(7);
    }

    public String getTitle() {
        return DataUtils.ensureStrNonNull(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return DataUtils.ensureStrNonNull(summary);
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return DataUtils.ensureStrNonNull(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            // Read in order, and a missing key throws, which stops the parse and leaves the later
            // fields unchanged.
            title = object.getString("");
            summary = object.getString("");
            url = object.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse ShareLinkData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            // Unlike ActionData and RoomUriData, toJson writes the raw fields rather than the
            // getters.
            object.put("", title);
            object.put("", summary);
            object.put("url", url);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build ShareLinkData Error", false);
        }
        // Reached only when building fails, so callers get an empty string instead of JSON text.
        return "";
    }

    public String getContent() {
        return getSummary();
    }

    public void setContent(String content) {
        this.summary = content;
    }
}
