/*
 * Sends gift commands: each static method copies its arguments into a map and calls
 * WorkerBooter.request with a command name. giveGift passes fixed defaults to giveGiftWithExInfo.
 * That method is the only one here that nests data: it puts the record id and the gift count into
 * the _exInfo JSON string. No state is kept between calls.
 */
package api.cpp.request;

import booter.WorkerBooter;
import gift.model.GiftSource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftRequest {

    public static void giveGift(String userName, int recverId, String recverName, int productId, GiftSource module) {
        // The defaults are id 0, one gift and an empty exInfo, so the resulting _exInfo is
        // {"_id":0,"_giftCount":1}.
        giveGiftWithExInfo(0L, userName, recverId, recverName, productId, module, 1, "");
    }

    public static void giveGiftWithExInfo(long id, String userName, int recverId, String recverName, int productId, GiftSource module, int giftNum, String exInfo) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userName", userName);
        _map.put("_recverID", recverId);
        _map.put("_recverName", recverName);
        _map.put("_productID", productId);
        // module must not be null, because its value is read here.
        _map.put("_giveModule", module.getValue());
        // Each key is put inside the try block. A JSONException is only printed, and the object
        // built so far is still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("_id", id);
            obj.put("_giftCount", giftNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _map.put("_exInfo", obj.toString());

        WorkerBooter.request("giveGift", _map);
    }

    /**
     * 查询收礼记录命令
     */
    public static void queryUserGift(int _beQueryId) {
        Map<String, Object> _map = new HashMap<>();
        // The queried user's id goes under _beQueryID, the same key used by the relation and
        // group-list queries.
        _map.put("_beQueryID", _beQueryId);
        WorkerBooter.request("queryUserGift", _map);
    }


    /**
     * 查询用户魅力排行榜命令
     */
    public static void queryUserGiftWeekRank(int _peerId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_peerID", _peerId);
        WorkerBooter.request("queryUserGiftWeekRank", _map);
    }

    /**
     * 获取礼物排行榜命令
     */
    public static void getUserGiftRank() {
        WorkerBooter.request("getUserGiftRank", null);
    }

    /**
     * 获取指定用户的礼物排行榜详情命令
     */
    public static void getUserGiftRankDetail(int _giverId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_giverID", _giverId);
        WorkerBooter.request("getUserGiftRankDetail", _map);
    }

    /**
     * 兑换礼物命令
     */
    public static void exchangeGift(int _generateId, int _generateCount) {
        Map<String, Object> _map = new HashMap<>();
        // _generateID and _generateCount are sent as given, with no range check here.
        _map.put("_generateID", _generateId);
        _map.put("_generateCount", _generateCount);
        WorkerBooter.request("exchangeGift", _map);
    }


    /**
     * 获取厅内礼物排行榜信息命令
     */
    public static void getRoomGiftInfo(int _beQueryedId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_beQueryedID", _beQueryedId);
        WorkerBooter.request("getRoomGiftInfo", _map);
    }

    /**
     * 抢礼物命令
     */
    public static void grabGift(long _giftSessionId, String _userName) {
        Map<String, Object> _map = new HashMap<>();
        // The gift session id is a long, so it is stored in the map as a boxed Long.
        _map.put("_giftSessionID", _giftSessionId);
        _map.put("_userName", _userName);
        WorkerBooter.request("grabGift", _map);
    }

    /**
     * 获取抢礼物信息命令
     */
    public static void getGrabGiftInfo(long _giftSessionId, int _lastUserId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_giftSessionID", _giftSessionId);
        _map.put("_lastUserID", _lastUserId);
        WorkerBooter.request("getGrabGiftInfo", _map);
    }
    /**
     * 赠送红包
     */
    public static void spreadGift(int _type, int _roomID, String _userName, int _giftID, int _giftNum, int _personNum, String _postscript) {
        Map<String, Object> _map = new HashMap<>();
        // All seven arguments go straight into the map without checks. For example, the gift count
        // and the person count are sent as given and are never compared.
        _map.put("_type", _type);
        _map.put("_roomID", _roomID);
        _map.put("_userName", _userName);
        _map.put("_giftID", _giftID);
        _map.put("_giftNum", _giftNum);
        _map.put("_personNum", _personNum);
        _map.put("_postscript", _postscript);
        WorkerBooter.request("spreadGift", _map);
    }
}
