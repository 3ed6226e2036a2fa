/*
 * Keeps all login state in static fields and runs the client's login flows. Explicit login sends
 * regAccount, background login sends activeAccount and auto-login sends setPesInfo with the stored
 * master's server info. All three first pass a process-wide login lock, which is released by
 * releaseLoginLock, by a 30-second timer, or on doLogin's early return. While a login request is
 * built, the credentials are staged in pendingAccount, with the password AES-encrypted under a key
 * taken from the app signature hash so that decryptPassword can reverse it. An in-memory copy of
 * the AccountTable rows backs the recent-account queries and is reloaded after every table change
 * made here. Logout, kick-off dialog and re-login paths reset the master and stop or disconnect
 * the worker.
 */
package login.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import app.database.ConfigDatabase;
import app.db.config.AccountTable;

import api.cpp.request.ChatRoomApi;
import api.cpp.request2.AccountRequest;
import api.cpp.request2.SystemRequest;

import booter.WorkerBooter;
import booter.worker.WorkerApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.utils.UnidUtils;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.VersionManager;
import common.channel.ChannelInfo;
import common.model.AccountInfo;
import common.settings.UserSettings;

import home.FrameworkUI;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import login.LoginUI;
import login.token.AccessTokenInfo;

public class LoginManager {
    /**
     * Mirror of AccountTable rows in the order loadAccounts returns them, replaced wholesale by
     * refreshAccountList and read only inside synchronized methods.
     */
    private static final List<AccountInfo> accountList = new ArrayList<>();
    private static AccessTokenInfo loginListener;
    private static AccessTokenInfo sessionListener = null;
    private static String account;
    private static String phoneNumber;
    private static int accountType;
    /**
     * Credentials staged by the login paths for later saving; null when the last doLogin had an
     * account type with no saving rule.
     */
    private static AccountInfo pendingAccount;
    /**
     * True from a successful acquireLoginLock until releaseLoginLock runs, either called directly
     * or by the timeout timer.
     */
    private static boolean loginLocked;
    private static Timer loginLockTimer;
    private static boolean kickedOff = false;
    private static boolean pendingRestart = false;
    /**
     * When non-null, jumpToLogin logs in again with this account instead of opening the login
     * screen.
     */
    private static AccountInfo lastAccount;
    private static boolean verifying;

    public static boolean isKickedOff() {
        return kickedOff;
    }

    public static void setKickedOff(boolean value) {
        kickedOff = value;
    }

    public static int getAccountType() {
        return accountType;
    }

