/*
 * Application subclass that sets up shared services when an app process starts and handles memory
 * callbacks. onCreate first initialises the channel, AppUtils, logging, the Dispatcher thread
 * pools and DNS caching in every process, then branches on AppUtils' process checks. The worker
 * process also gets activity tracking, stats, crash reporting, Fresco, the async worker boot, the
 * Weibo SDK and a polling transaction manager. The tools process gets a transaction manager on its
 * own thread, plus Fresco. Memory callbacks clear the caches of whichever process receives them,
 * and the crash callback reads the start time captured in onCreate and the user data set by
 * updateCrashReportUser.
 */
package booter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.debug.TimeLineLogger;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.graphics.fresco.BitmapMemoryCacheParamsSupplier;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.imagepipeline.d.h;
import com.facebook.imagepipeline.h.g;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.torvedor.music.R;

import api.net.ReportApi;
import common.ServerEnvironment;
import common.cache.PathUtil;
import common.channel.ChannelInfo;
import common.debug.DebugSetup;
import common.devtools.DevToolsInstaller;
import common.gallery.cache.GalleryMemoryCache;
import common.model.CrashLog;
import common.settings.AppSettings;
import common.settings.UserSettings;
import common.stat.StatManager;
import common.thread.AvatarThreadPool;
import common.thread.GiftSingleThreadPool;
import common.thread.LocalSingleThreadPool;
import common.thread.MessageAttachThreadPool;
import common.thread.MomentThreadPool;
import common.thread.UserCardThreadPool;
import message.image.ChatImageManager;

import java.security.Security;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 用于初始化操作
 */

public class App extends android.support.multidex.MultiDexApplication {
    /**
     * Assigned once in onCreate and returned by getRefWatcher. initLeakCanary yields
     * RefWatcher.DISABLED on both of its paths.
     */
    private RefWatcher refWatcher;
    /**
     * Captured at the start of onCreate and formatted into each crash log as the app start time.
     */
    private GregorianCalendar startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        refWatcher = initLeakCanary();
        startTime = new GregorianCalendar();

        //初始化渠道
        ChannelInfo.init(this);

        // Runs after ChannelInfo.init because it takes the channel ID. It also comes before
        // initDebugLogging, which already asks AppUtils which process is running.
        AppUtils.init(this, 3,
                ChannelInfo.getChannelId());
        AppUtils.setServerEnv(ServerEnvironment.getEnvironmentId());

        initDebugLogging();
        AppLogger.fatal("========== App.onCreate() start ===========");

        DebugSetup.init();
        // Registers the Dispatcher pools before either branch below schedules work through
        // Dispatcher, such as initTransactionManager's scheduled or new-thread run.
        initThreadPools();

        configureDnsCache();

