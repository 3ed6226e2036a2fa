/*
 * Wraps the ornament and monthly-package endpoints. Each request method builds a JSON parameter
 * object, URL-encodes it into a single "json" query parameter, sends it with Http.getAsync and
 * reports through a CompletionListener with an ApiResult. The ornament list response becomes lists
 * of ShopOrnament, CategoryInfo and PrivilegeItem, and it also fills the shared OrnamentSet map
 * held by OrnamentManager.getManager(). Category sets must be registered in that map before
 * ornament rows are parsed into them. The other static methods build CDN links from fixed numeric
 * path segments or download one ornament image to disk.
 */
package api.net;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.FileCallback;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.DateUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.JsonUtils;
import common.ServerEnvironment;
import common.channel.ChannelInfo;
import common.cache.VersionManager;
import ornament.core.OrnamentManager;
import ornament.model.MonthlyPackage;
import ornament.model.OrnamentController;
import ornament.model.OrnamentFlag;
import ornament.model.OrnamentSet;
import ornament.model.fly.BubbleOrnament;
import ornament.model.fly.CategoryInfo;
import ornament.model.fly.OrnamentRank;
import ornament.model.fly.ShopOrnament;
import privilege.data.item.PrivilegeItem;

/**
 * 饰品接口
 */

public class OrnamentApi {
    /**
     * 获取饰品列表
     */
    public static void getOrnamentList(final CompletionListener<OrnamentManager.OrnamentData> callback) {
        // A null listener ends the call before any request is built or sent.
        if (callback == null) return;
        final String url;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op_type", 1241);
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getCurrentVersion());
            jsonObject.put("task_id", 1);

