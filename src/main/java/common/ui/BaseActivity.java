/*
 * Base screen for the app's activities. onCreate installs a shared layout, registers the activity
 * with message and broadcast channels, and may restart the task at the splash screen. A single
 * Handler receives MessageProxy messages, dialog timeouts and dialog requests; it handles a few
 * ids itself and passes most messages on to the abstract handleMessage. Subclasses supply content
 * through setContentView(int), which fills a ViewStub and then calls onPreInitView,
 * onInflateContentView, onInitView and onInitData in a fixed order. Waiting dialogs, header tabs,
 * toasts and one-shot result callbacks are shared helpers, and onDestroy undoes the registrations
 * made in onCreate.
 */
package common.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import booter.SplashUI;
import booter.WorkerBooter;
import booter.receiver.NotifyReceiver;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.common.torvedor.utils.MessageStash;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.config.SplashExemptions;
import common.debug.DebugMonitor;
import common.floatview.FloatViewManager;
import common.location.LocationHelper;
import common.settings.AppSettings;
import common.stat.StatManager;
import common.widget.LoadingDialog;
import common.widget.WaitingDialog;
import common.widget.WaitingDialog.OnTimeoutListener;

import home.FrameworkUI;
import home.misc.ActivityStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import login.LoginUI;
import login.SwitchAccountUI;

import message.content.ChatMessage;

import share.ActivityResultListener;

public abstract class BaseActivity extends FragmentActivity implements HeaderActionListener, WaitingDialogHost, ViewStub.OnInflateListener {
    /**
     * Negative ids (-32767 here, -32763 below) for messages this class posts to its own handler.
     * Callers can post MSG_SHOW_DIALOG with a Dialog as obj, and it is shown only if the activity
     * is still running when the message is handled.
     */
    public static final int MSG_SHOW_DIALOG = -32766 - 1;
    private static final int MSG_WAITING_DIALOG_TIMEOUT = -32766 + 3;

    /**
     * Ids registered with MessageProxy through registerMessages. onDestroy walks this set to
     * unregister every one of them, and the set also keeps an id from being registered twice.
     */
    protected Set<Integer> mMessageSet = new HashSet<Integer>();
    private ViewGroup mRootView;
    protected ViewStub mContentView;
    private HeaderViewHolder mHeader;
    private Dialog mDialog;
    private LocalBroadcastManager mLocalBroadcastManager;
    private TextView mDebugMemoryInfo;
    private String mClassName;
    /**
     * True between onResume and onPause, and read through isVisible().
     */
    private boolean mIsVisible;
    /**
     * When set, onPause and onResume skip the StatManager calls. Set it before the first onResume
     * if it should cover the whole visit.
     */
    private boolean mIsExcludeStat;
    private ActivityResultListener mActivityResultCallback;
    private Callback<Intent> mOnNewIntentCallback;

