/*
 * Turns raw server replies for sign-in, reminders and reward lists into model objects and routes
 * them to app state and listeners. Each static method takes a result code and a JSON string,
 * parses the string, then hands the values to the shared sISignInResponse instance. The instance
 * methods update SignInManager or the settings and post messages through MessageProxy. A result of
 * 0 means success throughout. JSON errors are caught and printed, and for sign-in and reminder
 * replies the instance method is then not called.
 */
package cn.velmeria.signin.manager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.model.SignInRewardInfo;

import common.settings.AppSettings;
import common.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInResponse implements ISignInResponse {
    /**
     * Target for the parsed replies; the sign-in and reminder parsers skip forwarding when it is
     * null.
     */
    public static ISignInResponse sISignInResponse = new SignInResponse();

    @Override
    public void onDailySignIn(int result, int lastSignTime, int attendDays, SignInInfo info) {
        // Stores the sign-in time in milliseconds for the user before updating the manager, then
        // posts the day's reward count.
        if (result == 0) {
            //保存，签到日期
            UserSettings.setLastSignInDate((long) lastSignTime * 1000);
            //立刻更新签到信息
            SignInManager.updateSignInState(lastSignTime, attendDays, info);
            MessageProxy.sendMessage(40090008, info.getRewardCount());
        } else if (result == 1020022) {
            // For this code sign-in is closed locally and the same message that a successful query
            // posts is sent.
            SignInManager.setCanSignIn(false);
            MessageProxy.sendEmptyMessage(40090009);
        }
    }

    @Override
    public void onQuerySignIn(int result, int lastSignTime, int attendDays, SignInInfo info) {
        // Non-zero results are ignored, so the previous state stays.
        if (result == 0) {
            SignInManager.updateSignInState(lastSignTime, attendDays, info);
            MessageProxy.sendEmptyMessage(40090009);
        }
    }

    @Override
    public void onSetAttendRemind(int result, int i) {
        if (result == 0) {
            updateRemindState(i);
        } else {
            // Only setting the reminder reports failure to the user; a failed get is silent.
            AppUtils.showToast("操作失败");
        }
    }

    @Override
    public void onGetAttendRemind(int result, int attendRemind) {
        if (result == 0) {
            updateRemindState(attendRemind);
        }
    }

    @Override
    public void onDailySignReceiveGift(int result, List<SignInRewardInfo> list) {
        // The list is null when parsing failed even though the result was 0.
        if (result == 0) {
            MessageProxy.sendMessage(40090023, list);
        }
    }

    @Override
    public void onCashGiftCoupon(int result, List<SignInRewardInfo> list) {
        if (result == 0) {
            MessageProxy.sendMessage(40090024, list);
        }
    }

    private static void updateRemindState(int code) {
        // Only code 1 turns the reminder on. Any other value turns it off.
        AppSettings.setSignInRemind(code == 1);
        // Posted on every call, whether or not the stored value changed.
        MessageProxy.sendEmptyMessage(40000029);
    }

    public static void onDailySignIn(int result, String parseUrl) {
        // When result is not 0 these stay 0 and the SignInInfo stays empty, and the instance
        // method receives them as they are.
        int lastSignTime = 0;
        int attendDays = 0;
        SignInInfo info = new SignInInfo();
        try {
            if (result == 0) {
                // _attendInfo holds a JSON object encoded as a string, so it is parsed a second
                // time; any missing key throws and skips the callback.
                String string = new JSONObject(parseUrl).getString("_attendInfo");
                JSONObject jsonObject = new JSONObject(string);
                attendDays = jsonObject.getInt("ad");
                lastSignTime = jsonObject.getInt("lst");
                int rewardCount = jsonObject.getInt("rc");
                String rewardHint = jsonObject.getString("rh");
                int replenishSignCount = jsonObject.getInt("rsc");
                int maxSignCount = jsonObject.getInt("msc");
                // Only the sign-in reply is read for tomorrow's reward count and hint.
                int rewardCountTomorrow = jsonObject.getInt("rct");
                String rewardHintTomorrow = jsonObject.getString("rht");

                info.setAttendDays(attendDays);
                info.setLastSignDT(lastSignTime);
                info.setRewardCount(rewardCount);
                info.setRewardHint(rewardHint);
                info.setReplenishSignCount(replenishSignCount);
                info.setMaxSignCount(maxSignCount);
                info.setRewardCountTomorrow(rewardCountTomorrow);
                info.setRewardHintTomorrow(rewardHintTomorrow);
            }
            if (sISignInResponse != null) {
                sISignInResponse.onDailySignIn(result, lastSignTime, attendDays, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onQuerySignIn(int result, String parseUrl) {
        int lastSignTime = 0;
        int attendDays = 0;
        SignInInfo info = new SignInInfo();
        try {
            if (result == 0) {
                String string = new JSONObject(parseUrl).getString("_attendInfo");
                JSONObject jsonObject = new JSONObject(string);
                attendDays = jsonObject.getInt("ad");
                lastSignTime = jsonObject.getInt("lst");
                int rewardCount = jsonObject.getInt("rc");
                String rewardHint = jsonObject.getString("rh");
                int replenishSignCount = jsonObject.getInt("rsc");
                int maxSignCount = jsonObject.getInt("msc");
                info.setAttendDays(attendDays);
                info.setLastSignDT(lastSignTime);
                info.setRewardCount(rewardCount);
                // Query replies are read without rct or rht, so tomorrow's count and hint copy
                // today's values.
                info.setRewardCountTomorrow(rewardCount);
                info.setRewardHint(rewardHint);
                info.setRewardHintTomorrow(rewardHint);
                info.setReplenishSignCount(replenishSignCount);
                info.setMaxSignCount(maxSignCount);
            }
            if (sISignInResponse != null) {
                sISignInResponse.onQuerySignIn(result, lastSignTime, attendDays, info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onSetAttendRemind(int result, String parseUrl) {
        // Integer.MAX_VALUE means no value was read. It is passed on only with a non-zero result,
        // which the instance method does not store.
        int i = Integer.MAX_VALUE;
        try {
            if (result == 0) {
                i = new JSONObject(parseUrl).getInt("_attendRemind");
            }
            if (sISignInResponse != null) {
                sISignInResponse.onSetAttendRemind(result, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onGetAttendRemind(int result, String parseUrl) {
        int i = Integer.MAX_VALUE;
        try {
            if (result == 0) {
                i = new JSONObject(parseUrl).getInt("_attendRemind");
            }
            if (sISignInResponse != null) {
                sISignInResponse.onGetAttendRemind(result, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsed whatever the result code. Each item of _list, itself a JSON array encoded as a
     * string, becomes a reward with id, type and count.
     */
    public static void onDailySignReceiveGift(int result, String parseUrl) {
        try {
            List<SignInRewardInfo> list = new ArrayList<>();
            JSONObject object = new JSONObject(parseUrl);
            JSONArray array = new JSONArray(object.getString("_list"));
            for (int i = 0; i < array.length(); i++) {
                SignInRewardInfo signInRewardInfo = new SignInRewardInfo();
                signInRewardInfo.setRewardId(array.getJSONObject(i).getInt("gift_id"));
                signInRewardInfo.setType(array.getJSONObject(i).getInt("type"));
                signInRewardInfo.setRewardCount(array.getJSONObject(i).getInt("gift_cnt"));

                list.add(signInRewardInfo);
            }
            sISignInResponse.onDailySignReceiveGift(result, list);
        } catch (Exception e) {
            // On any parse error the instance still gets the result, with a null list.
            e.printStackTrace();
            sISignInResponse.onDailySignReceiveGift(result, null);
        }
    }

    /**
     * Same parsing as the gift reply; only the forwarding method differs.
     */
    public static void onCashGiftCoupon(int result, String parseUrl) {
        try {
            List<SignInRewardInfo> list = new ArrayList<>();
            JSONObject object = new JSONObject(parseUrl);
            JSONArray array = new JSONArray(object.getString("_list"));
            for (int i = 0; i < array.length(); i++) {
                SignInRewardInfo signInRewardInfo = new SignInRewardInfo();
                signInRewardInfo.setRewardId(array.getJSONObject(i).getInt("gift_id"));
                signInRewardInfo.setType(array.getJSONObject(i).getInt("type"));
                signInRewardInfo.setRewardCount(array.getJSONObject(i).getInt("gift_cnt"));

                list.add(signInRewardInfo);
            }
            sISignInResponse.onCashGiftCoupon(result, list);
        } catch (Exception e) {
            e.printStackTrace();
            sISignInResponse.onCashGiftCoupon(result, null);
        }
    }
}
