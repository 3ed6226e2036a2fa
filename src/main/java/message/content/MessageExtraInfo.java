package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** An extra state of a message, such as its read state ("rd"). */
public class MessageExtraInfo extends MessageData {

    private int kind;
    private int status;

    public MessageExtraInfo() {
        super(39);
    }

    public MessageExtraInfo(int kind, int status) {
        super(39);
        this.kind = kind;
        this.status = status;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            kind = object.optInt("kind");
            status = object.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("kind", kind);
            object.put("status", status);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
