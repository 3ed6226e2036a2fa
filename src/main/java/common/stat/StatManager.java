/*
 * Wraps the Baidu mobile stats SDK so callers can report page and event statistics without
 * checking whether reporting is on. initialize reads the build flag once into the shared static
 * enabled field, and only when that flag is true does it configure the SDK. Every other method
 * returns early while enabled is false. Calls made before initialize, or in builds where the flag
 * is false, are therefore dropped.
 */
package common.stat;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import common.cache.VersionManager;
import common.channel.ChannelInfo;

/**
 * Stat manager
 */

public class StatManager {

    /**
     * Set only by initialize and false by default, so nothing reaches the SDK until initialize has
     * run and found the flag true.
     */
    private static boolean enabled;

    public static void initialize(Context context) {
        enabled = VersionManager.isRestrictedBuild();
        AppLogger.d("StatManager initialize, isEnabled:" + enabled, false);
        // With reporting off, no SDK setting is applied at all.
        if (!enabled) {
            return;
        }

        // The key is set before the other settings and before any report. The channel id is passed
        // as its decimal string.
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 0, false);
        StatService.setAppChannel(context, String.valueOf(ChannelInfo.getChannelId()), true);
        StatService.setLogSenderDelayed(30);
        StatService.setSessionTimeOut(60);
        StatService.setDebugOn(DebugConfig.isEnabled());
    }

    public static void onResume(Context context) {
        if (!enabled || context == null) {
            return;
        }

        StatService.onResume(context);
    }

    public static void onPause(Context context) {
        if (!enabled || context == null) {
            return;
        }

        StatService.onPause(context);
    }

    public static void onFragmentResume(Fragment fragment) {
        // Skipped while the fragment is not attached to an activity, that is, while getActivity
        // returns null.
        if (!enabled || fragment.getActivity() == null) {
            return;
        }

        StatService.onResume(fragment);
    }

    public static void onFragmentPause(Fragment fragment) {
        if (!enabled || fragment.getActivity() == null) {
            return;
        }

        StatService.onPause(fragment);
    }

    /**
     * The SDK pairs this call with onEventEnd by the same eventId and label.
     */
    public static void onEventStart(Context context, String eventId, String label) {
        if (!enabled || context == null) {
            return;
        }
        StatService.onEventStart(context, eventId, label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        if (!enabled || context == null) {
            return;
        }
        StatService.onEventEnd(context, eventId, label); // 事件结束
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (!enabled || context == null) {
            return;
        }

        StatService.onEvent(context, eventId, label);
    }

    /************* 埋点id ***************/

    /**
     * 埋点: 事件分享
     */
    public static void onShareEvent(Context context, String label) {
        if (!enabled || context == null) {
            return;
        }

        // Reports the fixed share event id together with the caller's label.
        StatService.onEvent(context, "event_id_share", label);
    }

}
