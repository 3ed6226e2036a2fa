/*
 * Invisible trampoline activity. onCreate first handles a "torvedor" view link, then a wrapped
 * intent in EXTRA_INTENT, then finishes. A link's path picks a screen and its query supplies ids.
 * A wrapped intent loses its selector and URI grant flags, and is started only if it resolves to
 * an activity in this package. routeTo starts the target with its parent stack when the booter is
 * in tools mode and native init is done; otherwise it hands the target to SplashUI as
 * EXTRA_INTENT.
 */
package booter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import chatroom.core.RoomOfflineInfoUI;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.ServerEnvironment;
import common.ui.BrowserUI;

import friend.FriendHomeUI;

import group.GroupProfileUI;

import home.FrameworkUI;

/**
 * Routing entry with no UI. It dispatches a torvedor link, a wrapped intent, or both, then finishes
 * itself in onCreate.
 */
public class Router extends Activity {

    /**
     * Key shared by Router, SplashUI and the FrameworkUI intent that SplashUI builds.
     */
    public static String EXTRA_INTENT = "extra_intent";

    /**
     * realIntent must name a component, because the log reads its class name. With newTask,
     * setFlags replaces any flags on the wrapper with NEW_TASK, and CLEAR_TOP is then added.
     */
    public static Intent wrapIntent(Context context, Intent realIntent, boolean newTask) {
        Intent intent = new Intent(context, Router.class);
        intent.putExtra(EXTRA_INTENT, realIntent);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        AppLogger.d("dly",
                "wrapIntent, realIntent:" + realIntent.getComponent().getClassName() +
                ", hash:" + intent.hashCode(),
                false
        );
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.d("Router.onCreate()");
        AppLogger.d("dly",
                "Intent hash:" + getIntent().hashCode(),
                false
        );

        // Both handlers run on the same intent, with the view link first, so one intent can route
        // twice.
        handleViewIntent(getIntent());
        handleExtraIntent(getIntent());

        // Finishes in every case, so the router never stays on the back stack.
        finish();
    }

    /**
     * Handles only ACTION_VIEW intents with the "torvedor" scheme. The URI path picks the target
     * screen, and an unknown path routes nothing.
     */
    private void handleViewIntent(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            AppLogger.d("intent action isn't ACTION_VIEW");
            return;
        }

        if (!"torvedor".equals(intent.getScheme())) {
            AppLogger.d("intent scheme isn't torvedor");
            return;
        }

        Uri uri = intent.getData();
        String path = uri.getPath();

        if (uri != null) AppLogger.d("uri: " + uri.toString());

        String param = "";
        String url = "";
        Intent it;

        // 活动页
        if ("/activity".equals(path)) {
            param = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(param)) {
                // Example: "id=12" gives the activity content URL followed by "?id=12".
                url = ServerEnvironment.getActivityContentUrl() + "?id=" + param;
                it = new Intent();
                Bundle bundle = new Bundle();
                // Records whether a network is connected at routing time.
                bundle.putBoolean("netstate", NetworkHelper.isConnected(this));
                bundle.putBoolean("adaptScreen", true);
                it.setClass(this, BrowserUI.class);
                it.putExtra("url", url);
                it.putExtra("showOtherControl", false);
                it.putExtra("bundle", bundle);
                routeTo(it);
            }
            return;
        }

        // 房间
        if ("/joinchatroom".equals(path)) {
            String roomId = uri.getQueryParameter("roomid");
            if (!TextUtils.isEmpty(roomId)) {
                try {
                    // A non-numeric id such as "abc" makes valueOf throw; the catch prints it and
                    // nothing is routed.
                    int id = Integer.valueOf(roomId);

                    it = new Intent(this, RoomOfflineInfoUI.class);
                    it.putExtra("room_owner_id", id);
                    it.putExtra("room_auto_join", true);
                    it.putExtra("room_join_type", 10);
                    routeTo(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // 群组
        if ("/joingroup".equals(path)) {
            String groupId = uri.getQueryParameter("groupid");
            if (!TextUtils.isEmpty(groupId)) {
                try {
                    int id = Integer.valueOf(groupId);

                    it = new Intent(this, GroupProfileUI.class);
                    it.putExtra("group_id", id);
                    routeTo(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // 邀请好友
        if ("/invitefriend".equals(path)) {
            String frientId = uri.getQueryParameter("userid");
            if (!TextUtils.isEmpty(frientId)) {
                try {
                    it = new Intent(this, FriendHomeUI.class);
                    it.putExtra("userId", Integer.valueOf(frientId));
                    it.putExtra("extra_call_moudle", 19);
                    it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    routeTo(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // 分享页面
        if ("/shareyuwan".equals(path)) {
            it = new Intent(this, FrameworkUI.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            routeTo(it);
        }

        // 打开微信
        if ("/openwechat".equals(path)) {
            // Starts the launcher activity of the hard-coded external package in a new task. When
            // that package is missing, startActivity throws and the catch shows the not-installed
            // toast.
            try {
                String pkg = "com.tencent.mm";
                String cls = "com.tencent.mm.ui.LauncherUI";

                it = new Intent();
                ComponentName component = new ComponentName(pkg, cls);

                it.setAction(Intent.ACTION_MAIN);//设置启动动作,启动launcher
                it.addCategory(Intent.CATEGORY_LAUNCHER);//设置启动分类
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setComponent(component);
                startActivity(it);//启动该程序的主界面
            } catch (Exception e) {
                Toast.makeText(this, R.string.share_toast_not_installed_wechat, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Acts only when the extra is an Intent.
     */
    private void handleExtraIntent(Intent intent) {
        Parcelable extra = intent.getParcelableExtra(EXTRA_INTENT);
        if (extra != null && extra instanceof Intent) {
            Intent target = (Intent) extra;
            // Clearing the selector makes resolution use this intent's own fields.
            target.setSelector(null);
            // Removes every URI grant flag, so the started activity receives no URI permissions
            // carried in the wrapped intent.
            target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // Intents that resolve to no activity, or to another package, are dropped.
            ComponentName component = target.resolveActivity(getPackageManager());
            if (component == null || !getPackageName().equals(component.getPackageName())) {
                AppLogger.d("extra intent doesn't target this app");
                return;
            }
            // Pins the component to the one just checked, so the start goes to exactly that
            // activity.
            target.setComponent(component);
            routeTo(target);
        }
    }

    /**
     * When the booter is ready, TaskStackBuilder starts the target together with its declared
     * parent activities. Otherwise SplashUI receives the target as EXTRA_INTENT and passes it on
     * to FrameworkUI after startup.
     */
    private void routeTo(Intent intent) {
        if (WorkerBooter.isToolsMode() && WorkerBooter.isNativeInitialized()) {
            AppLogger.d("dly",
                    "routeTo:" + intent.getComponent().getClassName(),
                    false
            );
            try {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(intent).startActivities();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            Intent splash = new Intent(this, SplashUI.class);
            splash.putExtra(EXTRA_INTENT, intent);
            startActivity(splash);
        }
    }
}
