/*
 * Converts the JSON bodies of friend replies and pushes into Friend, ParsedApplyInfo,
 * FriendProfile, UserState and FriendUpdateInfo models, and hands them to one shared
 * FriendResultHandler. List replies go through listOf, which turns a missing or non-array "_list"
 * into an empty array, and then through per-entry builders. jsonToFriend is shared by the friend
 * list, the blacklist and the friend-type push. onUpdFriend is the one handler that also reads
 * FriendManager's cache, laying the reply over the cached friend. A body that fails to parse, or a
 * list element that is not an object, drops the whole reply with a stack trace.
 */
package api.cpp.response;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserState;
import cn.velmeria.lmkit.debug.AppLogger;

import friend.model.FriendProfile;
import friend.model.FriendUpdateInfo;
import friend.model.ParsedApplyInfo;
import friend.util.FriendManager;
import friend.util.FriendResultHandler;
import friend.util.FriendResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static handlers for the replies to the friend requests (api.cpp.request.FriendRequest). Each
 * one reads its fields with optX, so a missing key becomes 0 or "" and a missing "_list" an empty
 * list, and hands the models to the friend handler. Friend entries use the keys that updFriend
 * sends in "_friendInfo" (fn, fgid, rt, rr), beside "user_id".
 */
public class FriendResponse {

    /**
     * Log tag for the raw-body trace in onAddFriend.
     */
    private static final String TAG = "FriendResponse";

    /**
     * Created once at class load and used by every handler here, so all friend replies reach this
     * one listener.
     */
    private static FriendResultListener sFriendResultListener = new FriendResultHandler();

