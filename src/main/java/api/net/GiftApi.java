/*
 * Fetches gift data from the blog client endpoint for four queries: a user's gift in/out records,
 * the shop's groups and products, exchange recipes, and the gift catalogue. Each fetch method
 * builds its request JSON, sends it with Http.getAsync, and parses the reply in an anonymous
 * JsonCallback. That callback captures the ApiResult created before the request and the caller's
 * listener. Each parser fills a fresh local list and sets data and success only after every
 * element has been read. A JSONException partway through therefore delivers the untouched,
 * unsuccessful result. Calls share no state; each one builds its own result and request.
 */
package api.net;

import android.util.SparseArray;

import api.JsonUtils;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.callbacks.JsonCallback;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.DataUtils;

import common.ServerEnvironment;
import common.cache.VersionManager;

import gift.model.ExchangeRecipe;
import gift.model.GiftBean;
import gift.model.GiftBundle;
import gift.model.GiftInfo;
import gift.model.GiftRecord;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call builds a JSON query with its op_type, URL-encodes it into the blog client URL and
 * reports through CompletionListener. The result starts unsuccessful, so a network failure or a
 * nonzero code delivers it with success false and no data.
 */
public class GiftApi {

    /**
     * Requests records for the given symbol and type. On success the listener gets the parsed
     * records, with extra set to the symbol string the server returns. Finished is true when the
     * server's finish flag is 0.
     */
    public static void getGiftInOutRecord(String symbol, int type, CompletionListener<List<GiftRecord>> callback) {
        final ApiResult<List<GiftRecord>> result = new ApiResult<>(false);
        // Extra is an Integer until a success replaces it with the server's symbol string, so
        // readers of extra must check its type. A failed or rejected call still carries
        // Integer.MAX_VALUE.
        result.setExtra(Integer.MAX_VALUE);
        String url = null;
        try {
            JSONObject json = new JSONObject();
            // op_type selects the server operation and matches the tag passed to HttpCounter in
            // handleResponse. user_id and task_id both carry the master id.
            json.put("op_type", 1171);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());

            json.put("symbol", symbol);
            json.put("type", type);

            json.put("task_id", MasterManager.getMasterId());
            // The whole JSON text is URL-encoded as UTF-8 into a single json query parameter, so
            // quotes and braces survive the query string. Exceptions from put or encode are only
            // printed.
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("getGiftInOutRecord url:" + url, false);
        // The listener is called from this callback, so results arrive only once the request has
        // ended, either with a response or with a failure.
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception throwable) {
                // A network failure delivers the result as first built: success false, no data and
                // extra Integer.MAX_VALUE.
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                // Reports the op_type and raw response text to HttpCounter before any parsing, so
                // replies that later fail to parse are still counted.
                HttpCounter.increase(1171, response.toString());
                AppLogger.d("getGiftInOutRecord result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // This local symbol is the server's value and hides the method's symbol
                        // argument. It is what ends up in extra.
                        String symbol = response.getString("symbol");
                        int finish = response.getInt("finish");
                        List<GiftRecord> list = new ArrayList<>();
                        JSONArray jsonArray = response.getJSONArray("list");
                        JSONObject jsonObject;
                        // Every field except trade_id is read with getInt or getString, which
                        // throw JSONException when a key is missing or cannot be converted; one
                        // bad row drops the whole list. trade_id goes through JsonUtils.getLong.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            GiftRecord bean = new GiftRecord();
                            bean.setTradeId(JsonUtils.getLong(jsonObject, "trade_id"));
                            bean.setUserId(jsonObject.getInt("user_id"));
                            bean.setPeerId(jsonObject.getInt("peer_id"));
                            bean.setGiftId(jsonObject.getInt("gift_id"));
                            bean.setGiftType(jsonObject.getInt("gift_type"));
                            bean.setChangeValue(jsonObject.getInt("change_value"));
                            bean.setGiveModule(jsonObject.getInt("give_module"));
                            bean.setReason(jsonObject.getInt("reason"));
                            bean.setCoinChangeValue(jsonObject.getInt("coin_change_value"));
                            bean.setPointChangeValue(jsonObject.getInt("point_change_value"));
                            bean.setCharmChangeValue(jsonObject.getInt("charm_change_value"));
                            bean.setInsertDt(jsonObject.getString("insert_dt"));
                            list.add(bean);
                        }
                        // Only finish 0 counts as finished. For example, finish 0 gives finished
                        // true, while finish 1 or 2 gives false.
                        result.setFinished(finish == 0);
                        result.setExtra(symbol);
                        result.setData(list);
                        result.setSuccess(true);
                        // Success is raised only after data, extra and finished are all set, and
                        // only then is the listener called.
                        callback.onCompleted(result);
                    } else {
                        // A nonzero code is delivered as the initial unsuccessful result, and no
                        // other response field is read.
                        callback.onCompleted(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Missing or mistyped fields land here. Nothing has been set on the result
                    // yet, so the listener sees success false and extra Integer.MAX_VALUE.
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * Forwards all three arguments unchanged to CommonWebApi.buildShareUrl and returns its value.
     */
    public static String signUrl(String url, String protocol, boolean isReplaceStatus) {
        return CommonWebApi.buildShareUrl(url, protocol, isReplaceStatus);
    }

    /**
     * Loads the gift shop in one request. Groups and products arrive together and are delivered as
     * a Combo2 of the group list, then the product list, each in server order.
     */
    public static void getGiftShopProducts(CompletionListener<Combo2<List<GiftBundle>, List<GiftInfo>>> callback) {
        final ApiResult<Combo2<List<GiftBundle>, List<GiftInfo>>> result = new ApiResult<>(false);
        String url = null;
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1178);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());

            json.put("task_id", MasterManager.getMasterId());
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("getGiftShopProducts url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception throwable) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                HttpCounter.increase(1178, response.toString());
                AppLogger.d("getGiftShopProducts result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        // Here list is an object holding two arrays, group_info and product_info,
                        // rather than an array as in the other calls. Both must be present or the
                        // whole response is treated as failed.
                        JSONObject jsonObject = response.getJSONObject("list");
                        JSONArray groupArray = jsonObject.getJSONArray("group_info");
                        JSONArray infoArray = jsonObject.getJSONArray("product_info");
                        JSONObject itemJsonObj;
                        List<GiftBundle> groupList = new ArrayList<>();
                        for (int i = 0; i < groupArray.length(); i++) {
                            itemJsonObj = groupArray.getJSONObject(i);
                            GiftBundle item = new GiftBundle(itemJsonObj.getInt("group_id"));
                            item.setName(itemJsonObj.getString("group_name"));
                            // Flags are compared with 1: a value of 1 becomes true, and 0 or any
                            // other number becomes false.
                            item.setValid(itemJsonObj.getInt("is_valid") == 1);
                            groupList.add(item);
                        }
                        List<GiftInfo> giftList = new ArrayList<>();
                        for (int i = 0; i < infoArray.length(); i++) {
                            itemJsonObj = infoArray.getJSONObject(i);
                            GiftInfo item = new GiftInfo(itemJsonObj.getInt("product_id"));
                            item.setName(itemJsonObj.getString("product_name"));
                            item.setWeight(itemJsonObj.getInt("product_weight"));
                            item.setPrice(itemJsonObj.getInt("product_price"));
                            item.setShopId(itemJsonObj.getInt("shop_group_id"));
                            // begin_dt and end_dt are read through JsonUtils.getLong, not getInt
                            // like the other numeric fields.
                            item.setBeginDate(JsonUtils.getLong(itemJsonObj, "begin_dt"));
                            item.setEndDate(JsonUtils.getLong(itemJsonObj, "end_dt"));
                            item.setNew(itemJsonObj.getInt("is_new") == 1);
                            item.setRoomAnimType(itemJsonObj.getInt("animation_type"));
                            item.setMeAnimType(itemJsonObj.getInt("personal_animation_type"));
                            item.setValid(itemJsonObj.getInt("product_is_valid") == 1);
                            // is_svga is the only optional field. optInt yields 0 when it is
                            // missing, so such products get svga false instead of failing the
                            // parse.
                            item.setSvga(itemJsonObj.optInt("is_svga") == 1);
                            giftList.add(item);
                        }

                        // Both lists are wrapped together, so a caller gets either both lists or
                        // neither.
                        result.setData(new Combo2<>(groupList, giftList));
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }

    /**
     * Builds exchange recipes. Each server row names a target gift_id and one required gift with
     * its count, and rows for the same gift are merged into one ExchangeRecipe.
     */
    public static void getGiftGenerator(CompletionListener<List<ExchangeRecipe>> callback) {
        final ApiResult<List<ExchangeRecipe>> result = new ApiResult<>(false);
        String url = null;
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1185);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());

            json.put("task_id", MasterManager.getMasterId());
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("getGiftGenerator url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception throwable) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                HttpCounter.increase(1185, response.toString());
                AppLogger.d("getGiftGenerator result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = response.getJSONArray("list");
                        JSONObject itemJsonObj;
                        // Keyed by gift_id, so rows for one gift merge into a single recipe
                        // wherever they appear in the list.
                        SparseArray<ExchangeRecipe> recipes = new SparseArray<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            itemJsonObj = jsonArray.getJSONObject(i);
                            int giftId = itemJsonObj.getInt("gift_id");
                            int needGiftId = itemJsonObj.getInt("need_gift_id");
                            int needCount = itemJsonObj.getInt("need_count");
                            // A row with no required gift or a zero count adds no requirement and
                            // creates no recipe. A gift whose rows are all like this is left out
                            // of the result entirely.
                            if(needGiftId == 0 || needCount == 0){
                                continue;
                            }
                            // Example: rows (gift 5, need 7 x2), (gift 5, need 8 x1) and (gift 6,
                            // need 0 x3) give one recipe for gift 5 with requirements 7x2 and 8x1,
                            // and none for gift 6.
                            ExchangeRecipe recipe = recipes.get(giftId);
                            if(recipe == null){
                                recipe = new ExchangeRecipe(giftId);
                                recipes.put(giftId, recipe);
                            }
                            recipe.addRequirement(needGiftId, needCount);
                        }

                        result.setData(DataUtils.valueListAtSparseArray(recipes));
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }


    /**
     * Fetches the gift catalogue: one GiftBean per row, in server order, carrying name, price,
     * charm and point rewards, unit and type.
     */
    public static void getGiftBean(CompletionListener<List<GiftBean>> callback) {
        final ApiResult<List<GiftBean>> result = new ApiResult<>(false);
        String url = null;
        try {
            JSONObject json = new JSONObject();
            json.put("op_type", 1186);
            json.put("user_id", MasterManager.getMasterId());
            json.put("c_type", 1);
            json.put("ver", VersionManager.getInstalledVersion());

            json.put("task_id", MasterManager.getMasterId());
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.d("getGiftBean url:" + url, false);
        Http.getAsync(url, new JsonCallback() {
            @Override
            public void onResponse(Object response, Headers headers) {
                handleResponse((JSONObject) response, headers);
            }

            @Override
            public void onFailure(Exception throwable) {
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            public void handleResponse(JSONObject response, Headers headers) {
                HttpCounter.increase(1186, response.toString());
                AppLogger.d("getGiftBean result:" + response.toString(), false);
                try {
                    int code = response.getInt("code");
                    if (code == 0) {
                        JSONArray jsonArray = response.getJSONArray("list");
                        JSONObject itemJsonObj;
                        List<GiftBean> gifts = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // All eight fields are required. A row missing any of them throws
                            // JSONException, and the listener gets the unsuccessful result with no
                            // beans.
                            itemJsonObj = jsonArray.getJSONObject(i);
                            int giftId = itemJsonObj.getInt("gift_id");
                            String giftName = itemJsonObj.getString("gift_name");
                            int giftPrice = itemJsonObj.getInt("gift_price");
                            int rewardCharm = itemJsonObj.getInt("reward_charm");
                            int rewardPoint = itemJsonObj.getInt("reward_point");
                            int giftType = itemJsonObj.getInt("gift_type");
                            String unit = itemJsonObj.getString("unit");
                            String giftTypeName = itemJsonObj.getString("gift_type_name");
                            GiftBean bean = new GiftBean(giftId);
                            bean.setName(giftName);
                            bean.setPrice(giftPrice);
                            // reward_charm maps to charm, reward_point to point, and gift_type to
                            // typeId.
                            bean.setCharm(rewardCharm);
                            bean.setPoint(rewardPoint);
                            bean.setUnit(unit);
                            bean.setTypeId(giftType);
                            bean.setTypeName(giftTypeName);
                            gifts.add(bean);
                        }
                        result.setData(gifts);
                        result.setSuccess(true);
                        callback.onCompleted(result);
                    } else {
                        callback.onCompleted(result);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }
            }
        });
    }
}
