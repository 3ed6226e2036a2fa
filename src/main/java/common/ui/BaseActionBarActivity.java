/*
 * Base activity that screen activities extend: it sets its own base layout, inflates the subclass
 * layout into a stub, and routes app messages and broadcasts to shared handling. Message types
 * registered through MessageProxy arrive on one Handler, which handles dialog display,
 * waiting-dialog timeouts, forced finishing and debug text before passing the message to
 * processMessage. Lifecycle methods pair their work: onCreate registers messages and receivers
 * that onDestroy releases, and onResume starts the debug feed and monitor that onPause stops.
 * Waiting dialogs are shown one at a time, each with an optional delayed timeout message on the
 * same Handler.
 */
package common.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import booter.SplashUI;
import booter.WorkerBooter;

import common.config.SplashExemptions;
import common.debug.DebugMonitor;
import common.settings.AppSettings;
import common.stat.StatManager;
import common.widget.WaitingDialog;

import cn.velmeria.common.torvedor.ui.skin.base.BaseSkinActivity;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import login.LoginUI;

/**
 * 项目的Activity基类
 */
public abstract class BaseActionBarActivity extends BaseSkinActivity implements WaitingDialogHost {

    // 本地广播
    private LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getContext());

    // 已注册的消息列表
    private Set<Integer> registeredMessages = new HashSet<>();
    /**
     * Set to this in onCreate and null before that, so getActivityContext returns null if called
     * earlier.
     */
    private Context context;
    /**
     * Cache for getClassName, filled on first call with the simple class name.
     */
    private String className;

    // 处理消息的Handler
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 显示对话框
                case -32767:
                    // The dialog travels in msg.obj and is shown only while the activity is still
                    // running, so a late message does not show it on a closing screen.
                    Dialog dialog = (Dialog) msg.obj;
                    if (ActivityHelper.isActivityRunning(BaseActionBarActivity.this)
                            && dialog != null) {
                        dialog.show();
                    }
                    break;

                // 等待对话框超时，不再交给子类处理
                case -32763:
                    // The timeout is consumed here: returning true skips processMessage. The
                    // dialog is closed before the listener runs, and a null listener just closes
                    // the dialog.
                    if (ActivityHelper.isActivityRunning(BaseActionBarActivity.this)) {
                        dismissDialog();

                        if (msg.obj != null) {
                            WaitingDialog.OnTimeoutListener listener = (WaitingDialog.OnTimeoutListener) msg.obj;
                            listener.onTimeout();
                        }
                    }
                    return true;

                case 40000013:
                    // Finishes every screen that receives this message except the login screen;
                    // the test uses getClassName, so a subclass overriding it changes whether it
                    // survives.
                    if (!getClassName().equals(LoginUI.class.getSimpleName())) {
                        finish();
                    }
                    break;

                // 更新debug信息的显示状态
                case 40000004:
                    updateDebugInfoVisibility();
                    break;

                // 更新debug内容
                case 40000005:
                    // Null or empty text is ignored, so the last debug content stays on screen.
                    String content = (String) msg.obj;
                    if (!TextUtils.isEmpty(content)) {
                        debugInfoView.setText(content);
                    }
                    break;

                default:
                    break;
            }

            // Every case that breaks, and any unknown type, reaches the subclass hook, whose
            // return value becomes the Handler's result.
            return processMessage(msg);
        }

    });

    // 等待对话框
    private Dialog waitingDialog;

    protected final Context getActivityContext() {
        return context;
    }

    public final Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * 获取当前Activity逻辑名称
     *
     * @return 当前Activity逻辑名称
     */
    public String getClassName() {
        if (TextUtils.isEmpty(className)) {
            className = getClass().getSimpleName();
        }
        return className;
    }

    private boolean resumed;// 标记当前Activity是否处于resume状态

    protected final boolean isActivityResumed() {
        return resumed;
    }

    /**
     * 为true时不调用统计
     */
    private boolean trackingDisabled;

    private TextView debugInfoView;// debug内容

    // 根布局
    private ViewGroup rootView;

    // 内容布局占位VIEW
    private ViewStub contentStub;

    // 是否已通过启动检查
    private boolean ready;

    // 广播接收器
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        // The same receiver is registered with the system and with the local manager, so it gets
        // the three local actions plus whatever the subclass filter admits; anything other than
        // those three actions goes to onBroadcastReceived.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_ON_DESTORY_SERVICE")) {
                finish();
            } else if (intent.getAction().equals("ACTION_NET_CONNECTED")) {
                dispatchNetworkState(true);
            } else if (intent.getAction().equals("ACTION_NET_DISCONNECTED")) {
                dispatchNetworkState(false);
            } else {
                onBroadcastReceived(context, intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks the window to dismiss a non-secure keyguard when this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Calls the parent version directly because this class's own override inflates into the
        // content stub, which only exists once this base layout is set.
        super.setContentView(R.layout.ui_base);

        AppLogger.d(getClassName() + ".onCreate()", false);

        //记录当前Activity
        AppUtils.setCurrentActivity(this);

        // These lookups need the base layout set above; debugInfoView must be found before
        // updateDebugInfoVisibility uses it.
        debugInfoView = (TextView) findViewById(R.id.debug_info_memory);

        rootView = (ViewGroup) findViewById(R.id.root_view);
        contentStub = (ViewStub) findViewById(R.id.content_view);

        context = this;
        updateDebugInfoVisibility();
        registerMessages(40000013,
                40000004);
        registerReceivers();

        // Runs last, so a screen that is redirected still has its messages and receivers
        // registered and released normally in onDestroy.
        jumpToSplashIfNeeded();
    }

    @Override
    public void setContentView(int layoutResID) {
        // A ViewStub can be inflated only once, so a second call to this method fails; the hooks
        // run in the order before, inflate, after, ready.
        beforeContentInflate();

        contentStub.setLayoutResource(layoutResID);
        contentStub.inflate();

        afterContentInflate();

        onContentReady();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException(
                "BaseActivity使用ViewStub来替换页面，不支持直接设置View。请使用 setContentView(int layoutResID");
    }

    @Override
    public void setContentView(View view) {
        throw new UnsupportedOperationException(
                "BaseActivity使用ViewStub来替换页面，不支持直接设置View。请使用 setContentView(int layoutResID");
    }

    /**
     * 初始化接收器
     */
    private void registerReceivers() {
        // With no subclass filter an empty filter is used, which matches no system broadcast, so
        // the system registration then delivers nothing.
        IntentFilter filter = createReceiverFilter();
        if (filter == null) {
            filter = new IntentFilter();
        }
        registerReceiver(networkReceiver, filter);

        filter = new IntentFilter();
        filter.addAction("ACTION_ON_DESTORY_SERVICE");
        filter.addAction("ACTION_NET_CONNECTED");
        filter.addAction("ACTION_NET_DISCONNECTED");
        localBroadcastManager.registerReceiver(networkReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!trackingDisabled) {
            StatManager.onPause(this);
        }
        resumed = false;

        // 当前Activity处于结束状态时就别还原为自己了
        if (this.isFinishing()) {
            // Only a finishing screen clears the record; a screen merely paused keeps it until the
            // next one resumes and sets itself.
            AppUtils.setCurrentActivity(null);
        }

        // Debug content is received only between onResume and onPause, matching the debug
        // monitor's start and stop.
        MessageProxy.unregister(40000005,
                messageHandler);
        DebugMonitor.stop();
        AppLogger.d(getClassName() + ".onPause(), isFinishing:" + isFinishing(), false);
    }

    @Override
    protected void onResume() {

        //记录当前Activity
        AppUtils.setCurrentActivity(this);

        // The current activity is recorded before super.onResume so it is already set while resume
        // callbacks run.
        super.onResume();
        if (!trackingDisabled) {
            StatManager.onResume(this);
        }
        resumed = true;

        AppLogger.d(getClassName() + ".onResume()", false);
        MessageProxy.register(40000005,
                messageHandler, true);
        DebugMonitor.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.d(getClassName() + ".onNewIntent()", false);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        // 先清空Handler，否则handler里的消息还会被处理
        getMessageHandler().removeCallbacksAndMessages(null);
        // registeredMessages is both the argument and the set emptied inside unregisterMessages,
        // which is why that method iterates over a copy.
        unregisterMessages(registeredMessages);
        unregisterReceiver(networkReceiver);
        localBroadcastManager.unregisterReceiver(networkReceiver);

        super.onDestroy();

        AppLogger.d(getClassName() + ".onDestory()", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on key-down finishes the screen directly and consumes the event, so no parent
            // back handling runs.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void finish() {
        // Marks the screen as no longer past the startup check before finishing.
        ready = false;
        super.finish();
    }

    // 子类实现，用来处理消息的接收
    protected abstract boolean processMessage(Message msg);

    // 子类实现，用来过滤广播
    protected IntentFilter createReceiverFilter() {
        return null;
    }

    /**
     * 处理接收到的广播对象
     *
     * @param intent broadcast intent
     */
    protected void onBroadcastReceived(Context context, Intent intent) {

    }

    /**
     * 网络状态发生变化
     *
     * @param connected 网络是否已连接
     */
    protected void onNetworkStateChanged(boolean connected) {

    }

    @Override
    public final void showToast(int resId) {
        AppUtils.showToast(resId);
    }

    @Override
    public final void showToast(CharSequence resId) {
        AppUtils.showToast(resId);
    }

    @Override
    public final void showWaitingDialog(int messageId) {
        showWaitingDialogText(getString(messageId));
    }

    public final void showWaitingDialogText(String message) {
        // Default timeout is 15000 ms; after that the dialog closes and a network toast appears.
        showWaitingDialogText(message, 15000);
    }

    @Override
    public final void showWaitingDialog(int messageResId, int delayDismiss) {
        showWaitingDialogText(getString(messageResId), delayDismiss);
    }

    public final void showWaitingDialogText(String message, int delayDismiss) {
        final BaseActionBarActivity context = this;
        // The timeout listener picks the toast: for example, connected but slow shows the
        // poor-network text, no connection shows the unavailable text.
        showWaitingDialogWithCallback(message, delayDismiss, () -> context.showNetworkStatusToast());
    }

    private void showNetworkStatusToast() {
        if (NetworkHelper.isConnected(getActivityContext())) {
            showToast(R.string.common_network_poor);
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    public final void showWaitingDialog(int messageResId, int delayDismiss, WaitingDialog.OnTimeoutListener listener) {
        showWaitingDialogWithCallback(getString(messageResId), delayDismiss, listener);
    }

    public final void showWaitingDialogWithCallback(String message, int delayDismiss, WaitingDialog.OnTimeoutListener listener) {
        WaitingDialog.WaitingDialogBuilder builder = new WaitingDialog.WaitingDialogBuilder(this);
        builder.setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false);
        showDialogWithTimeout(builder.create(),delayDismiss,listener);
    }

    public final void showDialogWithTimeout(WaitingDialog dialog,int timeout,WaitingDialog.OnTimeoutListener listener){
        // Nothing happens, not even dismissing an older dialog, when the dialog is null or the
        // activity is not running.
        if (dialog != null && ActivityHelper.isActivityRunning(this)) {
            // Clears any earlier dialog and its pending timeout first, so an old timeout message
            // cannot close this new dialog.
            dismissWaitingDialog();
            waitingDialog = dialog;
            waitingDialog.show();

            // A timeout of zero or less leaves the dialog up until dismissWaitingDialog; for
            // example 15000 posts the timeout message, carrying the listener, 15 seconds later.
            if (timeout > 0) {
                Message waitingMsg = getMessageHandler().obtainMessage(
                        -32763, listener);
                getMessageHandler().sendMessageDelayed(waitingMsg, timeout);
            }
        }
    }

    @Override
    public final void dismissWaitingDialog() {
        // Removing the pending timeout keeps its listener from firing after a normal dismissal.
        getMessageHandler().removeMessages(
                -32763);
        dismissDialog();
    }

    // 消除对话框
    private void dismissDialog() {
        AppLogger.d("dismissDialog");
        // waitingDialog keeps its reference after dismissal; the checks make repeat calls
        // harmless.
        if (waitingDialog != null && ActivityHelper.isActivityRunning(this)
                && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public final boolean showNetworkUnavailableIfNeed() {
        // Returns true, and shows the toast, only when offline and resumed; a paused screen gets
        // false even without a network.
        if (!NetworkHelper.isConnected(this) && isActivityResumed()) {
            showToast(R.string.common_network_unavailable);
            return true;
        }
        return false;
    }

    /**
     * 注册消息
     */
    protected final void registerMessages(int... msgTypes) {
        // The set makes registration idempotent: each type is registered with MessageProxy once,
        // however often it is passed in.
        if (msgTypes != null) {
            for (int msgType : msgTypes) {
                if (!registeredMessages.contains(msgType)) {
                    if (msgType == 40020001) {
                        AppLogger.d("reg:40020001 class:" + getClassName());
                    }
                    registeredMessages.add(msgType);
                    MessageProxy.register(msgType, getMessageHandler());
                }
            }
        }
    }

    /**
     * 反注册消息
     */
    private void unregisterMessages(Set<Integer> msgTypes) {
        if (msgTypes != null && msgTypes.size() > 0) {
            // Copying to an array lets the loop remove entries from registeredMessages, which may
            // be the same set as msgTypes, without invalidating the iteration.
            Integer msgTypesArr[] = new Integer[msgTypes.size()];
            msgTypesArr = msgTypes.toArray(msgTypesArr);
            for (Integer msgType : msgTypesArr) {
                registeredMessages.remove(msgType);
                MessageProxy.unregister(msgType, getMessageHandler());
            }
        }
    }

    private void dispatchNetworkState(boolean connected) {
        onNetworkStateChanged(connected);
        // getFragments may return null, hence the check; only BaseFragment instances get the
        // connection state.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).setInternalVisible(connected);
                }
            }
        }
    }

    protected void beforeContentInflate() {
    }

    protected void afterContentInflate() {
    }

    protected void onContentReady() {
    }

    private void jumpToSplashIfNeeded() {
        // Outside tools mode, any class not exempted goes to SplashUI with CLEAR_TOP and finishes
        // itself; ready stays false on that path.
        if (!WorkerBooter.isToolsMode() && !SplashExemptions.isExempt(getClass())) {
            //too early startup
            AppLogger.d("App ready jump to SplashUI.");
            Intent intent = new Intent(this, SplashUI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            ready = true;
        }
    }

    private void updateDebugInfoVisibility() {
        // The debug view shows only when debugging is enabled and the memory monitor setting is
        // on; otherwise it takes no space.
        debugInfoView
                .setVisibility(DebugConfig.isEnabled() && AppSettings.isEnableMemoryMonitor() ? View.VISIBLE
                        : View.GONE);
    }
}
