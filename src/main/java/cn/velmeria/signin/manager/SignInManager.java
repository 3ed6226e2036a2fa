/*
 * Holds the app-wide sign-in state in static fields: whether sign-in is still open, the last
 * SignInInfo, the attended day count, the last sign-in time and the reward table grouped by day
 * count. init fills the table from the local database first, then asks the server for the sign-in
 * state and a fresh reward list. Server replies come back through SignInResponse, which calls
 * updateSignInState. calcBeforeGiftDays reads the day count and the table to work out the days
 * left until the next reward.
 */
package cn.velmeria.signin.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import api.net.CommonWebApi;
import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.TaskApi;

import app.database.ConfigDatabase;
import app.db.config.SignInRewardTable;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.model.SignInRewardInfo;

import common.cache.BadgeManager;
import common.settings.RedDotSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 签到业务管理类
 */
public class SignInManager {
    private static final String TAG = "SignInManager";
    /**
     * Starts true so that querySignIn sends a request before any state has arrived.
     */
    private static boolean sCanSignIn = true;                                       //是否可签到
    private static SignInInfo sSignInInfo = new SignInInfo();                       //签到信息
    private static int sAttendDays = 0;                                             //签到总天数
    /**
     * Milliseconds; it stays 0 until the first updateSignInState, and isCrossDay treats 0 as a new
     * day.
     */
    private static long sLastSignInTime;                                            //上次签到时间
    /**
     * Keyed by sign-in day count; SparseArray keeps its keys ascending, which calcBeforeGiftDays
     * relies on.
     */
    private static SparseArray<List<SignInRewardInfo>> sSignInRewardConfigTable;         //中奖信息表
    private static String sDailyImageUrl;
    private static String sDailySignImgPath;

    public static boolean sIsSignRewardWaiting = false;                             // 签到是否在执行中，初始默认为false

    public static void init() {
        sSignInRewardConfigTable = new SparseArray<>();
        // The cached table is loaded first so the UI has a reward table before the network reply
        // arrives.
        saveSigInRewardConfig(DatabaseManager.getDataTable(ConfigDatabase.class, SignInRewardTable.class).getSignInRewards());
        SignInRequest.querySignIn();
        updateSignInGiftConfigTable();
    }

    /**
     * 查询签到状态
     */
    public static boolean querySignIn() {
        // A request goes out only while sign-in is still open or the calendar day has changed
        // since the last sign-in. The return value tells whether one was sent.
        if (canSignIn() || isCrossDay()) {
            SignInRequest.querySignIn();
            return true;
        }
        return false;
    }

    /**
     * 签到更新处理
     *
     * @param lastSignTime 上次签到时间
     * @param attendDays   签到天数
     * @param signInInfo   签到信息
     */
    public synchronized static void updateSignInState(int lastSignTime, int attendDays, SignInInfo signInInfo) {
        sAttendDays = attendDays;
        sSignInInfo = signInInfo;
        // The cast comes before the multiply, so seconds times 1000 is computed in long and cannot
        // overflow int.
        sLastSignInTime = (long) lastSignTime * 1000;

        // A remaining count of zero closes sign-in and one or more opens it; a negative count
        // leaves the previous flag as it was.
        if (signInInfo.getReplenishSignCount() == 0) {
            sCanSignIn = false;
        } else if (signInInfo.getReplenishSignCount() >= 1) {
            sCanSignIn = true;
        }
        //刷新红点
        RedDotSettings.setCoin(sCanSignIn);
        BadgeManager.refreshBadgeCounts();
    }

    public static boolean canSignIn() {
        return sCanSignIn;
    }

    public static void setCanSignIn(boolean canSignIn) {
        sCanSignIn = canSignIn;
    }

    public static int getSignInDays() {
        return sAttendDays;
    }

    public static SignInInfo getSignInInfo() {
        return sSignInInfo;
    }

    public static SparseArray<List<SignInRewardInfo>> getSignInRewardConfigTable() {
        return sSignInRewardConfigTable;
    }

    public static void updateSignInGiftConfigTable() {
        TaskApi.getSignInRewards(new CompletionListener<List<SignInRewardInfo>>() {
            @Override
            public void onCompleted(ApiResult<List<SignInRewardInfo>> result) {
                if (result.isSuccess()) {
                    saveSigInRewardConfig(result.getData());
                    // Also saved to the database so the next init starts from this list. A failed
                    // result leaves both memory and database unchanged.
                    DatabaseManager.getDatabase(ConfigDatabase.class).getDataTable(SignInRewardTable.class).saveSignInRewards(result.getData());
                }
            }
        });
    }

