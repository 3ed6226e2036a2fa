package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A link to a user profile (pid) with its text. */
public class LinkData extends MessageData {

    private int pid;
    private String content;

    public LinkData() {
        super(22);
    }

    public int getPid() {
        return pid;
    }

    public int getUserId() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            pid = object.optInt("pid");
            content = object.optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("pid", pid);
            object.put("content", content);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