    /**
     * One receiver serves both the local manager (three fixed actions) and the system registration
     * (the subclass filter). The three fixed actions are handled here, and every other action goes
     * to onReceiveBroadcast.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_ON_DESTORY_SERVICE")) {
                finish();
            } else if (intent.getAction().equals("ACTION_NET_CONNECTED")) {
                notifyNetworkChanged(true);
            } else if (intent.getAction().equals("ACTION_NET_DISCONNECTED")) {
                notifyNetworkChanged(false);
            } else
                onReceiveBroadcast(context, intent);
        }
    };

    private MessageStash mMessageStash = new MessageStash();

    private NotifyReceiver notifyReceiver;

    /**
     * Every MessageProxy registration, waiting-dialog timeout and MSG_SHOW_DIALOG post for this
     * activity goes through this handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // Messages that arrive after finish() or destruction are dropped, so neither the
            // built-in cases nor the subclass see them.
            if (isFinishing())
                return false;

            // isDestroyed() only exists from API 17, so the version check has to come first.
            if (VersionHelper.hasJellyBeanMr1() && isDestroyed())
                return false;

            int what = msg.what;

            switch (what) {
                case 40000013:
                    // Finishes every screen except the login and switch-account screens.
                    if (!(BaseActivity.this instanceof LoginUI) && !(BaseActivity.this instanceof SwitchAccountUI))
                        finish();
                    break;

                case 40000005:
                    String info = ((String) msg.obj);
                    // Only registered while resumed (see onResume/onPause). An empty text leaves
                    // the previous reading on screen.
                    if (!TextUtils.isEmpty(info)) {
                        mDebugMemoryInfo.setText(info);
                    }
                    break;

                case 40000004:
                    updateDebugLayout();
                    break;

                case 40000042:
                    ChatMessage message = (ChatMessage) msg.obj;
                    FloatViewManager.getInstance().showFloatingInvite(BaseActivity.this, message);
                    break;

                case MSG_SHOW_DIALOG:
                    final Dialog dialog = (Dialog) msg.obj;
                    if (ActivityHelper.isActivityRunning(BaseActivity.this) && dialog != null) {
                        dialog.show();
                    }
                    break;

                case MSG_WAITING_DIALOG_TIMEOUT:
                    // Dismisses whatever mDialog holds when the timeout fires, then calls the
                    // listener posted as obj. Returning true here means the subclass never sees
                    // this id.
                    if (ActivityHelper.isActivityRunning(BaseActivity.this)) {
                        dismissDialog();

                        if (msg.obj != null)
                            ((OnTimeoutListener) msg.obj).onTimeout();
                    }
                    return true;

                default:
                    break;
            }

            // Cases that end in break fall through to here, so the subclass also sees 40000013,
            // 40000004, 40000042 and MSG_SHOW_DIALOG. A throw from the subclass is printed and the
            // handler returns false.
            try {
                return BaseActivity.this.handleMessage(msg);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return false;
        }

    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Calls super directly because this class's own setContentView overloads redirect into the
        // content stub.
        super.setContentView(R.layout.ui_base);
        AppLogger.e(getClassName() + ".onCreate()", false);
        AppUtils.setCurrentActivity(this);
        mDebugMemoryInfo = (TextView) findViewById(R.id.debug_info_memory);
        mRootView = (ViewGroup) findViewById(R.id.root_view);
        mContentView = (ViewStub) findViewById(R.id.content_view);
        // getContext() and showToastInCenter return null and fail respectively until this line has
        // run.
        mContext = this;

        updateDebugLayout();
        // registerMessages ignores calls while mContentView is null, so this must follow the
        // findViewById of the stub above.
        registerMessages(
                40000013,
                40000004,
                40000042
        );

        registerBroadcast();
        // May launch the splash screen in a cleared task. The activity still finishes onCreate and
        // joins ActivityStack below.
        ensureAppInitialized();
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Fixed hook order: onPreInitView runs before inflation, onInflateContentView runs right
        // after, and then onInitView and onInitData. A ViewStub can inflate only once, so a second
        // call fails.
        onPreInitView();
        mContentView.setLayoutResource(layoutResID);
        mContentView.inflate();
        onInflateContentView();
        onInitView();
        onInitData();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("BaseActivity使用ViewStub来替换页面，不支持直接设置View。请使用 setContentView(int layoutResID");
    }

    @Override
    public void setContentView(View view) {
        throw new UnsupportedOperationException("BaseActivity使用ViewStub来替换页面，不支持直接设置View。请使用 setContentView(int layoutResID");
    }

    /**
     * The cast is unchecked, so a wrong type T throws ClassCastException where the result is
     * assigned, not inside this method.
     */
    public final <T extends View> T $(int id) throws ClassCastException {
        return (T) findViewById(id);
    }

    protected void setExcludeStat(boolean isExcludeStat) {
        mIsExcludeStat = isExcludeStat;
    }

    public ViewGroup getRootView() {
        return mRootView;
    }

