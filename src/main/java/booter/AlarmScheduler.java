/*
 * Drives a periodic broadcast alarm and turns each accepted delivery into a worker tick, plus a
 * master tick at most once per 55 seconds. schedule builds the PendingIntent, takes the alarm type
 * and interval from the audio configuration, and arms it through setAlarm. onAlarmReceived filters
 * broadcasts by package and tools mode, re-arms the alarm in the pusher process, then calls the
 * listener and tick. All state is static and shared: tick keeps the last-tick and last-run
 * timestamps that getElapsedSeconds and resetTimes read and clear. schedule must run before
 * setAlarm or onAlarmReceived, because both use the alarmManager and alarmIntent it sets.
 */
package booter;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.VersionHelper;

import api.cpp.request2.SystemRequest;

import booter.network.NetworkInfo;

import common.audio.mode.AudioModeLoader;
import common.audio.mode.AudioModeScheduler;
import common.settings.SystemSettings;

import login.account.LoginManager;

public class AlarmScheduler {

    /**
     * onWorkerTick fires on every accepted alarm; onMasterTick fires only when tick finds more
     * than 55000 ms since the last run, and elapsed is that gap in milliseconds.
     */
    interface TickListener {

        void onWorkerTick();

        void onMasterTick(long elapsed);
    }

    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    /**
     * Set to true only when the last schedule call received a non-negative alarm type, meaning the
     * caller chose the type instead of the configured default.
     */
    private static boolean explicitInterval = false;
    private static boolean enabled = false;

    private static int alarmType;
    /**
     * Configured interval in seconds times 1000; for example, a configured 60 gives 60000.
     */
    private static int intervalMillis;

    /**
     * Whole seconds between the last two ticks; 0 after the first tick or after resetTimes.
     */
    private static long elapsedSeconds = 0;
    private static long lastTimeStamp = 0; // 上一次time_stamp
    private static long lastTickTime = 0; // 上一次心跳时间戳
    private static long lastRunTime = 0; // 上一次任务执行时间戳

    /**
     * Master work runs only in the pusher process, where NetworkInfo is initialised before the
     * keep-alive and the login check use the network.
     */
    private static TickListener tickListener = new TickListener() {
        @Override
        public void onWorkerTick() {
            onTickWorker();
        }

        @Override
        public void onMasterTick(long elapsed) {
            if (AppUtils.isOnPusherProcess()) {
                NetworkInfo.init();

                onTickMaster();
                checkOnlineAndLogin(); // 判断用户是否在线
            }
        }
    };

