/*
 * Requests for chat-bubble ornaments and for visitor statistics. Each builds a JSON object of
 * operation and client fields, URL-encodes it into a json= query on a server base URL and sends it
 * with an asynchronous GET. The JSON reply is turned into an ApiResult handed to a
 * CompletionListener, with a reply code of 0 meaning success. Most handlers also record the reply
 * with HttpCounter under the same op_type. getMasterVisitorList delegates to getVisitorList with
 * the logged-in id. The two image helpers only build a bubble picture URL, and one of them fetches
 * it synchronously. All methods are static and share no state.
 */
package api.net;

import android.util.SparseArray;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.JsonUtils;
import common.ServerEnvironment;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import ornament.model.fly.OrnamentRank;
import privilege.data.item.PrivilegeItem;
import profile.data.VisitorCount;
import profile.data.VisitorInfo;

/**
 * 气泡与访客
 */

public class BubbleVisitorApi {

    /**
     * Fetches bubble ornaments (op 1201). The reply holds one row per reward tier, and rows with
     * the same bubble_id are merged into one PrivilegeItem that collects an OrnamentRank per row.
     * On code 0 the merged items are delivered as a successful list. On any other code, or when
     * the JSON cannot be read, the same result object is delivered without being marked successful
     * here.
     */
    public static void getBubbleList(final CompletionListener<List<PrivilegeItem>> callback) {
        final ApiResult<List<PrivilegeItem>> result = new ApiResult<>();
        // If building or encoding the query throws, url stays an empty string and the request is
        // still issued with it.
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1201);
            jsonObject.put("user_id", UserCardLoader.getMasterCard().getUserId());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("task_id", MasterManager.getMasterId());
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AppLogger.d("getBubble  " + url);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d("getbubble  " + response);
                try {
                    if (response.getInt("code") == 0) {
                        // Counting happens only inside the code 0 branch, so error replies are not
                        // recorded.
                        HttpCounter.increase(1201, response);
                        List<PrivilegeItem> list = new ArrayList<>();
                        JSONArray array = response.getJSONArray("list");
                        if (array != null) {
                            // Keyed by bubble_id to merge duplicate rows. SparseArray keeps keys
                            // in ascending order, so the final list comes out sorted by bubble id.
                            SparseArray<PrivilegeItem> map = new SparseArray<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                PrivilegeItem item = new PrivilegeItem();
                                item.setId(json.optInt("bubble_id"));
                                item.setName(json.optString("bubble_name"));
                                // pay_gift_id, pay_gift_cnt and gold_cnt are parked in the item's
                                // priority, category and rank fields. The last two, with
                                // available, are read back below to build this row's OrnamentRank.
                                item.setPriority(json.optInt("pay_gift_id"));
                                item.setCategory(json.optInt("pay_gift_cnt"));
                                item.setRank(json.optInt("gold_cnt"));
                                item.setAvailable(json.optInt("bubble_available"));
                                item.setPicture(json.optString("bubble_picture"));
                                item.setColor(json.optString("bubble_color"));
                                item.setType(json.optInt("bubble_type"));
                                item.setOwned(JsonUtils.getBoolean(json, "bubble_limit"));
                                // Each date string is parsed with the fixed pattern and stored as
                                // epoch milliseconds via Date.getTime().
                                item.setBeginTime(DateUtil.parseDate(json.optString("begin_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
                                item.setEndTime(DateUtil.parseDate(json.optString("end_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
                                item.setInsertTime(DateUtil.parseDate(json.optString("insert_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
                                item.setDesc(json.optString("border_color"));
                                item.setSubtitle(json.optString("at_color"));
                                // Only is_new equal to 1 marks the item selected. A missing field
                                // reads as 0 through optInt, so it leaves the item unselected.
                                item.setSelected(json.optInt("is_new") == 1);

                                // The first row seen for an id becomes the kept item, and later
                                // rows with that id only add their rank to it. For example, rows
                                // (id 5, gold_cnt 10) and (id 5, gold_cnt 20) give one item with
                                // two rewards.
                                PrivilegeItem temp = map.get(item.getId());
                                if (temp == null) {
                                    temp = item;
                                    map.put(item.getId(), item);
                                }
                                temp.getRewards().add(new OrnamentRank(item.getAvailable(), item.getRank(), item.getCategory()));
                            }
                            // Every mapped item received at least one reward in the loop above, so
                            // reading the last element after sorting stays in range.
                            for (int i = 0; i < map.size(); i++) {
                                PrivilegeItem item = map.valueAt(i);
                                // After sorting by OrnamentRank's natural order, the last element
                                // is taken as the item's top tier. Its priority, stage and count
                                // replace the available, rank and category values copied from the
                                // first row.
                                Collections.sort(item.getRewards());
                                OrnamentRank rank = item.getRewards().get(item.getRewards().size() - 1);
                                item.setAvailable(rank.priority);
                                item.setRank(rank.stage);
                                item.setCategory(rank.count);
                                list.add(item);
                            }
                        }
                        result.setSuccess(true);
                        result.setData(list);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on every reply, whether or not the code was 0 and whether or not parsing
                // threw.
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure yields success false with an empty list rather than null data,
                // so callers can iterate it directly.
                if (callback != null) {
                    result.setSuccess(false);
                    result.setData(new ArrayList<PrivilegeItem>());
                    callback.onCompleted(result);
                }
            }
        });
    }


    /**
     * Fetches display colors for one bubble (op 1202), reading only the first element of the
     * reply's item array. The result is marked successful only when the code is 0, the array is
     * non-empty and bubble_color is present. In every other case an unmarked result is delivered.
     */
    public static void getBubbleDetail(int bubbleId,final CompletionListener<PrivilegeItem> callback) {
        final ApiResult<PrivilegeItem> result = new ApiResult<>();
        String url = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("op_type", 1202);
            jsonObject.put("user_id", UserCardLoader.getMasterCard().getUserId());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("bubble_id", bubbleId);
            // As in getBubbleList, a failure here leaves url empty and the request still goes out.
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        HttpCounter.increase(1202, response);
                        JSONArray array = response.getJSONArray("item");
                        if (array.length() > 0) {
                            PrivilegeItem item = new PrivilegeItem();
                            // getString throws when bubble_color is absent, which skips
                            // setSuccess. border_color and at_color use optString and fall back to
                            // "".
                            item.setColor(array.getJSONObject(0).getString("bubble_color"));
                            item.setDesc(array.getJSONObject(0).optString("border_color"));
                            item.setSubtitle(array.getJSONObject(0).optString("at_color"));
                            result.setSuccess(true);
                            result.setData(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    // The failure path delivers the same untouched result object rather than an
                    // explicitly failed one.
                    callback.onCompleted(result);
                }
            }
        });
    }

    /**
     * Blocks on Http.getBytes, so it must be called off the main thread. The parameter is an image
     * name that is rewritten into the full CDN address: base + "7034/bubble/" + name, so "a.png"
     * becomes base + "7034/bubble/a.png". The downloaded size is counted under the same 7034 key.
     * It returns null when the download yields nothing or anything throws.
     */
    public static byte[] downloadBubbleImage(String url) {
        try {
            url = String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%s/%s",
                    7034,
                    "bubble",
                    url);
            byte[] data = Http.getBytes(url);
            if (data != null) {
                HttpCounter.increaseFile(7034, data.length);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getBubbleImageUrl(String imageName) {
        // Builds a share URL under the "bubble" category through CommonWebApi, a different route
        // from the CDN path used by downloadBubbleImage.
        return CommonWebApi.buildShareUrl("bubble", imageName, false);
    }

    //-----------------------------------------------------
    //-------------       获取用户访客数量       ----------------
    //-----------------------------------------------------
    public static void getUserVisitorCount(int peerId, final CompletionListener<VisitorCount> callback) {
        // Asks a PHP service path, not the op_type client endpoint, for the visitor count of
        // peerId as seen by the logged-in user. Failures while building the query are swallowed
        // and leave url null. This method never calls HttpCounter.
        String url = null;
        try {
            JSONObject objJson = new JSONObject();
            objJson.put("ver", VersionManager.getInstalledVersion());
            objJson.put("c_type", 1);
            objJson.put("user_id", MasterManager.getMasterId());
            objJson.put("peer_id", peerId);
            url = ServerEnvironment.getBlogBaseUrl() + "service/get_user_visitor_cnt.php";
            url += "?json=" + URLEncoder.encode(objJson.toString(), "UTF-8");
        } catch (Exception e) {

        }

        AppLogger.d("getUserVisitor url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult<VisitorCount>(false));
                }
            }

            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.d("getUserVisitor result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        ApiResult<VisitorCount> result = new ApiResult<>(true);
                        result.setSuccess(true);
                        VisitorCount visitorCount = new VisitorCount();
                        // Each getInt throws if its field is missing, which sends the whole reply
                        // to the catch below and delivers a failed result.
                        visitorCount.setCode(response.getInt("code"));
                        visitorCount.setPeerId(response.getInt("peer_id"));
                        visitorCount.setUserId(response.getInt("user_id"));
                        visitorCount.setVisitorCount(response.getInt("visitor_cnt"));
                        result.setData(visitorCount);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(new ApiResult<VisitorCount>(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult<VisitorCount>(false));
                }
            }
        });
    }

    //----------------------------------------------------------------
    //-------------      查询访客列表、访客统计和访客通知时间       ----------------
    //----------------------------------------------------------------

    public static void getVisitorList(boolean isOnlySum, String symbol, int userId, final CompletionListener<List<VisitorInfo>> callback) {
        // Lists visitors of userId (op 1196). userId is sent as both user_id and master_id, while
        // task_id is always the logged-in id. only_sum is encoded as 1 or 0, and symbol is passed
        // through unchanged.
        AppLogger.i("visitor_test", "getVisitorList called");
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1196);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("user_id", userId);
            jsonObject.put("master_id", userId);
            jsonObject.put("only_sum", isOnlySum ? 1 : 0);
            jsonObject.put("symbol", symbol);
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("c_type", 1);
            url = ServerEnvironment.getBlogClientUrl();
            url += "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AppLogger.d("getVisitorList url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult<List<VisitorInfo>>(false));
                }
            }

