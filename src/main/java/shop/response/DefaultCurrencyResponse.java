/*
 * Writes the balances from currency replies into the shared Master object, then posts message ids
 * so open screens can redraw. Pay keys are passed on to PayKeyManager. Every balance update sets
 * the Master fields before it posts 40090003, so a handler of that message reads the new values.
 */
package shop.response;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.settings.UserSettings;

import shop.manager.PayKeyManager;
import shop.model.PayKeyInfo;

/**
 * Keeps the master's balances up to date from the currency replies and posts them to the screens:
 * 40090003 balances changed, 40090002 bean exchange result, 40090027 cash-to-coin result, 40090026
 * cash withdrawal result, 40090010 first-buy state, 40090018 grade limit.
 */
public class DefaultCurrencyResponse implements CurrencyResponseListener {

    @Override
    public void onCurrencyInfo(int result, int queryUserId, int coin, int bean, int points, boolean dailyReward, int bindCoin, int expireBindCoin, int cash) {
        // Ignores failed replies and replies about other users, so looking up someone else's
        // balance never overwrites the master's own.
        if (result != 0 || queryUserId != MasterManager.getMasterId()) {
            return;
        }
        Master master = MasterManager.getMaster();
        master.setGoldCoinCount(coin);
        master.setGoldBeanCount(bean);
        master.setPointsCount(points);
        master.setBindCoinCount(bindCoin);
        master.setExpireCoinCount(expireBindCoin);
        master.setCash(cash);
        MessageProxy.sendEmptyMessage(40090003);
    }

    @Override
    public void onExchgCoin(int result, int exchgBean, int coin, int bean, int points, int bindCoin, int expireBindCoin) {
        if (result == 0) {
            Master master = MasterManager.getMaster();
            master.setGoldCoinCount(coin);
            master.setGoldBeanCount(bean);
            master.setPointsCount(points);
            master.setBindCoinCount(bindCoin);
            master.setExpireCoinCount(expireBindCoin);
            MessageProxy.sendEmptyMessage(40090003);
        }
        // Posted even on failure, with result as arg1 and the beans exchanged as arg2. On success
        // it comes after the 40090003 update.
        MessageProxy.sendMessage(40090002, result, exchgBean);
    }

    /**
     * exchgType 0 turns cash into coins; any other type is a cash withdrawal.
     */
    @Override
    public void onExchgCoinEx(int result, int exchgValue, int exchgType, int coin, int bean, int points) {
        // This reply carries no bound or expiring coins, so only coin, bean and points are
        // updated.
        if (result == 0) {
            Master master = MasterManager.getMaster();
            master.setGoldCoinCount(coin);
            master.setGoldBeanCount(bean);
            master.setPointsCount(points);
            MessageProxy.sendEmptyMessage(40090003);
        }
        // For example, type 0 with value 100 posts 40090027 with arg1 result and arg2 100, while
        // type 1 with the same value posts 40090026.
        if (exchgType == 0) {
            MessageProxy.sendMessage(40090027, result, exchgValue);
        } else {
            MessageProxy.sendMessage(40090026, result, exchgValue);
        }
    }

    /**
     * Integer.MIN_VALUE marks a value the change did not include.
     */
    @Override
    public void onCurrencyChanged(int coin, int bean, int points, int bindCoin, int expireBindCoin, int wealth, int grade, int cash) {
        Master master = MasterManager.getMaster();
        // The sentinel lets 0 stand as a real balance. Wealth and grade are received but not
        // stored.
        if (coin != Integer.MIN_VALUE) {
            master.setGoldCoinCount(coin);
        }
        if (bean != Integer.MIN_VALUE) {
            master.setGoldBeanCount(bean);
        }
        if (points != Integer.MIN_VALUE) {
            master.setPointsCount(points);
        }
        if (bindCoin != Integer.MIN_VALUE) {
            master.setBindCoinCount(bindCoin);
        }
        if (expireBindCoin != Integer.MIN_VALUE) {
            master.setExpireCoinCount(expireBindCoin);
        }
        if (cash != Integer.MIN_VALUE) {
            master.setCash(cash);
        }
        // Posted even when every value was absent.
        MessageProxy.sendEmptyMessage(40090003);
    }

    /**
     * The reward is already part of the balances that onCurrencyChanged reports.
     */
    @Override
    public void onSysRewardCoin(int result, int userId, int rewardType, int rewardCoinCount) {
    }

    @Override
    public void onFirstBuyCoin(int result, int isFirst) {
        // Failed replies change nothing. On success the first-buy flag is stored in the user
        // settings first and then sent as arg1.
        if (result == 0) {
            UserSettings.setHasFirstBuy(isFirst);
            MessageProxy.sendMessage(40090010, isFirst, 0);
        }
    }

    @Override
    public void onPayKeyInfo(int result, PayKeyInfo payKeyInfo) {
        // Forwarded whatever the result, so PayKeyManager decides how to treat a failure.
        PayKeyManager.onPayKeyInfo(result, payKeyInfo);
    }

    @Override
    public void onGradeLimit(int result, int gradeLimit) {
        // Posted whatever the result, with result as arg1 and the limit as arg2.
        MessageProxy.sendMessage(40090018, result, gradeLimit);
    }
}