    private synchronized static void saveSigInRewardConfig(List<SignInRewardInfo> list) {
        if (sSignInRewardConfigTable == null) {
            sSignInRewardConfigTable = new SparseArray<>();
        }
        // The table is rebuilt from scratch, so groups missing from the new list disappear.
        sSignInRewardConfigTable.clear();
        for (SignInRewardInfo signInGiftMap : list) {
            if (sSignInRewardConfigTable.get(signInGiftMap.getSignInNum()) == null) {
                sSignInRewardConfigTable.append(signInGiftMap.getSignInNum(), new ArrayList<SignInRewardInfo>());
            }
            sSignInRewardConfigTable.get(signInGiftMap.getSignInNum()).add(signInGiftMap);
        }
        // Collections.sort is stable, so after the second sort each group is ordered by reward id
        // ascending. Equal ids keep the descending type order from the first sort.
        for (int i = 0; i < sSignInRewardConfigTable.size(); i++) {
            Collections.sort(sSignInRewardConfigTable.valueAt(i), new Comparator<SignInRewardInfo>() {
                @Override
                public int compare(SignInRewardInfo lhs, SignInRewardInfo rhs) {
                    return rhs.getType() - lhs.getType();
                }
            });
            Collections.sort(sSignInRewardConfigTable.valueAt(i), new Comparator<SignInRewardInfo>() {
                @Override
                public int compare(SignInRewardInfo lhs, SignInRewardInfo rhs) {
                    return lhs.getRewardId() - rhs.getRewardId();
                }
            });
        }
    }

    public static void initDailyImage() {
        CommonWebApi.fetchDailySignImage(result -> {
            if (result.isSuccess()) {
                String checkUrl = result.getData();
                // An empty or failed result keeps the previous URL; a valid one is prefetched to
                // disk.
                if (!TextUtils.isEmpty(checkUrl)) {
                    sDailyImageUrl = checkUrl;
                    ImageOptions options = new ImageOptions.Builder().build();
                    FrescoHelper.prefetchImageToDisk(sDailyImageUrl, options);
                }
            }
        });
    }

    /**
     * 返回当前签到是否跨天
     *
     * @return 是否跨天
     */
    static boolean isCrossDay() {
        //尚未记录签到时间
        if (sLastSignInTime == 0) {
            return true;
        } else {
            return !DateUtil.isSameDay(sLastSignInTime, System.currentTimeMillis());
        }
    }

    public static void log(String text) {
        AppLogger.d(TAG, text);
    }

    public static String getDailyImageUrl() {
        return sDailyImageUrl;
    }


    /**
     * 计算距离下一个礼物还需签到的天数
     */
    public static int calcBeforeGiftDays() {
        int day = SignInManager.getSignInDays();
        SparseArray<List<SignInRewardInfo>> signInRewardConfigTable = SignInManager.getSignInRewardConfigTable();
        int maxDay = 0;
        if (signInRewardConfigTable != null && signInRewardConfigTable.size() != 0) {
            for (int index = 0; index < signInRewardConfigTable.size(); index++) {
                List<SignInRewardInfo> signInRewardInfos = signInRewardConfigTable.valueAt(index);
                if (signInRewardInfos != null && !signInRewardInfos.isEmpty() && signInRewardInfos.get(0).getSignInNum() > maxDay) {
                    maxDay = signInRewardInfos.get(0).getSignInNum();
                }
            }
            // Zero means no group has a positive day count, so there is nothing to count towards.
            if (maxDay == 0) {
                return 0;
            }
            // The count wraps after the largest day count, so only the position inside the current
            // cycle matters.
            int d = day % maxDay;
            // Groups are visited in ascending day count, and the first whose day is not below d
            // gives the answer. With rewards at days 3 and 7, 9 signed days gives d = 2 and
            // returns 3 - 2 = 1. 5 days skips day 3, and the second branch reduces to 7 - 5 = 2. 7
            // days gives d = 0 and returns 3.
            for (int index = 0; index < signInRewardConfigTable.size(); index++) {
                List<SignInRewardInfo> signInRewardInfos = signInRewardConfigTable.valueAt(index);
                if (signInRewardInfos == null || signInRewardInfos.isEmpty() || signInRewardInfos.get(0).getSignInNum() < d) {
                    continue;
                }
                if (index == 0) {
                    return signInRewardInfos.get(0).getSignInNum() - d;

                } else {
                    return signInRewardInfos.get(0).getSignInNum() - signInRewardConfigTable.valueAt(index - 1).get(0).getSignInNum() - (d - signInRewardConfigTable.valueAt(index - 1).get(0).getSignInNum());
                }
            }
            return 0;
        }
        return 0;
    }
}
