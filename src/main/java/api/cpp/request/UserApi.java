/*
 * Sends requests for user profiles, labels, chat settings, following and card praise through
 * WorkerBooter.request. Profile edits all end in setProperty: setAvatar, setUserCard and
 * setSignature each build a map of fields, turn it into a JSON string and send it with a user id
 * under _property. The other methods map their arguments directly onto underscore-prefixed
 * parameters, and queryAccountInfo sends none.
 */
package api.cpp.request;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;

import java.util.HashMap;
import java.util.Map;

import booter.WorkerBooter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * 设置头像使用字符串形式的 property
     *
     * @param userId 用户 id
     * @param avatar 头像 id
     */
    public static void setAvatar(int userId, int avatar) {
        Map<String, Object> property = new HashMap<>();
        property.put("avatar", avatar);
        JSONObject jsonProperty = new JSONObject(property);
        String propertyStr = jsonProperty.toString();
        setProperty(userId, propertyStr);
    }

    /**
     * 设置名片使用字符串形式的 property
     *
     * @param userCard 名片
     */
    public static void setUserCard(UserCard userCard) {
        // Only fields that hold a value are included: non-empty strings for name, signature and
        // bg_url, and non-zero numbers for gender and birthday.
        Map<String, Object> property = new HashMap<>();
        if (!TextUtils.isEmpty(userCard.getUserName()))
            property.put("name", userCard.getUserName());

        if (userCard.getGenderType() != 0)
            property.put("gender", userCard.getGenderType());

        if (!TextUtils.isEmpty(userCard.getSignature()))
            property.put("signature", userCard.getSignature());

        if (userCard.getBirthday() != 0)
            property.put("birthday", userCard.getBirthday());

        if (!TextUtils.isEmpty(userCard.getBgUrl())) {
            property.put("bg_url", userCard.getBgUrl());
        }

        // If every field was empty or zero, no request is sent at all. For example, a card that
        // has only a signature sends just {"signature": ...}.
        if (property.size() == 0) {
            return;
        }

        JSONObject jsonProperty = new JSONObject(property);
        String propertyStr = jsonProperty.toString();
        // The user id comes from the card itself, not from MasterManager as in setSignature.
        setProperty(userCard.getUserId(), propertyStr);
    }


    /**
     * Always targets the master user. Unlike setUserCard, it sends the signature even when it is
     * empty.
     */
    public static void setSignature(String signature) {
        Map<String, Object> property = new HashMap<>();
        property.put("signature", signature);
        JSONObject jsonProperty = new JSONObject(property);
        String propertyStr = jsonProperty.toString();
        setProperty(MasterManager.getMasterId(), propertyStr);
    }

    /**
     * Both arrays are placed in the map as JSONArray objects, not as strings.
     */
    public static void setUserLabel(JSONArray addList, JSONArray delLabel) {
        Map<String, Object> params = new HashMap<>();
        params.put("_delList", delLabel);
        params.put("_addList", addList);

        WorkerBooter.request("setUserLabel", params);
    }

    public static void queryUserLabel(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_queryID", userId);

        WorkerBooter.request("queryUserLabel", params);
    }


    /**
     * Sends a property JSON string for any user id, passing the string through as given.
     */
    public static void setProperty(int userId, String property) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userID", userId);
        params.put("_property", property);

        WorkerBooter.request("setProperty", params);
    }

    /**
     * propertyToken is sent as _propertyToken next to the queried id.
     */
    public static void queryUserCard(int queryId, int propertyToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", queryId);
        params.put("_propertyToken", propertyToken);

        WorkerBooter.request("queryUserCard", params);
    }

    public static void queryUserAccountState(int queryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", queryId);

        WorkerBooter.request("queryUserAccountState", params);
    }

    /**
     * The setting is nested as the JSON string {"open": on} under _chatSetting. The command name
     * is chatSetting, not the method name.
     */
    public static void setChatSetting(int peerId, int on) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userID", peerId);
        try {
            JSONObject object = new JSONObject();
            object.put("open", on);
            params.put("_chatSetting", object.toString());
        } catch (JSONException e) {
            // If a JSONException occurs, _chatSetting is left out and the request still goes out
            // with only _userID.
            e.printStackTrace();
        }
        WorkerBooter.request("chatSetting", params);
    }

    /**
     * peerId goes out as _userID and queryId as _queryUserID.
     */
    public static void queryUserChatSetting(int peerId, int queryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userID", peerId);
        params.put("_queryUserID", queryId);

        WorkerBooter.request("queryUserChatSetting", params);
    }

    public static void queryAccountInfo() {
        WorkerBooter.request("queryAccountInfo", null);
    }

    public static void checkUserPermission(int queryId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("_beQueryID", queryId);
        params.put("_type", type);

        WorkerBooter.request("checkUserPermission", params);

    }

    public static void reportInfoViewStat(int peerId, int count, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerId);
        params.put("_count", count);
        params.put("_type", type);

        // The command sent is infoViewStat, not the method name.
        WorkerBooter.request("infoViewStat", params);
    }

    /**
     * source is sent as _module and opType as _opType.
     */
    public static void operationFocus(int peerId, int opType, int source) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerId);
        params.put("_opType", opType);
        params.put("_module", source);

        WorkerBooter.request("operationFocus", params);
    }

    public static void operationFocusRemind(int peerId, int opType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerId);
        params.put("_opType", opType);

        WorkerBooter.request("operationFocusRemind", params);
    }

    /**
     * queryId is sent as _lastUserID.
     */
    public static void getFocusList(int queryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_lastUserID", queryId);

        WorkerBooter.request("getFocusList", params);
    }

    public static void getFollowerList(int queryId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("_lastUserID", queryId);
        params.put("_peerID", type);

        WorkerBooter.request("getFollowerList", params);
    }

    public static void queryFocusInfo(int peerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerId);

        WorkerBooter.request("queryFocusInfo", params);
    }

    public static void queryAccompanyApproachId(int queryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_queryID", queryId);

        // The command name ends in "ID" in capitals, unlike the method name.
        WorkerBooter.request("queryAccompanyApproachID", params);
    }

    public static void operationFollower(int type, int objId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_module", type);
        params.put("_peerID", objId);

        WorkerBooter.request("operationFollower", params);
    }

    public static void queryCardPraiseList(int peerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerId);

        WorkerBooter.request("queryCardPraiseList", params);
    }

    public static void queryCardPraiseCnt(int peerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerId);

        WorkerBooter.request("queryCardPraiseCnt", params);
    }

    public static void cardPraise(String userName, int peerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userName", userName);
        params.put("_peerID", peerId);

        WorkerBooter.request("cardPraise", params);
    }
}
