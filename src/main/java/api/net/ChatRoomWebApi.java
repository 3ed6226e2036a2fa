/*
 * Builds chat-room requests to the server and turns the JSON replies into model objects. The
 * requests cover room lists, search, ranks, subscribers, backgrounds, effects, expression lists,
 * logs and uploads. Most methods put operation, user, version and often session fields into a
 * JSONObject, URL-encode it as a json query parameter on a server base URL, and send it with
 * Http.getAsync or Http.postFileAsync. The reply goes to a JsonCallback, which reports through a
 * CompletionListener holding an ApiResult, or through the two small callback interfaces at the
 * end. parseRoom and parseFindRoom turn room JSON into RoomInfo for several of these methods. The
 * CDN builders only format URL strings and send nothing.
 */
package api.net;

import android.text.TextUtils;

import api.JsonUtils;

import chatroom.core.model.FavoriteItem;
import chatroom.core.model.GiftImageRequest;
import chatroom.core.model.RoomBackground;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomTopicLabel;
import chatroom.expression.model.ExpressionInfo;
import chatroom.roomlist.manager.RoomListCenter;
import chatroom.roomlist.manager.source.RemoteRoomListManager;
import chatroom.roomrank.model.RoomContributionInfo;
import chatroom.roomrank.model.RoomRankEntry;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.StorageUtil;

import common.ServerEnvironment;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.cache.VersionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so calls need no instance. The only shared mutable state is the lock
 * used while unpacking downloaded resource packs.
 */
public class ChatRoomWebApi {
    /**
     * Static lock held around StorageUtil.unZip in downloadResourcePack. Because it is static, at
     * most one extraction runs at a time across every pack id, even when several downloads finish
     * together on different threads.
     */
    private static Object LOCK = new Object();

