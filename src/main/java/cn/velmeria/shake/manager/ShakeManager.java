/*
 * Runs one shake session as static state. shake shows a ShakeUI dialog, restarts its animation and
 * calls loadRoom, which fetches a recommended room on the HTTP thread and hands it to the dialog
 * on the UI thread 500 ms later. sIsLoadingRoom lets only one fetch run at a time. endShake,
 * called when the dialog leaves the window, clears the state and bumps sSession so that a fetch
 * still in flight is ignored.
 */
package cn.velmeria.shake.manager;

import android.content.Context;
import android.os.Vibrator;

import api.JsonUtils;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.shake.ui.ShakeUI;

import common.ServerEnvironment;
import common.cache.VersionManager;
import common.ui.BaseActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakeManager {

    private static ShakeUI sShakeDialog;
    private static BaseActivity sActivity;
    private static RoomInfo sRoom;
    private static boolean sIsLoadingRoom;
    /**
     * Each endShake increments this counter, so a result captured under an older value is
     * discarded.
     */
    private static int sSession;

    public static void shake(BaseActivity activity) {
        // The first activity of a session is kept; later arguments are ignored until endShake
        // clears it.
        if (sActivity == null) {
            sActivity = activity;
        }

        if (sShakeDialog == null) {
            sShakeDialog = new ShakeUI(sActivity);
        }

        if (!sShakeDialog.isShowing()) {
            sShakeDialog.show();

        }
        sShakeDialog.startShake();

        loadRoom();
    }

    private static void loadRoom() {
        if (sIsLoadingRoom) return;

        sIsLoadingRoom = true;

        // 震动一下
        Vibrator vibrator = (Vibrator) AppUtils.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400);

        // Captures the session now; the delayed UI step compares it with sSession to detect an
        // endShake in between.
        final int session = sSession;
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                final RoomInfo room = getRoom();

                // 界面上展示一下效果
                Dispatcher.delayRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A result from a session ended by endShake is dropped.
                        if (session != sSession) {
                            return;
                        }
                        // A failed fetch keeps the previous room, so popupResult shows that room
                        // again. It receives null and shows the timeout tip only when no room has
                        // been found yet. Example: the first shake finds room A and the second
                        // fetch returns null, so room A is shown again.
                        if (room != null) {
                            sRoom = room;
                        }
                        if (sShakeDialog != null) {
                            sShakeDialog.popupResult(sRoom);
                        }
                        // Cleared only after the result is shown, which is what lets the next
                        // shake start a new fetch.
                        sIsLoadingRoom = false;
                    }
                }, 500);
            }
        });
    }


    public static void gotoRoom() {
        // Does nothing until a room has been loaded in this session.
        if (sRoom != null && sActivity != null) {
            RoomEntry.enterRoom(sActivity, new RoomEnterRequest(sRoom, 13));
        }
    }

    public static void endShake() {
        sShakeDialog = null;
        sActivity = null;
        sRoom = null;
        sIsLoadingRoom = false;
        sSession++;
    }

    public static long getRoomId() {
        if (sRoom != null) {
            return sRoom.getRoomId();
        }

        return 0;
    }

    /**
     * Builds the request as JSON and URL-encodes it into the json query parameter of the blog
     * client URL. It reads the reply with Http.getString; loadRoom calls it from the HTTP thread.
     * Any exception, a nonzero code or a list with no parsable entry yields null.
     */
    public static RoomInfo getRoom() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1156);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("session_id", MasterManager.getSessionId());
            jsonObject.put("authen_key", MasterManager.getMaster().getAuthKey());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("task_id", 1);

            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");

            String response = Http.getString(url);

            JSONObject json = new JSONObject(response);
            HttpCounter.increase(1156, response);
            if (json.getInt("code") == 0) {
                JSONArray jsonArray = json.getJSONArray("list");
                // Returns the first entry that parses; entries missing a required field are
                // skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    RoomInfo room = jsonToOnlineRoom(jsonArray.getJSONObject(i));
                    if (room != null) {
                        return room;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fields read with getInt or getString are required: one that is missing or mistyped throws,
     * and the catch returns null because room is assigned only after every setter has run.
     * is_lock, master_client_version and area fall back to 0, 0 and the empty string.
     */
    public static RoomInfo jsonToOnlineRoom(JSONObject object) {
        if (object == null) {
            return null;
        }
        RoomInfo room = null;
        try {
            RoomInfo parsed = new RoomInfo();
            parsed.setRoomId(object.getInt("room_id"));
            parsed.setMasterId(object.getInt("master_id"));
            parsed.setRoomName(object.getString("room_name"));
            parsed.setRoomState(object.getInt("room_state"));
            parsed.setMaxUsers(object.getInt("max_users"));
            parsed.setMaxSpeakers(object.getInt("max_speakers"));
            parsed.setCurrUsers(object.getInt("curr_users"));
            parsed.setCurrSpeakers(object.getInt("curr_speakers"));
            parsed.setCreateDt(JsonUtils.getStringOrNull(object, "create_dt"));
            parsed.setPcmsAddress(JsonUtils.getStringOrNull(object, "pcms_address"));
            parsed.setPcmsPort(object.getInt("pcms_port"));
            parsed.setLock(object.optInt("is_lock"));
            parsed.setMasterClientVersion(object.optInt("master_client_version"));
            parsed.setTagValue(object.getInt("tag_value"));
            parsed.setChargeValue(object.getInt("charge_value"));
            parsed.setCurrOrder(object.getInt("curr_order"));
            parsed.setPopular(object.getInt("popular"));
            parsed.setArea(object.optString("area"));
            room = parsed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return room;
    }
}
