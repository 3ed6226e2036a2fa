/*
 * Processes the server's replies for account registration, activation, login, server address
 * changes, version checks, password and phone operations, and forced logouts. It updates the
 * shared Master record from MasterManager and the local settings, then posts each outcome as a
 * numeric message through MessageProxy for listeners to act on. Registration and activation store
 * the returned PES endpoint and auth key, open the per-user databases and save the master.
 * onSetPesInfo reads these values back to send the login request. onLogin then stores the flag
 * bits and loads the user card. Failure branches release LoginManager's login lock so a later
 * login can start.
 */
package login.account;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import booter.App;
import booter.AppSessionCallbacks;
import booter.WorkerBooter;
import booter.network.NetworkInfo;

import app.database.ConfigDatabase;
import app.database.FunctionDatabase;
import app.database.table.CallLogTable;
import app.database.table.FriendApplyTable;
import app.database.table.InteractionNotifyTable;
import app.db.config.AccountTable;

import api.cpp.request2.AccountRequest;
import api.cpp.request2.SystemRequest;

import call.core.CallLogHelper;

import chatroom.core.manager.ChatRoomReconnector;

import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.model.AccountInfo;
import common.model.VersionInfo;
import common.settings.AppSettings;
import common.settings.UserSettings;

import friend.util.FriendManager;

import invitation.data.InvitationCodeChecker;

import login.token.AccessTokenInfo;

import share.ShareCooldown;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

/** 登录、PES服务器交互返回结果处理 */
public class LoginResultHandler implements LoginEvents {

    /***
     * Pes登录返回结果
     */
    @Override
    public void onRegAccount(int result, int userId, String authKey, String pesAddr, long pesIp, int pesPort) {
        // Success sets local-only friend mode, stores the endpoint and credentials, and tries to
        // bind an invitation code from the clipboard before the result is posted at the end.
        if (result == 0) {
            FriendManager.setLocalOnly(true);
            // Marks a newly registered account for the bind-phone prompt (FrameworkUI.checkBindPhone).
            LoginManager.setKickedOff(true);
            SystemRequest.setPesInfo(userId, pesIp, pesPort);
            // A false return from saveLoginData replaces the posted result with 1010008, even
            // though the server reported success.
            if (!saveLoginData(userId, pesIp, pesPort, pesAddr, authKey)) {
                result = 1010008;
            }
            InvitationCodeChecker.bindByClipboard();
            UserSettings.setFirstSeeProfile(true);
        } else if (result == 1020028) {//设备限制
            LoginManager.releaseLoginLock();
            // The device-limit reply also passes authKey to listeners and returns early, so the
            // generic post at the end is not sent a second time.
            MessageProxy.sendMessage(40010003, result, authKey);
            return;
        } else if (result == 1020005) {
            // The toast appears only in the worker process; unlike the final else branch, this
            // branch does not release the login lock.
            if (AppUtils.isOnWorkerProcess()) {
                AppUtils.showToast("版本太低，请升级");
            }
        }else {
            LoginManager.releaseLoginLock();
        }
        MessageProxy.sendMessage(40010003, result);
    }

    /**
     * Session updates apply only in the worker process, where the master's session id is set and
     * then pushed out through updateSid.
     */
    private void updateSession(String sessionId) {
        if (AppUtils.isOnWorkerProcess()) {
            MasterManager.getMaster().setSessionId(sessionId);
            MasterManager.updateSid();
        }
    }

    @Override
    public void onActiveAccount(int result, int userId, String authKey, String pesAddr, long pesIp, int pesPort) {
        if (result == 0) {
            SystemRequest.setPesInfo(userId, pesIp, pesPort);
            // The pending access-token listener is cleared once activation succeeds and before the
            // login data is saved.
            LoginManager.setLoginListener((AccessTokenInfo) null);
            if (!saveLoginData(userId, pesIp, pesPort, pesAddr, authKey)) {
                result = 1010008;
            }
        } else if (result == 1020028) {//设备限制
            LoginManager.releaseLoginLock();
            MessageProxy.sendMessage(40020003, result, authKey);
            return;
        } else {
            LoginManager.releaseLoginLock();
        }
        MessageProxy.sendMessage(40020003, result);
    }

