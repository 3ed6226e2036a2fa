/*
 * Decodes currency replies from the native layer, each a result code plus JSON text, and passes
 * the values to a CurrencyResponseListener created when the class loads. Balances arrive in a
 * nested _currencyInfo object sent as text, so most handlers parse twice. Failure handling differs
 * by method: some return early, one posts an empty message, and others still call the listener
 * with defaults or null.
 */
package api.cpp.response;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import org.json.JSONException;
import org.json.JSONObject;

import shop.model.PayKeyInfo;
import shop.response.CurrencyResponseListener;
import shop.response.DefaultCurrencyResponse;

public class CurrencyResponse {
    private static CurrencyResponseListener sICurrencyResponse = new DefaultCurrencyResponse();

    /**
     * 个人货币信息(单个用户数据)
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onGetCurrencyInfo(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // _queryUserID and _currencyInfo are required, while _isGetDailyReward is optional.
            // The listener gets that flag as a boolean, true for any non-zero value such as 1 or
            // 2.
            int queryUserID = jsonObject.getInt("_queryUserID");//查询的UserID
            String currencyInfo = jsonObject.getString("_currencyInfo");//货币信息
            int getDaily = jsonObject.optInt("_isGetDailyReward");//每日奖励标志

            // The balances are JSON text parsed a second time. Each balance defaults to 0 when
            // absent, so a real 0 cannot be told apart from a missing field.
            JSONObject currencyJson = new JSONObject(currencyInfo);
            int coin = currencyJson.optInt("coin");//华币
            int bean = currencyJson.optInt("bean");//贝壳
            int points = currencyJson.optInt("points");//游点
            int bindCoin = currencyJson.optInt("bind_coin");//绑定华币
            int expireBindCoin = currencyJson.optInt("expire_bind_coin");//过期绑定华币
            int cashCoin = currencyJson.optInt("cash");//可提现币
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onCurrencyInfo(result, queryUserID, coin, bean, points, getDaily != 0, bindCoin, expireBindCoin, cashCoin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 兑换华币
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onExchgCoin(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Unlike onGetCurrencyInfo, no cash balance is read or passed on here.
            int exchgBean = jsonObject.getInt("_exchgBean");
            String currencyInfo = jsonObject.getString("_currencyInfo");

            JSONObject currencyJson = new JSONObject(currencyInfo);
            int coin = currencyJson.optInt("coin");//华币
            int bean = currencyJson.optInt("bean");//贝壳
            int points = currencyJson.optInt("points");//游点
            int bindCoin = currencyJson.optInt("bind_coin");//绑定华币
            int expireBindCoin = currencyJson.optInt("expire_bind_coin");//过期绑定华币
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onExchgCoin(result, exchgBean, coin, bean, points, bindCoin, expireBindCoin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 货币兑换（扩展）
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onExchgCoinEx(int result, String json) {
        int exchgValue;
        int exchgType;
        // A failure posts the empty message and returns, so the listener hears only about
        // successful exchanges.
        if (result != 0) {//兑换失败
            MessageProxy.sendEmptyMessage(40090007);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            exchgValue = jsonObject.getInt("_exchgValue");//兑换成功数值
            exchgType = jsonObject.getInt("_exchgType");//兑换货币类型
            String currencyInfo = jsonObject.getString("_currencyInfo");//货币信息

            JSONObject currencyJson = new JSONObject(currencyInfo);
            int coin = currencyJson.optInt("coin");//游币
            int bean = currencyJson.optInt("bean");//贝壳
            int points = currencyJson.optInt("points");//游点
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onExchgCoinEx(result, exchgValue, exchgType, coin, bean, points);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 货币变化信息
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onCurrencyChg(int result, String json) {
        // Non-zero results are dropped with no callback at all.
        if (result != 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String currencyInfo = jsonObject.getString("_currencyInfo");//货币信息

            JSONObject currencyJson = new JSONObject(currencyInfo);
            //缺少的字段取 Integer.MIN_VALUE 表示未变化
            int coin = currencyJson.optInt("coin", Integer.MIN_VALUE);//华币
            int bean = currencyJson.optInt("bean", Integer.MIN_VALUE);//贝壳
            int points = currencyJson.optInt("points", Integer.MIN_VALUE);//游点
            int bindCoin = currencyJson.optInt("bind_coin", Integer.MIN_VALUE);//绑定华币
            int expireBindCoin = currencyJson.optInt("expire_bind_coin", Integer.MIN_VALUE);//过期绑定华币
            int cashCoin = currencyJson.optInt("cash", Integer.MIN_VALUE);//可提现币
            int wealth = currencyJson.optInt("wealth", Integer.MIN_VALUE);//财富值
            int grade = currencyJson.optInt("grade", Integer.MIN_VALUE); //等级

            if (sICurrencyResponse != null) {
                // The argument order differs from the read order: wealth and grade come before
                // cashCoin.
                sICurrencyResponse.onCurrencyChanged(coin, bean, points, bindCoin, expireBindCoin, wealth, grade, cashCoin);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统奖励华币
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onGetSysRewardCoin(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // All three fields are required, so a missing one skips the listener.
            int userID = jsonObject.getInt("_userID");//UserID
            int rewardType = jsonObject.getInt("_rewardType");//奖励类型
            int rewardCoinCount = jsonObject.getInt("_rewardCoinCount");//奖励华币数量

            if (sICurrencyResponse != null) {
                sICurrencyResponse.onSysRewardCoin(result, userID, rewardType, rewardCoinCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否首次充值Coin
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onIsFirstBuyCoin(int result, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // _isFirst is passed on as an int, not turned into a boolean.
            int isFirst = jsonObject.getInt("_isFirst");//是否首充

            if (sICurrencyResponse != null) {
                sICurrencyResponse.onFirstBuyCoin(result, isFirst);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGetPayKey(int result, String json) {
        // Stays null unless the result is 0, so the listener gets null on failure. On success,
        // each field is an empty string when absent.
        PayKeyInfo payKeyInfo = null;

        try {
            if (result == 0) {
                JSONObject jsonObject = new JSONObject(json);

                payKeyInfo = new PayKeyInfo();
                payKeyInfo.setAlipayPartner(jsonObject.optString("_alipayPartner"));
                payKeyInfo.setAlipaySeller(jsonObject.optString("_alipaySeller"));
                payKeyInfo.setAlipayRsaPrivate(jsonObject.optString("_alipayRsaPrivate"));
                payKeyInfo.setWxpayPartner(jsonObject.optString("_wxpayPartner"));
                payKeyInfo.setWxpayPartnerId(jsonObject.optString("_wxpayPartnerID"));
                payKeyInfo.setHuaweiAppId(jsonObject.optString("_huaweiAppID"));
                payKeyInfo.setHuaweiPayId(jsonObject.optString("_huaweiPayID"));
                payKeyInfo.setHuaweiPrivateKey(jsonObject.optString("_huaweiPrivateKey"));
                payKeyInfo.setHuaweiPublicKey(jsonObject.optString("_huaweiPublicKey"));
            }
            
            if (sICurrencyResponse != null) {
                sICurrencyResponse.onPayKeyInfo(result, payKeyInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询账号提现等级
     *
     * @param result 错误代码
     * @param json   数据实体
     */
    public static void onExchgCash(int result, String json) {
        // On failure nothing is called; on success _gradeLimit defaults to 0.
        if (result == 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                int gradeLimit = jsonObject.optInt("_gradeLimit");//提现需要满足的账号等级
                if (sICurrencyResponse != null) {
                    sICurrencyResponse.onGradeLimit(result, gradeLimit);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
