/*
 * Converts gift replies and the received-gift notify into gift models and passes them to one
 * shared GiftResponseHandler. listOf guards against missing arrays. jsonToGifts turns a
 * "_giftList" into GiftItems and is reused by the notify, bag, room, rank and red-packet parsers.
 * jsonToSpreadGift builds the red-packet info for both the grab reply and the grab-detail reply,
 * and it reads the master's id and name from MasterManager at the moment it runs. Malformed bodies
 * print a stack trace and produce no callback.
 */
package api.cpp.response;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;

import gift.manager.GiftCallback;
import gift.manager.GiftResponseHandler;
import gift.model.GiftBroadcastInfo;
import gift.model.GiftItem;
import gift.model.GiftNotify;
import gift.model.GiftRankItem;
import gift.model.GiftSource;
import gift.spreadgift.model.SpreadGiftInfo;
import gift.spreadgift.model.SpreadGiftReceiver;
import gift.spreadgift.model.SpreadGiftRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static handlers for the gift replies (api.cpp.request.GiftRequest) and the gift notify. Each one
 * reads its fields with optX, so a missing key becomes 0 or "" and a missing list an empty one,
 * and hands the models to the gift handler. Gift lists are "_giftList" arrays of {gid, gcnt}, as
 * in the room gift replies; other lists are "_list".
 */
public class GiftResponse {

    /**
     * Log tag for the raw-body traces in onGiveGift and onGiftNotifyID.
     */
    private static final String TAG = "GiftResponse";

    /**
     * Created once at class load and shared by every handler in the class.
     */
    private static GiftCallback sGiftCallback = new GiftResponseHandler();