    public static void onAddFriend(int result, String json) {
        // Logs the whole raw body before parsing, so a body that then fails to parse still shows
        // up in the log.
        AppLogger.d(TAG, "onAddFriend result:" + result + " json:" + json);
        try {
            JSONObject object = new JSONObject(json);
            sFriendResultListener.onAddFriendResult(result, object.optInt("_friendID"), object.optLong("_applyTime"),
                    object.optInt("_applyModule"), object.optString("_remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onDelFriend(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sFriendResultListener.onDeleteFriendResult(result, object.optInt("_friendID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onUpdFriend(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // _friendInfo is read as a string and parsed a second time. When the key is missing,
            // the "{}" default leaves info empty, so every field below falls back to the cache.
            JSONObject info = new JSONObject(object.optString("_friendInfo", "{}"));
            // The reply names only the fields that changed; the others keep the cached values.
            Friend cached = FriendManager.getFriend(object.optInt("_friendID"));
            // A fresh Friend is built rather than the cached one changed; with no cached entry the
            // fallbacks are "" and 0. Example: a cached name "Ann" with rt 1, and info {"rt":2},
            // gives name "Ann" and rt 2, with fgid and rr copied from the cache.
            Friend friend = new Friend(object.optInt("_friendID"));
            friend.setUserName(info.optString("fn", cached != null ? cached.getUserName() : ""));
            friend.setIsXingFriend(info.optInt("fgid", cached != null ? cached.getIsXingFriend() : 0));
            friend.setRelationType(info.optInt("rt", cached != null ? cached.getRelationType() : 0));
            friend.setRelationRemark(info.optString("rr", cached != null ? cached.getRelationRemark() : ""));
            sFriendResultListener.onUpdateFriendRelation(result, friend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onAddBlackList(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sFriendResultListener.onAddBlacklistResult(result, object.optInt("_peerID"), object.optLong("_friSince"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onDelBlackList(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sFriendResultListener.onDeleteBlacklistResult(result, object.optInt("_peerID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetBlackList(int result, String json) {
        try {
            // Uses the same entry format as the friend list, since both go through jsonToFriends.
            sFriendResultListener.onGetBlacklistResult(result, jsonToFriends(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetFriendList(int result, String json) {
        try {
            sFriendResultListener.onGetFriendListResult(result, jsonToFriends(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetFriendApplyList(int result, String json) {
        try {
            sFriendResultListener.onGetFriendApplyListResult(result, jsonToApplyInfos(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushed when an apply changes (the handler logs it as onFriendApplyChange); its "_list" is read
     * as the apply list's.
     */
    public static void onFriendApplyChange(int result, String json) {
        try {
            // Shares jsonToApplyInfos with the apply-list reply, so a push without "_list" arrives
            // as an empty list rather than failing.
            sFriendResultListener.onFriendApplyChanged(result, jsonToApplyInfos(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushed when someone becomes a friend: the friend entry, of friend type 0 (a friend).
     */
    public static void onFriendTypeChange(int result, String json) {
        try {
            // jsonToFriend reads the top-level object itself. The push therefore carries user_id,
            // fn, fgid, rt, rr and at directly, not inside a list.
            sFriendResultListener.onFriendTypeChanged(result, jsonToFriend(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry becomes one ParsedApplyInfo, in list order. Its "remark" is stored through
     * setExtra, and a missing status or apply_time becomes 0.
     */
    private static List<ParsedApplyInfo> jsonToApplyInfos(JSONObject object) throws JSONException {
        JSONArray list = listOf(object);
        List<ParsedApplyInfo> infos = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            ParsedApplyInfo info = new ParsedApplyInfo(item.optInt("user_id"));
            info.setStatus(item.optInt("status"));
            info.setApplyTime(item.optLong("apply_time"));
            info.setExtra(item.optString("remark"));
            infos.add(info);
        }
        return infos;
    }

    /**
     * The request sends _reason 0 for an agreed apply.
     */
    public static void onDealFriendApply(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Any _reason other than 0 reads as declined. A reply without the key reads as agreed,
            // because optInt gives 0.
            sFriendResultListener.onDealFriendApplyResult(result, object.optInt("_friendID"), object.optInt("_reason") == 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetFriendPropertyCache(int result, String json) {
        try {
            // Each list entry becomes one FriendProfile in the same order, so the listener gets
            // exactly as many profiles as the reply has entries.
            JSONArray list = listOf(new JSONObject(json));
            List<FriendProfile> profiles = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                FriendProfile profile = new FriendProfile();
                profile.setUserId(item.optInt("user_id"));
                profile.setType(item.optInt("avatar"));
                profile.setName(item.optString("signature"));
                profile.setAvatar(item.optString("name"));
                profiles.add(profile);
            }
            sFriendResultListener.onGetFriendPropertyResult(result, profiles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetFriendOnlineState(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Reads one state from top-level underscore keys, while onGetFriendWithDynamic reads a
            // list of entries with snake_case keys. The two reply shapes are not interchangeable.
            UserState state = new UserState();
            state.setUserId(object.optInt("_friendID"));
            state.setNetworkType(object.optInt("_networkType"));
            state.setChatOpenState(object.optInt("_chatOpenState"));
            sFriendResultListener.onUserStateChanged(result, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetFriendWithDynamic(int result, String json) {
        try {
            JSONArray list = listOf(new JSONObject(json));
            List<UserState> states = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                UserState state = new UserState();
                state.setUserId(item.optInt("user_id"));
                state.setNetworkType(item.optInt("network_type"));
                state.setChatOpenState(item.optInt("chat_open_state"));
                states.add(state);
            }
            sFriendResultListener.onGetUserStatesResult(result, states);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetFriendLastUpdCache(int result, String json) {
        try {
            JSONArray list = listOf(new JSONObject(json));
            List<FriendUpdateInfo> infos = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Each entry's user_id, type and value go to the FriendUpdateInfo constructor in
                // that order. The value stays a string whatever type it describes.
                infos.add(new FriendUpdateInfo(item.optInt("user_id"), item.optInt("type"), item.optString("value")));
            }
            sFriendResultListener.onGetFriendRelationsResult(result, infos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the transaction that FriendManager.queryUserRelation waits on.
     */
    public static void onQueryUserRelation(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            Friend friend = new Friend(object.optInt("_beQueryID"));
            // _relation is stored through setUserType, so the listener finds the relation in the
            // user type, not in the relation type.
            friend.setUserType(object.optInt("_relation"));
            sFriendResultListener.onQueryUserRelationResult(result, friend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also covers a "_list" that is present but not an array, since optJSONArray then yields null
     * too.
     */
    private static JSONArray listOf(JSONObject object) {
        JSONArray list = object.optJSONArray("_list");
        return list != null ? list : new JSONArray();
    }

    private static List<Friend> jsonToFriends(JSONObject object) throws JSONException {
        JSONArray list = listOf(object);
        List<Friend> friends = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // getJSONObject throws on an element that is not an object. The caller's catch then
            // drops the whole list, not just that element.
            friends.add(jsonToFriend(list.getJSONObject(i)));
        }
        return friends;
    }

    private static Friend jsonToFriend(JSONObject object) {
        // Builds the friend from the short keys, where a missing key becomes 0 or "", and "at" is
        // read as a long add time.
        Friend friend = new Friend(object.optInt("user_id"));
        friend.setUserName(object.optString("fn"));
        friend.setIsXingFriend(object.optInt("fgid"));
        friend.setRelationType(object.optInt("rt"));
        friend.setRelationRemark(object.optString("rr"));
        friend.setAddFriendTime(object.optLong("at"));
        return friend;
    }
}
