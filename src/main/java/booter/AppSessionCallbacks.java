/*
 * Supplies the worker booter's callbacks that build and tear down app session state. onInit loads
 * the text, region and server config data and, when a master id is set, the user card and room
 * caches, posting a step message after each load and marking init finished at the end. onPostInit
 * sets up friend and session data, sends one-time install statistics, requests version info and
 * uploads crash dumps. onMasterLogin reloads or re-requests the per-user caches and server state,
 * and onMasterLogout clears them. A static per-user timestamp map throttles unforced sendAction
 * calls.
 */
package booter;

import android.os.Build;
import android.util.SparseArray;

import api.cpp.request.MessageApi;
import api.cpp.request.UserSettingRequest;
import api.cpp.request2.SystemRequest;
import api.net.CommonWebApi;

import booter.core.AppInitState;
import booter.network.NetworkInfo;

import chatroom.core.manager.RoomInfoManager;
import chatroom.core.manager.RoomListManager;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.config.configfield.ConfigFieldManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.text.HanziToPinyinEx;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.IpUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.UnidUtils;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.withu.manager.WithuManager;

import call.core.CallLogHelper;

import common.cache.CacheCleaner;
import common.cache.NotificationHelper;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.config.AppConfig;
import common.config.CityNameResolver;
import common.channel.ChannelInfo;
import common.state.ChatStateHolder;
import common.location.LocationHelper;
import common.settings.AppSettings;
import common.settings.UserSettings;
import common.widget.emoji.download.EmojiTypeManager;

import friend.util.FriendDbTasks;
import friend.util.FriendListManager;
import friend.util.FriendManager;

import gift.manager.GiftBagCache;
import gift.manager.GiftCache;

import group.chat.GroupInfoManager;
import group.chat.GroupManager;

import login.account.LoginManager;

import message.chat.MessageManager;
import message.item.SessionManager;

import ornament.core.OrnamentManager;

import privilege.data.store.PrivilegeStore;
import privilege.manager.PrivilegeManager;

import shop.manager.CoinConverter;
import shop.manager.GiftCheckHelper;
import shop.manager.ShopManager;

import task.manager.MedalManager;
import task.manager.TaskListManager;
import task.manager.TaskManager;
import task.manager.TaskPopQueue;

