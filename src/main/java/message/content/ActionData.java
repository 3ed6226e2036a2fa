/*
 * Holds an action message of type 9 (a name, an address and an integer code) and converts it to
 * and from a JSON string. parse fills the three fields from JSON, and toJson writes them back by
 * reading the strings through the getters rather than the raw fields. getActionType, getData and
 * getTitle return the same values as getCode, getAddress and getName.
 */
package message.content;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DataUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionData extends MessageData {

    private String address;
    private int code;
    private String name;

    /**
     * The tag 9 matches the case in MessageParser.parseMessage that builds this class, or the
     * ActionCancelData subclass when the code is -1.
     */
    public ActionData() {
        super(9);
    }

    public String getAddress() {
        return DataUtils.ensureStrNonNull(address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return DataUtils.ensureStrNonNull(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void parse(String data) {
        // Fields are read in order, and getString and getInt throw on a missing or mistyped key,
        // so a failure stops parsing at that field and leaves the later fields unchanged; the
        // error is only printed and logged.
        try {
            JSONObject object = new JSONObject(data);
            name = object.getString("");
            address = object.getString("addr");
            code = object.getInt("");
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: parse ActionData Error", false);
        }
    }

    @Override
    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("", getName());
            object.put("addr", getAddress());
            object.put("", getCode());
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            AppLogger.d("Message.Data: Build ActionData Error", false);
        }
        // Reached only when building the JSON fails, so callers get an empty string instead of
        // JSON text.
        return "";
    }

    public int getActionType() {
        return code;
    }

    public String getData() {
        return getAddress();
    }

    public String getTitle() {
        return getName();
    }
}
