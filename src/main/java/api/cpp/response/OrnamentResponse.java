/*
 * Parses ornament-related JSON responses and passes the values to one OrnamentListener, an
 * OrnamentEventListener created by the static initializer. Fields are read with optInt and
 * optLong, so a missing key becomes 0 rather than an error. A JSONException from unparsable data
 * is printed, and no callback is made.
 */
package api.cpp.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ornament.core.OrnamentEventListener;
import ornament.core.OrnamentListener;
import ornament.model.OrnamentIcon;
import ornament.model.fly.OrnamentIconItem;

public class OrnamentResponse {

    private static OrnamentListener sOrnamentResponse;

    static {
        sOrnamentResponse = new OrnamentEventListener();
    }

    /**
     * Passes the purchase result code on with the ornament id, type, pay type and peer id.
     */
    public static void onBuyOrnament(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int ornamentID = json.optInt("_ornamentID");
            int ornamentType = json.optInt("_ornamentType");
            int payType = json.optInt("_payType");
            int peerID = json.optInt("_peerID");
            sOrnamentResponse.onPurchased(result,ornamentID,ornamentType,payType,peerID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports which ornament was selected, with 0 for any missing id or type.
     */
    public static void onSetOrnament(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int ornamentID = json.optInt("_ornamentID");
            int ornamentType = json.optInt("_ornamentType");
            sOrnamentResponse.onSelected(result, ornamentID, ornamentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetOrnamentList(int result, String data) {
        JSONArray list;
        try {
            JSONObject obj = new JSONObject(data);

            list = obj.optJSONArray("_list");
            // Builds one OrnamentIconItem for each _list entry and passes the whole list to
            // onTypeUpdated.
            List<OrnamentIcon> icons = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);

                int ornamentID = item.optInt("_ornamentID");
                int ornamentType = item.optInt("_ornamentType");
                long end = item.optLong("_endDT");
                long start = item.optLong("_startDT");
                long duration = item.optLong("_duration");
                int getType = item.optInt("_getType");
                // Converts the duration in seconds to whole days, rounding up. For example, 86400
                // gives 1, 86401 gives 2 and 0 gives 0.
                long day = duration / 86400L + (duration % 86400L > 0 ? 1 : 0);
                OrnamentIconItem icon = new OrnamentIconItem(ornamentID,ornamentType,end,start,day);
                // _getType is stored as the icon's state.
                icon.setState(getType);
                icons.add(icon);
            }
            sOrnamentResponse.onTypeUpdated(result, icons);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryCurOrnament(int result, String data) {
        try {
            JSONObject curOrnamentObject = new JSONObject(data);
            int peerId = curOrnamentObject.optInt("_peerID");
            JSONArray ornamentArray = curOrnamentObject.optJSONArray("_list");
            List<OrnamentIcon> ornamentList = new ArrayList<>();
            for (int i = 0; i < ornamentArray.length(); i++) {
                int ornamentId = ornamentArray.getJSONObject(i).optInt("_ornamentID");
                int ornamentType = ornamentArray.getJSONObject(i).optInt("_ornamentType");
                // Only the id and type of a peer's current ornaments are read, so the end, start
                // and day values are all 0.
                ornamentList.add(new OrnamentIconItem(ornamentId,ornamentType,0L,0L,0L));
            }
            sOrnamentResponse.onOrnamentsUpdated(result, peerId, ornamentList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetOrnamentInfo(int result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int ornamentID = json.optInt("_ornamentID");
            int ornamentType = json.optInt("_ornamentType");
            // Passes the parsed id and type with the result through onRemoved.
            sOrnamentResponse.onRemoved(result, ornamentID, ornamentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
