/*
 * Declares one callback per currency reply from the server: balance query, two kinds of coin
 * exchange, balance change, system coin reward, first-purchase flag, payment keys and grade limit.
 */
package shop.response;

import shop.model.PayKeyInfo;

/**
 * 货币相关回复的处理
 */
public interface CurrencyResponseListener {

    void onCurrencyInfo(int result, int queryUserId, int coin, int bean, int points, boolean dailyReward, int bindCoin, int expireBindCoin, int cash);

    void onExchgCoin(int result, int exchgBean, int coin, int bean, int points, int bindCoin, int expireBindCoin);

    void onExchgCoinEx(int result, int exchgValue, int exchgType, int coin, int bean, int points);

    void onCurrencyChanged(int coin, int bean, int points, int bindCoin, int expireBindCoin, int wealth, int grade, int cash);

    void onSysRewardCoin(int result, int userId, int rewardType, int rewardCoinCount);

    void onFirstBuyCoin(int result, int isFirst);

    /**
     * Takes the same arguments as PayKeyManager.onPayKeyInfo, which passes them to every caller
     * waiting on getPayKey.
     */
    void onPayKeyInfo(int result, PayKeyInfo payKeyInfo);

    void onGradeLimit(int result, int gradeLimit);
}