    /**
     * 送礼结果; the combo id and count come back in the _exInfo the request sent.
     */
    public static void onGiveGift(int result, String json) {
        AppLogger.d(TAG, "onGiveGift result:" + result + " json:" + json);
        try {
            JSONObject object = new JSONObject(json);
            // _exInfo is a string that holds its own JSON. A reply without it parses "{}", so the
            // combo id and count both reach the callback as 0.
            JSONObject exInfo = new JSONObject(object.optString("_exInfo", "{}"));
            sGiftCallback.onGiftResult(result, object.optInt("_recverID"), exInfo.optInt("_id"),
                    exInfo.optInt("_giftCount"), object.optInt("_giveModule"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收礼通知
     */
    public static void onGiftNotifyID(int result, String json) {
        AppLogger.d(TAG, "onGiftNotifyID result:" + result + " json:" + json);
        try {
            JSONObject object = new JSONObject(json);
            GiftNotify giftNotify = new GiftNotify(object.optInt("_giftGiverID"), object.optString("_giftGiverName"),
                    object.optLong("_giftReceiveDT"));
            int giveModule = object.optInt("_giveModule");
            // Finds the GiftSource whose value equals _giveModule by a linear scan. If nothing
            // matches, DEFAULT is kept, and setGiveModule stores DEFAULT's value instead of the
            // raw number; for example, an unmatched module 99 is stored as DEFAULT's value.
            GiftSource giftSource = GiftSource.DEFAULT;
            for (GiftSource source : GiftSource.values()) {
                if (source.getValue() == giveModule) {
                    giftSource = source;
                    break;
                }
            }
            giftNotify.setGiveModule(giftSource.getValue());
            giftNotify.setProductId(object.optInt("_productID"));
            giftNotify.setProductCount(object.optInt("_productCount"));
            giftNotify.setFlag(object.optInt("_notifyFlag"));
            giftNotify.setSourceId(object.optInt("_sourceID"));
            // Gifts are copied into the notify one id-and-count pair at a time, from the same
            // "_giftList" format the other replies use.
            for (GiftItem item : jsonToGifts(object)) {
                giftNotify.addGift(item.getGiftId(), item.getCount());
            }
            // The result code is not passed on, so the callback fires for any result as long as
            // the body parses.
            sGiftCallback.onGiftSent(giftNotify, giftSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onQueryUserGift(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The queried user comes from _beQueryID here but from _beQueryedID in
            // onGetRoomGiftInfo. Each key has to match its own reply.
            sGiftCallback.onUserBagUpdated(result, object.optInt("_beQueryID"), jsonToGifts(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onGetRoomGiftInfo(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sGiftCallback.onRoomGiftsUpdated(result, object.optInt("_beQueryedID"), jsonToGifts(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 礼物排行
     */
    public static void onGetUserGiftRank(int result, String json) {
        try {
            JSONArray list = listOf(new JSONObject(json), "_list");
            List<GiftRankItem> items = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Each list entry is parsed as a full rank item, so an entry carries its own
                // _point, _charm, _coin and _giftList beside user_id.
                items.add(jsonToRankItem(item, item.optInt("user_id")));
            }
            sGiftCallback.onGiftListUpdated(result, items);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One giver's gifts to the master.
     */
    public static void onGetUserGiftRankDetail(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The detail reply uses the same rank-item keys at the top level, with the giver taken
            // from _giverID.
            sGiftCallback.onGiftRecordReceived(result, jsonToRankItem(object, object.optInt("_giverID")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The week's gifts of a user, as (giver, product, time) entries.
     */
    public static void onQueryUserGiftWeekRank(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONArray list = listOf(object, "_list");
            List<GiftBroadcastInfo> infos = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                // send_dt is read as a long, and the entries keep their list order.
                infos.add(new GiftBroadcastInfo(item.optInt("user_id"), item.optInt("gid"), item.optLong("send_dt")));
            }
            sGiftCallback.onGiftBroadcast(result, object.optInt("_peerID"), infos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 礼物合成
     */
    public static void onExchangeGift(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sGiftCallback.onGiftComboUpdated(result, object.optInt("_generateID"), object.optInt("_generateCount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发红包结果
     */
    public static void onSpreadGift(int result, String json) {
        // The body is ignored, and the callback always gets 0 for both trailing values. Only the
        // result code carries information.
        sGiftCallback.onGiftNotified(result, 0, 0);
    }

    /**
     * 抢红包结果
     */
    public static void onGrabGift(int result, String json) {
        try {
            // The grab result and the grab detail share jsonToSpreadGift, so both replies are read
            // with the same keys.
            sGiftCallback.onSpreadGiftResult(result, jsonToSpreadGift(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 红包领取详情
     */
    public static void onGetGrabGiftInfo(int result, String json) {
        try {
            sGiftCallback.onSpreadGiftRequested(result, jsonToSpreadGift(new JSONObject(json)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty array when the key is missing or not an array, so the callers' loops simply
     * run zero times.
     */
    private static JSONArray listOf(JSONObject object, String key) {
        JSONArray list = object.optJSONArray(key);
        return list != null ? list : new JSONArray();
    }

    private static List<GiftItem> jsonToGifts(JSONObject object) throws JSONException {
        // Any object with a "_giftList" can be passed in, whether the top-level reply or a list
        // entry. Each {gid, gcnt} becomes one GiftItem, in order.
        JSONArray list = listOf(object, "_giftList");
        List<GiftItem> gifts = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            gifts.add(new GiftItem(item.optInt("gid"), item.optInt("gcnt")));
        }
        return gifts;
    }

    private static GiftRankItem jsonToRankItem(JSONObject object, int userId) throws JSONException {
        GiftRankItem item = new GiftRankItem(userId);
        item.setPoint(object.optInt("_point"));
        item.setCharm(object.optInt("_charm"));
        item.setCoinCount(object.optInt("_coin"));
        item.setGifts(jsonToGifts(object));
        return item;
    }

    /**
     * The master's own record is always there (the result header shows it), with the gifts that
     * the reply gives him.
     */
    private static SpreadGiftInfo jsonToSpreadGift(JSONObject object) throws JSONException {
        SpreadGiftInfo info = new SpreadGiftInfo();
        // _giftSessionID becomes the spread id and _sessionID the session id; both are read as
        // longs.
        info.setSpreadId(object.optLong("_giftSessionID"));
        info.setSessionId(object.optLong("_sessionID"));
        info.setType(object.optInt("_type"));
        info.setSpreadType(object.optInt("_spreadType"));
        info.setFromType(object.optInt("_fromType"));
        info.setLuckType(object.optInt("_luckType"));
        info.setSenderId(object.optInt("_senderID"));
        info.setSenderName(object.optString("_senderName"));
        info.setGroupId(object.optInt("_groupID"));
        // _postscript is stored as the title.
        info.setTitle(object.optString("_postscript"));
        info.setStatus(object.optInt("_status"));
        // _giftNum is the total. The remaining and grabbed counts come from their own keys and are
        // not derived from it.
        info.setTotalCount(object.optInt("_giftNum"));
        info.setRemainCount(object.optInt("_remainCount"));
        info.setGrabCount(object.optInt("_grabCount"));
        info.setPersonNum(object.optInt("_personNum"));
        info.setDurationSec(object.optInt("_duration"));
        info.setHasMore(object.optInt("_hasMore"));
        JSONArray list = listOf(object, "_list");
        List<SpreadGiftRecord> records = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // Each grabber's record uses that entry's own user_id, user_name and _giftList.
            records.add(jsonToRecord(item, item.optInt("user_id"), item.optString("user_name")));
        }
        info.setRecords(records);
        // The self record reads the top-level _giftList, and takes its id and name from
        // MasterManager at parse time. If the reply has no top-level gifts, the record's receiver
        // list is empty.
        info.setSelfRecord(jsonToRecord(object, MasterManager.getMasterId(), MasterManager.getMasterName()));
        return info;
    }

    /**
     * Turns each parsed gift into a receiver with the same gift id and count, keeping their order.
     */
    private static SpreadGiftRecord jsonToRecord(JSONObject object, int userId, String userName) throws JSONException {
        SpreadGiftRecord record = new SpreadGiftRecord(userId, userName);
        List<SpreadGiftReceiver> receivers = new ArrayList<>();
        for (GiftItem item : jsonToGifts(object)) {
            receivers.add(new SpreadGiftReceiver(item.getGiftId(), item.getCount()));
        }
        record.setReceivers(receivers);
        return record;
    }
}
