/*
 * Sends user-related GET requests to the blog server and turns each JSON reply into a result
 * object passed to a caller-supplied callback. The requests cover matched users, label search,
 * name search, recommendations, rank lists and the card praise rank. Each public method starts
 * with a failed result, builds a JSON parameter object from the master's id, the installed version
 * and call-specific fields, and appends it to the URL as the json query value before calling
 * Http.getAsync. If building fails, the callback gets the failed result at once and no request is
 * sent. A reply sets success from code == 0, data is attached only on success, and any
 * JSONException marks the result failed. Two private parsers turn list entries into
 * RenlaliaUserItem objects and return null when a required key is missing.
 */
package api.net;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.JsonUtils;
import common.ServerEnvironment;
import common.cache.OperationGuard;
import common.cache.VersionManager;
import common.channel.ChannelInfo;
import friend.model.FriendGroup;
import profile.data.ColorGradient;
import renlalia.manager.RenlaliaManager;
import renlalia.model.RankItem;
import renlalia.model.RenlaliaUserItem;

public class UserApi {

    private static final String TAG = "x";

    /**
     * Requests one page of matched users and reports it as a UserListResult whose task id, gender
     * and insert time echo the arguments. The filter arguments go out unchanged under the server's
     * keys. The callback is reached on every path: a build error, a transport failure, or the end
     * of reply parsing.
     */
    public static void fetchMatchedUsers(final int taskId, final int gender, final int callState, final long insertDt, String area,
                                         int isCharge, int order, int wealth, double taskOwnerReplyRate, int anchorSendNoteNum, int farmIntimacy,
                                         long robotFansValue, int isList, final UserCallback callback) {
        // The result starts as failed, so each early exit can deliver it as is without further
        // setup.
        final UserListResult result = new UserListResult(false);
        result.setGender(gender);
        result.setTaskId(taskId);
        result.setInsertDt(insertDt);
        result.setDone(false);
        String url = ServerEnvironment.getBlogClientUrl();
        String urlStr;
        try {
            JSONObject params = new JSONObject();
            params.put("op_type", 1149);
            params.put("gender", gender);
            params.put("task_id", taskId);
            params.put("user_id", MasterManager.getMasterId());
            params.put("session_id", MasterManager.getSessionId());
            params.put("authen_key", MasterManager.getMaster().getAuthKey());
            params.put("ver", VersionManager.getInstalledVersion());
            params.put("c_type", 1);
            params.put("insert_dt", insertDt);
            params.put("call_state", callState);
            params.put("area", area);
            params.put("is_charge", isCharge);
            params.put("order", order);
            params.put("wealth", wealth);
            // org.json's JSONObject.put throws a JSONException for NaN, which would abort the
            // request through the catch below, so a NaN reply rate is sent as 0.0.
            params.put("callee_answer_per", Double.isNaN(taskOwnerReplyRate) ? 0.0 : taskOwnerReplyRate);
            params.put("best_gift_num", anchorSendNoteNum);
            params.put("best_gift_id", farmIntimacy);
            // The page size is fixed at 48 whatever the other arguments are.
            params.put("page_size", 48);
            params.put("grade", robotFansValue);
            params.put("is_province", 1);
            params.put("is_list", isList);
            RenlaliaManager.logDebug("request url : " + url);
            // URLEncoder turns the JSON text into a single query value, escaping braces, quotes
            // and spaces. Its checked encoding exception is caught by the catch below.
            urlStr = url + "?json=" + URLEncoder.encode(params.toString(), "UTF-8");

        } catch (Exception e) {
            // Any failure while building the parameters or encoding them delivers the still-failed
            // result right away and skips the network call.
            AppLogger.w(TAG, e.getLocalizedMessage());
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        // The reply comes back through one of the two overrides. onResponse casts the parsed body
        // to JSONObject and passes it to handleResponse.
        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // On a transport failure the result keeps success false and has no data, but its
                // task id, gender and insert time still match the request.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject resJson, Headers headers) {
                RenlaliaManager.logDebug("resJson=" + resJson.toString());
                try {
                    // A finish of 0 sets finished to true. For example {"code":0,"finish":1} gives
                    // success true and finished false, while {"code":2,"finish":0} gives success
                    // false and no data.
                    result.setSuccess(resJson.getInt("code") == 0);
                    result.setFinished((resJson.getInt("finish") == 0));
                    if (result.isSuccess()) {
                        // The counter key depends on the requested gender: 1 uses 1088 and any
                        // other value uses 1089.
                        HttpCounter.increase(gender == 1 ? 1088 : 1089, resJson);
                        List<RenlaliaUserItem> items = new ArrayList<RenlaliaUserItem>();
                        // A missing "user_info" throws here, and the catch marks the result
                        // failed. The callback still fires from finally.
                        JSONArray arr = resJson.getJSONArray("user_info");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                // parseUserDetail returns null for an entry missing a required
                                // key, so that user is skipped and the rest of the page is kept.
                                // An element that is not an object throws from getJSONObject
                                // instead, which fails the whole result.
                                RenlaliaUserItem item = parseUserDetail(arr.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }
                        result.setData(items);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                } finally {
                    // The finally block delivers the result after a completed parse and after a
                    // JSONException alike.
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * Fetches the master's user card praise rank.
     */
    public static void fetchUserCardPraiseRank(final CompletionListener<ColorGradient> callback) {
        // On success, data is a ColorGradient built from the reply's rank and increase_cnt plus
        // one swatch per list entry. On any failure, success is false and data stays unset.
        final ApiResult<ColorGradient> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogBaseUrl();
        url += "service/get_user_card_praise_rank.php?json=";
        String urlStr;
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", MasterManager.getMasterId());
            params.put("ver", VersionManager.getInstalledVersion());
            params.put("c_type", 1);
            RenlaliaManager.logDebug("request url : " + url + params.toString());

            urlStr = url + URLEncoder.encode(params.toString(), "UTF-8");

        } catch (Exception e) {
            RenlaliaManager.logDebug(e.getLocalizedMessage());
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject resJson, Headers headers) {
                RenlaliaManager.logDebug("resJson=" + resJson.toString());
                try {
                    // finish is not read in this call, so the result's finished flag is never set
                    // here.
                    result.setSuccess(resJson.getInt("code") == 0);
                    if (result.isSuccess()) {
                        List<ColorGradient.Swatch> swatches = new ArrayList<>();
                        ColorGradient colorGradient = null;
                        // list, rank and increase_cnt are all read with throwing getters, so a
                        // code-0 reply missing any of them ends in the catch and is reported
                        // failed.
                        JSONArray objArray = resJson.getJSONArray("list");
                        int TotalNum = resJson.getInt("rank");
                        int yellowCount = resJson.getInt("increase_cnt");
                        if (objArray != null) {
                            for (int i = 0; i < objArray.length(); i++) {
                                int rank = objArray.getJSONObject(i).getInt("user_id");
                                int orderId = objArray.getJSONObject(i).getInt("rank_value");
                                int color_index = objArray.getJSONObject(i).getInt("order_id");
                                // Each swatch receives the entry's user_id, order_id and
                                // rank_value, in that argument order. An entry lacking any of the
                                // three fails the whole reply.
                                swatches.add(new ColorGradient.Swatch(rank, color_index, orderId));
                            }
                            // The gradient is built after the loop, so an empty list still yields
                            // a gradient with no swatches.
                            colorGradient = new ColorGradient(TotalNum, yellowCount);
                            colorGradient.setColors(swatches);
                        }

                        result.setData(colorGradient);
                        // There is no finally block in this call, so each branch, including the
                        // catch, makes its own callback call.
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
     * Searches users by label, paging by last_user_id, and returns brief items holding only an id
     * and an insert time. The UserListResult echoes type as its task id and insetDt as its insert
     * time, and its gender is not set.
     */
    public static void searchUsersByLabel(int type, long insetDt, int lastUserId, String querySymbol, UserCallback callback) {
        UserListResult result = new UserListResult(false);
        result.setTaskId(type);
        result.setInsertDt(insetDt);
        result.setDone(false);
        String url = ServerEnvironment.getBlogBaseUrl();
        url += "service/search_user_list_use_lable.php?json=";
        String urlStr;
        try {
            JSONObject params = new JSONObject();
            // The type argument is sent as task_id.
            params.put("task_id", type);
            params.put("user_id", MasterManager.getMasterId());
            params.put("ver", VersionManager.getInstalledVersion());
            params.put("c_type", 1);
            params.put("insert_dt", insetDt);
            params.put("last_user_id", lastUserId);
            params.put("user_label", querySymbol);
            RenlaliaManager.logDebug("request url : " + url + params.toString());

            urlStr = url + URLEncoder.encode(params.toString(), "UTF-8");

        } catch (Exception e) {
            AppLogger.w(TAG, e.getLocalizedMessage());
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure delivers the result with success false and no list.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject resJson, Headers headers) {
                RenlaliaManager.logDebug("resJson=" + resJson.toString());
                try {
                    result.setSuccess(resJson.getInt("code") == 0);
                    result.setFinished((resJson.getInt("finish") == 0));
                    if (result.isSuccess()) {
                        List<RenlaliaUserItem> items = new ArrayList<RenlaliaUserItem>(0);
                        JSONArray arr = resJson.getJSONArray("list");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                // parseUserBrief needs both user_id and insert_dt; an entry
                                // lacking either is dropped.
                                RenlaliaUserItem item = parseUserBrief(arr.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }
                        result.setData(items);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                } finally {
                    // As in the matched-user call, the finally block delivers the result whether
                    // parsing succeeded or threw.
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * Searches users by name, sending the query, orderId and size along with the session and auth
     * key. The reply's own query and order_id values are copied into the result.
     */
    public static void findUserByName(final String orderId, final String query, int size, final UserCallback callback) {
        final UserListResult result = new UserListResult(false);
        String url = ServerEnvironment.getBlogClientUrl();
        String urlstr;
        try {
            JSONObject params = new JSONObject();
            params.put("user_id", MasterManager.getMasterId());
            params.put("session_id", MasterManager.getSessionId());
            params.put("authen_key", MasterManager.getMaster().getAuthKey());
            params.put("ver", VersionManager.getInstalledVersion());
            params.put("c_type", 1);
            params.put("op_type", 1094);

            params.put("order_id", orderId);
            params.put("query", query);
            params.put("size", size);

            urlstr = url + "?json=" + URLEncoder.encode(params.toString(), "UTF-8");
            // Only the base URL is logged here, not the encoded parameters.
            AppLogger.d("findRenlaliaByName urlStr=" + url);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }
        // Unlike the other calls here, this callback object is built with the dispatcher's main
        // handler.
        Http.getAsync(urlstr, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(result);
                    AppLogger.d("findRenlaliaByName HttpProxy return onFailure ");
                }
            }

            public void handleResponse(JSONObject resJson, Headers headers) {
                try {
                    AppLogger.d("findRenlaliaByName HttpProxy return success resJson.string=" + resJson.toString());
                    result.setSuccess(resJson.getInt("code") == 0);
                    result.setFinished((resJson.getInt("finish") == 0));
                    // query and order_id are read with throwing getters before the success check,
                    // so even a code-0 reply that lacks them ends in the catch with success false.
                    result.setQuery(resJson.getString("query"));
                    result.setOrderId(resJson.getString("order_id"));

                    if (result.isSuccess()) {
                        HttpCounter.increase(1094, resJson);
                        List<RenlaliaUserItem> items = new ArrayList<RenlaliaUserItem>(0);
                        // user_info is required on success. Each entry's user_id is read twice:
                        // once for the master check and once for the item.
                        JSONArray array = resJson.getJSONArray("user_info");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                // the master is left out of the search results
                                if (MasterManager.getMasterId() != array.getJSONObject(i).getInt("user_id")) {
                                    // Items are built inline rather than through the parsers.
                                    // user_name, avatar_state, voice_intro and birthday are
                                    // required, and a missing one fails the whole reply, while
                                    // signature and area become empty strings when absent.
                                    RenlaliaUserItem item = new RenlaliaUserItem();
                                    item.setUserId(array.getJSONObject(i).getInt("user_id"));
                                    item.setUserName(array.getJSONObject(i).getString("user_name"));
                                    item.setAvatarState(array.getJSONObject(i).getInt("avatar_state"));
                                    item.setSignature(array.getJSONObject(i).optString("signature"));
                                    item.setVoiceIntroState(array.getJSONObject(i).getInt("voice_intro"));
                                    // gender is set only when the key exists; otherwise the item
                                    // keeps its own default.
                                    if (array.getJSONObject(i).has("gender")) {
                                        item.setGender(array.getJSONObject(i).getInt("gender"));
                                    }
                                    item.setBirthday(array.getJSONObject(i).getString("birthday"));
                                    item.setArea(array.getJSONObject(i).optString("area"));
                                    items.add(item);
                                }
                            }
                        }
                        result.setData(items);
                    }
                    // The callback runs here for both success and error codes; with an error code
                    // the result carries no data.
                    if (callback != null) {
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
     * Fetches a recommended group of user ids for the master and fills a FriendGroup from the
     * reply's list, hide, sms and guide keys. On success, guide also updates the global
     * OperationGuard block flag.
     */
    public static void fetchRecommendUsers(final int taskId, final CompletionListener<FriendGroup> callback) {
        final ApiResult<FriendGroup> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogBaseUrl();
        String urlStr;
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());
            json.put("task_id", MasterManager.getMasterId());
            json.put("gender", taskId);
            json.put("user_from", ChannelInfo.getUserFrom());
            // This builder makes no encoding call, so the catch below only needs to cover
            // JSONException.
            urlStr = url + "service/get_recommend_user_list.php?json=" + json.toString();
            RenlaliaManager.logDebug("request url : " + urlStr);
        } catch (JSONException e) {
            callback.onCompleted(result);
            e.printStackTrace();
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject resJson, Headers headers) {
                RenlaliaManager.logDebug("resJson=" + resJson.toString());
                RenlaliaManager.logDebug("resp=" + resJson.toString());
                try {
                    result.setSuccess(resJson.getInt("code") == 0);
                    if (result.isSuccess()) {
                        // The group is built only when code is 0; otherwise data stays unset.
                        FriendGroup group = new FriendGroup();
                        List<Integer> ids = new ArrayList<Integer>();
                        JSONArray jaryList = resJson.getJSONArray("list");
                        // The list holds bare integers, not objects, and zero ids are dropped, so
                        // [12, 0, 7] gives ids [12, 7]. A non-integer element throws and fails the
                        // reply.
                        for (int i = 0; i < jaryList.length(); i++) {
                            int uid = jaryList.getInt(i);
                            if (uid != 0) {
                                ids.add(uid);
                            }
                        }
                        // hide, sms and guide are optional: missing keys give 0, an empty string
                        // and 0 in turn.
                        group.setGroupId(resJson.optInt("hide"));
                        group.setUserIds(ids);
                        group.setTitle(resJson.optString("sms"));
                        group.setCount(resJson.optInt("guide"));
                        // A guide count of exactly 1 sets the OperationGuard block flag and any
                        // other count clears it. This global change happens only on a successful
                        // reply.
                        OperationGuard.setBlocked(group.getCount() == 1);
                        result.setData(group);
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
     * Fetches one page of rank items for the given type and symbol. On success, the reply's symbol
     * is stored as the result's extra and finished follows finish == 0.
     */
    public static void fetchRankBySymbol(final int type, final String symbol, final CompletionListener<List<RankItem>> callback) {
        final ApiResult<List<RankItem>> result = new ApiResult<>(false);
        String url = ServerEnvironment.getBlogClientUrl();
        String urlStr;
        try {
            JSONObject params = new JSONObject();
            params.put("op_type", 1181);
            params.put("task_id", MasterManager.getMasterId());
            params.put("user_id", MasterManager.getMasterId());
            params.put("ver", VersionManager.getInstalledVersion());
            params.put("c_type", 1);
            params.put("symbol", symbol);
            params.put("type", type);
            RenlaliaManager.logDebug("request url : " + url + "?json=" + params.toString());

            urlStr = url + "?json=" + URLEncoder.encode(params.toString(), "UTF-8");

        } catch (Exception e) {
            RenlaliaManager.logDebug(e.getLocalizedMessage());
            if (callback != null) {
                callback.onCompleted(result);
            }
            return;
        }

        Http.getAsync(urlStr, new JsonCallback() {
            @Override
            public void onResponse(Object object, Headers headers) {
                handleResponse((JSONObject) object, headers);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    result.setSuccess(false);
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject resJson, Headers headers) {
                RenlaliaManager.logDebug("resJson=" + resJson.toString());
                try {
                    result.setSuccess(resJson.getInt("code") == 0);
                    result.setFinished((resJson.getInt("finish") == 0));
                    if (result.isSuccess()) {
                        List<RankItem> ranks = new ArrayList<>();
                        // list is required, but an empty list still gives a successful page that
                        // carries the reply's symbol and finish flag.
                        JSONArray jAryList = resJson.getJSONArray("list");
                        if (jAryList != null) {
                            for (int i = 0; i < jAryList.length(); i++) {
                                int rank = jAryList.getJSONObject(i).getInt("order_id");
                                int userId = jAryList.getJSONObject(i).getInt("user_id");
                                // Inside this loop, type is the entry's own type and shadows the
                                // method's type parameter.
                                int type = jAryList.getJSONObject(i).getInt("type");
                                int orderId = jAryList.getJSONObject(i).getInt("rank_value");
                                // RankItem receives the entry's order_id, user_id, type and
                                // rank_value, in that order.
                                ranks.add(new RankItem(rank, userId, type, orderId));
                            }
                        }
                        // count and type must also be present at the top level: getInt throws when
                        // either is missing, and the reply is then reported failed.
                        int finish = resJson.getInt("finish");
                        resJson.getInt("count");
                        resJson.getInt("type");
                        String nextSymbol = resJson.getString("symbol");

                        result.setFinished(finish == 0);
                        result.setExtra(nextSymbol);
                        result.setData(ranks);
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
     * A user list result that also carries request values set by the list calls (task id, gender,
     * insert time) and values copied from a name-search reply (query, order id).
     */
    public static class UserListResult extends ApiResult<List<RenlaliaUserItem>> {
        private int taskId;
        private int gender;
        private long insertDt;
        private boolean done;
        private String query;
        private String orderId;

        public UserListResult(boolean success) {
            super(success);
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public void setInsertDt(long insertDt) {
            this.insertDt = insertDt;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        /**
         * Returns the order_id copied from a name-search reply, or null when it was never set.
         */
        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setDone(boolean done) {
            this.done = done;
        }
    }

    /**
     * Receives a user list result. The methods here call it on every outcome, including a failure
     * before any request is sent.
     */
    public interface UserCallback {
        void onCompleted(UserListResult result);
    }

    /**
     * Builds an item holding only user_id and insert_dt. It returns null for a null input, or when
     * either key is missing or not numeric, after printing the stack trace.
     */
    private static RenlaliaUserItem parseUserBrief(JSONObject jsonObject) {
        RenlaliaUserItem user = null;
        if (jsonObject != null) {
            try {
                RenlaliaUserItem item = new RenlaliaUserItem();
                item.setUserId(jsonObject.getInt("user_id"));
                item.setInsertDate(jsonObject.getLong("insert_dt"));
                user = item;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Builds a full item. user_id, user_name, gender, birthday, avatar_state and call_state are
     * required, and a missing one makes the method return null. The remaining keys use opt
     * getters, so missing integers become 0 and missing strings become empty.
     */
    private static RenlaliaUserItem parseUserDetail(JSONObject jsonObject) {
        RenlaliaUserItem user = null;
        if (jsonObject != null) {
            try {
                RenlaliaUserItem item = new RenlaliaUserItem();
                item.setUserId(jsonObject.getInt("user_id"));
                item.setUserName(jsonObject.getString("user_name"));
                item.setGender(jsonObject.getInt("gender"));
                item.setBirthday(jsonObject.getString("birthday"));
                item.setAvatarState(jsonObject.getInt("avatar_state"));
                item.setInsertDate(JsonUtils.getLong(jsonObject, "insert_dt"));
                item.setCallState(jsonObject.getInt("call_state"));
                item.setArea(jsonObject.optString("area"));
                item.setVoiceIntroState(jsonObject.optInt("is_voice_intro"));
                item.setAnswerCount(jsonObject.optInt("best_gift_num"));
                item.setCallCount(jsonObject.optInt("best_gift_id"));
                item.setWealth(jsonObject.optInt("wealth"));
                item.setOnlineMinutes(jsonObject.optInt("grade"));
                // optDouble yields NaN when callee_answer_per is missing or not numeric, so the
                // stored answer rate can be NaN.
                item.setAnswerRate(jsonObject.optDouble("callee_answer_per"));
                item.setNote(jsonObject.optString("various_gift_num"));
                item.setRank(jsonObject.optInt("thread_num"));
                item.setCharm(jsonObject.optInt("charm"));
                item.setSignature(jsonObject.optString("signature"));
                item.setLevel(jsonObject.optInt("room_id"));
                user = item;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return user;

    }

}