    private void registerBroadcast() {
        // Without an application context there is no local manager, and then the subclass filter
        // is not registered either. Only NotifyReceiver is registered in that case.
        if (AppUtils.getContext() != null)
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getContext());
        if (mLocalBroadcastManager != null) {

            IntentFilter filter = addBroadcastFilter();
            if (filter == null)
                filter = new IntentFilter();
            // The subclass filter goes to the system-wide registration. The three internal actions
            // below go only to the local manager.
            registerReceiver(mBroadcastReceiver, filter);

            filter = new IntentFilter();
            filter.addAction("ACTION_ON_DESTORY_SERVICE");
            filter.addAction("ACTION_NET_CONNECTED");
            filter.addAction("ACTION_NET_DISCONNECTED");
            mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_TIMING_ALARM");
        intentFilter.addAction("ACTION_USER_ONLINE_CHANGED");
        // A fresh NotifyReceiver per activity, unregistered in onDestroy.
        notifyReceiver = new NotifyReceiver();
        registerReceiver(notifyReceiver, intentFilter);
    }

    /**
     * 子类可重写以增加Filter
     */
    protected IntentFilter addBroadcastFilter() {
        // A null return here makes registerBroadcast fall back to an empty system filter.
        return null;
    }


    @Override
    protected void onPause() {
        super.onPause();

        if (!mIsExcludeStat)
            StatManager.onPause(this);

        mIsVisible = false;
        // The current-activity pointer is cleared only when leaving for good. A plain pause keeps
        // it until another activity's onResume replaces it.
        if (isFinishing())
            AppUtils.setCurrentActivity(null);

        // Memory-info updates are received only while resumed. The matching register call is in
        // onResume.
        MessageProxy.unregister(40000005, mHandler);
        DebugMonitor.stop();
        AppLogger.e(getClassName() + ".onPause(), isFinishing:" + isFinishing(), false);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so code running during resume already sees this activity as
        // current.
        AppUtils.setCurrentActivity(this);
        super.onResume();

        if (!mIsExcludeStat)
            StatManager.onResume(this);
        mIsVisible = true;
        AppLogger.e(getClassName() + ".onResume()", false);
        MessageProxy.register(40000005, mHandler, true);
        DebugMonitor.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLogger.v(getClassName() + ".onNewIntent()", false);
        // The callback always gets 0, 0 for the two numeric arguments and the new intent as
        // payload.
        if (mOnNewIntentCallback != null)
            mOnNewIntentCallback.onCallback(0, 0, intent);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        // Clearing the queue stops pending timeouts, dialog posts or stashed replays from running
        // on a destroyed activity. It comes after dismissDialog, which needs the activity still
        // running.
        getHandler().removeCallbacksAndMessages(null);
        // Passes the live set, which the private overload copies to an array before removing
        // entries.
        unregisterMessages(mMessageSet);
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(notifyReceiver);

        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        mMessageStash.close();
        super.onDestroy();
        AppLogger.e(getClassName() + ".onDestroy()", false);
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        AppLogger.v(getClassName() + ".onWindowFocusChanged(" + hasFocus + ")", false);
        if (hasFocus) {
            final Class<? extends BaseActivity> cls = getClass();
            // Exempt classes skip the location check each time they regain focus.
            if (!SplashExemptions.isFocusCheckExempt(cls))
                LocationHelper.checkLocationChange();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the event, so onBackPressed is not
        // reached through this path. Other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    finish();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();

        AppLogger.e(getClassName() + ".finish()", false);
    }

    protected final void initHeader(HeaderMode left, HeaderMode center, HeaderMode right) {
        // The holder is built once from the base layout's header view. Later calls only reapply
        // the left, center and right modes.
        if (mHeader == null) {
            ViewGroup findViewById = (ViewGroup) findViewById(R.id.v5_common_header);
            mHeader = new HeaderViewHolder(findViewById, this);
        }
        HeaderUtils.applyHeaderState(mHeader, left, center, right);
    }

    protected final void initHeaderTab(String[] texts) {
        initHeaderTab(texts,
                ViewHelper.getColorStateList(getResources(), R.color.v5_common_header_tab_text_color_selector),
                R.drawable.moment_indicator_item_title_sel);
    }

    protected final void initHeaderTab(String[] texts, ColorStateList colorStateList, int itemBgRes) {
        // Needs at least two titles and a prior initHeader call; otherwise nothing happens. For
        // example, a single-entry array shows no tabs.
        if (texts == null || texts.length <= 1 || mHeader == null)
            return;

        HeaderUtils.populateTabs(this, this, mHeader.getTabContainer(), texts, colorStateList, itemBgRes);
    }

    protected final void initHeaderTab(ViewPager viewPager) {
        // Also requires initHeader to have run first.
        if (mHeader == null)
            return;

        HeaderUtils.setupTabLayout(this, mHeader.getTabContainer(), viewPager);
    }

    @Override
    public void onHeaderTabClick(int index) {

    }

    @Override
    public void onHeaderLeftButtonClick(View buttonView) {
        // The header's left button behaves as back by default.
        finish();
    }

    @Override
    public void onHeaderTitleClick(View titleView) {

    }

    @Override
    public void onHeaderRightButtonClick(View buttonView) {

    }

    protected void onNetworkChanged(boolean connected) {

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected final boolean useTranslucentStatusBar() {
        // Returns whether the flag was applied, so callers can adjust padding on older releases.
        if (VersionHelper.hasKitKat()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected final boolean useStickyImmersiveMode() {
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            return true;
        }
        return false;
    }

    protected final void usePlatformTheme() {
        int themeId = ViewCompat.getLightThemeResId();
        // 0 means the helper has no theme to offer, and the current theme is kept.
        if (themeId != 0)
            setTheme(themeId);
    }

    public final boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public final void showToast(int resid) {
        AppUtils.showToast(resid);
    }

    @Override
    public final void showToast(CharSequence title) {
        AppUtils.showToast(title);
    }

    @Override
    public final void showWaitingDialog(int msgResId) {
        showWaitingDialog(getString(msgResId));
    }

    public final void showWaitingDialogWithoutTimeout(int msgResId) {
        // Integer.MAX_VALUE is still positive, so a timeout message is posted with a delay of
        // 2147483647 ms, about 24.8 days.
        showWaitingDialog(msgResId, Integer.MAX_VALUE);
    }

    public final void showWaitingDialogWithoutTimeout(String message) {
        showWaitingDialog(message, Integer.MAX_VALUE);
    }

    public final void showWaitingDialog(String message) {
        // Default timeout of 15 * 1000 = 15000 ms.
        showWaitingDialog(message, 15 * 1000);
    }

    @Override
    public final void showWaitingDialog(int msgResId, int waitingMillis) {
        showWaitingDialog(getString(msgResId), waitingMillis);
    }

    public final void showWaitingDialog(String message, int waitingMillis) {
        // The default timeout message tells a slow connection (network connected) from no
        // connection.
        showWaitingDialog(message, waitingMillis, new OnTimeoutListener() {
            @Override
            public void onTimeout() {
                if (NetworkHelper.isConnected(getContext()))
                    showToast(R.string.common_network_poor);
                else
                    showToast(R.string.common_network_unavailable);
            }
        });
    }

    @Override
    public final void showWaitingDialog(int msgResId, int waitingMillis, OnTimeoutListener onTimeoutListener) {
        showWaitingDialog(getString(msgResId), waitingMillis, onTimeoutListener);
    }

    public final void showWaitingDialog(String message, int waitingMillis, OnTimeoutListener onTimeoutListener) {
        WaitingDialog.WaitingDialogBuilder builder = new WaitingDialog.WaitingDialogBuilder(this);
        builder.setMessage(message).setCancelable(false).setCanceledOnTouchOutside(false);
        final WaitingDialog waitingDialog = builder.create();
        showWaitingDialog(waitingDialog, waitingMillis, onTimeoutListener);
    }

    public final void showWaitingDialog(WaitingDialog waitingDialog, int waitingMillis, OnTimeoutListener onTimeoutListener) {
        // Does nothing for a null dialog or a non-running activity, and posts no timeout in that
        // case.
        if (waitingDialog == null || !ActivityHelper.isActivityRunning(this))
            return;

        // Removes any pending timeout and hides the previous dialog, so only one dialog is tracked
        // in mDialog at a time.
        dismissWaitingDialog();

        mDialog = waitingDialog;
        mDialog.show();

        // A zero or negative waitingMillis shows the dialog with no timeout at all.
        if (waitingMillis > 0) {
            Message message = getHandler().obtainMessage(MSG_WAITING_DIALOG_TIMEOUT, onTimeoutListener);
            getHandler().sendMessageDelayed(message, waitingMillis);
        }
    }

    @Override
    public final void showFlyWaitingDialog(int msgResId, int waitingMillis) {

        LoadingDialog dialog = new LoadingDialog.Builder(this)
                .setMessage(getString(msgResId))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .build();

        dismissWaitingDialog();

        mDialog = dialog;
        mDialog.show();
        // The lambda reads mDialog when it runs, so it acts on whatever dialog is current at
        // timeout time.
        OnTimeoutListener onTimeoutListener = () -> mDialog.dismiss();

        if (waitingMillis > 0) {
            Message message = getHandler().obtainMessage(MSG_WAITING_DIALOG_TIMEOUT, onTimeoutListener);
            getHandler().sendMessageDelayed(message, waitingMillis);
        }
    }

    @Override
    public final void dismissWaitingDialog() {
        // Removing the pending timeout first keeps a stale timeout from closing a dialog shown
        // later.
        getHandler().removeMessages(MSG_WAITING_DIALOG_TIMEOUT);
        dismissDialog();
    }

    private void dismissDialog() {
        // mDialog is not cleared after dismissal. Errors thrown by dismiss are swallowed.
        if (mDialog != null && ActivityHelper.isActivityRunning(this)) {
            if (mDialog.isShowing())
                try {
                    mDialog.dismiss();
                } catch (Throwable t) {
                }
        }
    }

    @Override
    public final boolean showNetworkUnavailableIfNeed() {
        // Returns true after showing the toast, so callers can bail out when it is true.
        if (!NetworkHelper.isConnected(BaseActivity.this)) {
            showToast(R.string.common_network_unavailable);
            return true;
        }
        return false;
    }

    public final Context getContext() {
        return mContext;
    }

    private Context mContext;

    public final HeaderViewHolder getHeader() {
        return mHeader;
    }

    public final Handler getHandler() {
        return mHandler;
    }

    /**
     * Called from the handler for every message not dropped or consumed above. Its return value
     * becomes the handler's result.
     */
    protected abstract boolean handleMessage(Message message);

    public String getClassName() {
        // Built once and cached, for example "ChatUI@12345678" from the simple class name and the
        // decimal hash code.
        if (TextUtils.isEmpty(mClassName))
            mClassName = getClass().getSimpleName() + "@" + hashCode();
        return mClassName;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {

    }

    protected void onInflateContentView() {
    }

    protected void onPreInitView() {
    }

    protected void onInitView() {
    }

    protected void onInitData() {
    }

    /**
     * 重写此方法处理广播
     */
    protected void onReceiveBroadcast(Context context, Intent intent) {

    }

    public boolean isMessageStashOpen() {
        return mMessageStash.willStash();
    }

    public void willStashMessages() {
        mMessageStash.open();
    }

    public void unstashMessages() {
        // The stash is suspended before its messages are handed to this activity's handler.
        mMessageStash.suspend();
        mMessageStash.unstashMessages(getHandler());
    }

    public boolean stashMessage(Message message, boolean isExclusive) {
        // Returns whatever the stash reports for this message.
        if (mMessageStash.stashMessage(message, isExclusive))
            return true;
        return false;
    }

    public void requestPermission() {
    }

    public final void registerMessages(int... msgIds) {
        // Silently ignored before onCreate has found the content stub. Ids already in mMessageSet
        // are skipped, so repeated calls register once.
        if (msgIds != null && mContentView != null) {
            for (int msgId : msgIds) {
                if (!mMessageSet.contains(msgId)) {
                    // Registration of id 40020001 is logged together with the class name.
                    if (msgId == 40020001) {
                        AppLogger.v("reg:40020001 class:" + getClassName());
                    }
                    mMessageSet.add(msgId);
                    MessageProxy.register(msgId, getHandler());
                }
            }
        }
    }

    /**
     * Ids that were never registered are still passed to MessageProxy.unregister.
     */
    protected final void unregisterMessages(int... msgIds) {
        if (msgIds != null) {
            for (int msgId : msgIds) {
                mMessageSet.remove(msgId);
                MessageProxy.unregister(msgId, getHandler());
            }
        }
    }

    private final void unregisterMessages(Set<Integer> set) {
        if (set != null && set.size() > 0) {
            // Copies to an array first, because removing from the set while iterating it would
            // throw ConcurrentModificationException.
            Integer[] msgIds = set.toArray(new Integer[set.size()]);
            for (int msgId : msgIds) {
                mMessageSet.remove(msgId);
                MessageProxy.unregister(msgId, getHandler());
            }
        }
    }

    private void notifyNetworkChanged(boolean isConnected) {
        // The activity hook runs first. Then each BaseFragment known to the fragment manager gets
        // setInternalVisible with the same flag.
        onNetworkChanged(isConnected);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment)
                    ((BaseFragment) fragment).setInternalVisible(isConnected);
            }
        }
    }

    private void ensureAppInitialized() {
        // Tools mode never redirects.
        if (WorkerBooter.isToolsMode())
            return;

        // Every non-exempt activity restarts at SplashUI on each onCreate. NEW_TASK together with
        // CLEAR_TASK removes the existing task's activities first.
        if (!SplashExemptions.isExempt(getClass())) {
            Intent intent = new Intent(this, SplashUI.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void updateDebugLayout() {
        // Shown only when debug mode and the memory-monitor setting are both on. It is recomputed
        // on message 40000004.
        mDebugMemoryInfo.setVisibility(DebugConfig.isEnabled() && AppSettings.isEnableMemoryMonitor() ? View.VISIBLE : View.GONE);
    }

    /** Voice plays through the earpiece: the volume keys now set the call volume. */
    public void switchToHandsetMode() {
        setVolumeControlStream(android.media.AudioManager.STREAM_VOICE_CALL);
    }

    /** Voice plays through the speaker: the volume keys set the media volume again. */
    public void switchToSpeakerMode() {
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    public void updateMemoryInfo() {
        DebugMonitor.updateMemoryInfo();
    }

    protected void registerViewStub(int viewStubId) {
        // This activity becomes the stub's inflate listener, so the overridable onInflate receives
        // the inflated view.
        ViewStub viewStub = $(viewStubId);
        if (viewStub != null)
            viewStub.setOnInflateListener(this);
    }

    protected void inflateViewStubIfNeed(int viewStubId) {
        ViewStub viewStub = $(viewStubId);
        ViewHelper.inflateViewStubIfNeed(viewStub);
    }

    protected boolean checkViewStub(int stubId) {
        ViewStub viewStub = (ViewStub) $(stubId);
        return false;
    }

    protected void showToastInCenter(String msg) {
        // Uses mContext, which is set in onCreate.
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void destroyFloatView() {
        if (this instanceof FrameworkUI) {
            FloatViewManager.getInstance().hideFloatView(this);
        }
    }

    public void setOnNewIntentCallback(Callback<Intent> onNewIntentCallback) {
        // Only one callback is held, and a later call replaces it.
        mOnNewIntentCallback = onNewIntentCallback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is one-shot: it is cleared after the first result it receives, whatever the
        // request code.
        if (mActivityResultCallback != null) {
            mActivityResultCallback.onActivityResult(requestCode, resultCode, data);
            mActivityResultCallback = null;
        }
    }

    public void addActivityResultCallback(ActivityResultListener callback) {
        // Replaces any callback already waiting.
        mActivityResultCallback = callback;
    }

    public void removeActivityResultCallback(ActivityResultListener callback) {
        // Clears only if the same instance is still held, so removing a callback that was already
        // replaced leaves the newer one in place.
        if (callback == mActivityResultCallback) {
            mActivityResultCallback = null;
        }
    }

}
