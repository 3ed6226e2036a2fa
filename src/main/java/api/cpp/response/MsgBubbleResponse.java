package api.cpp.response;

import privilege.data.item.PrivilegeItem;
import privilege.manager.PrivilegeCallback;
import privilege.manager.PrivilegeEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the message-bubble (privilege) replies of MsgBubbleApi and forwards them to the
 * PrivilegeCallback. Missing scalar keys become 0 through optInt and optLong, a missing "_list"
 * an empty list. List entries use the keys of the ornament list, with _bubbleID for the id.
 */
public class MsgBubbleResponse {

    private static PrivilegeCallback sPrivilegeResponse = new PrivilegeEventHandler();

    /**
     * The owned bubbles; _curBubbleID is the one in use.
     */
    public static void onGetMsgBubbleList(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray list = json.optJSONArray("_list");
            List<PrivilegeItem> items = new ArrayList<>();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject object = list.getJSONObject(i);
                PrivilegeItem item = new PrivilegeItem();
                item.setId(object.optInt("_bubbleID"));
                item.setBuyBegin(object.optLong("_startDT"));
                item.setBuyEnd(object.optLong("_endDT"));
                // _duration in seconds, rounded up to whole days, as for ornaments.
                item.setTimeLeft((int) Math.ceil(object.optLong("_duration") / 86400.0D));
                item.setType(object.optInt("_getType"));
                items.add(item);
            }
            sPrivilegeResponse.onPrivilegesLoaded(result, json.optInt("_curBubbleID"), items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onBuyMsgBubble(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            sPrivilegeResponse.onPrivilegeSent(result, json.optInt("_bubbleID"), json.optInt("_peerID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onSetMsgBubble(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            sPrivilegeResponse.onPrivilegeRevoked(result, json.optInt("_bubbleID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetMsgBubbleInfo(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            sPrivilegeResponse.onPrivilegeChanged(result, json.optInt("_bubbleID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