        if (AppUtils.isOnWorkerProcess()) {
            if (DebugConfig.isEnabled()) {
                DevToolsInstaller.install(this);
            }

            registerActivityLifecycleCallbacks(new ActivityTracker());
            StatManager.initialize(this);
            //初始化bugly
            initCrashReport(this);
            //初始化Fresco
            initFresco(this);

            // NotifyService.onCreate makes the same call.
            WorkerBooter.initAsync();
            //设置微博参数
            WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://redirect.example/weibo",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
            // false selects the one-second scheduled polling loop rather than a dedicated thread.
            initTransactionManager(false);
        } else if (AppUtils.isOnToolsProcess()) {
            // true runs a TransactionManager instance on a new thread instead of the scheduled
            // loop.
            initTransactionManager(true);
            initFresco(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AppLogger.e("memory", "========== App.onTrimMemory(), level: " + level + " ==========");
        AppLogger.e("memory", "======= ProcessName: " + PhoneHelper.getCurrentProcessName(this) + " ========", false);
        // Caches are cleared only at these four levels; at any other level, such as the
        // running-state levels, only the logging and the System.gc call below happen. Each process
        // clears only the caches that belong to it.
        if (level == TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_UI_HIDDEN) {
            if (AppUtils.isOnWorkerProcess()) {
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
                ChatImageManager.clearMemCache();
            }
            if (AppUtils.isOnToolsProcess()) {
                GalleryMemoryCache.clear();
            }
        }

        // Requested at every trim level, not only the four above.
        System.gc();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLogger.e("memory", "========== App.onLowMemory() ==========");
        // Only these two processes call initFresco in onCreate, so the bitmap cache is cleared
        // only in them.
        if (AppUtils.isOnWorkerProcess() || AppUtils.isOnToolsProcess()) {
            FrescoHelper.clearBitmapCache();
        }
    }

    private void initDebugLogging() {
        // Both flags start out false. Console printing below and the log directory choice both
        // depend on DebugConfig.isEnabled.
        DebugConfig.init(false);
        TimeLineLogger.init(false);
        // 在android studio日志中打印日志
        if (DebugConfig.isEnabled()) {
            AppLogger.enableConsolePrinter(-1);
        }
        // 保存文件里面的打印日志
        if (AppUtils.isOnWorkerProcess()) {
            // Only the worker process writes log files. AppLogger.shutdownMMapPrinter in the crash
            // callback stops this printer.
            AppLogger.enableMMapPrinter(2, PathUtil.getLogDir(DebugConfig.isEnabled()), 524288L);
        }
    }

    private void initThreadPools() {
        // Passes the thread running onCreate, which is the main thread, to Dispatcher.
        Dispatcher.init(Thread.currentThread());
        Dispatcher.registerThreadPool(new LocalSingleThreadPool());
        Dispatcher.registerThreadPool(new GiftSingleThreadPool());
        Dispatcher.registerThreadPool(new MessageAttachThreadPool());
        Dispatcher.registerThreadPool(new MomentThreadPool());
        Dispatcher.registerThreadPool(new AvatarThreadPool());
        Dispatcher.registerThreadPool(new UserCardThreadPool());
    }

    /**
     * onReceiver picks how the manager is driven. true hands a TransactionManager instance to a
     * new thread; false schedules doLoop on Dispatcher's scheduled thread with no initial delay
     * and a one-second period. TransactionManager.init applies the config before either path
     * starts.
     */
    private void initTransactionManager(boolean onReceiver) {

        TransactionManager.Config transaction_config = new TransactionManager.Config();
        // 是否为单独线程
        transaction_config.UserLocalThread = false;
        // 默认检查间隔
        transaction_config.DefaultRepeatedCheckMs = 1000 * 5;
        // 默认超时时间
        transaction_config.DefaultTimeoutMs = 1000 * 15;
        // 最大池容量
        transaction_config.SessionPoolCapacity = 1000;
        // 初始化事务管理器
        TransactionManager.init(transaction_config);

        // Taken once and passed unchanged to every doLoop call, so each tick receives the time the
        // loop was set up, not the time of the tick.
        final long startMillis = System.currentTimeMillis();
        if (onReceiver)
            Dispatcher.runOnNewThread(new TransactionManager());
        else
            Dispatcher.runOnScheduledThread(new Runnable() {
                @Override
                public void run() {
                    TransactionManager.doLoop(startMillis);
                }
            }, 0, 1, TimeUnit.SECONDS);
    }

    @SuppressLint("DefaultLocale")
    private void initFresco(Context context) {
        // Settings go onto a builder whose built result is passed to Fresco.initialize at the end.
        // App::handleTrimRatio is registered on the observer before the observer is added to the
        // builder.
        h.a_2 frescoConfigBuilder = h.a(context);
        frescoConfigBuilder.a(Bitmap.Config.RGB_565);
        frescoConfigBuilder.a(new BitmapMemoryCacheParamsSupplier((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)));

        frescoConfigBuilder.a(com.facebook.b.b.c_2.a(context).a(PathUtil.getFrescoCacheDir()).a());
        com.facebook.common.g.e_2 memoryTrimObserver = com.facebook.common.g.e_2.a();
        memoryTrimObserver.a(App::handleTrimRatio);
        frescoConfigBuilder.a(new com.facebook.imagepipeline.f.e_2() {
            @Override
            public com.facebook.imagepipeline.h.h b(int scanNumber) {
                // The second argument is true from scan 5 onward: scans 1 and 3 pass false, and
                // scan 5 passes true.
                return g.a(scanNumber, scanNumber >= 5, false);
            }

            @Override
            public int a(int scanNumber) {
                // Adds 2 to the scan number; for example, scan 1 is followed by scan 3.
                return scanNumber + 2;
            }
        });

        frescoConfigBuilder.a(memoryTrimObserver);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(context, frescoConfigBuilder.a());
    }

    /**
     * Logs every suggested trim ratio to two decimals. The bitmap cache is cleared only when the
     * value exactly equals one of the three named ratios under double comparison; any other
     * suggestion is only logged.
     */
    private static void handleTrimRatio(com.facebook.common.g.b_2 suggestedTrimRatio) {
        double trimSuggestion = suggestedTrimRatio.a();
        AppLogger.e("Fresco", String.format("Fresco onCreate suggestedTrimRatio : %.2f", trimSuggestion));
        if (com.facebook.common.g.b_2.OnCloseToDalvikHeapLimit.a() == trimSuggestion || com.facebook.common.g.b_2.OnSystemLowMemoryWhileAppInBackground.a() == trimSuggestion || com.facebook.common.g.b_2.OnSystemLowMemoryWhileAppInForeground.a() == trimSuggestion) {
            FrescoHelper.clearBitmapCache();
        }
    }

    /**
     * Configures the crash-report SDK with the channel, a crash callback and a version string,
     * then starts it.
     */
    private void initCrashReport(Context context) {
        // 用户配置
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // 设置渠道
        strategy.setAppChannel(String.valueOf(ChannelInfo.getChannelId()));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, final String errorType, final String errorMessage, final String errorStack) {
                long currentTime = System.currentTimeMillis();
                // 限制在30秒间隔内发送
                if (currentTime - AppSettings.getLastCrashTime() > 30 * 1000) {
                    AppSettings.setLastCrashTime(currentTime);

                    final CrashLog crashLog = new CrashLog();
                    crashLog.setUserId(CrashReport.getUserId());
                    // updateCrashReportUser writes the userAccount and serverIp keys, in the
                    // worker process only.
                    crashLog.setUserAccount(CrashReport.getUserData(context, "userAccount"));
                    crashLog.setServerIp(CrashReport.getUserData(context, "serverIp"));
                    crashLog.setUuid(UUID.randomUUID().toString());
                    crashLog.setAppVersion(PackageHelper.getVersionName(context));
                    crashLog.setOsVersion(Build.VERSION.RELEASE);
                    crashLog.setProduct(Build.PRODUCT);
                    crashLog.setCrashTime(DateUtil.getTimeString(new GregorianCalendar()));
                    crashLog.setCrashDetail(errorType + '\n' + errorMessage + '\n' + errorStack);
                    crashLog.setModel(Build.MODEL);
                    crashLog.setAppPath(AppUtils.getApplicationFilePath());
                    crashLog.setPackageName(context.getPackageName());
                    crashLog.setTotalStorage(Long.toString(StorageUtil.getTotalInternalMemorySize()));
                    crashLog.setAvailableStorage(Long.toString(StorageUtil.getAvailableInternalMemorySize()));
                    crashLog.setAppStartTime(DateUtil.getTimeString(startTime));
                    crashLog.setFeatures("Could not retrieve features data");

                    // The report goes out on Dispatcher's HTTP thread and the callback does not
                    // wait for it; a false result from ReportApi is only logged.
                    Dispatcher.runOnHttpThread(() -> sendCrashLog(crashLog));
                }

                // 应用程序已经崩溃，弹出提示
                new Thread() {
                    @Override
                    public void run() {
                        // Toast needs a Looper on its thread, so this new thread prepares one and
                        // then loops. Looper.loop does not return, which keeps the thread alive
                        // while the toast shows.
                        Looper.prepare();
                        Toast.makeText(context, R.string.app_crash, Toast.LENGTH_SHORT).show();
                        Looper.loop();
                    }
                }.start();

                AppLogger.e("app has crashed, " + errorMessage);
                // 停止日志文件记录，等待提示显示
                AppLogger.shutdownMMapPrinter();
                // An interrupt ends the wait early and is only logged at debug level.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    AppLogger.d("Interrupted while waiting for Toast to end.");
                }

                // Returns the superclass result, so the extra data given to the SDK is whatever
                // the default callback supplies.
                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }

            private void sendCrashLog(final CrashLog crashLog) {
                if (!ReportApi.sendCrashReport(crashLog)) {
                    AppLogger.e("crash report send failed.");
                }
            }
        });
        int versionCode = PackageHelper.getVersionCode(context);
        String versionName = PackageHelper.getVersionName(context);
        // The reported version is the version name, a hyphen, then the version code.
        strategy.setAppVersion(String.format(Locale.getDefault(), "%1$s-%2$s", versionName, versionCode));
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * Fills in the SDK user ID and the userAccount, serverIp and process data that the crash
     * callback reads back; in any other process it does nothing.
     */
    public static void updateCrashReportUser() {
        if (AppUtils.isOnWorkerProcess()) {
            CrashReport.setUserId(String.valueOf(MasterManager.getMasterId()));
            CrashReport.putUserData(AppUtils.getContext(), "userAccount", UserSettings.getPhoneNumber());
            CrashReport.putUserData(AppUtils.getContext(), "serverIp", ServerEnvironment.host);
            CrashReport.putUserData(AppUtils.getContext(), "process", ":worker");
        }
    }

    private void configureDnsCache() {
        // Successful and failed DNS lookups are both cached for 10 seconds through the standard
        // Java security properties, which apply to the whole process.
        Security.setProperty("networkaddress.cache.ttl", String.valueOf(10));
        Security.setProperty("networkaddress.cache.negative.ttl", String.valueOf(10));
    }

    /**
     * Both branches return RefWatcher.DISABLED, so refWatcher always holds the disabled watcher.
     */
    private RefWatcher initLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return RefWatcher.DISABLED;
        }
        return RefWatcher.DISABLED;
    }

    /**
     * A null context yields RefWatcher.DISABLED. Otherwise the application context is cast to App,
     * which throws ClassCastException if the application is of another type.
     */
    public static RefWatcher getRefWatcher(Context context) {
        if (context == null)
            return RefWatcher.DISABLED;

        App application = (App) context.getApplicationContext();
        return application.refWatcher;

    }
}