    // Copy of the request without session credentials, for logging
    private static String maskSecrets(JSONObject json) {
        // Rebuilding the object from its string gives an independent copy. Removing keys therefore
        // leaves the caller's JSONObject untouched, and the caller still uses that object to build
        // the real URL with credentials after logging.
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.remove("session_id");
            copy.remove("authen_key");
            return copy.toString();
        } catch (JSONException e) {
            // On a JSONException the log text gets an empty string in place of the request, so the
            // log line simply ends after json=.
            return "";
        }
    }

    /**
     * Posts a JPEG file with the request JSON in the query string and reports success plus the
     * server-side path. callback must be non-null: unlike uploadAvatar, no path checks it, and
     * each failure path calls it with false and an empty path.
     */
    public static void uploadRoomScreenCapture(String filePath, final int userId, int roomId, final UploadCallback callback) {
        final File attachment = new File(filePath);
        // A missing file is reported at once, before any JSON is built or any session data is
        // read, so no request goes out.
        if (!attachment.exists()) {
            AppLogger.d("ScreenCapture file is not exists");
            callback.onCompleted(false, "");
            return;
        }
        final String url;
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 4041);
            json.put("user_id", userId);
            json.put("session_id", MasterManager.getSessionId());
            json.put("authen_key", MasterManager.getMaster().getAuthKey());
            json.put("task_id", 1);
            json.put("c_type", 1);
            json.put("client_version", VersionManager.getInstalledVersion());
            json.put("room_id", roomId);

            // No "?" is inserted before json= here, unlike the other requests, so whatever
            // separates the parameter from the path has to come from getBlogFileUrl itself.
            url = ServerEnvironment.getBlogFileUrl()+"json="+ URLEncoder.encode(json.toString(), "UTF-8");
            // The logged URL uses maskSecrets in place of the encoded JSON, so session_id and
            // authen_key appear only in the URL that is actually sent.
            AppLogger.d("uploadRoomScreenCapture", ServerEnvironment.getBlogFileUrl() + "json=" + maskSecrets(json));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(false, "");
            return;
        }
        Http.postFileAsync(url, "image/jpeg", attachment,
                new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(false, "");
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                boolean isUploadOK = false;
                String path = "";
                try {
                    // Success depends only on code == 0. If code is 0 but path is missing,
                    // getString throws after isUploadOK is already true, so the callback gets true
                    // with an empty path. A missing code leaves false and an empty path.
                    isUploadOK = ((json.getInt("code") == 0 ? true : false));
                    path = json.getString("path");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(isUploadOK, path);
            }
        });
    }

    /**
     * Same upload flow as uploadRoomScreenCapture, but aimed at the avatar upload URL and
     * reporting only a boolean. A null callback returns before the file is checked, so nothing is
     * sent. The name argument travels under the room_name key.
     */
    public static void uploadAvatar(int masterId, String filePath, final String name,final BoolCallback callback) {
        if (callback == null) {
            return;
        }
        final File attachment = new File(filePath);
        if (!attachment.exists()) {
            AppLogger.d("avatar file is not exists");
            callback.onResult(false);
            return;
        }
        final String url;
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 3006);
            json.put("user_id", masterId);
            json.put("session_id", MasterManager.getSessionId());
            json.put("authen_key", MasterManager.getMaster().getAuthKey());
            json.put("task_id", 1);
            json.put("c_type", 1);
            json.put("client_version", VersionManager.getInstalledVersion());
            // The byte count is read before the upload starts. The exists() check above only rules
            // out a missing file; an unreadable one would still give a File.length() of 0.
            json.put("file_length", attachment.length());
            json.put("room_name", name);
            // This endpoint gets an explicit "?json=" before the encoded request, unlike the
            // screen-capture upload.
            url = ServerEnvironment.getAvatarUploadUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onResult(false);
            return;
        }

        Http.postFileAsync(url, "image/jpeg", attachment, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onFailure(Exception e) {
                callback.onResult(false);
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                boolean isUploadOK = false;
                try {
                    isUploadOK = ((json.getInt("code") == 0 ? true : false));
                    // HttpCounter is fed only after code parsed, because a missing code throws
                    // first and skips it. In that case the result stays false.
                    HttpCounter.increase(3006,json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onResult(isUploadOK);
            }
        });
    }

    /**
     * Formats a CDN path of opcode/opType/roomId, with opcode 7017 for private rooms and 7016
     * otherwise. For example, isPrivate false, opType 3 and roomId 1001 give the CDN base followed
     * by 7016/3/1001. Locale.US keeps %d in ASCII digits whatever the device locale.
     */
    public static String buildRoomUrl(int opType, boolean isPrivate, int roomId) {
        int opcode = isPrivate ? 7017 : 7016;
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d",
                opcode, opType, roomId);
    }

    /**
     * Same CDN layout with the fixed first segment 7047, then room id and user id. For example,
     * roomId 5 and uid 9 give the base followed by 7047/5/9.
     */
    public static String buildRoomMemberUrl(int roomId, int uid) {
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d",
                7047, roomId, uid);
    }

    /**
     * Fetches one room's like count and rank with op_type 1187 and returns them in a RoomProfile.
     * A null callback returns before any request, so the call then does nothing.
     */
    public static void getRoomPraiseInfo(int roomId, final CompletionListener<RoomProfile> callback) {
        if (callback == null)
            return;

        String url = "";
        try {
            JSONObject js = new JSONObject();
            js.put("op_type", 1187);
            js.put("user_id", MasterManager.getMasterId());
            js.put("session_id", MasterManager.getSessionId());
            js.put("authen_key", MasterManager.getMaster().getAuthKey());
            js.put("c_type", 1);
            js.put("ver", VersionManager.getInstalledVersion());
            js.put("task_id", 1);
            js.put("room_id", roomId);
            // Logged before encoding, with the credentials removed by maskSecrets; the URL sent
            // next still carries them.
            RoomListCenter.logMessage("getRoomPraiseInfo req:" + ServerEnvironment.getBlogClientUrl() + "?json" + maskSecrets(js));
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(js.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult(false));
            return;
        }

        // The no-argument JsonCallback constructor is used, so no handler is passed here, unlike
        // the uploads and reportRoom.
        Http.getAsync(url, new JsonCallback() {

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult(false));
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("getRoomPraiseInfo res:" + json.toString());
                // Counted on every parsed reply, whatever its code, before the code check below.
                HttpCounter.increase(1187,json.toString());
                try {
                    if (json.getInt("code") == 0) {
                        JSONObject info = json.optJSONObject("info");
                        // order_id arrives as a string and becomes the like rank. An empty value,
                        // or one that Integer.valueOf rejects, leaves the rank at 0. For example,
                        // "12" gives rank 12 and "abc" gives 0.
                        String orderId = info.getString("order_id");
                        // Room id and like count come from the reply, not from the argument. This
                        // local shadows the method's roomId parameter.
                        int roomId = info.getInt("room_id");
                        int praiseNum = info.getInt("praise_num");
                        int orderIdInt = 0;
                        if (!TextUtils.isEmpty(orderId)) {
                            try {
                                orderIdInt = Integer.valueOf(orderId);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        RoomProfile roomInfo = new RoomProfile();
                        roomInfo.setRoomId(roomId);
                        roomInfo.setLikeCount(praiseNum);
                        roomInfo.setLikeRank(orderIdInt);

                        ApiResult<RoomProfile> result = new ApiResult<>(true);
                        result.setData(roomInfo);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(new ApiResult(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult(false));
                }
            }
        });
    }

    /**
     * Chooses op_type 1234 when the filter asks for nearby rooms and 1183 otherwise;
     * requestRoomList does all the work. filter must be non-null because isNearbyRoom is read
     * first.
     */
    public static void getRoomList(final RemoteRoomListManager.RoomListFilter filter, final CompletionListener<RemoteRoomListManager.RoomListResult> callback) {
        if (filter.isNearbyRoom) {
            requestRoomList(filter, 1234, callback);
            return;
        }

        requestRoomList(filter, 1183, callback);
    }

    /**
     * Requests one page of rooms matching the filter. The entries of list become subscribeRooms
     * and the entries of roll_list become favoriteRooms. Paging cursors and the finished flag come
     * back in the result. A null callback returns before anything is sent.
     */
    public static void requestRoomList(final RemoteRoomListManager.RoomListFilter filter, final int op_type, final CompletionListener<RemoteRoomListManager.RoomListResult> callback) {
        if (callback == null)
            return;

        String url = "";
        try {
            JSONObject js = new JSONObject();
            js.put("op_type", op_type);
            js.put("user_id", MasterManager.getMasterId());
            js.put("session_id", MasterManager.getSessionId());
            js.put("authen_key", MasterManager.getMaster().getAuthKey());
            js.put("c_type", 1);
            js.put("ver", VersionManager.getInstalledVersion());
            js.put("task_id", 1);
            // is_province and tag_value are fixed for every room-list request; the remaining
            // fields mirror the filter.
            js.put("is_province", 1);
            js.put("create_dt", filter.createDT);
            js.put("tag_value", "255");
            js.put("is_lock", filter.lockStatus);
            js.put("curr_order", filter.curOrder);
            js.put("order_type", filter.orderType);
            js.put("area", filter.area);
            js.put("grade", filter.grade);
            js.put("topic_type", filter.topicType);
            // gender is read from UserCardLoader.getMasterCard(), not from the filter; cond_gender
            // comes from the filter.
            js.put("gender", UserCardLoader.getMasterCard().getGenderType());
            js.put("cond_gender", filter.condGender);
            js.put("heat", filter.lastHotNum);
            js.put("room_id", filter.roomId);
            js.put("room_type", filter.roomType);

            js.put("charm_level", filter.charmLevel);
            js.put("online_level", filter.onlineLevel);
            js.put("wealth_level", filter.wealthLevel);
            // Coordinates are sent only with op_type 1234, the nearby case chosen in getRoomList.
            // The default request carries no location.
            if (op_type == 1234) {
                js.put("longitude", filter.longitude);
                js.put("latitude", filter.latitude);
            }

            js.put("provide_function", filter.provideFunction);
            RoomListCenter.logMessage("room list req:" + ServerEnvironment.getBlogClientUrl() + "?json=" + maskSecrets(js));
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(js.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult(false));
            return;
        }

        Http.getAsync(url, new JsonCallback() {

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult(false));

            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("room list res:" + json.toString());
                // The counter key is always 1183, even when the request was sent with op_type
                // 1234.
                HttpCounter.increase(1183, json.toString());
                try {
                    if (json.getInt("code") == 0) {
                        List<RoomInfo> subscribeRooms = new ArrayList<>();

                        // getJSONArray throws when list is missing, and the catch below turns that
                        // into a failure result, so a reply with code 0 still needs a list array.
                        JSONArray array = json.getJSONArray("list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                AppLogger.i("ChatRoomWebAPI", array.getJSONObject(i).toString());
                                RoomInfo info = parseRoom(array.getJSONObject(i));
                                // A parsed room is kept only if getUserCount() is above zero or
                                // isAlwaysListed() is true. Rooms that parseRoom rejected as null
                                // are dropped. For example, a room with count 0 and no
                                // always-listed flag is skipped.
                                if (info != null && (info.getUserCount() > 0 || info.isAlwaysListed())) {
                                    subscribeRooms.add(info);
                                }
                            }
                        }

                        List<RoomInfo> favoriteRooms = new ArrayList<>();
                        // roll_list is optional; when it is absent favoriteRooms stays empty. Its
                        // rooms need a user count above zero, with no always-listed exception.
                        if (json.has("roll_list")) {
                            JSONArray rollArray = json.getJSONArray("roll_list");
                            if (rollArray != null) {
                                for (int i = 0; i < rollArray.length(); i++) {
                                    RoomInfo info = parseRoom(rollArray.getJSONObject(i));
                                    if (info != null && info.getUserCount() > 0) {
                                        favoriteRooms.add(info);
                                    }
                                }
                            }
                        }

                        RemoteRoomListManager.RoomListResult result = new RemoteRoomListManager.RoomListResult();
                        result.subscribeRooms = subscribeRooms;
                        result.favoriteRooms = favoriteRooms;
                        // room_num and player_num come back as the cursors for the next page;
                        // optInt makes a missing key 0.
                        result.subscribeCursor = json.optInt("room_num");
                        result.favoriteCursor = json.optInt("player_num");

                        ApiResult<RemoteRoomListManager.RoomListResult> ret = new ApiResult<>(true);
                        ret.setData(result);
                        // finish equal to 0 marks the last page, so a reply without finish is also
                        // treated as finished.
                        ret.setFinished(json.optInt("finish") == 0);
                        callback.onCompleted(ret);
                    } else {
                        callback.onCompleted(new ApiResult(false));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult(false));
                }
            }
        });
    }

    /**
     * Maps one room JSON object to a RoomInfo. Most fields go through optInt or optString, so
     * absent keys become 0 or "". A null input, or any exception along the way, makes the result
     * null, and callers treat null as "skip this room".
     */
    private static RoomInfo parseRoom(JSONObject array) {
        if (array == null) {
            return null;
        }

        RoomInfo room = null;

        try {
            room = new RoomInfo();
            room.setId((long) array.optInt("room_id"));
            // Room id 2147000001 sets the special-room flag. The id is read with optInt and
            // widened to long, so ids beyond int range are not read correctly here.
            if (room.getId() == 2147000001L) {
                room.setSpecialRoom(true);
            }
            room.setAvatarState(array.optInt("room_avatar_state"));
            room.setMasterId(array.optInt("master_id"));
            room.setName(array.optString("room_name"));
            room.setRoomState(array.optInt("room_state"));
            room.setMaxUsers(array.optInt("max_users"));
            room.setMaxSpeakers(array.optInt("max_speakers"));
            room.setCurrUsers(array.optInt("curr_users"));
            room.setCurrSpeakers(array.optInt("curr_speakers"));
            room.setRoomType(array.optInt("room_type"));
            // create_dt and pcms_address are read as longs through JsonUtils.getLong, while the
            // other numeric fields use optInt.
            room.setCreateTime(JsonUtils.getLong(array, "create_dt"));
            room.setPcmsAddress(JsonUtils.getLong(array, "pcms_address"));
            room.setPcmsPort(array.optInt("pcms_port"));
            room.setLockState(array.optInt("is_lock"));
            room.setMasterClientVersion(array.optInt("master_client_version"));
            room.setTagValue(array.optInt("tag_value"));
            room.setChargeValue(array.optInt("charge_value"));
            room.setCurrOrder(array.optInt("curr_order"));
            room.setPopular(array.optInt("popular"));
            room.setCreateSec(array.optInt("create_sec"));
            room.setArea(array.optString("area"));
            room.setRoomIcon(array.optInt("room_icon"));
            room.setVideoType(array.optInt("video_type"));
            // Graffiti is enabled only when the value is exactly 1; 0, 2 or a missing key all give
            // false.
            room.setGraffitiEnabled(array.optInt("graffiti") == 1);
            room.setLoaded(true);
            room.setMaleUsers(array.optInt("male_users"));
            room.setFemaleUsers(array.optInt("female_users"));
            room.setMusicName(array.optString("music_name"));
            room.setPraiseGiftCount(array.optInt("praise_gift_cnt"));
            room.setOnceGiftCount(array.optInt("once_gift_cnt"));
            room.setPowerLevel(array.optInt("power_level"));
            room.setPraiseRank(array.optInt("praise_rank"));
            room.setWealthRank(array.optInt("wealth_rank"));
            int tagType = array.optInt("tag_type");
            String tagTextColor = array.optString("tag_colour");
            String tagText = array.optString("tag_name");
            String discussTopic = array.optString("discuss_topic");
            // The topic label combines discussion topic, tag type, tag colour and tag name;
            // missing parts become 0 or "".
            RoomTopicLabel roomTopicLabel = new RoomTopicLabel(discussTopic, tagType, tagTextColor, tagText);
            room.setTopicLabel(roomTopicLabel);
            // praise_gift_id defaults to "0" when absent. For example, "15" sets gift 15, "0" or
            // "-5" clears the flag, and a non-numeric value makes parseInt throw, so the whole
            // room is returned as null.
            String gift_id = array.optString("praise_gift_id", "0");
            int g_id = Integer.parseInt(gift_id);
            if (g_id > 0) {
                room.setHasPraiseGift(true);
                room.setPraiseGiftId(g_id);
            } else {
                room.setHasPraiseGift(false);
            }
            // praise_num is read with getInt only when the key exists. A non-numeric value
            // therefore throws and drops the room, while absence leaves the field as RoomInfo's
            // default.
            if (array.has("praise_num")) {
                room.setPraiseNum(array.getInt("praise_num"));
            }
            room.setHeat(array.optInt("heat"));
            // grade uses optInt after the has() check, so a non-numeric grade becomes 0 instead of
            // dropping the room.
            if (array.has("grade")) {
                room.setGrade(array.optInt("grade"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            room = null;
        }
        return room;
    }

    /**
     * Requests a recommended room with op_type 1228 and reports the first list entry that parses.
     * The return value is always null; the room arrives only through callback, which must be
     * non-null.
     */
    public static RoomInfo getShakeRecommendRoom(final CompletionListener<RoomInfo> callback) {
        final ApiResult<RoomInfo> result = new ApiResult<>(false);
        try {
            JSONObject js = new JSONObject();
            js.put("op_type", 1228);
            js.put("user_id", MasterManager.getMasterId());
            js.put("session_id", MasterManager.getSessionId());
            js.put("authen_key", MasterManager.getMaster().getAuthKey());
            js.put("c_type", 1);
            js.put("ver", VersionManager.getInstalledVersion());
            js.put("task_id", 1);
            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(js.toString(), "UTF-8");
            RoomListCenter.logMessage("getShakeRecommendRoom : url = " + ServerEnvironment.getBlogClientUrl() + "?json=" + maskSecrets(js));
            Http.getAsync(url, new JsonCallback() {

                @Override
                public void onFailure(Exception e) {
                    RoomListCenter.logMessage("getShakeRecommendRoom error");
                    callback.onCompleted(new ApiResult(false));
                }

                @Override
                public void onResponse(JSONObject json, Headers headers) {
                    try {
                        if (json.getInt("code") == 0) {
                            // Counted under key 1156, not under the request's 1228, and only when
                            // code is 0.
                            HttpCounter.increase(1156,json);
                            RoomInfo room = null;
                            JSONArray array = json.getJSONArray("list");
                            // Walks the entries in order and stops at the first room parseRoom
                            // accepts. An empty list, or one where no entry parses, reports
                            // failure.
                            for (int i = 0; i < array.length(); i++) {
                                room = parseRoom(array.getJSONObject(i));
                                if (room != null) {
                                    result.setSuccess(true);
                                    result.setData(room);
                                    callback.onCompleted(result);
                                    return;
                                }
                            }
                            result.setSuccess(false);
                            callback.onCompleted(result);
                        } else {
                            callback.onCompleted(result);
                        }
                    } catch (JSONException e) {
                        RoomListCenter.logMessage("getShakeRecommendRoom parse data error");
                        e.printStackTrace();
                        callback.onCompleted(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches rooms by name in a blocking call: Http.getString waits for the reply on the
     * caller's thread, and callback runs on that thread before this method returns. The reply's
     * order_id and task_id come back as the cursor for the next page.
     */
    public static void findRoomByName(String roomName, final String orderId, final int size, final boolean isOnline, final CompletionListener<List<RoomInfo>> callback) {
        AppLogger.d("query="+roomName+",searchOnline="+isOnline);
        try {
            JSONObject js = new JSONObject();
            js.put("op_type", 1095);
            js.put("user_id", MasterManager.getMasterId());
            js.put("session_id", MasterManager.getSessionId());
            js.put("authen_key", MasterManager.getMaster().getAuthKey());
            js.put("c_type", 1);
            js.put("ver", VersionManager.getInstalledVersion());
            // isOnline sets two fields together: task_id 1 with filter 1 when true, and task_id 2
            // with filter 0 when false.
            js.put("task_id", isOnline ? 1 : 2);
            js.put("query", roomName);
            js.put("order_id", orderId);
            js.put("size", size);
            js.put("filter", isOnline ? 1 : 0);

            String url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(js.toString(), "UTF-8");
            AppLogger.d("findRoomByName url="+ServerEnvironment.getBlogClientUrl() + "?json=" + maskSecrets(js));
            // The raw string is parsed here; a non-JSON body throws and reaches the catch, which
            // reports failure.
            String resContent = Http.getString(url);
            JSONObject resJson = new JSONObject(resContent);
            HttpCounter.increase(1095,resContent);
            AppLogger.d("findRoomByName resJson.string="+resJson.toString());
            // Message 40120086 is sent for every reply that parsed as JSON, before code is
            // checked, so it goes out on server failures too.
            MessageProxy.sendEmptyMessage(40120086);
            if (resJson.getInt("code") == 0) {
                List<RoomInfo> findRoomList = new ArrayList<>();

                RoomInfo roomInfo;
                // room_info is required on success; its entries go through parseFindRoom, and
                // those returning null are skipped.
                JSONArray jsArray = resJson.getJSONArray("room_info");
                if (jsArray != null) {
                    AppLogger.d("findRoomByName return array.size"+jsArray.length());
                    for (int i = 0; i < jsArray.length(); i++) {
                        roomInfo = parseFindRoom(jsArray.getJSONObject(i));
                        if (roomInfo != null)
                            findRoomList.add(roomInfo);
                    }
                }

                final ApiResult<List<RoomInfo>> result = new ApiResult(true);
                result.setSuccess(true);
                result.setData(findRoomList);
                // finish equal to 0 marks the last page. getInt is used here, so a missing finish
                // throws and the parsed list is discarded as a failure.
                result.setFinished(resJson.getInt("finish") != 0 ? false : true);

                String roomOrderId = resJson.getString("order_id");
                int roomTaskId = resJson.getInt("task_id");
                // The reply's order_id and task_id are handed back as a Combo2 extra for the next
                // call; if either is missing, the whole result fails.
                Combo2<String, Integer> extra = new Combo2<>(roomOrderId, roomTaskId);
                result.setExtra(extra);
                callback.onCompleted(result);
            }else{
                callback.onCompleted(new ApiResult(false));
            }
        } catch (Exception e) {
            callback.onCompleted(new ApiResult(false));
            e.printStackTrace();
        }
    }

    /**
     * Builds a reduced RoomInfo from a search hit. master_id, room_name, room_avatar_state and
     * discuss_topic are read with get methods, so a missing one returns null and the hit is
     * skipped. Other fields default to 0 or "".
     */
    private static RoomInfo parseFindRoom(JSONObject jsonRoomInfo) {
        AppLogger.d("findRoomByName jsonToFindRoom ");
        if (jsonRoomInfo == null)
            return null;
        RoomInfo room = null;

        try {
            room = new RoomInfo();
            // The room id is read through JsonUtils.getLong, unlike parseRoom, which uses optInt.
            long roomId = JsonUtils.getLong(jsonRoomInfo, "room_id");
            room.setId(roomId);
            room.setMasterId(jsonRoomInfo.getInt("master_id"));
            room.setName(jsonRoomInfo.getString("room_name"));
            room.setAvatarState(jsonRoomInfo.getInt("room_avatar_state"));
            room.setIntro(jsonRoomInfo.optString("room_intro"));

            int tagType = jsonRoomInfo.optInt("tag_type");
            String tagTextColor = jsonRoomInfo.optString("tag_colour");
            String tagText = jsonRoomInfo.optString("tag_name");
            String discussTopic = jsonRoomInfo.getString("discuss_topic");//讨论主题
            room.setPraiseRank(jsonRoomInfo.optInt("praise_rank"));
            room.setWealthRank(jsonRoomInfo.optInt("wealth_rank"));
            RoomTopicLabel roomTopicLabel = new RoomTopicLabel(discussTopic, tagType, tagTextColor, tagText);

            room.setTopicLabel(roomTopicLabel);
            room.setArea(jsonRoomInfo.optString("area"));
            AppLogger.d("room.getId=" + room.getId() + ",room.getName=" + room.getName() + ",room.getToken=" + room.getToken() + ",room.getIntro=" + room.getIntro() + ",room.getArea="+room.getArea());
        } catch (Exception e) {
            e.printStackTrace();
            room = null;
        }
        return room;
    }

    /**
     * A null or empty icon name gives "" and no URL. Otherwise the result is the CDN base followed
     * by 7024/roomId/name_s. For example, roomId 42 and icon "abc" give the base followed by
     * 7024/42/abc_s. Here the base goes in through %s rather than into the format string.
     */
    public static String getRoomSmallIconUrl(long roomId, String iconName) {
        if (TextUtils.isEmpty(iconName))
            return "";
        return String.format(Locale.US, "%s%d/%d/%s", ServerEnvironment.getCdnUrl(),
                7024, roomId, iconName + "_s");
    }

    /**
     * Same as getRoomSmallIconUrl without the _s suffix. For example, roomId 42 and icon "abc"
     * give the base followed by 7024/42/abc.
     */
    public static String getRoomIconUrl(long roomId, String iconName) {
        if (TextUtils.isEmpty(iconName))
            return "";
        return String.format(Locale.US, "%s%d/%d/%s", ServerEnvironment.getCdnUrl(),
                7024, roomId, iconName);
    }

    /**
     * Sends a report with op_type 1090, covering the room, its owner and the reported user.
     * callback may be null: every use is guarded, and the report is sent either way.
     */
    public static void reportRoom(int type, int roomId, String roomName, int roomState, int masterId, String masterName, int reportId,
                                  String reportName, String reportContent,final CompletionListener<Boolean> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("op_type", 1090);
            json.put("c_type", 1);
            json.put("session_id", MasterManager.getSessionId());
            json.put("authen_key", MasterManager.getMaster().getAuthKey());
            json.put("client_version", VersionManager.getInstalledVersion());
            // task_id is 0 here, while most other requests send 1 or the master id.
            json.put("task_id", 0);

            json.put("report_type", type);
            json.put("user_id", MasterManager.getMasterId());
            json.put("user_name", MasterManager.getMasterName());
            json.put("report_id", reportId);
            json.put("report_name",reportName);
            json.put("room_id", roomId);
            json.put("room_name", roomName);
            // The roomState argument travels under the is_lock key.
            json.put("is_lock", roomState);
            json.put("master_id", masterId);
            json.put("master_name", masterName);
            json.put("report_content", reportContent);

            // The lower-case "utf-8" is accepted because charset names are case-insensitive.
            String reportUrl =ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(json.toString(), "utf-8");
            Http.getAsync(reportUrl, new JsonCallback(
                    Dispatcher.getMainHandler()) {
                @Override
                public void onFailure(Exception e) {
                    if (callback != null) {
                        callback.onCompleted(new ApiResult(false));
                    }
                }

                @Override
                public void onResponse(JSONObject json, Headers headers) {
                    HttpCounter.increase(1090,json);
                    try {
                        // The ApiResult carries only success, equal to code == 0, and no data.
                        boolean isReportOk = (json.getInt("code") == 0 ? true : false);
                        ApiResult<Boolean> result = new ApiResult<>(isReportOk);
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onCompleted(new ApiResult(false));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages the subscribers of a room with op_type 1194. symbol and subscriberId act as the cursor
     * from the previous page. The result is a list of FavoriteItem made of a subscriber id and an
     * update time in milliseconds. Unlike the room-list calls, this request carries no session_id
     * or authen_key.
     */
    public static void getRoomSubscriberList(final int roomId, String symbol, final int subscriberId, final CompletionListener<List<FavoriteItem>> callback) {
        final ApiResult<List<FavoriteItem>> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1194);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("user_id", MasterManager.getMasterId());
            json.put("room_id", roomId);
            json.put("symbol", symbol);
            json.put("subscriber_id", subscriberId);
            // task_id is set to the master id here, as in the other subscriber and rank requests.
            json.put("task_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            // Logged unmasked; this request holds no session credentials to hide.
            RoomListCenter.logMessage("getRoomSubscriberList url : " + url + "?json=" + json.toString());
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            RoomListCenter.logMessage(e.getLocalizedMessage());
            if (callback != null)
                callback.onCompleted(result);
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("getRoomSubscriberList resJson=" + json.toString());
                try {
                    result.setSuccess(json.getInt("code") == 0 ? true : false);
                    if (result.isSuccess()) {
                        List<FavoriteItem> list = new ArrayList<>();
                        JSONArray jsonArray = json.getJSONArray("list");
                        // upd_dt is parsed in the device's default time zone and converted to
                        // epoch milliseconds. A value in any other shape throws ParseException,
                        // and the whole page fails.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String upd_dt = "";
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int subscriber_id = jsonArray.getJSONObject(i).getInt("subscriber_id");
                                upd_dt = jsonArray.getJSONObject(i).getString("upd_dt");
                                long d = 0;
                                d = sdf.parse(upd_dt).getTime();
                                list.add(new FavoriteItem(subscriber_id, d));
                            }
                        }
                        // finish, symbol and subscriber_id are required in a successful reply.
                        // finish equal to 0 marks the last page, and symbol with subscriber_id
                        // return as a Combo2 extra for the next request.
                        int finish = json.getInt("finish");
                        String symbol = json.getString("symbol");
                        int subscriber_id = json.getInt("subscriber_id");
                        result.setFinished(finish == 0 ? true : false);
                        result.setExtra(new Combo2<>(symbol, subscriber_id));
                        result.setData(list);
                        if (callback != null)
                            callback.onCompleted(result);
                    } else if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null)
                        callback.onCompleted(result);
                } catch (ParseException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null)
                        callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Fetches the subscriber count of a room with op_type 1200 and wraps it in an Integer. count
     * is required when code is 0, so a missing value reports failure.
     */
    public static void getRoomSubscriberNum(final int roomId, final CompletionListener<Integer> callback) {
        final ApiResult<Integer> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1200);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("user_id", MasterManager.getMasterId());
            json.put("room_id", roomId);
            // As in getRoomSubscriberList, the master id doubles as task_id, and no session fields
            // are sent.
            json.put("task_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            RoomListCenter.logMessage("getRoomSubscriberNum url : " + url + "?json=" + json.toString());
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            RoomListCenter.logMessage(e.getLocalizedMessage());
            if (callback != null)
                callback.onCompleted(result);
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("getRoomSubscriberNum resJson=" + json.toString());
                try {
                    result.setSuccess(json.getInt("code") == 0 ? true : false);
                    if (result.isSuccess()) {
                        int count = json.getInt("count");
                        result.setData(Integer.valueOf(count));
                        if (callback != null)
                            callback.onCompleted(result);
                    } else if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null)
                        callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Pages a room ranking of the given type with op_type 1182. The reply's symbol becomes the
     * extra and is passed back in as symbol for the next page. finish equal to 0 marks the last
     * page.
     */
    public static void getRoomRankList(final int type, String symbol, final CompletionListener<List<RoomRankEntry>> callback) {
        final ApiResult<List<RoomRankEntry>> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1182);
            json.put("task_id", MasterManager.getMasterId());
            json.put("user_id", MasterManager.getMasterId());
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("c_type", 1);
            json.put("symbol", symbol);
            json.put("type", type);
            RoomListCenter.logMessage("request url : " + url + "?json=" + json.toString());
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            RoomListCenter.logMessage(e.getLocalizedMessage());
            if (callback != null)
                callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("resJson=" + json.toString());
                try {
                    result.setSuccess(json.getInt("code") == 0 ? true : false);
                    if (result.isSuccess()) {
                        List<RoomRankEntry> roomRankEntries = new ArrayList<>();
                        JSONArray jsonArray = json.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int order_id = jsonArray.getJSONObject(i).getInt("order_id");
                                int room_id = jsonArray.getJSONObject(i).getInt("room_id");
                                // Each entry keeps its own type from the reply; this local shadows
                                // the method parameter inside the loop.
                                int type = jsonArray.getJSONObject(i).getInt("type");
                                int rank_value = jsonArray.getJSONObject(i).getInt("rank_value");
                                // order_id, room_id, type and rank_value are all required per
                                // entry; one missing key fails the whole page.
                                roomRankEntries.add(new RoomRankEntry(order_id, room_id, type, rank_value));
                            }
                        }
                        int finish = json.getInt("finish");
                        json.getInt("count");
                        json.getInt("type");
                        String symbol = json.getString("symbol");
                        result.setFinished(finish == 0 ? true : false);
                        result.setExtra(symbol);
                        result.setData(roomRankEntries);
                        if (callback != null)
                            callback.onCompleted(result);
                    } else if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null)
                        callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Same paging and entry format as getRoomRankList, but the request starts from
     * CommonWebApi.buildBaseParams() plus type and symbol. callback must be non-null: onFailure
     * and the outer catch call it without a check.
     */
    public static void getRoomConsumeRankList(final int type, String symbol, final CompletionListener<List<RoomRankEntry>> callback) {

        // The template already ends with ?json=, so appending the encoded JSON completes the URL.
        // The log line adds a second ?json= only in the logged text.
        String urlTemplate = ServerEnvironment.getBlogBaseUrl() + "service/second/get_room_consume_rank_list.php?json=";
        final ApiResult<List<RoomRankEntry>> resultInit = new ApiResult<>(false);
        try {
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("type", type);
            json.put("symbol", symbol);
            RoomListCenter.logMessage("request url : " + urlTemplate + "?json=" + json.toString());
            String url = urlTemplate + URLEncoder.encode(json.toString(), "UTF-8");
            Http.getAsync(url, new JsonCallback() {
                @Override
                public void onFailure(Exception e) {
                    callback.onCompleted(resultInit);
                }

                @Override
                public void onResponse(JSONObject json, Headers headers) {
                    RoomListCenter.logMessage("resJson=" + json.toString());
                    try {
                        resultInit.setSuccess(json.getInt("code") == 0 ? true : false);
                        if (resultInit.isSuccess()) {
                            List<RoomRankEntry> roomRankEntries = new ArrayList<>();
                            JSONArray jsonArray = json.getJSONArray("list");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    int order_id = jsonArray.getJSONObject(i).getInt("order_id");
                                    int room_id = jsonArray.getJSONObject(i).getInt("room_id");
                                    int type = jsonArray.getJSONObject(i).getInt("type");
                                    int rank_value = jsonArray.getJSONObject(i).getInt("rank_value");
                                    roomRankEntries.add(new RoomRankEntry(order_id, room_id, type, rank_value));
                                }
                            }
                            int finish = json.getInt("finish");
                            String symbol = json.getString("symbol");
                            resultInit.setFinished(finish == 0 ? true : false);
                            resultInit.setExtra(symbol);
                            resultInit.setData(roomRankEntries);
                            if (callback != null)
                                callback.onCompleted(resultInit);
                        } else if (callback != null) {
                            callback.onCompleted(resultInit);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultInit.setSuccess(false);
                        if (callback != null)
                            callback.onCompleted(resultInit);
                    }
                }
            });
        } catch (Exception e) {
            callback.onCompleted(resultInit);
            RoomListCenter.logMessage("room ranking list data parse error" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Pages the contributors of one room from service/get_room_gongxian_rank_list.php. Each entry
     * becomes a RoomContributionInfo with 0 as its first argument and list type 1, and symbol
     * comes back as the next-page cursor.
     */
    public static void getRoomGongxianRankList(int roomId, String symbol, final CompletionListener<List<RoomContributionInfo>> callback) {
        final ApiResult<List<RoomContributionInfo>> resultInit = new ApiResult<>(false);
        String urlTemplate = ServerEnvironment.getBlogBaseUrl();
        String url = urlTemplate;
        try {
            JSONObject json = new JSONObject();
            json.put("task_id", MasterManager.getMasterId());
            json.put("user_id", MasterManager.getMasterId());
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("c_type", 1);
            json.put("room_id", roomId);
            json.put("symbol", symbol);
            url = urlTemplate + "service/get_room_gongxian_rank_list.php?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            // The log shows the URL decoded back to plain JSON; this request holds no session
            // credentials.
            RoomListCenter.logMessage("request url : " + URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            RoomListCenter.logMessage(e.getLocalizedMessage());
            if (callback != null)
                callback.onCompleted(resultInit);
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    resultInit.setSuccess(false);
                    callback.onCompleted(resultInit);
                }
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("resJson=" + json.toString());
                try {
                    resultInit.setSuccess(json.getInt("code") == 0 ? true : false);
                    if (resultInit.isSuccess()) {
                        // optInt makes a missing finish count as 0, meaning the last page, unlike
                        // getRoomRankList, where finish is required.
                        resultInit.setFinished(json.optInt("finish") != 0 ? false : true);
                        List<RoomContributionInfo> contributors = new ArrayList<RoomContributionInfo>();
                        JSONArray jsonArray = json.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                RoomContributionInfo roomRankInfo = null;
                                int user_id = jsonArray.getJSONObject(i).getInt("user_id");
                                int room_id = jsonArray.getJSONObject(i).getInt("room_id");
                                int rank_value = jsonArray.getJSONObject(i).getInt("rank_value");
                                roomRankInfo = new RoomContributionInfo(0, user_id, room_id, rank_value);
                                roomRankInfo.setListType(1);
                                contributors.add(roomRankInfo);
                            }
                        }
                        // symbol is optional here; when it is absent the extra is "".
                        resultInit.setExtra(json.optString("symbol"));
                        resultInit.setData(contributors);
                        if (callback != null)
                            callback.onCompleted(resultInit);
                    } else if (callback != null) {
                        callback.onCompleted(resultInit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultInit.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(resultInit);
                    }

                }
            }
        });
    }

    /**
     * Same paging as getRoomGongxianRankList against the praise-rank endpoint. Entries get list
     * type 2 and also carry their upd_dt string, which is "" when absent.
     */
    public static void getRoomPraiseRankList(final int roomId, String symbol, final CompletionListener<List<RoomContributionInfo>> callback) {
        final ApiResult<List<RoomContributionInfo>> result = new ApiResult<>(false);
        List<RoomContributionInfo> contributors = new ArrayList<>();
        String url = ServerEnvironment.getBlogBaseUrl() + "service/get_chatroom_praise_rank_list.php?json=";
        JSONObject js = new JSONObject();

        try {
            js.put("ver", VersionManager.getInstalledVersion());
            js.put("task_id", 1);
            js.put("c_type", 1);
            js.put("room_id", roomId);
            js.put("symbol", symbol);

            String baseParams = URLEncoder.encode(js.toString(), "UTF-8");
            url += baseParams;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {

                RoomListCenter.logMessage("resJson=" + json.toString());
                try {
                    result.setSuccess(json.getInt("code") == 0 ? true : false);
                    if (result.isSuccess()) {
                        // A missing finish counts as the last page, because optInt gives 0.
                        result.setFinished(json.optInt("finish") != 0 ? false : true);
                        List<RoomContributionInfo> contributors = new ArrayList<>();
                        JSONArray jsonArray = json.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {

                                RoomContributionInfo roomRankInfo = null;
                                int user_id = jsonArray.getJSONObject(i)
                                        .getInt("user_id");
                                int room_id = jsonArray.getJSONObject(i)
                                        .getInt("room_id");
                                int rank_value = jsonArray.getJSONObject(i)
                                        .getInt("rank_value");
                                String upd_dt = jsonArray
                                        .getJSONObject(i).optString("upd_dt");
                                jsonArray.getJSONObject(i);
                                // user_id, room_id and rank_value are required per entry; upd_dt
                                // is optional.
                                roomRankInfo = new RoomContributionInfo(0,
                                        user_id, room_id, rank_value, upd_dt);
                                roomRankInfo.setListType(2);
                                contributors.add(roomRankInfo);
                            }
                        }
                        result.setData(contributors);
                        result.setExtra(json.optString("symbol"));
                        if (callback != null) {
                            callback.onCompleted(result);
                        }
                    } else if (callback != null) {
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * Logs a share of a room to service/insert_music_room_share_log.php. The ApiResult reports
     * only success, equal to code == 0. callback may be null and is always checked before use.
     */
    public static void insertRoomShareLog(int roomId, int roomType, int shareType, final CompletionListener callback) {
        final ApiResult<Object> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogBaseUrl();
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("user_id", MasterManager.getMasterId());
            jsonObj.put("room_id", roomId);
            jsonObj.put("room_type", roomType);
            jsonObj.put("share_type", shareType);
            jsonObj.put("c_type", 1);
            jsonObj.put("ver", VersionManager.getInstalledVersion());
            // task_id carries the master id, as in the subscriber and rank requests.
            jsonObj.put("task_id", MasterManager.getMasterId());
            url += "service/insert_music_room_share_log.php" + "?json=" + URLEncoder.encode(jsonObj.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            if (callback != null)
                callback.onCompleted(result);
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("insertRoomShareLog resJson=" + json.toString());
                try {
                    result.setSuccess(json.getInt("code") == 0 ? true : false);
                    if (callback != null)
                        callback.onCompleted(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    if (callback != null)
                        callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Fire-and-forget logging of a room click: there is no callback, failures are ignored, and a
     * reply is only written to the log.
     */
    public static void insertRoomActionLog(int roomId, int roomType, int isLock, int clickType) {
        AppLogger.i("insertRoomActionLog", roomId + " " + roomType + " " + isLock + " " + clickType);
        // The base already ends with ?json=, so only the encoded JSON is appended.
        String url = ServerEnvironment.getBlogBaseUrl() + "service/log/insert_log_chatroom_action.php" + "?json=";
        JSONObject js = new JSONObject();
        try {
            js.put("ver", VersionManager.getInstalledVersion());
            js.put("task_id", 1);
            js.put("c_type", 1);
            js.put("user_id", MasterManager.getMasterId());
            js.put("room_id", roomId);
            js.put("room_type", roomType);
            js.put("is_lock", isLock);
            js.put("click_type", clickType);
            String baseParams = URLEncoder.encode(js.toString(), "UTF-8");
            url += baseParams;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                AppLogger.i("insertRoomActionLog", json.toString());
            }
        });
    }

    /**
     * Fetches one room's properties with op_type 1252 for the given room and type. The list object
     * in the reply goes through parseRoom. No user or session fields are sent.
     */
    public static void getRoomPropertyInfo(int roomId, int type, final CompletionListener<RoomInfo> callback) {
        String url = ServerEnvironment.getBlogClientUrl();
        final ApiResult<RoomInfo> result = new ApiResult<>(false);
        JSONObject json = new JSONObject();
        try {
            json.put("op_type", 1252);
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("task_id", 1);
            json.put("room_id", roomId);
            json.put("type", type);
            AppLogger.d("ChatRoomWebAPI:  getRoomPropertyInfo : ", json.toString());
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            AppLogger.d("ChatRoomWebAPI:  getRoomPropertyInfo==== : ", url.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                RoomListCenter.logMessage("getRoomPropertyInfo res:" + json.toString());
                try {
                    if (json.getInt("code") == 0) {
                        JSONObject array = json.optJSONObject("list");
                        // optJSONObject gives null when list is missing or is not an object, and
                        // parseRoom then returns null, so success can arrive with null data.
                        RoomInfo roomInfo = parseRoom(array);
                        result.setData(roomInfo);
                        result.setSuccess(true);
                    } else {
                        result.setSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
                callback.onCompleted(result);
            }
        });
    }

    /**
     * CDN path 7038/op_type/1/fileId/0. For example, op_type 2 and fileId 30 give the base
     * followed by 7038/2/1/30/0.
     */
    public static String buildRoomBackgroundUrl(int op_type, int fileId) {
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d",
                7038, op_type, 1, fileId, 0);
    }

    /**
     * Fetches the room backgrounds with op_type 1217. Each background also carries its list of
     * GiftImageRequest effects from magic_info. callback must be non-null.
     */
    public static void getRoomBackgroundList(final CompletionListener<List<RoomBackground>> callback) {
        final ApiResult<List<RoomBackground>> result = new ApiResult<List<RoomBackground>>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1217);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("task_id", 1);
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                AppLogger.i("RoomBgManager", json.toString());
                try {
                    if (json.getInt("code") == 0) {
                        JSONArray jsonArray = json.getJSONArray("list");
                        // success becomes true only when list is non-empty. An empty list falls
                        // through with the initial false result, the same as a nonzero code.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            List<RoomBackground> backgrounds = new ArrayList<RoomBackground>();
                            JSONObject jsonObject;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                RoomBackground background = new RoomBackground();
                                // cfg_id, background_name, background_type_id,
                                // background_type_name and upd_dt are required; a missing one
                                // fails the whole list through the catch.
                                background.setCfgId(jsonObject.getInt("cfg_id"));
                                background.setName(jsonObject.getString("background_name"));
                                background.setTypeId(jsonObject.getInt("background_type_id"));
                                background.setTypeName(jsonObject.getString("background_type_name"));
                                background.setUpdateTime(jsonObject.getString("upd_dt"));

                                // magic_info is required for every background. Each effect needs
                                // magic_id, magic_cost, magic_duration, magic_description, upd_dt
                                // and type.
                                JSONArray magicInfo = jsonObject.getJSONArray("magic_info");
                                if (magicInfo != null) {
                                    List<GiftImageRequest> magics = new ArrayList<GiftImageRequest>();
                                    JSONObject mJsonObject = null;
                                    for (int j = 0; j < magicInfo.length(); j++) {
                                        mJsonObject = magicInfo.getJSONObject(j);
                                        GiftImageRequest magic = new GiftImageRequest();
                                        magic.setMagicId(mJsonObject.getInt("magic_id"));
                                        magic.setMagicCost(mJsonObject.getInt("magic_cost"));
                                        magic.setDescription(mJsonObject.getString("magic_duration"));
                                        magic.setDescription(mJsonObject.getString("magic_description"));
                                        magic.setUpdateTime(mJsonObject.getString("upd_dt"));
                                        magic.setType(mJsonObject.getInt("type"));
                                        magics.add(magic);
                                    }
                                    background.setMagics(magics);
                                }
                                backgrounds.add(background);
                            }
                            result.setSuccess(true);
                            result.setData(backgrounds);
                            callback.onCompleted(result);
                            return;
                        }
                    }
                    callback.onCompleted(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * CDN path 7039/op_type/1/fileId/0. downloadResourcePack passes the pack id as op_type and
     * JsonUtils.ResourceKind.MAGIC_PACKAGE as fileId. For example, op_type 8 and fileId 3 give the
     * base followed by 7039/8/1/3/0.
     */
    public static String buildRoomMagicUrl(int op_type, int fileId) {
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d",
                7039, op_type, 1, fileId, 0);
    }

    /**
     * Fetches the effects for one background with op_type 1219. The id travels under the key
     * backgroud_id, spelled as shown. Entries are parsed with the same required fields as
     * magic_info in getRoomBackgroundList.
     */
    public static void getMagicList(int backgroundId, final CompletionListener<List<GiftImageRequest>> callback) {
        final ApiResult<List<GiftImageRequest>> result = new ApiResult<List<GiftImageRequest>>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1219);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("task_id", 1);
            json.put("backgroud_id", backgroundId);
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            callback.onCompleted(result);
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                try {
                    if (json.getInt("code") == 0) {
                        JSONArray magicInfo = json.getJSONArray("list");
                        // A present list, even an empty one, sets success here. Unlike
                        // getRoomBackgroundList, an empty effect list counts as a successful
                        // reply.
                        if (magicInfo != null) {
                            JSONObject mJsonObject = null;
                            List<GiftImageRequest> magics = new ArrayList<GiftImageRequest>();
                            for (int j = 0; j < magicInfo.length(); j++) {
                                mJsonObject = magicInfo.getJSONObject(j);
                                GiftImageRequest magic = new GiftImageRequest();
                                magic.setMagicId(mJsonObject.getInt("magic_id"));
                                magic.setMagicCost(mJsonObject.getInt("magic_cost"));
                                magic.setDescription(mJsonObject.getString("magic_duration"));
                                magic.setDescription(mJsonObject.getString("magic_description"));
                                magic.setUpdateTime(mJsonObject.getString("upd_dt"));
                                magic.setType(mJsonObject.getInt("type"));
                                magics.add(magic);
                            }
                            result.setSuccess(true);
                            result.setData(magics);
                            callback.onCompleted(result);
                            return;
                        }
                    }
                    callback.onCompleted(result);
                } catch (JSONException e) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * CDN path 7041/opType/roomId/1/0/1. For example, opType 4 and roomId 77 give the base
     * followed by 7041/4/77/1/0/1.
     */
    public static String buildRoomGiftUrl(int opType, int roomId) {
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d/%d",
                7041, opType, roomId, 1, 0, 1);
    }

    /**
     * Downloads a pack archive to <pack dir>/<packId>.zip, unzips it into that same directory,
     * then removes the archive. For example, packId 12 saves to getResourcePackDir(12) +
     * "/12.zip". callback must be non-null, since every path calls it.
     */
    public static void downloadResourcePack(final int packId, final CompletionListener<Object> callback) {
        String url = ChatRoomWebApi.buildRoomMagicUrl(packId, JsonUtils.ResourceKind.MAGIC_PACKAGE);
        String targetPath = String.format("%s%s%d%s", PathUtil.getResourcePackDir(packId),
                "/", packId, ".zip");

        // Built with the no-argument constructor; success is set on every path before the callback
        // runs.
        final ApiResult<Object> result = new ApiResult<>();

        FileCallback fileCallback = new FileCallback(targetPath) {
            @Override
            public void onProgressChanged(long bytesRead, long contentLength) {
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(File file, Headers headers) {
                // Counted under 7027 with the downloaded length cast to int.
                HttpCounter.increaseFile(7027,(int)file.length());
                try {
                    // The static LOCK serializes extraction, so two packs finishing together do
                    // not unzip at the same time.
                    synchronized (LOCK) {
                        StorageUtil.unZip(file.getAbsolutePath(), PathUtil.getResourcePackDir(packId) + "/");
                    }
                    // The archive is removed only after unZip returns without throwing. If
                    // extraction throws, the catch reports failure and the archive is left in
                    // place.
                    StorageUtil.deleteDir(file.getAbsolutePath());
                    result.setSuccess(true);
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        };
        Http.getAsync(url, fileCallback);
    }

    /**
     * Fetches the expression list with op_type 1232 and reads list_info. Fields use optInt and
     * optString, so missing values become 0 or "". callback must be non-null.
     */
    public static void getExpressionList(final CompletionListener<List<ExpressionInfo>> callback) {
        String url = ServerEnvironment.getBlogClientUrl();
        final ApiResult<List<ExpressionInfo>> result = new ApiResult<List<ExpressionInfo>>(false);
        JSONObject json = new JSONObject();
        try {
            json.put("op_type", 1232);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("task_id", 1);
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            AppLogger.d("ChatRoomWebAPI:  url", url.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                try {
                    AppLogger.d("ChatRoomWebAPI:  response", json.toString());
                    if (json.getInt("code") == 0) {
                        // A missing list_info throws, and the catch reports failure.
                        JSONArray jsonArray = json.getJSONArray("list_info");
                        if (jsonArray != null) {
                            List<ExpressionInfo> expressionInfos = new ArrayList<ExpressionInfo>();
                            JSONObject jsonObject;
                            ExpressionInfo expressionInfo;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                expressionInfo = new ExpressionInfo();
                                expressionInfo.setId(jsonObject.optInt("expression_id"));
                                expressionInfo.setName(jsonObject.optString("expression_name"));
                                expressionInfo.setType(jsonObject.optInt("expression_type"));
                                expressionInfo.setValidTime(jsonObject.optInt("valid_time"));
                                expressionInfo.setWeight(jsonObject.optInt("weight"));
                                expressionInfos.add(expressionInfo);
                            }
                            result.setSuccess(true);
                            result.setData(expressionInfos);
                            callback.onCompleted(result);
                        }
                    } else {
                        result.setSuccess(false);
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the same op_type 1232 JSON as getExpressionList, but to
     * service/second/get_exclusive_expression_list.php, and reads the array under list instead of
     * list_info.
     */
    public static void getExclusiveExpressionList(final CompletionListener<List<ExpressionInfo>> callback) {
        String url = ServerEnvironment.getBlogBaseUrl() + "service/second/get_exclusive_expression_list.php";
        final ApiResult<List<ExpressionInfo>> result = new ApiResult<List<ExpressionInfo>>(false);
        JSONObject json = new JSONObject();
        try {
            json.put("op_type", 1232);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("task_id", 1);
            url = url + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
            AppLogger.d("ChatRoomWebAPI:  url", url.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                try {
                    AppLogger.d("ChatRoomWebAPI:  response", json.toString());
                    if (json.getInt("code") == 0) {
                        JSONArray jsonArray = json.getJSONArray("list");
                        if (jsonArray != null) {
                            List<ExpressionInfo> expressionInfos = new ArrayList<ExpressionInfo>();
                            JSONObject jsonObject;
                            ExpressionInfo expressionInfo;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                expressionInfo = new ExpressionInfo();
                                expressionInfo.setId(jsonObject.optInt("expression_id"));
                                expressionInfo.setName(jsonObject.optString("expression_name"));
                                expressionInfo.setType(jsonObject.optInt("expression_type"));
                                expressionInfo.setValidTime(jsonObject.optInt("valid_time"));
                                expressionInfo.setWeight(jsonObject.optInt("weight"));
                                expressionInfos.add(expressionInfo);
                            }
                            result.setSuccess(true);
                            result.setData(expressionInfos);
                            callback.onCompleted(result);
                        }
                    } else {
                        result.setSuccess(false);
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads a room's praise and wealth ranks into an otherwise empty RoomInfo. Every reply read
     * uses optInt, so nothing here throws: a reply without code counts as success, and missing
     * ranks become 0.
     */
    public static void checkRoomRank(int room_id, final CompletionListener<RoomInfo> callback) {
        final ApiResult<RoomInfo> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogBaseUrl() + "service/second/check_room_rank.php?json=";
        JSONObject js = new JSONObject();
        try {
            js.put("ver", VersionManager.getInstalledVersion());
            js.put("task_id", 1);
            js.put("c_type", 1);
            js.put("room_id", room_id);

            String baseParams = URLEncoder.encode(js.toString(), "UTF-8");
            url += baseParams;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                callback.onCompleted(result);
            }

            @Override
            public void onResponse(JSONObject json, Headers headers) {
                if (json.optInt("code") == 0) {
                    result.setSuccess(true);
                    RoomInfo roomInfo = new RoomInfo();
                    roomInfo.setPraiseRank(json.optInt("praise_rank"));
                    roomInfo.setWealthRank(json.optInt("wealth_rank"));
                    result.setData(roomInfo);
                    callback.onCompleted(result);
                } else {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Receives upload success and the server path. In uploadRoomScreenCapture, path is "" on every
     * failure and whenever the reply has no path.
     */
    public interface UploadCallback {
        void onCompleted(boolean result, String path);
    }

    /**
     * Used by uploadAvatar; result is true only when the reply's code is 0.
     */
    public interface BoolCallback {
        void onResult(boolean result);
    }
}