    @Override
    public void onLogin(int result, int loginFlags, int serverVersion, int latestVersion, int minVersion, int verifyType, String sessionId) {
        // Clearing the verifying flag and last account first means every branch below sees them
        // reset.
        LoginManager.setVerifying(false);
        LoginManager.setLastAccount(null);
        Master master = MasterManager.getMaster();
        if (result == 0) {
            updateSession(sessionId);
            AppSettings.setLastLoginId(master.getUserId());
            MasterManager.setUserOnline(true);
            AppSettings.setLoginOnce(true);//设置一次登录
            VersionManager.requestVersionInfo();
            // Room-list and bind-phone flags are written to the master before user info loads; a
            // true return would end handling here and skip the lock release.
            if (applyLoginFlags(loginFlags)) {
                return;
            }
            // For a normal master, loadUserInfo posts the success message itself; any other master
            // gets the success result posted directly.
            if (master.isNormal()) {
                loadUserInfo();
                LoginManager.releaseLoginLock();//释放自动登录锁
            } else {
                LoginManager.releaseLoginLock();//释放自动登录锁
                MessageProxy.sendMessage(40020001, result);
            }
            App.updateCrashReportUser();
        } else {
            LoginManager.releaseLoginLock();
            if (result == 1020001) {
                // The login screen opens only from the worker process, but restartServices logs
                // out in whichever process received the reply.
                if (AppUtils.isOnWorkerProcess()) {
                    LoginManager.jumpToLogin(AppUtils.getCurrentActivity());
                }
                restartServices();
            } else if (result == 1020005 && serverVersion > VersionManager.getInstalledVersion()) {
                handleLoginRetry(serverVersion, latestVersion, minVersion);
            } else {
                MessageProxy.sendMessage(40020001, result);
            }
        }
    }

