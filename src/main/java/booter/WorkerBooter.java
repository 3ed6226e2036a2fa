/*
 * Boots the worker process once. initialize wires the native client, account databases,
 * configuration tables, the alarm scheduler and login, then sets tools mode, which AlarmScheduler
 * checks before it handles alarms. requestApi is the gateway for API calls: queryInitData,
 * isUserOnline, setQuotas and logout get local handling, and other actions go to ppcpInterface.
 * Native replies come back through dispatchRecvData to responseListener. resolveHost keeps the
 * gateway address in resolvedHost, resolveTime and addressResolved; until it succeeds, calls
 * listed in apiNames are deferred until after a fresh resolution. initNative must succeed before
 * requests reach the native layer, because ppcpInterface is created there.
 */
package booter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import api.cpp.request2.SystemRequest;
import api.cpp.response.booter.RemoteServiceProxyPpcpListener;
import api.net.EmojiWebApi;

import booter.ActivityTracker;
import booter.network.NetworkInfo;

import app.database.ConfigDatabase;
import app.database.FunctionDatabase;
import app.database.table.CallLogTable;
import app.database.table.FriendApplyTable;
import app.database.table.InteractionNotifyTable;

import call.core.CallListener;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.manager.UserCardManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.config.configfield.ConfigFieldManager;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.config.configtable.Quota;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.common.torvedor.utils.PpcpRequestProxy;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PackageHelper;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.ppcp.manger.CallbackInterface;
import com.ppcp.manger.PpcpInterface;
import com.ppcp.manger.PpcpListener;
import com.yw.canvas.YWCanvasManager;

import common.ServerEnvironment;
import common.audio.mode.AudioModeLoader;
import common.cache.NotificationHelper;
import common.cache.PathUtil;
import common.cache.ResultCallback;
import common.cache.VersionManager;
import common.config.ConfigTableProvider;
import common.config.SecurityQuotaTable;
import common.location.LocationHelper;
import common.settings.AppSettings;
import common.settings.SystemSettings;
import common.stat.StatManager;

import home.radar.RadarConfig;

import login.account.LoginManager;