    /**
     * Replaces any earlier alarm: the old PendingIntent is cancelled, and a new broadcast is
     * tagged with this package name so that onAlarmReceived can drop other apps' broadcasts. A
     * negative alarmType selects getDefaultAlarmType; for example, schedule(-1) with a configured
     * type of 2 arms ELAPSED_REALTIME_WAKEUP.
     */
    public static void schedule(int alarmType) {
        Context context = AppUtils.getContext();
        if (AlarmScheduler.alarmManager == null) {
            AlarmScheduler.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        if (AlarmScheduler.alarmIntent != null) {
            AlarmScheduler.alarmManager.cancel(AlarmScheduler.alarmIntent);
        }

        Intent intent = new Intent();
        intent.setAction("ACTION_TIMING_ALARM");
        intent.putExtra("app_package", PackageHelper.getPackageName(AppUtils.getContext()));
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent slot and refreshes its
        // extras on each schedule.
        AlarmScheduler.alarmIntent = PendingIntent.getBroadcast(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmScheduler.alarmType = alarmType >= 0 ?
                alarmType : AlarmScheduler.getDefaultAlarmType();

        AlarmScheduler.intervalMillis = AlarmScheduler.getAlarmInterval2() * 1000;

        setAlarm(true);

        // Assigned after arming, so isExplicitInterval reflects the most recent schedule call.
        AlarmScheduler.explicitInterval = alarmType >= 0;
    }

    /**
     * From KitKat on, setExact arms a single shot, so each delivery must be re-armed;
     * onAlarmReceived does this with repeating false. On older versions a repeating alarm is set
     * only when repeating is true, and a false call does nothing because the earlier repeating
     * alarm keeps firing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setAlarm(boolean repeating) {
        long triggerAtMillis = computeTrigger(alarmType, intervalMillis);
        if (VersionHelper.hasKitKat()) {
            AlarmScheduler.alarmManager.setExact(
                    AlarmScheduler.alarmType, triggerAtMillis, AlarmScheduler.alarmIntent);
        } else if (repeating) {
            AlarmScheduler.alarmManager.setRepeating(
                    AlarmScheduler.alarmType, triggerAtMillis, AlarmScheduler.intervalMillis,
                    AlarmScheduler.alarmIntent
            );
        }
    }

    /**
     * cancel nulls alarmIntent first, so schedule skips its own cancel and builds a fresh intent.
     */
    public static void reschedule(int alarmType) {
        AlarmScheduler.cancel();
        AlarmScheduler.schedule(alarmType);
    }

    public static void cancel() {
        if (AlarmScheduler.alarmManager != null && AlarmScheduler.alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
        }
        // Cleared even when no manager exists, so the next schedule does not try to cancel a stale
        // intent.
        AlarmScheduler.alarmIntent = null;
    }

    public static void onAlarmReceived(Context context, Intent intent) {
        // A missing or different app_package extra fails the equals check, and the broadcast is
        // ignored.
        if (!PackageHelper.getPackageName(context).equals(intent.getStringExtra("app_package"))) {
            return;
        }
        // Alarms are ignored until WorkerBooter.initialize has set tools mode, and again after
        // exitApp clears it.
        if (!WorkerBooter.isToolsMode()) {
            return;
        }

        // Re-arming happens before the tick work, so the next alarm stays pending even if that
        // work is slow or throws.
        if (AppUtils.isOnPusherProcess()) {
            setAlarm(false);
        }

        AlarmScheduler.tickListener.onWorkerTick(); // tick worker
        AlarmScheduler.tick(AlarmScheduler.tickListener);
    }


    public static long getElapsedSeconds() {
        // Before the first tick lastTickTime is 0, so this reports 0 instead of a stale
        // elapsedSeconds.
        return AlarmScheduler.lastTickTime != 0 ? AlarmScheduler.elapsedSeconds : 0;
    }

    public static long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public static void resetTimes() {
        AlarmScheduler.lastTickTime = 0;
        AlarmScheduler.elapsedSeconds = 0;
    }

    public static boolean isExplicitInterval() {
        return AlarmScheduler.explicitInterval;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int getDefaultAlarmType() {
        // While the alarm test hold is on, the test type overrides the audio config. Codes map 1
        // to RTC, 2 to ELAPSED_REALTIME_WAKEUP and 3 to ELAPSED_REALTIME; any other code, 0
        // included, falls back to RTC_WAKEUP.
        int alarmType = SystemSettings.isAlarmTestHoldOk() ?
                SystemSettings.getAlarmTestType() :
                AudioModeLoader.getAdapter().getAudioConfig().getAlarmType();
        switch (alarmType) {
            case 1:
                return AlarmManager.RTC;
            case 2:
                return AlarmManager.ELAPSED_REALTIME_WAKEUP;
            case 3:
                return AlarmManager.ELAPSED_REALTIME;
            default:
                return AlarmManager.RTC_WAKEUP;
        }
    }

    /**
     * Returns the raw configured code before mapping; sendConfigInfo reports it next to the mapped
     * type.
     */
    public static int getConfiguredAlarmType() {

        return AudioModeLoader.getAdapter().getAudioConfig().getAlarmType();
    }

    public static int getAlarmInterval2() {

        return AudioModeLoader.getAdapter().getAudioConfig().getAlarmInterval();
    }

    // 根据alarmType 获取 AlarmManager的rtc或者DeviceTime
    private static long computeTrigger(int alarmType, int intervalMillis) {
        // RTC types are measured against wall-clock time and the elapsed types against time since
        // boot, so the trigger must come from the matching clock or the alarm fires at once or far
        // too late.
        if (alarmType == AlarmManager.RTC_WAKEUP || alarmType == AlarmManager.RTC) {
            return System.currentTimeMillis() + intervalMillis;
        } else {
            return SystemClock.elapsedRealtime() + intervalMillis;
        }
    }

    /**
     * Example: ticks at 100000 and 130000 ms give elapsedSeconds 30. On the first tick lastRunTime
     * is 0, so the gap is the full wall-clock time, above 55000, and the master tick runs at once.
     */
    private static void tick(TickListener tickListener) {
        long currentTime = System.currentTimeMillis();
        AlarmScheduler.elapsedSeconds = AlarmScheduler.lastTickTime != 0 ?
                (currentTime - AlarmScheduler.lastTickTime) / 1000 : 0;
        AlarmScheduler.lastTickTime = currentTime;

        /**
         * 因上次不可能在本次将来的时间,除非是跨系统uptime重置期【RTC时间】,
         * 程序时间一般是累计的,手机重启后,从0开始累计
         */
        if (currentTime - AlarmScheduler.lastRunTime < 0) {
            // Resetting to now makes the master tick wait another 55 seconds instead of waiting
            // for the clock to pass the old value.
            AlarmScheduler.lastRunTime = currentTime;
        }

        long elapsed = currentTime - AlarmScheduler.lastRunTime;
        if (elapsed > 55000L) {
            tickListener.onMasterTick(elapsed);
            // currentTime was captured before the listener ran, so the time the master work takes
            // does not shift the next run.
            AlarmScheduler.lastRunTime = currentTime;
        }
    }

    /**
     * Audio mode scheduling on a worker tick takes effect only inside the worker process.
     */
    private static void onTickWorker() {
        if (AppUtils.isOnWorkerProcess()) {
            AudioModeScheduler.schedule();
        }
    }

    private static void onTickMaster() {
        // Keep-alive and the session action are sent only while the user is online; the offline
        // case is handled by checkOnlineAndLogin.
        if (MasterManager.isUserOnline()) {
            SystemRequest.keepAlive();
            AppSessionCallbacks.sendAction(false, 0);
        }
    }

    /**
     * 判断用户是否在线
     */
    private static void checkOnlineAndLogin() {
        // resolveTime starts at 0, so the first offline check always re-resolves. Auto-login
        // starts right away on this thread and does not wait for that resolution.
        if (!MasterManager.isUserOnline() && NetworkHelper.isConnected(AppUtils.getContext())) {
            if (System.currentTimeMillis() - WorkerBooter.getResolveTime() > 180 * 1000) { // 如果过期,重新请求域名解析
                Dispatcher.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        WorkerBooter.resolveHost(false);
                    }
                });
            }
            LoginManager.autoLogin();
        }
    }

}
