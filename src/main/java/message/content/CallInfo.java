/*
 * Content of type 30 built either from a local call log or from a server call notice. Both paths
 * reduce the call to a status, a title and a text, and these three are what is saved and read back
 * as JSON. The getters return "" for null text.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import call.session.CallLog;

/** The record of a call shown in the chat: status 1 when the call was not answered, and its text. */
public class CallInfo extends MessageData {

    private int status;
    private String title;
    private String text;

    public CallInfo() {
        super(30);
    }

    public CallInfo(CallLog callLog) {
        super(30);
        // Call state 0 becomes status 1 with the not-connected text. Any other state counts as a
        // finished call, and the phone number becomes the title.
        status = callLog.getCallState() == 0 ? 1 : 0;
        title = callLog.getPhoneNumber();
        text = status == 1 ? "未接通" : "通话结束";
    }

    public CallInfo(CallNotice call) {
        super(30);
        int seconds = call.getTalkDuration();
        // A talk time of zero or below means not connected. For example, 125 s gives status 0 and
        // a text ending in 02:05, and 3725 s gives 62:05, since minutes are not capped at 59.
        status = seconds > 0 ? 0 : 1;
        text = status == 1 ? "未接通" : String.format(Locale.getDefault(), "通话时长 %02d:%02d", seconds / 60, seconds % 60);
        // In this constructor the title repeats the text.
        title = text;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    @Override
    public void parse(String data) {
        try {
            JSONObject object = new JSONObject(data);
            status = object.optInt("status");
            title = object.optString("title");
            text = object.optString("text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("status", status);
            object.put("title", title);
            object.put("text", text);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