            // The whole parameter object travels as one URL-encoded "json" value. A failure while
            // building or encoding it is reported as a failed result, and no request is made.
            url = ServerEnvironment.getBlogBaseUrl() + "service/second/get_ornament_list.php" + "?json=" + URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult<OrnamentManager.OrnamentData>(false));
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                // The response is gathered into local collections first. Whatever was filled
                // before a JSONException is still delivered, because the catch below only logs and
                // the result is built after it.
                SparseArray<ShopOrnament> ornamentMap = new SparseArray<>();
                List<ShopOrnament> ornamentList = new ArrayList<>();
                List<CategoryInfo> categories = new ArrayList<>();
                List<PrivilegeItem> bubbles = new ArrayList<>();
                int showPrivilege = 0;
                try {
                    // Only code 0 fills the lists. With any other code they stay empty, yet the
                    // result below is still marked successful.
                    if (response.getInt("code") == 0) {
                        // getJSONObject and getJSONArray throw when a key is missing. A response
                        // without "ornament", "ornament_list" or "type_list" therefore jumps to
                        // the catch with every list still empty.
                        JSONObject ornament = response.getJSONObject("ornament");
                        showPrivilege = response.optInt("show_privilege");
                        JSONArray ornamentArray = ornament.getJSONArray("ornament_list");
                        OrnamentController ornamentController = OrnamentManager.getManager();
                        // Categories are registered before any row is parsed, because
                        // parseOrnament looks up each row's OrnamentSet by type and adds nothing
                        // when no set exists. Sets already in the map are kept, so repeated calls
                        // reuse them.
                        JSONArray typeArray = ornament.getJSONArray("type_list");
                        if (typeArray != null) {
                            for (int i = 0; i < typeArray.length(); i++) {
                                JSONObject jsonObject = typeArray.getJSONObject(i);
                                CategoryInfo info = new CategoryInfo();
                                info.setType(jsonObject.optInt("ornament_type"));
                                info.setName(jsonObject.optString("ornament_type_name"));
                                info.setWeight(jsonObject.optInt("ornament_type_weight"));
                                categories.add(info);
                                OrnamentSet set = ornamentController.getSets().get(info.getType());
                                if (set == null) {
                                    set = new OrnamentSet(info);
                                    ornamentController.getSets().put(info.getType(), set);
                                }
                            }
                        }
                        if (ornamentArray != null) {
                            // Rows that share an ornament_id collapse into one ShopOrnament. The
                            // first row becomes the entry, and each row, that first one included,
                            // adds one OrnamentRank to it; for example, three rows with id 5 give
                            // one item holding three ranks.
                            for (int i = 0; i < ornamentArray.length(); i++) {
                                JSONObject jsonObject = ornamentArray.getJSONObject(i);
                                ShopOrnament row = parseOrnament(jsonObject);
                                if (row != null) {
                                    ShopOrnament item = ornamentMap.get(row.getId());
                                    if (item == null) {
                                        ornamentMap.put(row.getId(), row);
                                        item = row;
                                    }
                                    item.getRanks().add(new OrnamentRank((int) row.getBasePrice(), row.getTier(), row.getUnlockPrice()));
                                }
                            }
                            // SparseArray keeps its keys ascending, so ornamentList comes out
                            // ordered by ornament id. Each entry got at least one rank when it was
                            // stored, so the last element after sorting always exists. That rank's
                            // fields then overwrite the item's amount, total price and remaining
                            // count.
                            for (int i = 0; i < ornamentMap.size(); i++) {
                                ShopOrnament item = ornamentMap.valueAt(i);
                                Collections.sort(item.getRanks());
                                List<OrnamentRank> ranks = item.getRanks();
                                OrnamentRank info = ranks.get(ranks.size() - 1);
                                item.setAmount((long) info.priority);
                                item.setTotalPrice(info.stage);
                                item.setRemaining(info.count);
                                ornamentList.add(item);
                            }
                        }

                        // A missing "bubble" object, or a JSONException from parseBubbleList,
                        // leaves bubbles as the empty list while the ornament lists already filled
                        // are kept.
                        JSONObject bubbleInfo = response.getJSONObject("bubble");
                        bubbleInfo.optInt("count");
                        bubbles = parseBubbleList(bubbleInfo.optJSONArray("list"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Success is set whenever a response arrives; only onFailure produces a failed
                // result. total carries show_privilege, which is 0 when the key is absent or
                // parsing stopped before reaching it.
                ApiResult<OrnamentManager.OrnamentData> result = new ApiResult<>();
                result.setSuccess(true);
                OrnamentManager.OrnamentData data = new OrnamentManager.OrnamentData();
                data.ornaments = ornamentList;
                data.categories = categories;
                data.privileges = bubbles;
                data.total = showPrivilege;
                result.setData(data);
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult<OrnamentManager.OrnamentData>(false));
            }
        });
    }

    /**
     * 获取饰品信息
     */
    public static void getOrnamentInfo(int ornamentId, final CompletionListener<OrnamentFlag> callback) {
        if (callback == null) return;
        // Only the data of this result is ever changed, so the listener always sees the success
        // flag given at construction. An OrnamentFlag is attached only when code is 0 and "info"
        // is present.
        final ApiResult<OrnamentFlag> result = new ApiResult<>(false);
        final String url;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", MasterManager.getMasterId());
            jsonObject.put("c_type", 1);
            jsonObject.put("ver", VersionManager.getCurrentVersion());
            jsonObject.put("task_id", 1);
            jsonObject.put("ornament_id", ornamentId);

            url = ServerEnvironment.getBlogBaseUrl() + "service/second/get_ornament_info.php" + "?json=" + URLEncoder.encode(jsonObject
                    .toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(result);
            return;
        }

        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        JSONObject info = response.optJSONObject("info");
                        if (info != null) {
                            // An is_svga value of 1 gives true; any other value, or a missing key,
                            // gives false.
                            result.setData(new OrnamentFlag(info.optInt("is_svga") == 1));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }
        });
    }

    /**
     * Copies one row into a new ShopOrnament. optInt and optString turn missing keys into 0 or an
     * empty string instead of failing. As a side effect, it appends the ornament to the shared
     * OrnamentSet for its ornament_type, if that type is already registered. Returns null only for
     * a null row.
     */
    private static ShopOrnament parseOrnament(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        ShopOrnament ornament = new ShopOrnament();
        ornament.setCategory(jsonObject.optInt("get_type"));
        ornament.setAmount((long) jsonObject.optInt("duration"));
        ornament.setPrice(jsonObject.optInt("get_value"));
        ornament.setDiscount(jsonObject.optInt("pay_gift_id"));
        ornament.setUnlockText(jsonObject.optString("get_text"));
        ornament.setId(jsonObject.optInt("ornament_id"));
        ornament.setRemaining(jsonObject.optInt("pay_gift_value"));
        ornament.setTotalPrice(jsonObject.optInt("pay_gold_value"));
        ornament.setType(jsonObject.optInt("ornament_type"));
        ornament.setDescription(jsonObject.optString("ornament_name"));
        ornament.setSortGroup(jsonObject.optInt("ornament_weight"));
        ornament.setUsable(jsonObject.optInt("is_new") == 1);
        ornament.setSpecial(jsonObject.optInt("is_svga") == 1);
        OrnamentSet ornamentSet = OrnamentManager.getManager().getSets().get(ornament.getType());
        if (ornamentSet != null)
            ornamentSet.add(ornament);
        return ornament;
    }

    /**
     * A null array yields an empty list and leaves the shared sets untouched. A non-object entry
     * throws JSONException to the caller.
     */
    private static List<PrivilegeItem> parseBubbleList(JSONArray jsonArray) throws JSONException {
        List<PrivilegeItem> ornamentList = new ArrayList<>();
        if (jsonArray != null) {
            SparseArray<PrivilegeItem> ornamentMap = new SparseArray<>();
            OrnamentController ornamentController = OrnamentManager.getManager();
            // All bubbles share one set under key 10000, created on first use with its own
            // CategoryInfo, so they sit in the same map as the server categories.
            OrnamentSet ornamentSet = ornamentController.getSets().get(10000);
            if (ornamentSet == null) {
                ornamentSet = new OrnamentSet(new CategoryInfo(10000, "气泡", 4));
                ornamentController.getSets().put(10000, ornamentSet);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PrivilegeItem ornament = new PrivilegeItem();
                ornament.setId(jsonObject.optInt("bubble_id"));
                ornament.setName(jsonObject.optString("bubble_name"));
                ornament.setPriority(jsonObject.optInt("pay_gift_id"));
                ornament.setCategory(jsonObject.optInt("pay_gift_cnt"));
                ornament.setRank(jsonObject.optInt("gold_cnt"));
                ornament.setAvailable(jsonObject.optInt("bubble_available"));
                ornament.setPicture(jsonObject.optString("bubble_picture"));
                ornament.setColor(jsonObject.optString("bubble_color"));
                ornament.setType(jsonObject.optInt("bubble_type"));
                ornament.setOwned(JsonUtils.getBoolean(jsonObject, "bubble_limit"));
                // Each timestamp string is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and
                // stored as the value of getTime().
                ornament.setBeginTime(DateUtil.parseDate(jsonObject.optString("begin_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
                ornament.setEndTime(DateUtil.parseDate(jsonObject.optString("end_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
                ornament.setInsertTime(DateUtil.parseDate(jsonObject.optString("insert_dt"), "yyyy-MM-dd HH:mm:ss").getTime());
                ornament.setDesc(jsonObject.optString("border_color"));
                ornament.setSubtitle(jsonObject.optString("at_color"));
                ornament.setSelected(jsonObject.optInt("is_new") == 1);

                // The lookup happens before insertion, so the first entry for each bubble_id
                // becomes the grouped item. Each entry, duplicates included, is still added to the
                // bubble set as a BubbleOrnament, and it adds one OrnamentRank built from its own
                // available, rank and category values.
                PrivilegeItem item = ornamentMap.get(ornament.getId());
                ornamentSet.add(new BubbleOrnament(ornament));
                if (item == null) {
                    ornamentMap.put(ornament.getId(), ornament);
                    item = ornament;
                }
                item.getRewards().add(new OrnamentRank(ornament.getAvailable(), ornament.getRank(), ornament.getCategory()));
            }
            // After sorting, the last reward's priority, stage and count are written back into
            // available, rank and category. That list is never empty, because each item got a
            // reward when it was first stored. Items come out in ascending bubble_id order.
            for (int i = 0; i < ornamentMap.size(); i++) {
                PrivilegeItem item = ornamentMap.valueAt(i);
                Collections.sort(item.getRewards());
                List<OrnamentRank> ranks = item.getRewards();
                OrnamentRank rank = ranks.get(ranks.size() - 1);
                item.setAvailable(rank.priority);
                item.setRank(rank.stage);
                item.setCategory(rank.count);
                ornamentList.add(item);
            }
        }


        return ornamentList;
    }

    /**
     * Saves the image to dir + "/" + id_type.png. For example, dir "/cache", id 12 and type 3 give
     * "/cache/12_3.png", fetched from buildOrnamentUrlWithType(12, 3). The data is the tag
     * "downloadOrnamentFly:12_3" on success and on failure alike, so it identifies which download
     * finished. callback is called without a null check, so it must not be null.
     */
    public static void downloadOrnamentFly(int id, int type, String dir, final CompletionListener<Object> callback) {
        String url = buildOrnamentUrlWithType(id, type);
        String file = String.format("%s%s%d_%d%s", dir, "/", id, type, ".png");
        final ApiResult<Object> result = new ApiResult<>(false);
        final String tag = "downloadOrnamentFly:" + id + "_" + type;
        Http.getAsync(url, new FileCallback(file) {
            @Override
            public void onResponse(File file, Headers headers) {
                try {
                    result.setSuccess(true);
                    result.setData(tag);
                    callback.onCompleted(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setSuccess(false);
                    result.setData(tag);
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailure(Exception e) {
                result.setSuccess(false);
                result.setData(tag);
                callback.onCompleted(result);
            }

            @Override
            public void onProgressChanged(long sum, long total) {

            }
        });
    }

    /**
     * 获取月包信息
     */
    public static void getMonthlyPackage(final CompletionListener<List<MonthlyPackage>> callback) {
        // Equivalent to asking with membership 0.
        getMonthlyPackageByMembership(callback, 0);
    }

    /**
     * 获取会员/月包信息
     */
    public static void getMonthlyPackageByMembership(final CompletionListener<List<MonthlyPackage>> callback, int membership) {
        // If building the parameters throws, the exception is only logged, and the request still
        // goes to the bare pay URL without a json parameter.
        String url = ServerEnvironment.getPayUrl();
        final ApiResult<List<MonthlyPackage>> result = new ApiResult<>(false);

        try {
            // buildBaseParams supplies the shared fields, and op_type, user_from and membership
            // are added on top.
            JSONObject json = CommonWebApi.buildBaseParams();
            json.put("op_type", 2204);
            json.put("user_from", ChannelInfo.getUserFrom());
            json.put("membership", membership);
            String jsonStr = json.toString();

            url += "?json=" + URLEncoder.encode(jsonStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                AppLogger.i("getMonthlyPackage", response.toString());
                try {
                    // Success needs code 0 and a non-empty products_info array. Another code, an
                    // empty or missing array, or a JSONException each reach the listener as a
                    // failed result with no data.
                    if (response.getInt("code") == 0) {
                        JSONArray array = response.optJSONArray("products_info");
                        if (array != null && array.length() > 0) {
                            List<MonthlyPackage> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String name = object.optString("title");
                                String price = object.optString("price");
                                String productId = object.optString("product_id");
                                int expiredDt = object.optInt("expired_dt");
                                list.add(new MonthlyPackage(name, price, productId, expiredDt));
                            }
                            result.setData(list);
                            result.setSuccess(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onCompleted(result);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(result);
            }
        });
    }

    public static String buildOrnamentPreviewUrl(int id) {
        // The CDN URL is followed by six slash-separated numbers; id 25 gives "7041/4/25/1/0/1".
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d/%d", 7041, 4, id, 1, 0, 1);
    }

    /**
     * 组合饰品Fly链接
     */
    public static String buildOrnamentUrl(int id) {
        // Differs from the preview link only in the fifth segment, 1 instead of 0: id 25 gives
        // "7041/4/25/1/1/1".
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d/%d", 7041, 4, id, 1, 1, 1);
    }

    /**
     * 组合饰品Fly链接
     */
    public static String buildOrnamentUrlWithType(int id, int type) {
        // type fills the fifth segment, so type 1 matches buildOrnamentUrl and type 0 matches
        // buildOrnamentPreviewUrl.
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d/%d", 7041, 4, id, 1, type, 1);
    }

    /**
     * 组合饰品Fly链接
     */
    public static String buildOrnamentAltUrl(int id) {
        // Same as buildOrnamentUrl except that the last segment is 0: id 25 gives
        // "7041/4/25/1/1/0".
        return String.format(Locale.US, ServerEnvironment.getCdnUrl() + "%d/%d/%d/%d/%d/%d", 7041, 4, id, 1, 1, 0);
    }
}