import renlalia.manager.RenlaliaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSessionCallbacks implements WorkerBooter.BooterCallbacks {
    /**
     * Maps user id to the time in milliseconds of the last action sync. canSendAction reads only
     * this in-memory map, not the copy updateActionTime writes to AppSettings.
     */
    private static SparseArray<Long> lastSyncTimes = new SparseArray<>();

    @Override
    public void onInit() {
        HanziToPinyinEx.init(AppUtils.getContext());
        // After each step below, message 40000043 is posted with a line of text naming that step.
        MessageProxy.sendMessage(40000043, "Init Hanzi Library\n");

        // Loads with token 0 here; when server config arrives, loadServerConfig reloads country
        // rules and regions with the server's tokens.
        AppConfig.loadCountryRules(0);
        MessageProxy.sendMessage(40000043, "Load country rules\n");

        CityNameResolver.loadRegions(0);
        MessageProxy.sendMessage(40000043, "Load regions\n");

        loadServerConfig();
        MessageProxy.sendMessage(40000043, "Load all server config asynchronously\n");

        // User card and room caches are only built when a master id above 0 is present.
        if (MasterManager.getMasterId() > 0) {
            UserCardLoader.init();
            MessageProxy.sendMessage(40000043, "Init UserCardManager\n");

            RoomInfoManager.init();
            MessageProxy.sendMessage(40000043, "Init RoomInfoManager\n");
        }

        LoginManager.refreshAccountList();
        MessageProxy.sendMessage(40000043, "Load account list\n");

        // Set last, so the flag flips only after every step above has returned, although the
        // server config may still be loading.
        AppInitState.setFinished(true);
    }

    @Override
    public void onPostInit() {
        ParseIOSEmoji.getInstance(AppUtils.getContext()); // 解析iOS的emoji表情

        if (MasterManager.getMasterId() > 0) {
            FriendManager.initialize(true);
            RenlaliaManager.initManagers();

            SessionManager.reloadAll();
        }

        ChatStateHolder.init(); // 临时状态初始
        // One-shot statistics: skipped when already marked or offline. The mark is set right after
        // the request call, so an offline start leaves it unsent for a later start.
        if (!AppSettings.isAppStartSent() && NetworkHelper.isConnected(AppUtils.getContext())) {
            int channel = ChannelInfo.getChannelId();

            String mac = PhoneHelper.getMacAddress(AppUtils.getContext());
            String androidId = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
            SystemRequest.addActiveStatisticalInfo(channel,
                    VersionManager.getInstalledVersion(), Build.MODEL,
                    PhoneHelper.getIMEI(AppUtils.getContext()),
                    mac, androidId, NetworkInfo.getNetworkType(), Build.VERSION.RELEASE);

            AppSettings.markAppStartSent();
        }

        VersionManager.requestVersionInfo(); // 升级请求任务
        MedalManager.init();

        GiftCache.reloadAll();

        // 特权
        PrivilegeStore.load();

        // 清缓存任务
        CacheCleaner.clearCache();

        uploadDumpFiles();
    }

    /**
     * Collects the files in the dump directory whose paths end in ".dmp" and uploads each one. A
     * file is deleted only after its upload succeeds, so files that fail stay for the next call.
     */
    private void uploadDumpFiles() {
        String crashDir = PathUtil.getDirPath("dump");
        File[] files = new File(crashDir).listFiles();

        List<String> files2upload = new ArrayList<>();

        for (File file : files) {
            // Compares the last four characters of the path with ".dmp".
            if (file.isFile() && file.getPath().substring(file.getPath().length() - ".dmp".length()).equals(".dmp")) {
                files2upload.add( file.getPath() );
            }
        }

        if (files2upload.size() > 0) {
            for (String path : files2upload) {
                CommonWebApi.uploadAvatarFile(path, new CommonWebApi.UploadCallback() {
                    @Override
                    public void onResult(boolean success, String filename) {
                        if (success) {
                            AppLogger.e("成功上传dump文件 filename=" + filename);
                            // The callback captures the loop's path, so each result deletes the
                            // file it uploaded.
                            File file = new File(path);

                            if (file.isFile() && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onEvent(int type) {

    }

    @Override
    public void onMasterLogin(int level) {
        AppLogger.d("========= onMasterLogin ========= ");

        // 当前的新消息最大值
        MessageApi.setMaxRecvMsgId( UserSettings.getMaxRecvMsgId() );
        MessageApi.checkMsg();
        AppConfig.loadCountryRules(0);
        CityNameResolver.loadRegions(0);
        UserCardLoader.init();
        FriendManager.initialize(false);
        RoomInfoManager.init();
        RenlaliaManager.initManagers();
        GiftCheckHelper.init();
        MessageManager.clearCache();
        CallLogHelper.reloadCache();
        SessionManager.reloadAll(); // 重新加载会话列表
        GiftCheckHelper.load();
        WithuManager.init();
        RoomListCenter.init();
        CoinConverter.refresh();
        ShopManager.init();
        RoomInfoManager.getRoomInfo(MasterManager.getMasterId(), null, true);
        MessageProxy.sendEmptyMessage(40020006);
        // Forced, so the network and throttle checks in sendAction are skipped on every login.
        sendAction(true, 0);
        // Set only after the reloads above have been started.
        UserCardLoader.masterLoggedIn = true;
        FriendDbTasks.clearPendingRequests();
        SignInManager.init(); // 初始化签到信息
        TaskListManager.refreshRewards();
        GiftCache.requestAll();
        GiftBagCache.requestGiftBag();
        MedalManager.refresh();
        OrnamentManager.reload();

        EmojiTypeManager.getInstance().syncFromServer(); // 同步服务器表情信息
        PrivilegeManager.refresh(); // 特权功能表
        EmojiTypeManager.getInstance().reload();
        LoginManager.requestServerInfo(); // 请求服务信息

        // 设置昵称上报黑词
        reportUserName();

        RoomListManager.refreshRoomList(); // 刷新房间列表

        UserSettingRequest.getMsgSetting();
        UserSettingRequest.queryInteractNotifySetting();

        // The login IP is sent only when one is known, converted to a long by IpUtil.
        if (LocationHelper.getMasterIp() != null)
            UserSettingRequest.setLoginIP( IpUtil.ipToLong(LocationHelper.getMasterIp()) );
        LocationHelper.setForceRefresh(true);

        // Forwards the level this callback received to the privacy query.
        UserSettingRequest.queryPrivacy(level);

        FriendListManager.refresh();
    }

    private void reportUserName() {
        // Reads the master card that onMasterLogin initializes earlier.
        UserSettingRequest.sendSensitiveWordCheck(1, UserCardLoader.getMasterCard().getUserName());
    }

    @Override
    public void onMasterLogout(int type) {
        // Drops Fresco's in-memory image caches so images from the logged-out user are not kept in
        // memory.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();

        NotificationHelper.cancelAllNotifications();
        RoomListCenter.releaseManagers();
        FriendManager.clearCaches();
        // Clears the list returned by getFriendIds in place.
        FriendManager.getFriendIds().clear();
        GroupInfoManager.clearGroupInfoCache();
        GroupManager.clearJoinedGroups();
        RoomInfoManager.clear();

        TaskListManager.reset();
        TaskManager.getInstance().clear();
        TaskPopQueue.clearPops();

        FriendManager.setLocalOnly(false);
    }

    /**
     * Resets the market-grade counters and state to zero, then counts this start once. Upgrades
     * from a version below 20000 also force a room list refresh.
     */
    @Override
    public void onUpgrade(int oldVersion, int newVersion) {
        AppLogger.d("onUpgrade, oldVersion:" + oldVersion + ", newVersion:" + newVersion,
                false
        );

        // 清除本地的阅读Market评级的标记
        AppSettings.setMarketGradeAppStart(0);
        AppSettings.setMarketGradeRejectTimes(0);
        AppSettings.setMarketGradeState(0);

        AppSettings.incrementMarketGradeAppStart();

        if (oldVersion < 20000) {
            RoomListCenter.setForceRefresh(true);
        }
    }

    /**
     * Requests all server config. If the callback reports it loaded, the config tables, country
     * rules and regions are reloaded with tokens from ServerConfig, each defaulting to 0. Message
     * 40000009 is posted either way.
     */
    public static void loadServerConfig() {
        ConfigFieldManager.loadAllServerConfig(true, new ConfigFieldManager.OnUpdateListener() {
            @Override
            public void onSuccess(boolean loaded) {
                if (loaded) {
                    ConfigTableManager.loadTables(
                            ServerConfig.getInteger(ServerConfig.CONFIG_TABLES_XML_TOKEN, 0));
                    AppConfig.loadCountryRules( ServerConfig.getInteger(ServerConfig.COUNTRYRULES_XML_TOKEN, 0) );
                    CityNameResolver.loadRegions( ServerConfig.getInteger(ServerConfig.REGIONS_XML_TOKEN, 0));
                }
                MessageProxy.sendEmptyMessage(40000009);
            }
        });
    }

    /**
     * A forced call skips both checks. An unforced call needs a connection and canSendAction, and
     * because of short-circuiting canSendAction runs only when a connection exists.
     */
    public static void sendAction(boolean isForce, int level) {
        AppLogger.i("sendAction called isForce = " + isForce + ", actionType = " + level);
        if (isForce || (NetworkHelper.isConnected(AppUtils.getContext()) && canSendAction())) {
            Master master = MasterManager.getMaster();

            String androidId = UnidUtils.getCombinedDeviceID(AppUtils.getContext());
            String mac = PhoneHelper.getMacAddress(AppUtils.getContext());

            SystemRequest.sendAction(master.getUserId(),
                    level,
                    mac,
                    androidId);
        }
    }

    /**
     * On the first call for a user, lastTime is 0, so the current time is stored while the checks
     * still use 0. It returns true when lastTime and now fall on different days per DateUtil, or
     * when more than 3,600,000 ms (one hour) have passed. Example: lastTime 10:00 and now 10:30 on
     * the same day gives false; now 11:01 gives true. Only that first call and updateActionTime
     * write the map.
     */
    private static boolean canSendAction() {
        long lastTime = lastSyncTimes.get(MasterManager.getMaster().getUserId(), 0l);
        if (lastTime == 0) {
            lastSyncTimes.put(MasterManager.getMaster().getUserId(), System.currentTimeMillis());
        }
        if (!DateUtil.isSameDay(lastTime, System.currentTimeMillis())) return true;
        if (System.currentTimeMillis() - lastTime > 60 * 60 * 1000) return true;
        return false;
    }

    /**
     * Replaces the user's entry with the current time and also stores it in AppSettings under the
     * user id as a string.
     */
    public static void updateActionTime() {
        lastSyncTimes.delete(MasterManager.getMaster().getUserId());
        long time = System.currentTimeMillis();
        lastSyncTimes.append(MasterManager.getMaster().getUserId(), time);
        AppSettings.setCustomString(String.valueOf(MasterManager.getMaster().getUserId()), String.valueOf(time));
    }
}