            @Override
            public void onResponse(JSONObject response, Headers headers) {
                // Counted on every reply, whatever its code, using the response text rather than
                // the JSON object.
                HttpCounter.increase(1196, response.toString());
                AppLogger.d("getVisitorList result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        ApiResult<List<VisitorInfo>> result = new ApiResult<>(true);
                        result.setSuccess(true);
                        // finished is true when finish is 0 or absent, since optInt returns 0. A
                        // reply with "finish":1 gives finished false.
                        result.setFinished(response.optInt("finish") == 0);
                        JSONObject listJson = response.optJSONObject("list");
                        JSONObject totalJson = listJson.optJSONObject("total");
                        // The reply's symbol and the today, yesterday and sum totals go into the
                        // extra map as strings. A missing total reads as 0 through optInt and is
                        // stored as "0".
                        HashMap<String, String> extraMap = new HashMap<>();
                        extraMap.put("symbol", response.optString("symbol"));
                        extraMap.put("today", String.valueOf(totalJson.optInt("today")));
                        extraMap.put("yesterday", String.valueOf(totalJson.optInt("yesterday")));
                        extraMap.put("sum", String.valueOf(totalJson.optInt("sum")));
                        result.setExtra(extraMap);
                        JSONArray detailJsonArray = listJson.optJSONArray("detail");
                        // Without a detail array the result is still successful but its data is
                        // never set.
                        if (detailJsonArray != null) {
                            List<VisitorInfo> visitorInfos = new ArrayList<>();
                            for (int i = 0; i < detailJsonArray.length(); i++) {
                                JSONObject detailJson = detailJsonArray.optJSONObject(i);
                                int peerId = detailJson.optInt("peer_id");
                                long insertDt = detailJson.optLong("visit_dt");
                                // visit_dt is multiplied by 1000, which turns seconds into
                                // milliseconds (1500 becomes 1500000). Each entry's owner is the
                                // logged-in id even when userId names another user.
                                VisitorInfo visitorInfo = new VisitorInfo(MasterManager.getMasterId(), peerId, insertDt * 1000);
                                visitorInfos.add(visitorInfo);
                            }
                            result.setData(visitorInfos);
                        }
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(new ApiResult<List<VisitorInfo>>(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult<List<VisitorInfo>>(false));
                }
            }
        });
    }

    /**
     * 获取当前登录用户的访客
     *
     * @param isOnlySum 是否只返回统计信息
     */
    public static void getMasterVisitorList(boolean isOnlySum, String symbol, final CompletionListener<List<VisitorInfo>> callback) {
        // Passing the logged-in id makes user_id, master_id and task_id in the request all the
        // same value.
        getVisitorList(isOnlySum, symbol, MasterManager.getMasterId(), callback);
    }

    /**
     * 获取房间的访客列表
     *
     * @param isOnlySum 是否只返回统计信息
     */
    public static void getRoomVisitorList(boolean isOnlySum, long roomId, String symbol, final CompletionListener<List<VisitorInfo>> callback) {
        // Lists visitors of a chat room (op 1222), sending chatroom_id and using the logged-in id
        // for user_id, master_id and task_id. Detail rows are read from user_id, insert_dt and
        // duration here, not from peer_id and visit_dt as in getVisitorList.
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1222);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("master_id", MasterManager.getMasterId());
            jsonObject.put("only_sum", isOnlySum ? 1 : 0);
            jsonObject.put("symbol", symbol);
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("c_type", 1);
            jsonObject.put("chatroom_id", roomId);
            url = ServerEnvironment.getBlogClientUrl();
            url += "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AppLogger.d("getRoomVisitorList url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult<List<VisitorInfo>>(false));
                }
            }

            @Override
            public void onResponse(JSONObject response, Headers headers) {
                // As with getVisitorList, every reply is counted regardless of its code.
                HttpCounter.increase(1222, response.toString());
                AppLogger.d("getRoomVisitorList result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        ApiResult<List<VisitorInfo>> result = new ApiResult<>(true);
                        result.setSuccess(true);
                        result.setFinished(response.optInt("finish") == 0);
                        HashMap<String, String> extraMap = new HashMap<>();
                        extraMap.put("symbol", response.optString("symbol"));
                        JSONObject listJson = response.optJSONObject("list");
                        JSONObject totalJson = listJson.optJSONObject("total");
                        // Unlike getVisitorList, the totals are optional here. When total is
                        // absent the extra map carries only the symbol.
                        if (totalJson != null) {
                            extraMap.put("today", String.valueOf(totalJson.optInt("today")));
                            extraMap.put("yesterday", String.valueOf(totalJson.optInt("yesterday")));
                            extraMap.put("sum", String.valueOf(totalJson.optInt("sum")));
                        }
                        result.setExtra(extraMap);
                        JSONArray detailJsonArray = listJson.optJSONArray("detail");
                        if (detailJsonArray != null) {
                            List<VisitorInfo> visitorInfos = new ArrayList<>();
                            for (int i = 0; i < detailJsonArray.length(); i++) {
                                JSONObject detailJson = detailJsonArray.optJSONObject(i);
                                int userId = detailJson.optInt("user_id");
                                // insert_dt is scaled from seconds to milliseconds in the same way
                                // as visit_dt in getVisitorList.
                                long insertDt = detailJson.optLong("insert_dt");
                                int count = detailJson.optInt("duration");
                                VisitorInfo visitorInfo = new VisitorInfo(MasterManager.getMasterId(), userId, insertDt * 1000);
                                // The row's duration value is stored as the visit count.
                                visitorInfo.setVisitCount(count);
                                visitorInfos.add(visitorInfo);
                            }
                            result.setData(visitorInfos);
                        }
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(new ApiResult<List<VisitorInfo>>(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult<List<VisitorInfo>>(false));
                }
            }
        });
    }

    /**
     * Fetches the last visit time for the logged-in user (op 1208) and counts every reply.
     * visit_dt is passed to the listener exactly as JsonUtils.getLong returns it, with no
     * multiplication by 1000, unlike the list methods.
     */
    public static void getLastVisitorTime(final CompletionListener<Long> callback) {
        AppLogger.i("visitor_test", "getLastVisitorDT called");
        String url = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1208);
            jsonObject.put("ver", VersionManager.getInstalledVersion());
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("master_id", MasterManager.getMasterId());
            jsonObject.put("task_id", MasterManager.getMasterId());
            jsonObject.put("c_type", 1);
            url = ServerEnvironment.getBlogClientUrl();
            url += "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AppLogger.d("getLastVisitorDT url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onCompleted(new ApiResult<Long>(false));
                }
            }

            @Override
            public void onResponse(JSONObject response, Headers headers) {
                HttpCounter.increase(1208, response.toString());
                AppLogger.d("getLastVisitorDT result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        ApiResult<Long> result = new ApiResult<>(true);
                        result.setSuccess(true);
                        result.setData(JsonUtils.getLong(response, "visit_dt"));
                        callback.onCompleted(result);
                    } else {
                        // A nonzero code, like a JSON error below, delivers a result constructed
                        // with false and no data.
                        callback.onCompleted(new ApiResult<Long>(false));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult<Long>(false));
                }
            }
        });
    }
}