    public static String getAccount() {
        return account;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void setLoginListener(AccessTokenInfo listener) {
        loginListener = listener;
    }

    public static AccessTokenInfo getLoginListener() {
        return loginListener;
    }

    public static AccessTokenInfo getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(AccessTokenInfo listener) {
        sessionListener = listener;
    }

    public static void setVerifying(boolean value) {
        verifying = value;
    }

    public static boolean isVerifying() {
        return verifying;
    }

    /**
     * Returns true when a login is already in progress, and the caller must then abort. It returns
     * false after it takes the lock itself. For example, the first call returns false, a second
     * call within 30 s returns true, and after a release or the 30 000 ms timeout the next call
     * returns false again.
     */
    public static synchronized boolean acquireLoginLock() {
        if (loginLocked) {
            AppLogger.d("======== has login lock ========", false);
            return true;
        }
        AppLogger.d("======== acquire login lock ========", false);
        //设置超时锁，防止锁一直不释放
        loginLockTimer = new Timer();
        loginLockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (this) {
                    AppLogger.d("======== login lock timeout ========", false);
                    releaseLoginLock();
                }
            }
        }, 30*1000);
        loginLocked = true;
        return false;
    }

    /**
     * Safe to call when the lock is not held. Cancelling the timer stops an old timeout from
     * clearing a lock taken later.
     */
    public static synchronized void releaseLoginLock() {
        AppLogger.d("======== release login lock ========", false);
        if (loginLockTimer != null) {
            loginLockTimer.cancel();
            loginLockTimer = null;
        }
        loginLocked = false;
    }

    public static void loginByPhone(String cellPhone, String password, String verifyCode) {
        // Phone login uses account type 4 and always encrypts; the verify code travels in the
        // exeid slot of login.
        login(cellPhone, 4, password, true, verifyCode);
    }

    public static boolean hasAccount(String account) {
        return DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).hasAccount(account);
    }

    /**
     * Logs in on a new thread.
     *
     * @param account  account
     * @param password password; with encrypt it is sent as MD5 and kept AES-encrypted
     */
    public static void login(final String account, final int accountType, final String password, boolean encrypt, final String exeid) {
        // The work runs on its own thread. If the lock is already held, the call returns without
        // any message.
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                if (acquireLoginLock()) {
                    return;
                }
                LoginManager.account = account;
                LoginManager.accountType = accountType;
                // Only type 4 updates phoneNumber; other types leave the previous value in place.
                if (accountType == 4) {
                    phoneNumber = account;
                }
                String deviceType = Build.MODEL;
                String deviceOSVer = Build.VERSION.RELEASE;
                String deviceToken = UnidUtils.getCombinedDeviceID(AppUtils.getContext());

                int userFrom = ChannelInfo.getUserFrom();
                String mac = PhoneHelper.getMacAddress(AppUtils.getContext());
                String imei = PhoneHelper.getIMEI(AppUtils.getContext());
                int clientVersion = VersionManager.getInstalledVersion();

                String encryptPass = password;
                // With encrypt and a non-empty password, the server gets the MD5 hash and
                // pendingAccount gets the AES form of the plain text. Otherwise the password is
                // sent as given and pendingAccount keeps whatever it held before.
                if (encrypt && !TextUtils.isEmpty(password)) {
                    encryptPass = MD5Util.getMD5(password);
                    String key = String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext()));
                    String aes = MD5Util.encryptByAES(password, key);
                    pendingAccount = new AccountInfo(account, accountType, aes);
                }

                // The password is masked in the log. deviceOS is logged as 1 because that constant
                // is also passed to regAccount.
                AppLogger.d("account:" + account + " accountType:" + accountType + " pwd:******" +
                        " deviceType:" + deviceType + " deviceOS:" + 1 + " deviceOSVersion:" + deviceOSVer +
                        " deviceToken:" + deviceToken + " userFrom:" + userFrom + " mac:" + mac + " imei:" + imei +
                        " clientVersion:" + clientVersion + " verifyCode:" + exeid);

                // The lock stays held after this call; it is released elsewhere or by the
                // 30-second timeout.
                AccountRequest.regAccount(account, accountType, encryptPass, deviceType, 1, deviceOSVer,
                        deviceToken, userFrom, mac, imei, clientVersion, exeid);
            }
        });
    }

    public static void loginInBackground(String account, int accountType, String password, boolean encrypt) {
        // Runs doLogin on a new thread. Note that doLogin takes encrypt before password, in the
        // opposite order to this method.
        Dispatcher.runOnNewThread(() -> doLogin(account, accountType, encrypt, password));
    }

    private static void doLogin(String account, int accountType, boolean encrypt, String password) {
        if (acquireLoginLock()) {
            return;
        }
        // For type 5 or 4, if the master is normal and the account is already stored locally, no
        // request is sent. The lock is released and one message id is posted when the current
        // master owns this account, a different one otherwise.
        if (MasterManager.isNormal() && hasAccount(account) && (accountType == 5 ||
                accountType == 4)) {
            Master currentMaster = MasterManager.getMaster();
            if (currentMaster != null && currentMaster.getAccount().equals(account)) {
                releaseLoginLock();
                MessageProxy.sendEmptyMessage(40020009);
            } else {
                releaseLoginLock();
                MessageProxy.sendEmptyMessage(40020011);
            }
            return;
        }
        LoginManager.account = account;
        LoginManager.accountType = accountType;
        if (accountType == 4) {
            phoneNumber = account;
        }
        final String deviceType = Build.MODEL;
        String deviceOSVer = Build.VERSION.RELEASE;
        final String deviceToken = UnidUtils.getCombinedDeviceID(AppUtils.getContext());

        final int clientType = 1;
        final int userFrom = ChannelInfo.getUserFrom();
        String mac = PhoneHelper.getMacAddress(AppUtils.getContext());
        String imei = PhoneHelper.getIMEI(AppUtils.getContext());
        int clientVersion = VersionManager.getInstalledVersion();

        //保存密码
        if (encrypt && (accountType == 5 || accountType == 4)) {
            // Only types 5 and 4 with encrypt get an AES-encrypted password. Types 2, 3, 1 and 7
            // are stored with the password unchanged.
            String key = String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext()));
            String aes = MD5Util.encryptByAES(password, key);
            pendingAccount = new AccountInfo(account, accountType, aes);
        } else if (accountType == 2 || accountType == 3 || accountType == 1 || accountType == 7) {
            //第三方账号
            pendingAccount = new AccountInfo(account, accountType, password);
        } else {
            // Any other type, including type 5 or 4 without encrypt, clears the staged account, so
            // nothing is kept for saving.
            pendingAccount = null;
        }
        // A null password becomes empty here, after the AES step above, so the MD5 below always
        // gets a non-null string.
        if (TextUtils.isEmpty(password)) {
            password = "";
        }
        String authkey = password;
        if (encrypt) {
            authkey = MD5Util.getMD5(password);
        }
        // Client type is fixed at 1, the same value login sends as its device OS.
        AccountRequest.activeAccount(account, accountType, authkey, deviceType, clientType, deviceOSVer,
                deviceToken, userFrom, mac, imei, clientVersion);
    }

    public static void autoLogin() {
        Master currentMaster = MasterManager.getMaster();
        // With no master or no auth key, it only opens the login page when the current activity is
        // running and is a FrameworkUI; otherwise it does nothing.
        if (currentMaster == null || TextUtils.isEmpty(currentMaster.getAuthKey())) {
            AppLogger.e("jump login page.");
            Activity activity = AppUtils.getCurrentActivity();
            if (ActivityHelper.isActivityRunning(activity) && activity instanceof FrameworkUI) {
                LoginManager.jumpToLogin(activity);
            }
            return;
        }
        // The worker is initialised, announced with a message and started before any request is
        // made.
        WorkerApi.init(false);
        MessageProxy.sendEmptyMessage(40000003);
        WorkerApi.start();
        // The stored server info is sent only if this call took the lock; if another login holds
        // it, no request is sent.
        if (!LoginManager.acquireLoginLock()) {
            SystemRequest.setPesInfo(currentMaster.getUserId(), currentMaster.getPesIP(), currentMaster.getPesPort());
        }
    }

    public static void setLastAccount(AccountInfo lastAccount) {
        LoginManager.lastAccount = lastAccount;
    }

    public static AccountInfo getLastAccount() {
        return lastAccount;
    }

    public static void sendLoginType(int accountType) {
        // Sends a logout request carrying the given account type.
        AccountRequest.logout(accountType);
    }

    static void showKickOffDialog(final int type, final String msg) {
        // Shown 1000 ms later on the UI thread, on whichever activity is current at that time.
        Dispatcher.delayRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppUtils.getCurrentActivity();
                if (ActivityHelper.isActivityRunning(activity)) {
                    AppLogger.d("activity is running");
                    // The click listener keeps only a weak reference, so a dialog left open does
                    // not keep a finished activity alive.
                    final WeakReference<Activity> reference = new WeakReference<>(activity);
                    AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                    builder.setTitle(R.string.common_prompt);
                    int positiveButtonString;
                    // Type 1 labels the button OK and every other type labels it re-login. Both
                    // buttons lead to jumpToLogin.
                    if (type == 1) {
                        positiveButtonString = R.string.common_ok;
                    } else {
                        positiveButtonString = R.string.login_kick_off_relogin;
                    }
                    builder.setMessage(msg);
                    builder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Activity activity = reference.get();
                            if (ActivityHelper.isActivityRunning(activity)) {
                                jumpToLogin(activity);
                            }
                        }
                    });

                    AlertDialog dialog = builder.create();
                    // The dialog cannot be cancelled, so the only way out is the button that leads
                    // back to login.
                    dialog.setCancelable(false);
                    dialog.show();
                }
                AppLogger.d("activity is not running");
            }
        }, 1 * 1000);
    }

    /**
     * 用户下线后跳转到登录界面
     */
    public static void jumpToLogin(Context context) {
        // Chat rooms are exited and a message is posted before branching. When context is null and
        // there is no last account, nothing else happens.
        ChatRoomManagers.exitRoom();
        MessageProxy.sendEmptyMessage(40000013);

        if (context != null && LoginManager.getLastAccount() == null) {
            LoginUI.start(context, false);
        } else if (LoginManager.getLastAccount() != null) {
            AccountInfo last = LoginManager.getLastAccount();
            // The stored password is decrypted and then passed with encrypt=true, so doLogin
            // hashes it and encrypts it again.
            String password = decryptPassword(last.getPassword());
            LoginManager.loginInBackground(last.getAccount(), last.getAccountType(), password, true);
        }
    }

    public static void logout() {
        Master master = MasterManager.getMaster();
        // A guest master (user id 0 with an auth key) is left untouched: no reset, no save, and
        // the worker is not stopped.
        if (master != null && master.getUserId() == 0 && !TextUtils.isEmpty(master.getAuthKey())) {
            AppLogger.d("current master is guest, not do other.");
            return;
        }
        // Online status must be read before resetMaster, because the reset clears the fields this
        // check uses.
        final boolean onLine = !(master == null || TextUtils.isEmpty(master.getAuthKey()));
        MasterManager.resetMaster();

        if (onLine) {
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    // Saving the reset master happens on the common thread, and only when the user
                    // was online.
                    MasterManager.saveMaster();
                }
            });
        }
        WorkerApi.stop();
    }

    /**
     * Unlike logout, there is no guest check, the save runs on the calling thread, and the
     * connection is dropped instead of the worker being stopped.
     */
    public static void logoutOffline() {
        Master master = MasterManager.getMaster();
        final boolean onLine = !(master == null || TextUtils.isEmpty(master.getAuthKey()));
        MasterManager.resetMaster();

        if (onLine) {
            MasterManager.saveMaster();
        }
        SystemRequest.disconnect();

        MasterManager.setUserOnline(false);
    }

    static void onLoginSuccess() {
        // Work runs on a new thread. It tells the worker callbacks the master id, then leaves any
        // connected chat room. Any exception is logged and swallowed, so the caller never sees a
        // failure.
        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                AppLogger.d("onUserLoginSuccess begin with new thread");
                try {
                    WorkerBooter.getCallbacks().onMasterLogin(MasterManager.getMasterId());

                    if (ChatRoomManager.isRoomConnected()) {
                        ChatRoomApi.exitChatRoom();
                    }

                    AppLogger.d("onUserLoginSuccess execute done.");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.d("onUserLoginSuccess err.");
                }

            }
        });
    }

    public static void requestServerInfo() {
        //has password
        if (UserSettings.getHasPassword() == -1) {
            // The server is asked only while the stored has-password setting is -1.
            AccountRequest.hasPasswd();
        }
    }

    public static String decryptPassword(String password) {
        // Uses the same signature-hash key as the login paths, so it reverses the AES values they
        // stage.
        String key = String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext()));
        return MD5Util.decryptByAES(password, key);
    }

    public static synchronized void refreshAccountList() {
        accountList.clear();
        accountList.addAll(DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).loadAccounts());
    }

    /**
     * Skips entries with user id 0 and stops at 5. For example, cached [id 0, A, B, C, D, E, F]
     * gives [A, B, C, D, E].
     */
    public static synchronized List<AccountInfo> getRecentAccounts() {
        List<AccountInfo> list = new ArrayList<>();
        for (AccountInfo account : accountList) {
            if (account.getUserId() == 0) {
                continue;
            }
            list.add(account);
            if (list.size() == 5) {
                break;
            }
        }
        return list;
    }

    public static synchronized List<AccountInfo> getRecentNonThirdPartyAccounts() {
        List<AccountInfo> list = new ArrayList<>();
        for (AccountInfo account : accountList) {
            // Applies the same rules as getRecentAccounts, and also drops the third-party types 3,
            // 2, 1 and 7.
            if (account.getUserId() == 0 || account.getAccountType() == 3 || account.getAccountType() == 2 ||
                    account.getAccountType() == 1 || account.getAccountType() == 7) {
                continue;
            }
            list.add(account);
            if (list.size() == 5) {
                break;
            }
        }
        return list;
    }

    public static synchronized AccountInfo getLatestAccount() {
        if (accountList == null || accountList.isEmpty()) {
            return null;
        }
        AccountInfo account = accountList.get(0);
        // Only the first cached entry is checked. If its user id is 0 the result is null, even
        // when later entries are valid.
        if (account.getUserId() == 0) {
            return null;
        }
        return account;
    }

    public static synchronized AccountInfo findAccount(String account, int accountType) {
        if (accountList != null) {
            for (AccountInfo info : accountList) {
                // Returns the first match on both the account string and the type. The account
                // argument must be non-null.
                if (account.equals(info.getAccount()) && info.getAccountType() == accountType) {
                    return info;
                }
            }
        }
        return null;
    }

    public static void clearPendingAccount() {
        pendingAccount = null;
    }

    public static AccountInfo getPendingAccount() {
        return pendingAccount;
    }

    public static void deleteAccount(final AccountInfo info) {
        // The table write and the cache reload run on the common thread. The cache is not updated
        // when this method returns.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).deleteAccount(info);
                refreshAccountList();
            }
        });
    }

    public static void updateAccount(final AccountInfo info) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Clears the stored password of the given account, then reloads the cache.
                DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).clearPassword(info);
                refreshAccountList();
            }
        });
    }

    public static void replaceAccount(final AccountInfo info, final CallbackCache.Callback callback) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).clearPassword(info);
                DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).touchAccount(info);
                refreshAccountList();
                // The callback runs on the common thread after the reload, always with true.
                callback.onCallback(true, null);
            }
        });
    }

    public static void clearAccounts(final CallbackCache.Callback callback) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).clearCurrentAccount();
                refreshAccountList();
                callback.onCallback(true, null);
            }
        });
    }

    /**
     * Runs on the calling thread. A null info is ignored.
     */
    public static void saveAccount(AccountInfo info) {
        if (info != null) {
            AccountTable accountTable = DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class);
            accountTable.saveAccount(info);
            // At most one row is pruned per save. For example, 7 stored rows after saving means
            // the earliest row is deleted, leaving 6.
            if (accountTable.countAccounts() > 6) {
                accountTable.deleteAccount(accountTable.loadEarliestAccount());
            }
            refreshAccountList();
        }
    }

    public static void updateAccountField(int userId, String icon) {
        DatabaseManager.getDataTable(ConfigDatabase.class, AccountTable.class).updatePassword(userId, icon);
    }

    public static void setPendingRestart(boolean pendingRestart) {
        LoginManager.pendingRestart = pendingRestart;
    }

    public static boolean isPendingRestart() {
        return pendingRestart;
    }
}
