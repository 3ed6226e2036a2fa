/*
 * One callback per kind of sign-in reply; the first argument is the reply's result, and the
 * remaining arguments carry that reply's data.
 */
package cn.velmeria.signin.manager;

import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.model.SignInRewardInfo;

import java.util.List;

/**
 * Receives the parsed sign-in replies.
 */
public interface ISignInResponse {

    void onDailySignIn(int result, int lastSignTime, int attendDays, SignInInfo info);

    void onQuerySignIn(int result, int lastSignTime, int attendDays, SignInInfo info);

    /**
     * attendRemind carries the reminder setting as it was set or read.
     */
    void onSetAttendRemind(int result, int attendRemind);

    void onGetAttendRemind(int result, int attendRemind);

    void onDailySignReceiveGift(int result, List<SignInRewardInfo> list);

    void onCashGiftCoupon(int result, List<SignInRewardInfo> list);
}