    /**
     * Copies the endpoint, auth key and LoginManager's account and type into the master. It then
     * opens the per-user databases keyed by userId: DbCommon with call-log, interaction and
     * friend-apply tables, plus FunctionDatabase. These must exist before any table for this user
     * is used.
     */
    private boolean saveLoginData(int userId, long pesIp, int pesPort, String pesAddr, String authKey) {
        Master master = MasterManager.getMaster();
        master.setUserId(userId);
        master.setPesIP(pesIp);
        master.setPesPort(pesPort);
        master.setPesAddr(pesAddr);
        master.setAuthKey(authKey);
        master.setAccount(LoginManager.getAccount());
        master.setAccountType(LoginManager.getAccountType());
        List<Database> databaseList = new ArrayList<>();
        List<DataTable> tableList = new ArrayList<>();
        tableList.add(new CallLogTable());
        tableList.add(new InteractionNotifyTable());
        tableList.add(new FriendApplyTable());
        databaseList.add(new DbCommon(AppUtils.getContext(), userId, tableList));
        databaseList.add(new FunctionDatabase(AppUtils.getContext(), userId));
        DatabaseManager.init(databaseList);
        //保存master信息
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MasterManager.saveMaster();
            }
        });
        // For a normal master with account type 4, the phone number from LoginManager is stored in
        // user settings.
        if (master.isNormal() && master.getAccountType() == 4) {
            UserSettings.setPhoneNumber(LoginManager.getPhoneNumber());
        }
        initPush(userId);
        return true;
    }

    private static void initPush(int userId) {
        // Any exception from the login callback is caught and printed, so it cannot abort saving
        // the login data.
        try {
            WorkerBooter.getCallbacks().onMasterLogin(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadUserInfo() {
        // The cached card is dropped so the request below fetches fresh data from the server.
        UserCardLoader.invalidate(MasterManager.getMasterId());
        AccountInfo account = LoginManager.getPendingAccount();
        // An account waiting to be saved receives the real master id and is stored once; clearing
        // it afterwards stops a later login from saving it again.
        if (account != null) {
            AppLogger.d("Account", "queryBasicUserProperty() masterId=" + MasterManager.getMasterId());
            account.setUserId(MasterManager.getMasterId());
            LoginManager.saveAccount(account);
            LoginManager.clearPendingAccount();
        }
        UserCardLoader.getUserCard(MasterManager.getMasterId(), new Callback<UserCard>() {

            @Override
            public void onTimeout(int sequence) {
            }

            @Override
            public void onCallback(int sequence, int result, UserCard data) {
                if (result == 0 && data != null) {
                    if (DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).updateUserName(data)) {
                        LoginManager.refreshAccountList();
                    }
                    if (data.getGenderType() == 2) {
                        UserSettings.setMasterGender(true);
                    } else {
                        UserSettings.setMasterGender(false);
                    }
                    AppSettings.setLastLoginName(data.getUserName());
                    if (!AppSettings.isMipushSubscribed(data.getUserId())) {
                        AppSettings.subscribeMipush(data.getUserId());
                    }
                }
            }
        }, true, true);
        // Success is reported right after the card request is sent, without waiting for its
        // callback.
        LoginManager.onLoginSuccess();
        MessageProxy.sendMessage(40020001, 0);
    }

    /**
     * The pusher process does an offline logout and the worker process a full logout; the logout
     * callback then runs in every process.
     */
    private void restartServices() {
        if (AppUtils.isOnPusherProcess()) {
            LoginManager.logoutOffline();
        }
        if (AppUtils.isOnWorkerProcess()) {
            LoginManager.logout();
        }
        WorkerBooter.getCallbacks().onMasterLogout(0);
    }

    /**
     * Only the worker process logs out and checks versions, and only with a running activity. The
     * latest version is stored before the check so the low-version dialog can use it.
     */
    private void handleLoginRetry(int serverVersion, int latestVersion, int minVersion) {
        if (AppUtils.isOnPusherProcess()) {
            LoginManager.logoutOffline();
        }
        if (AppUtils.isOnWorkerProcess()) {
            LoginManager.logout();
            WorkerBooter.getCallbacks().onMasterLogout(0);
            final Activity activity = AppUtils.getCurrentActivity();
            if (ActivityHelper.isActivityRunning(activity)) {
                VersionManager.setLatestVersion(latestVersion);
                VersionManager.startCheck(activity, new VersionManager.UpdateCallback() {
                    @Override
                    public void onVersionResult(VersionInfo versionInfo) {
                        VersionManager.showLowerVersionDialog((Context) activity, versionInfo);
                    }
                });
            }
        }
    }

    /**
     * Room-list bits are applied first; the bind-phone result decides whether onLogin stops early.
     */
    private static boolean applyLoginFlags(int loginFlags) {
        //处理RoomListType
        setRoomListFlags(loginFlags);
        //处理绑定手机
        return applyBindMobileFlags(loginFlags);
    }

    /**
     * The bit with value 4 selects large room images and the bit with value 2 allows switching
     * list type. For example, loginFlags 6 sets both true, while 4 gives large images with no
     * switching. A null master leaves everything unchanged.
     */
    public static void setRoomListFlags(int loginFlags) {
        AppLogger.i("resolveRoomListType:  ", loginFlags + "");
        Master master = MasterManager.getMaster();
        if (master != null) {
            if (((loginFlags & 4) >> 2)==1) {//大头像
                master.setRoomListShowLargeImage(true);
            } else {//小头像
                master.setRoomListShowLargeImage(false);
            }
            if (((loginFlags & 2) >> 1)==1) {//可以切换
                master.setCanChangeRoomListType(true);
            } else {//不能切换
                master.setCanChangeRoomListType(false);
            }
        }
    }

    /**
     * The bit with value 16 turns the bind prompt on, and the bit with value 8 is read only when
     * it is set. For example, 24 sets both true, while 8 alone turns the prompt off and leaves the
     * forced setting unchanged. A non-normal master is left untouched.
     */
    private static boolean applyBindMobileFlags(int loginFlags) {
        Master master = MasterManager.getMaster();
        if (!master.isNormal()) {
            return false;
        } else {
            if ((loginFlags & 16) == 16) {//是否开启绑定手机
                master.setNeedBindMobileOpen(true);
                  if ((loginFlags & 8) == 8) {//是否强制绑定
                    master.setNeedBindMobile(true);
                } else {
                    master.setNeedBindMobile(false);
                }
            } else {
                master.setNeedBindMobileOpen(false);
            }
        }
        return false;
    }

    @Override
    public void onMessageReceived(int result, int userId, String pesAddr, long pesIp, int pesPort) {
        // Failed replies, or replies with no master yet, are ignored.
        if (result != 0 || MasterManager.getMaster() == null) {
            return;
        }
        Master master = MasterManager.getMaster();
        // If the address resolves to a positive IP, that IP replaces the one the server sent
        // before the comparison.
        long ip = NetworkHelper.host2iplong(pesAddr);
        if (ip > 0) {
            pesIp = ip;
        }
        // Only an actual change of address, IP or port updates the master and releases the lock.
        // PES info is sent again unless a verification is in progress.
        if (!master.getPesAddr().equals(pesAddr) || master.getPesIP() != pesIp || master.getPesPort() != pesPort) {
            master.setPesIP(pesIp);
            master.setPesPort(pesPort);
            master.setPesAddr(pesAddr);
            LoginManager.releaseLoginLock();
            if (!LoginManager.isVerifying()) {
                SystemRequest.setPesInfo(userId, pesIp, master.getPesPort());
            }
        }

    }

    @Override
    public void onSetPesInfo() {
        Master master = MasterManager.getMaster();
        int userId = master.getUserId();
        String authKey = master.getAuthKey();
        NetworkInfo.refresh();
        // Network type 2 maps to 1 and every other type maps to 2 before the login request, which
        // also sends the installed version with the stored user id and auth key.
        int netType = NetworkInfo.getNetType();
        if (netType == 2) {
            netType = 1;
        } else {
            netType = 2;
        }
        AccountRequest.login(userId, authKey, VersionManager.getInstalledVersion(), netType);
    }

    @Override
    public void onConnectionChanged(int result) {
        // Any connection change marks the user offline; only result 0 starts an automatic login.
        MasterManager.setUserOnline(false);
        if (result == 0) {
            LoginManager.autoLogin();//自动登录
        }
    }

    @Override
    public void onSendAction(int result) {
        if (result == 0) {
            AppSessionCallbacks.updateActionTime();
        }
    }

    @Override
    public void onGetLatestVersion(int result, int versionLimit, int latestClientVersion, int needWizard) {
        AppLogger.d("onGetLatestVersion: result:" + result + ", versionLimit:" + versionLimit + ", lastestClientVersion:" + latestClientVersion + ", needWizard:" + needWizard, false);
        // The limits are stored even for special builds, which return before any message is
        // posted.
        VersionManager.setMinVersion(versionLimit);
        VersionManager.setLatestVersion(latestClientVersion);
        if (VersionManager.isSpecialBuild()) {
            return;
        }
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setLatestVersion(latestClientVersion);
        versionInfo.setMinVersion(versionLimit);
        // The Message only collects the fields; its values are passed separately to sendMessage
        // and the object itself is not sent.
        Message msg = new Message();
        msg.what = 40080002;
        msg.obj = versionInfo;
        msg.arg1 = result;
        MessageProxy.sendMessage(msg.what, msg.arg1, msg.obj);
    }

    @Override
    public void onQueryUserIDByAccount(int result, String account, int accountType, int userId) {
        MessageProxy.sendMessage(40160004, result, userId);
    }

    @Override
    public void onHasPasswd(int result, String userName, int iconId, int hasPasswd) {
        // The password flag is stored and posted only on success; failures post nothing.
        if (result == 0) {
            UserSettings.setHasPassword(hasPasswd);
            MessageProxy.sendMessage(40010010, hasPasswd);
        }
    }

    @Override
    public void onCheckAccountID(int result, String account, int accountType, boolean isBind) {
        // A failed check is posted under the same code that activation uses.
        if (result == 0) {
            MessageProxy.sendMessage(40020010, isBind);
        } else {
            MessageProxy.sendMessage(40020003, result);
        }
    }

    @Override
    public void onQueryAccountEx(int result) {
        MessageProxy.sendMessage(40010004, result);
    }

    @Override
    public void onCheckPwd(int result, String account, int accountType, String pwd) {
        MessageProxy.sendMessage(40010009, result);
    }

    @Override
    public void onLogout() {
    }


    @Override
    public void onCheckVerifyCode(int result, String phoneNum, String verifyCode, int requestType) {
        MessageProxy.sendMessage(40010002, result, requestType, verifyCode);
    }


    @Override
    public void onBindPhone(int result, int userId, String bindPhone) {
        MessageProxy.sendMessage(40010001, result);
    }


    @Override
    public void onConfirmBindPhone(int result, int userId, String bindPhone) {
        // isFirstBind must be read before setBindPhone overwrites the old value. The master is
        // updated whatever the result is.
        boolean isFirstBind = TextUtils.isEmpty(MasterManager.getMaster().getBindPhone());

        // For account type 4 the bound phone also becomes the account name.
        if (MasterManager.getMaster().getAccountType() == 4) {

            MasterManager.getMaster().setAccount(bindPhone);
        }
        MasterManager.getMaster().setBindPhone(bindPhone);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                MasterManager.saveMaster();
            }
        });
        MessageProxy.sendMessage(40010007, result, isFirstBind ? 1 : 0);
    }

    @Override
    public void onRequestVerifyCode(int result, String phoneNum, int requestType, String verifyCode) {
        MessageProxy.sendMessage(40010001, result, requestType, verifyCode);
    }

    @Override
    public void onSetPasswd(int result, int userId) {
        // The password flag changes only on success, but both messages always carry the result.
        if (result == 0) {
            UserSettings.setHasPassword(1);
        }
        MessageProxy.sendMessage(40010008, result);

        MessageProxy.sendMessage(40010006, result);
    }

    @Override
    public void onForgetPasswd(int result, String phoneNum, String verifyCode, String newPasswd) {
        MessageProxy.sendMessage(40010005, result);
    }

    @Override
    public void onRoomEntered(int result, String accessToken) {
        // Clearing the last login id, call logs and share cooldowns before logging out keeps the
        // next session from reusing them. The kick-off dialog receives the result and token, and
        // chat-room reconnects are paused.
        AppSettings.setLastLoginId(0);
        CallLogHelper.clearAllCallLogs();
        ShareCooldown.resetAll();
        LoginManager.logoutOffline();
        LoginManager.logout();
        LoginManager.showKickOffDialog(result, accessToken);
        ChatRoomReconnector.pauseReconnect();
        WorkerBooter.getCallbacks().onMasterLogout(0);
    }

    @Override
    public void onKicked(int result) {
        // Only result 0 or 1020003 logs out and returns to the login screen; any other result is
        // ignored.
        if (result == 0 || result == 1020003) {
            AppSettings.setLastLoginId(0);
            LoginManager.logoutOffline();
            ShareCooldown.resetAll();
            LoginManager.logout();
            WorkerBooter.getCallbacks().onMasterLogout(0);
            LoginManager.refreshAccountList();
            LoginManager.jumpToLogin(AppUtils.getCurrentActivity());
        }
    }
}
