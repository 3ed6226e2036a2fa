/*
 * Content of type 3 listing the mentioned users as a JSON array "targets" of objects with userId
 * and userName.
 */
package message.content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The users that a message mentions with "@". */
public class AtMessage extends MessageData {

    /**
     * One mentioned user; its fields are public and unchecked.
     */
    public static class AtTarget {
        public int userId;
        public String userName;
    }

    private List<AtTarget> targets = new ArrayList<>();

    public AtMessage() {
        super(3);
    }

    public List<AtTarget> getTargets() {
        // Returns the live list, so changes made by the caller show up in toJson.
        return targets;
    }

    public void addTarget(AtTarget target) {
        targets.add(target);
    }

    @Override
    public void parse(String data) {
        // A fresh list is made first, so parsing twice does not pile up entries; if an element
        // fails partway, the entries read before it stay.
        targets = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(data).optJSONArray("targets");
            // A missing or non-array "targets" gives an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AtTarget target = new AtTarget();
                target.userId = object.optInt("userId");
                target.userName = object.optString("userName");
                targets.add(target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            JSONArray array = new JSONArray();
            for (AtTarget target : targets) {
                JSONObject object = new JSONObject();
                object.put("userId", target.userId);
                // A null name is dropped by put and comes back as "" after parse.
                object.put("userName", target.userName);
                array.put(object);
            }
            return new JSONObject().put("targets", array).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
