/*
 * Static, process-wide helpers built around state stored once by init: the context, server
 * environment, channel and the names of the main, push and tools processes. Most methods read the
 * stored context, so init must run before them. The current activity is held weakly, and toasts
 * are shown on the UI thread through Dispatcher, sharing the last toast so that repeated identical
 * text replaces itself. The CDN and PPWS base URLs are chosen from the current environment code on
 * every call. Directory helpers fall back from external to internal storage.
 */
package cn.velmeria.common.torvedor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppUtils {

    private static final String CDN_SVR_URL_TEST = "http://10.10.6.2/ppwsfs/";
    private static final String CDN_SVR_URL_TEST_105 = "http://10.10.6.2/ppwsfs/";
    private static final String CDN_SVR_URL_SHUBEI = "http://test-cdn.voicechat.example/";
    private static final String CDN_SVR_URL_BEIJING = "https://cdn.voicechat.example/";

    private static final String PPWS_SVR_URL_TEST = "http://10.10.6.2/ppws/blog_client_pack.php";
    private static final String PPWS_SVR_URL_TEST_105 = "http://10.10.6.2/ppws/blog_client_pack.php";
    private static final String PPWS_SVR_URL_SHUBEI = "http://test-ppws.voicechat.example/blog_client_pack.php";
    private static final String PPWS_SVR_URL_BEIJING = "https://ppws.voicechat.example/blog_client_pack.php";


    /**
     * Environment codes mapped by getCdnServerUrl and getPpwsServerUrl; any other value, including
     * the initial 0 before init, falls back to the BEIJING URLs.
     */
    private static final int SERVER_IP_TEST = 1;
    private static final int SERVER_IP_SHUBEI = 2;
    private static final int SERVER_IP_BEIJING = 3;

    /**
     * Public, unlike the other three codes, so callers can pass it to init or setServerEnv.
     */
    public static final int SERVER_IP_TEXT_105 = 4;

    private static Context sContext;
    private static int sEnv;
    private static int sChannel;

    /**
     * Filled once in initLocalVars and compared by the isOn* checks against sCurrentProcessName.
     */
    private static String sWorkerProcessName;
    private static String sToolsProcessName;
    private static String sPusherProcessName;
    private static String sCurrentProcessName;

    /**
     * Posted through MessageProxy by both buttons of the record-permission dialog.
     */
    public static final int MSG_CLOSE_ACTIVITY = Integer.MAX_VALUE;

    /**
     * The context is kept in a static field for the rest of the process, so it outlives any single
     * activity.
     */
    public static void init(Context context, int env, int channel) {
        initLocalVars(context, env, channel);
    }

    private static void initLocalVars(Context context, int env, int channel) {
        sContext = context;
        sEnv = env;
        sChannel = channel;

        // The main process carries the bare package name, while the push and tools processes
        // append ":push" and ":tools".
        sWorkerProcessName = context.getPackageName();

        sPusherProcessName = context.getPackageName() + ":push";
        sToolsProcessName = context.getPackageName() + ":tools";

        // Read once here; later calls to getCurrentProcessName and the isOn* checks reuse this
        // value.
        sCurrentProcessName = PhoneHelper.getCurrentProcessName(context);
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Weak, so the activity can still be collected; getCurrentActivity then returns null.
     */
    private static WeakReference<Activity> sCurrentActivity;

    public static void setCurrentActivity(Activity activity) {
        // Passing null clears the reference entirely.
        if (activity == null) {
            if (sCurrentActivity != null) {
                sCurrentActivity.clear();
                sCurrentActivity = null;
            }
        } else {
            if (sCurrentActivity != null) {
                Activity currentActivity = sCurrentActivity.get();
                // An activity with the same hash code as the one held is ignored, leaving the
                // existing reference in place; any other activity replaces it.
                if (currentActivity != null && currentActivity.hashCode() == activity.hashCode()) {
                    return;
                }
            }
            sCurrentActivity = new WeakReference<>(activity);
        }
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity != null ? sCurrentActivity.get() : null;
    }

    /**
     * Shared by both toast paths and touched only inside runnables posted to the UI thread.
     */
    private static Toast sLastToast;
    private static CharSequence sLastToastString;

    /**
     * The resource id is resolved on the calling thread with the stored context before the
     * UI-thread post.
     */
    public static void showToast(final int resString) {
        showToast(getContext().getString(resString));
    }

    public static void showToast(final CharSequence text) {
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an identical text cancels the previous toast: showing "Saved" twice cancels
                // the first one, while "Saved" then "Error" leaves the first to time out.
                if (sLastToast != null && text.equals(sLastToastString)) {
                    sLastToast.cancel();
                }
                sLastToastString = text;
                sLastToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                sLastToast.show();
            }
        });
    }

    /**
     * Null or empty text returns before anything is posted.
     */
    public static void showToastInCenter(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sLastToast != null && text.equals(sLastToastString)) {
                    sLastToast.cancel();
                }
                sLastToastString = text;
                sLastToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
                sLastToast.setGravity(Gravity.CENTER, 0, 0);
                sLastToast.show();
            }
        });
    }


    public static void showToastInCenter(final int resString) {
        String text = getContext().getString(resString);
        if (text.isEmpty()) {
            return;
        }
        showToastInCenter(text);
    }

    /**
     * The format arguments are substituted by getString before the emptiness check.
     */
    public static void showToastInCenter(final int resString, Object... replaceArgs) {
        String text = getContext().getString(resString, replaceArgs);
        if (text.isEmpty()) {
            return;
        }
        showToastInCenter(text);
    }

    /**
     * The dialog cannot be dismissed by the back key or an outside touch, so the user must press a
     * button, and both buttons post MSG_CLOSE_ACTIVITY.
     */
    public static void showRequestRecordPermissionDialog(final Context context) {
        if (context == null) {
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("是否去设置打开录音权限");
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This action opens the system settings screen before the close message is posted.
                Intent intent = new Intent("android.settings.SETTINGS");
                context.startActivity(intent);
                MessageProxy.sendEmptyMessage(MSG_CLOSE_ACTIVITY);

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MessageProxy.sendEmptyMessage(MSG_CLOSE_ACTIVITY);
            }
        });
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * A single shared instance; getMywmParams hands out this same object, so changes by one caller
     * are seen by all.
     */
    private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    public static boolean isOnWorkerProcess() {
        return sWorkerProcessName.equals(sCurrentProcessName);
    }

    public static boolean isOnPusherProcess() {
        return sPusherProcessName.equals(sCurrentProcessName);
    }

    public static boolean isOnToolsProcess() {
        return sToolsProcessName.equals(sCurrentProcessName);
    }

    /**
     * Returns a fixed fallback name when init has not run or the lookup gave null.
     */
    public static String getCurrentProcessName() {
        return sCurrentProcessName != null ? sCurrentProcessName : "pengpeng";
    }

    /**
     * The URL getters read sEnv on every call, so a change here affects the next URL lookup.
     */
    public static void setServerEnv(int serverEnv) {
        AppUtils.sEnv = serverEnv;
    }

    public static int getServerEnv() {
        return AppUtils.sEnv;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, in which case the
     * internal files directory is used.
     */
    public static String getAppDir() {
        File externalFilesDir = getContext().getExternalFilesDir(null);
        if (externalFilesDir == null) {
            externalFilesDir = getContext().getFilesDir();
        }
        return externalFilesDir.getAbsolutePath();

    }

    /**
     * When no directory is available, the method returns an error message rather than a path.
     */
    public static String getApplicationFilePath() {
        File filesDir = getContext().getFilesDir();
        if (filesDir != null) {
            return filesDir.getAbsolutePath();
        }
        return "Couldn't retrieve ApplicationFilePath";
    }

    public static String getTempDir() {
        File externalCacheDir = getContext().getExternalCacheDir();
        if (externalCacheDir == null) {
            externalCacheDir = getContext().getCacheDir();
        }
        // Same external-then-internal fallback as getAppDir, but the directory is also created if
        // missing.
        return StorageUtil.ensureDirExist(externalCacheDir.getAbsolutePath());
    }

    /**
     * For example, with env 2 this returns CDN_SVR_URL_SHUBEI, and with env 0 or 5 it returns
     * CDN_SVR_URL_BEIJING.
     */
    public static String getCdnServerUrl() {
        int serverEnv = AppUtils.getServerEnv();
        switch (serverEnv) {
            case SERVER_IP_TEST:
                return CDN_SVR_URL_TEST;
            case SERVER_IP_SHUBEI:
                return CDN_SVR_URL_SHUBEI;
            case SERVER_IP_BEIJING:
                return CDN_SVR_URL_BEIJING;
            case SERVER_IP_TEXT_105:
                return CDN_SVR_URL_TEST_105;
            default:
                return CDN_SVR_URL_BEIJING;
        }
    }

    /**
     * Follows the same mapping as getCdnServerUrl, so both URLs always come from the same
     * environment.
     */
    public static String getPpwsServerUrl() {
        int serverEnv = AppUtils.getServerEnv();
        switch (serverEnv) {
            case SERVER_IP_TEST:
                return PPWS_SVR_URL_TEST;
            case SERVER_IP_SHUBEI:
                return PPWS_SVR_URL_SHUBEI;
            case SERVER_IP_BEIJING:
                return PPWS_SVR_URL_BEIJING;
            case SERVER_IP_TEXT_105:
                return PPWS_SVR_URL_TEST_105;
            default:
                return PPWS_SVR_URL_BEIJING;
        }
    }

    public static String getConfigTableFile() {
        // Creates the configtable directory under the app directory if needed; the XML file itself
        // is not created.
        return StorageUtil.ensureDirExist(getAppDir() + "/configtable") + "/configtables.xml";
    }

    public static WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }
}