import message.chat.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkerBooter {
    public static boolean debugEnabled = true;
    private static String logTag = "c";

    private static RemoteServiceProxyPpcpListener responseListener;

    private static PpcpInterface ppcpInterface;
    private static CallbackInterface callbackInterface;

    private static boolean toolsMode = false;
    private static boolean nativeInitialized = false;

    /**
     * While addressResolved is false, requestApi intercepts these actions: each is queued on the
     * single thread to resolve the host first and is then sent, and the caller gets "false" at
     * once.
     */
    private static String[] apiNames = {"queryAccountEx", "regAccount", "activeAccount", "queryPesAddr", "checkPwd",
            "requestVerifyCode", "checkVerifyCode", "forgetPasswd", "getLatestVersionBeforeReg", "sendStartApp",
            "bindPhone", "confirmBindPhone", "queryUserIDByAccount", "checkAccountID", "getPayKey", "addActiveStatisticalInfo"
    };
    /**
     * The on-prefixed names are attr values that this class feeds to responseListener itself, as
     * if they had come from the native side.
     */
    private static String queryInitDataName = "queryInitData";
    private static String isUserOnlineName = "isUserOnline";
    private static String setQuotasName = "setQuotas";
    private static String onQueryInitDataName = "onQueryInitData";
    private static String logoutName = "logout";
    private static String onLogoutName = "onLogout";

    /**
     * Holds the result of the most recent setGKDomain call made by resolveHost.
     */
    private static boolean addressResolved = false;

    private static String resolvedHost;
    private static long resolveTime;

    private static BooterCallbacks booterCallbacks = new AppSessionCallbacks();

    private static int processId;

    /**
     * Created lazily from RadarConfig defaults on first access.
     */
    public static RadarConfig getHomeManager() {
        if (homeManager == null) {
            homeManager = RadarConfig.createDefault();
        }
        return homeManager;
    }

    private static RadarConfig homeManager = null;

    public interface BooterCallbacks {
        void onInit();

        void onEvent(int userId);

        void onUpgrade(int oldVer, int newVer);

        void onPostInit();

        void onMasterLogin(int masterId);

        void onMasterLogout(int type);
    }

    /**
     * Runs initialize on the dispatcher's single thread, so boot does not block the caller and is
     * ordered with the deferred API requests queued on that same thread.
     */
    static void initAsync() {
        Dispatcher.runOnSingleThread(WorkerBooter::initialize);
    }

    /**
     * The toolsMode check makes any call after a completed boot return at once. The tools process
     * only sets the flag. A process that is neither tools nor worker does nothing and leaves the
     * flag false.
     */
    private synchronized static void initialize() {
        if (toolsMode) {
            return;
        }
        if (AppUtils.isOnToolsProcess()) {
            setToolsMode(true);
        } else if (AppUtils.isOnWorkerProcess()) { // 在工作进程运行
            StatManager.onEventStart(AppUtils.getContext(), "sys_start_service", "Service启动");
            NetworkInfo.init();
            //在线状态改可离线
            MasterManager.setUserOnline(false);
            //初始化binder，创建通信接口
            initNative();
            //初始化数据库
            initDatabase();
            // Runs after the databases have loaded the master, so a stored address and auth key
            // skip host resolution.
            checkMasterInfo();

            RemoteServiceProxyPpcpListener.initResponses();
            // Responses are registered before auto-login, so login replies already have handlers.
            autoLoginIfConnected();

            NotificationHelper.cancelAllNotifications();
            VersionManager.setCurrentVersion(VersionManager.parseVersion(PackageHelper.getVersionName(AppUtils.getContext())));
            // The audio adapter must exist before AlarmScheduler.schedule, which reads the alarm
            // type and interval from it; -1 makes the scheduler use the default type.
            AudioModeLoader.initAdapter(-1);
            AlarmScheduler.schedule(-1);
            MessageUtils.loadSeqId();
            initConfig();
            loadUserDataAsync();
            booterCallbacks.onInit();
            // toolsMode is still false here, so the isToolsMode condition in onWorkerBinded fails
            // and onMasterLogin is not called from this path.
            onWorkerBinded();
            // From this point AlarmScheduler.onAlarmReceived handles alarms, and later initialize
            // calls return immediately.
            setToolsMode(true);
            StatManager.onEventEnd(AppUtils.getContext(), "sys_start_service", "Service启动");
            MessageProxy.sendEmptyMessage(40000002);
            LocationHelper.startLocating();
            EmojiWebApi.getExpressionKeywords();
            // Failures are only logged. If onPostInit throws, restoreSession is skipped for this
            // start.
            try {
                WorkerBooter.getCallbacks().onPostInit();
                restoreSession();
            } catch (Exception e) {
                AppLogger.d("LazyTask failed.");
            }
        }
    }

    /**
     * The shared config database is always opened; per-account databases are opened only when an
     * account has logged in before.
     */
    private static void initDatabase() {
        DatabaseManager.init(new ConfigDatabase(AppUtils.getContext()));
        if (!isDatabaseEmpty()) {
            initDatabases(AppSettings.getLastLoginId());
        }
    }

    /**
     * Nothing happens when accountId is 0 or below. Otherwise the common and function databases
     * are keyed by the account id, and loadMaster runs only after DatabaseManager.init, because it
     * reads from them.
     */
    private static void initDatabases(int accountId) {
        if (accountId > 0) {
            List<Database> databases = new ArrayList<>();
            List<DataTable> tableList;

            tableList = new ArrayList<>();
            tableList.add(new CallLogTable());
            tableList.add(new InteractionNotifyTable());
            tableList.add(new FriendApplyTable());
            databases.add(new DbCommon(AppUtils.getContext(), accountId, tableList));
            databases.add(new FunctionDatabase(AppUtils.getContext(), accountId));
            DatabaseManager.init(databases);
            MasterManager.loadMaster();
        }
    }

    /**
     * "Empty" means no stored login: a last login id of 0 or below.
     */
    private static boolean isDatabaseEmpty() {
        return AppSettings.getLastLoginId() <= 0;
    }

    /**
     * The config tables must be loaded before the quotas are read from SecurityQuotaTable. The
     * request delegate sends every PpcpRequestProxy call through requestApi and its local
     * handling.
     */
    private static void initConfig() {
        ConfigFieldManager.init();
        ConfigTableManager.init(ConfigTableProvider.getConfigTables());
        PpcpResponseMapper.initQuotas(ConfigTableManager.getConfigTable(SecurityQuotaTable.class).getQuotas());
        PpcpRequestProxy.setDelegate(WorkerBooter::requestApi);
        UserCardManager.setDelegate(new ResultCallback());
    }

    /**
     * User data loads on a separate thread only when an account exists; onEvent receives the last
     * login id, and any exception is printed and swallowed.
     */
    private static void loadUserDataAsync() {
        if (!isDatabaseEmpty()) {
            Dispatcher.runOnNewThread(WorkerBooter::loadUserData);
        }
    }

    private static void loadUserData() {
        try {
            booterCallbacks.onEvent(AppSettings.getLastLoginId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * nativeInitialized becomes true only after openClient and the canvas manager both succeed.
     * After a failure a later call retries from scratch, including a new responseListener.
     * Call-module requests are sent through requestApi, so they get the same local handling as
     * other calls.
     */
    public synchronized static void initNative() {
        if (nativeInitialized) return;
        responseListener = new RemoteServiceProxyPpcpListener();
        try {
            PpcpListener recvListener = WorkerBooter::dispatchRecvData;
            ppcpInterface = new PpcpInterface();
            callbackInterface = new CallbackInterface();
            CallMgrInterfaceConvert.getInstance().setCallDelegate(new PpcpInterface() {
                @Override
                public String Request(String action, String body) {
                    return requestApi(action, body);
                }
            }, new CallListener());
            // Everything the native client receives arrives in dispatchRecvData.
            callbackInterface.setCallBackListener(recvListener);
            Context context = AppUtils.getContext();
            //自定义初始化路径
            String locPath = context.getApplicationInfo().nativeLibraryDir + "/";
            AppLogger.fatal("nativePath is " + locPath);
            //第一个参数：注册PpcpListener的回调
            ppcpInterface.openClient(callbackInterface, locPath, -1, context, PathUtil.getPath("dump"));
            YWCanvasManager.getInstance().initManager(locPath, -1, PathUtil.getPath("dump"));
            AppLogger.d("initJniLocal success.");
            nativeInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d("initJniLocal failed.");
        }
    }

    /**
     * A native onLogout is dropped with false, because requestApi delivers the local onLogout
     * through sendLogout, so the listener gets that one only.
     */
    private static boolean dispatchRecvData(int func, String attr, String pbbody) {
        if (onLogoutName.equals(attr)) {
            return false;
        }
        return onRecvData(func, attr, pbbody);
    }


    /**
     * 发现老版本升级新版本，做一些兼容性处理
     */
    private static void restoreSession() {
        // The current version is stored first. onUpgrade runs only when a positive older version
        // was stored: a stored 0, meaning a fresh install, or an equal version stays silent, while
        // a stored 3 with a current 5 gives onUpgrade(3, 5).
        int newVer = VersionManager.getCurrentVersion();
        int oldVer = AppSettings.getClientVersion();
        AppSettings.setClientVersion(newVer);
        if (oldVer > 0 && oldVer < newVer) {
            booterCallbacks.onUpgrade(oldVer, newVer);
        }
    }

    /**
     * Returns false before initNative has created the listener.
     */
    private static boolean onRecvData(int func, String attr, String pbbody) {
        if (responseListener != null) {
            return responseListener.onRecvData(func, attr, pbbody);
        }
        return false;
    }


    /**
     * A missing master, a non-positive IP or port, or an empty auth key triggers a forced
     * synchronous resolve, then an asynchronous re-send of resolvedHost to the native layer.
     */
    private static void checkMasterInfo() {
        Master manster = MasterManager.getMaster();
        if (manster == null || manster.getPesIP() <= 0 || manster.getPesPort() <= 0 || TextUtils.isEmpty(manster.getAuthKey())) {
            WorkerBooter.resolveHost(true);
            WorkerBooter.resolveHostAsync();
        }
    }

    private static void autoLoginIfConnected() {
        if (NetworkHelper.isConnected(AppUtils.getContext())) {
            AppLogger.d("network is connected, ready auto login. (maybe guest or user)");
            LoginManager.autoLogin();
        }
    }


    private static void setToolsMode(boolean mode) {
        toolsMode = mode;
    }

    public static boolean isToolsMode() {
        return toolsMode;
    }

    public static boolean isNativeInitialized() {
        return nativeInitialized;
    }

    private static void onWorkerBinded() {
        SystemRequest.queryInitData();
        SecurityQuotaTable table = ConfigTableManager.getConfigTable(SecurityQuotaTable.class);
        if (table != null) {
            SystemRequest.setQuotas(table.getQuotas());
        }
        boolean onlineStatus = SystemRequest.isUserOnline();
        ActivityTracker.setUserOnline(onlineStatus);
        if (onlineStatus && isToolsMode() && !isDatabaseEmpty()) {
            AppLogger.e("call onMasterLogin from onWorkerBinded");
            WorkerBooter.getCallbacks().onMasterLogin(MasterManager.getMasterId());
        }
    }

    public static long getResolveTime() {
        return resolveTime;
    }

    /**
     * With force set, a cached IP is used without a DNS lookup; otherwise the host is looked up
     * and a non-empty result is cached. The address is applied only when it is non-empty and
     * differs from resolvedHost, resolvedHost is empty, or the last setGKDomain failed. An empty
     * lookup changes nothing, even when a cached IP exists. Applying updates resolveTime, which
     * checkOnlineAndLogin compares against 180 seconds.
     */
    public static void resolveHost(boolean force) {
        String hostIp = SystemSettings.getLastGkIp();
        if (!force || TextUtils.isEmpty(hostIp)) {
            hostIp = NetworkHelper.host2ip(ServerEnvironment.host);
            if (!TextUtils.isEmpty(hostIp)) {
                SystemSettings.setLastGkIp(hostIp);
            }
        }
        if (TextUtils.isEmpty(resolvedHost) && !TextUtils.isEmpty(hostIp) ||
            !TextUtils.isEmpty(resolvedHost) && !TextUtils.isEmpty(hostIp) && !resolvedHost.equals(hostIp) || !addressResolved && !TextUtils.isEmpty(hostIp)) {
            resolvedHost = hostIp;
            resolveTime = System.currentTimeMillis();
            addressResolved = SystemRequest.setGKDomain(hostIp, 35002);
        }
    }

    public static void resolveHostAsync() {
        Dispatcher.runOnNewThread(WorkerBooter::resolveHostNow);
    }

    /**
     * Re-sends the current resolvedHost without touching addressResolved or resolveTime.
     */
    private static void resolveHostNow() {
        SystemRequest.setGKDomain(resolvedHost, 35002);
    }

    /**
     * The map becomes a JSON object body; a null map or a conversion failure sends an empty body.
     */
    public static String request(String action, Map<String, ?> keyValues) {
        String body = "";
        if (keyValues != null) {
            try {
                JSONObject json = new JSONObject(keyValues);
                body = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return requestApi(action, body);
    }

    public static String requestApi(String action, String body) {
        if (!addressResolved) {
            for (String api : apiNames) {
                if (api.equals(action)) {
                    Dispatcher.runOnSingleThread(() -> {
                        requestAndRefresh(action, body);
                    });
                    return "false";
                }
            }
        }
        // Returns its own name synchronously; the actual data reaches the listener later as
        // onQueryInitData from sendConfigInfo.
        if (queryInitDataName.equals(action)) {
            Dispatcher.runOnSingleThread(WorkerBooter::sendConfigInfo);
            return queryInitDataName;
        } else if (isUserOnlineName.equals(action)) {
            return MasterManager.isUserOnline() ? "true" : "false";
        } else if (setQuotasName.equals(action)) {
            // Expects a body of the form {"quotas":[...]} holding strings that Quota.fromStr
            // parses; any JSON error returns "false" and leaves the quotas unchanged.
            try {
                JSONObject json = new JSONObject(body);
                JSONArray array = json.getJSONArray("quotas");
                List<Quota> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Quota quota = Quota.fromStr(array.getString(i));
                    list.add(quota);
                }
                PpcpResponseMapper.initQuotas(list);
                return "true";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "false";
        } else if (logoutName.equals(action)) {
            // The local onLogout is queued, and the logout is still forwarded to native; if
            // forwarding throws, the call falls through to "".
            Dispatcher.runOnSingleThread(WorkerBooter::sendLogout);
            try {
                return ppcpInterface.Request(action, body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (ppcpInterface != null) {
            try {
                return ppcpInterface.Request(action, body);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Host resolution is not forced. The native reply is discarded, because the caller already
     * received "false".
     */
    private static void requestAndRefresh(String action, String body) {
        WorkerBooter.resolveHost(false);
        try {
            ppcpInterface.Request(action, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a snapshot of alarm, audio and process state. _heartbeatInterval carries
     * getLastTimeStamp and _alarmTypeTest carries isEnabled. The IP and port are added only when a
     * master exists. If one put fails, the fields already added are still delivered.
     */
    private static void sendConfigInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("_configAlarmType", AlarmScheduler.getConfiguredAlarmType());
            json.put("_alarmType", AlarmScheduler.getDefaultAlarmType());
            json.put("_alarmInterval", AlarmScheduler.getAlarmInterval2());
            json.put("_heartbeatInterval", AlarmScheduler.getLastTimeStamp());
            json.put("_alarmTypeTest", AlarmScheduler.isEnabled());
            json.put("_recordSourceType", AudioModeLoader.getAdapter().getAudioConfig().getRecordSourceType());
            json.put("_streamType", AudioModeLoader.getAdapter().getAudioConfig().getStreamType());
            json.put("_binderstate", WorkerBooter.isNativeInitialized());
            json.put("_processid", android.os.Process.myPid());
            Master master = MasterManager.getMaster();
            if (master != null) {
                json.put("_ip", master.getRealPesIP());
                json.put("_port", master.getRealPesPort());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String body = json.toString();
        AppLogger.d(logTag, String.format("func:%s json:%s", onQueryInitDataName, body));
        onRecvData(0, onQueryInitDataName, body);
    }

    /**
     * Delivers onLogout straight to the listener, bypassing the native-side filter in
     * dispatchRecvData.
     */
    private static void sendLogout() {
        AppLogger.d(logTag, String.format("func:%s", onLogoutName));
        onRecvData(0, onLogoutName, "");
    }

    /**
     * Only the worker process exits. Clearing tools mode stops alarm handling at once, and the
     * 1500 ms delay gives the broadcast and cache clearing time before the process kills itself.
     */
    public static void exitApp() {
        AppLogger.d(logTag, "exiting app...");
        if (AppUtils.isOnWorkerProcess()) {

            NotificationHelper.cancelAllNotifications();

            LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(new Intent("ACTION_ON_DESTORY_SERVICE"));

            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();

            WorkerBooter.setToolsMode(false);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    AppLogger.d(logTag, "===== KILL WORKER PROCESS, PID:" + android.os.Process.myPid() + " =====");
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1500);
        }
    }

    public static BooterCallbacks getCallbacks() {
        return booterCallbacks;
    }

    /**
     * The id is stored and also passed to the native request layer.
     */
    public static void setProcessId(int id) {
        processId = id;
        SystemRequest.setStayModule(processId);

    }
}
