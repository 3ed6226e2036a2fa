/*
 * Sends shop requests to the blog client URL, each a JSON body in the json query parameter with an
 * op_type: 1021 lists products, 1065 lists exchange records and 1016 submits an exchange or
 * return. Every request carries the user id, session id and auth key from MasterManager and the
 * installed version. On code 0, HttpCounter is increased with the op type before the reply is
 * parsed. The listener is called without a null check on every path, so callers must pass one.
 * parseProduct and parseTrade catch their own errors, so a bad item does not fail the whole list.
 */
package api.net;

import api.JsonUtils;
import common.ServerEnvironment;
import common.cache.VersionManager;
import shop.model.ExchangeRecord;
import shop.model.GoodsInfo;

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
import org.json.JSONObject;

public class ShopApi {

    /**
     * Requests the product list with separate page sizes per currency and delivers the parsed
     * products. The optional exchange URL is placed in the result's extra.
     */
    public static void fetchProducts(int bmPageSize, int diamondPageSize, int yuanbaoPageSize, final CompletionListener<List<GoodsInfo>> callback) {
        String url;
        try {
            JSONObject request = new JSONObject();
            // op_type 1021 selects the product listing; the same credential fields appear in every
            // request in this class.
            request.put("op_type", 1021);
            request.put("user_id", MasterManager.getMasterId());
            request.put("session_id", MasterManager.getSessionId());
            request.put("authen_key", MasterManager.getMaster().getAuthKey());
            request.put("c_type", 1);
            request.put("ver", VersionManager.getInstalledVersion());
            request.put("task_id", 1);
            // Key mapping: diamondPageSize goes to cpage_size, yuanbaoPageSize to qbpage_size and
            // bmPageSize to gbpage_size.
            request.put("cpage_size", diamondPageSize);
            request.put("qbpage_size", yuanbaoPageSize);
            request.put("gbpage_size", bmPageSize);
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(request.toString(), "UTF-8");

            // Logs only the base URL, not the encoded request that carries the session data.
            AppLogger.d("ShopWebAPI", "url = " + ServerEnvironment.getBlogClientUrl());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult<List<GoodsInfo>>(false));
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    // A non-zero code skips this block and falls through to the unsuccessful
                    // result at the end of onResponse.
                    if (response.getInt("code") == 0) {
                        HttpCounter.increase(1021, response);

                        List<GoodsInfo> items = new ArrayList<>();

                        JSONArray listArray = response.getJSONArray("products_info");
                        if (listArray != null) {
                            for (int i = 0; i < listArray.length(); i++) {
                                // parseProduct never throws. It returns null only for a null
                                // entry, so an entry with a bad field is still added, filled up to
                                // the failing key.
                                GoodsInfo item = parseProduct(listArray.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }

                        ApiResult<List<GoodsInfo>> result = new ApiResult<>(true);
                        // exchg_url is optional; when it is absent, the extra is left as ApiResult
                        // leaves it.
                        if (response.has("exchg_url")) {
                            result.setExtra(response.getString("exchg_url"));
                        }
                        result.setData(items);

                        callback.onCompleted(result);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached both for a non-zero code and after any exception above, so the callback
                // fires exactly once per reply.
                callback.onCompleted(new ApiResult<List<GoodsInfo>>(false));
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult<List<GoodsInfo>>(false));
            }
        });
    }

    /**
     * Requests exchange records older than beforeTime and reports whether the list is finished
     * through the result's extra.
     */
    public static void fetchTrades(long beforeTime, int pageSize, final CompletionListener<List<ExchangeRecord>> callback) {
        String url;
        try {
            JSONObject request = new JSONObject();
            request.put("op_type", 1065);
            request.put("user_id", MasterManager.getMasterId());
            request.put("session_id", MasterManager.getSessionId());
            request.put("authen_key", MasterManager.getMaster().getAuthKey());
            request.put("c_type", 1);
            request.put("ver", VersionManager.getInstalledVersion());
            request.put("task_id", 1);
            request.put("page_size", pageSize);
            // beforeTime is sent as insert_dt, the same field parseTrade reads back as each
            // record's date.
            request.put("insert_dt", beforeTime);
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(request.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult<List<ExchangeRecord>>(false));
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    if (response.getInt("code") == 0) {
                        HttpCounter.increase(1065, response);

                        List<ExchangeRecord> items = new ArrayList<>();
                        // finish 0 gives true; for example, finish 1 gives false, which is then
                        // stored as the extra.
                        boolean finished = response.getInt("finish") == 0;

                        JSONArray listArray = response.getJSONArray("list");
                        if (listArray != null) {
                            for (int i = 0; i < listArray.length(); i++) {
                                ExchangeRecord item = parseTrade(listArray.getJSONObject(i));
                                if (item != null) {
                                    items.add(item);
                                }
                            }
                        }

                        ApiResult<List<ExchangeRecord>> result = new ApiResult<>(true);
                        result.setData(items);
                        // The extra here is a Boolean, unlike the String extras used elsewhere, so
                        // readers must cast it accordingly.
                        result.setExtra(finished);

                        callback.onCompleted(result);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onCompleted(new ApiResult<List<ExchangeRecord>>(false));
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult<List<ExchangeRecord>>(false));
            }
        });
    }

    /**
     * Submits a return with change_type 2. The prepaid account is passed twice, so the same string
     * is sent as both prepaid_account and account_name.
     */
    public static void returnGoods(GoodsInfo goodsInfo, String prepaidAccount, CompletionListener<Boolean> callback) {
        submitExchange(goodsInfo.getGoodsDesc(),
                goodsInfo.getLimitDuration(),
                goodsInfo.getLimitWealth(),
                goodsInfo.getGoodsPrice(), 2, goodsInfo.getGoodsId(), goodsInfo.getGoodsName(), prepaidAccount, prepaidAccount, callback);
    }

    /**
     * Submits an exchange with change_type 1; the arguments otherwise match returnGoods.
     */
    public static void exchangeGoods(GoodsInfo goodsInfo, String prepaidAccount, CompletionListener<Boolean> callback) {
        submitExchange(goodsInfo.getGoodsDesc(),
                goodsInfo.getLimitDuration(),
                goodsInfo.getLimitWealth(),
                goodsInfo.getGoodsPrice(), 1, goodsInfo.getGoodsId(), goodsInfo.getGoodsName(), prepaidAccount, prepaidAccount, callback);
    }

    /**
     * Sends op_type 1016 with the goods details and reports the trade outcome as a Boolean.
     */
    private static void submitExchange(String strDesc, String limitDuration, int limitWealth, double beans, final int type, int goodsId, String goodsName, String prepaidAccount, String accountName, final CompletionListener<Boolean> callback) {
        String url;
        try {

            JSONObject obj = new JSONObject();
            obj.put("op_type", 1016);
            obj.put("user_id", MasterManager.getMasterId());
            obj.put("session_id", MasterManager.getSessionId());
            obj.put("authen_key", MasterManager.getMaster().getAuthKey());
            obj.put("c_type", 1);
            obj.put("ver", VersionManager.getInstalledVersion());
            obj.put("task_id", 1);
            // beans carries the goods price passed in from GoodsInfo.getGoodsPrice.
            obj.put("beans",beans);
            obj.put("change_type", type);
            obj.put("goods_id", goodsId);
            obj.put("goods_name", goodsName);
            obj.put("prepaid_account", prepaidAccount);
            obj.put("account_name", accountName);
            obj.put("limit_duration", limitDuration);
            obj.put("limit_wealth", limitWealth);
            obj.put("goods_desc", strDesc);
            url = ServerEnvironment.getBlogClientUrl() + "?json=" + URLEncoder.encode(obj.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCompleted(new ApiResult<Boolean>(false));
            return;
        }
        Http.getAsync(url, new JsonCallback(Dispatcher.getMainHandler()) {
            @Override
            public void onResponse(JSONObject response, Headers headers) {
                try {
                    AppLogger.d("1016 exchange onSuccess");

                    // Success is true for any parsed reply, even with a non-zero code; in that
                    // case the data is left unset, so callers must check the data, not just
                    // success.
                    ApiResult<Boolean> result = new ApiResult<>(true);

                    if (response.getInt("code") == 0) {
                        HttpCounter.increase(1016, response);

                        // The trade outcome comes from the nested trade_info code: 0 gives true
                        // and any other value gives false. A missing trade_info throws and is
                        // caught below.
                        result.setData(response.getJSONObject("trade_info").getInt("code") == 0);
                    }
                    callback.onCompleted(result);

                } catch (Exception e) {
                    // A parse error reports an unsuccessful result instead of the success-true
                    // result built above.
                    e.printStackTrace();
                    callback.onCompleted(new ApiResult<Boolean>(false));
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onCompleted(new ApiResult<Boolean>(false));
            }
        });
    }

    /**
     * Maps one exchange record. On any error the exception is printed and the record is returned
     * with only the fields set before the failing key, so callers get null only for null input.
     */
    private static ExchangeRecord parseTrade(JSONObject exchange) {
        if (exchange == null) {
            return null;
        }

        ExchangeRecord record = null;
        try {
            record = new ExchangeRecord();

            record.setTradeId(exchange.getString("trade_id"));
            record.setUserId(exchange.getInt("user_id"));
            record.setGoodsId(exchange.getInt("goods_id"));
            record.setGoodsName(exchange.getString("goods_name"));
            record.setGoodsType(exchange.getInt("goods_type"));
            record.setGoodsPrice(exchange.getDouble("goods_price"));
            // The date is parsed through JsonUtils.parseDate from insert_dt, the same key
            // fetchTrades sends as its time bound.
            record.setInsertDate(JsonUtils.parseDate(exchange, "insert_dt"));
            record.setAttachName(exchange.getString("attach_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return record;
    }

    /**
     * Maps one product. Like parseTrade, it returns a partly filled object rather than null when a
     * field fails, because the object is created before any field is read.
     */
    private static GoodsInfo parseProduct(JSONObject goods) {
        if (goods == null) {
            return null;
        }

        GoodsInfo info = null;
        try {
            info = new GoodsInfo();

            info.setGoodsId(goods.getInt("goods_id"));
            info.setGoodsName(goods.getString("goods_name"));
            info.setGoodsType(goods.getInt("goods_type"));
            info.setGoodsSize(goods.getDouble("goods_size"));
            info.setGoodsPrice(goods.getDouble("goods_price"));
            info.setGoodsDesc(goods.getString("goods_desc"));
            info.setLifeDays(goods.getInt("life_days"));
            info.setAttachNum(goods.getInt("attach_num"));
            info.setGoodsState(goods.getInt("goods_state"));
            info.setLimitUid(goods.getInt("limit_uid"));
            info.setOrderId(goods.getInt("order_id"));
            // open_dt is read as an int, so a value that is not an int stops parsing here and
            // leaves limit_duration and limit_wealth unset.
            info.setOpenDate(goods.getInt("open_dt"));
            info.setLimitDuration(goods.getString("limit_duration"));
            info.setLimitWealth(goods.getInt("limit_wealth"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}
