/*
 * Base class for support-library fragments that ties together lifecycle logging, a header bar,
 * message delivery and view-stub helpers. Ids passed to registerMessages are recorded, and this
 * fragment's handler is registered with MessageProxy for each. The private FragmentHandler passes
 * arriving messages to the subclass's onHandleMessage. onDestroyView undoes those registrations
 * and drops pending messages through releaseResources. Visibility hints become first-visible,
 * visible and invisible callbacks only between onViewCreated and onDestroyView, while waiting
 * dialogs, network notices and audio modes are delegated to the host activity when it supports
 * them.
 */
package common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.common.torvedor.utils.MessageStash;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.widget.WaitingDialog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseFragment extends Fragment implements ViewStub.OnInflateListener, HeaderActionListener, WaitingDialogHost {

    /**
     * Created by the first bindHeader call and cleared by releaseResources(true), so the next view
     * gets a fresh holder.
     */
    private HeaderViewHolder header;
    /**
     * Set by onViewCreated or setRootView and nulled in onDestroyView; the $ lookups and the
     * view-stub helpers search inside it.
     */
    private View rootView;
    /**
     * Holds the fragment only through a weak reference, so a message handled after the fragment
     * has been collected is dropped instead of reaching it.
     */
    private Handler handler = new FragmentHandler(this);
    private String logTag;
    /**
     * True from onCreate until the first visible hint after the view exists. It is not reset when
     * the view is rebuilt, so onFirstUserVisible runs at most once per onCreate.
     */
    private boolean firstVisible;
    /**
     * True only between onViewCreated and onDestroyView; setUserVisibleHint ignores hints outside
     * that window.
     */
    private boolean viewCreated;
    /**
     * Every id registered through registerMessages is kept here so that onDestroyView can
     * unregister it. Being a set, each id is stored once.
     */
    private Set<Integer> registeredMessageIds = new HashSet<>();
    /**
     * Closed in every releaseResources call, whether or not the host is being destroyed.
     */
    private MessageStash messageStash = new MessageStash();

    /**
     * Built on first use from the runtime class name and the identity hash, for example
     * SettingsFragment@123456, so two instances of one class log under different tags.
     */
    public String getLogTag() {
        if (TextUtils.isEmpty(logTag))
            logTag = getClass().getSimpleName() + '@' + hashCode();

        return logTag;
    }

    /**
     * The header container is looked up in content only the first time. Later calls reuse that
     * holder even if a different content view is passed, and only apply the three modes.
     */
    protected final void bindHeader(View content, HeaderMode left, HeaderMode middle, HeaderMode right) {
        if (header == null) {
            ViewGroup headerContainer = (ViewGroup) content.findViewById(R.id.v5_common_header);
            header = new HeaderViewHolder(headerContainer, this);
        }

        HeaderUtils.applyHeaderState(header, left, middle, right);
    }

    public final HeaderViewHolder getHeader() {
        return header;
    }

    public final Handler getHandler() {
        return handler;
    }

    public final BaseActivity getBaseActivity() {
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public final String getAppString(int resId) {
        return AppUtils.getContext().getString(resId);
    }

    /**
     * Does nothing for a null runnable, or when the fragment is not added, is detached, or its
     * activity is not running. The same checks are repeated inside the posted runnable because the
     * fragment may be removed between posting and running.
     */
    public final void runOnUiThreadSafely(Runnable runnable) {
        if (runnable == null || !isAdded() || !ActivityHelper.isActivityRunning(getActivity()) || isDetached()) {
            return;
        }

        super.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (runnable != null && isAdded() && ActivityHelper.isActivityRunning(getActivity()) && !isDetached())
                    runnable.run();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        firstVisible = true;
        AppLogger.d(getLogTag() + ".onCreate()", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Enables the visibility callbacks; a subclass overriding this must call super, or
        // setUserVisibleHint keeps ignoring hints.
        viewCreated = true;
        rootView = view;
    }

    protected void setRootView(View view) {
        rootView = view;
    }

    @Override
    public View getView() {
        // Falls back to the view recorded in onViewCreated or setRootView when the framework does
        // not return one yet. onDestroyView clears it.
        return super.getView() != null ? super.getView() : rootView;
    }

    /**
     * Searches only inside rootView, so calls before onViewCreated or setRootView, or after
     * onDestroyView, have no root to search. The result is cast to whatever type the caller
     * expects, which is how a ClassCastException can surface.
     */
    public <T extends View> T $(int id) throws ClassCastException {
        return ViewHelper.findView(rootView, id);
    }

    public final <T extends View> T findViewById2(View view, int id) throws ClassCastException {
        return ViewHelper.findView(view, id);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Lets the host refresh its memory info as soon as the fragment attaches; this is skipped
        // when the host is not a running BaseActivity.
        refreshMemoryInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.d(getLogTag() + ".onResume()", false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints arriving before onViewCreated or after onDestroyView still reach the framework but
        // trigger no callback.
        if (!viewCreated) {
            return;
        }

        if (isVisibleToUser) {
            // On the first visible hint onFirstUserVisible runs before onUserVisible; every later
            // visible hint only calls onUserVisible.
            if (firstVisible) {
                onFirstUserVisible();
                firstVisible = false;
            }
            onUserVisible();
        } else {
            onUserInvisible();
        }
    }

    public void onFirstUserVisible() {
        //to override
    }

    public void onUserVisible() {
        //to override
    }

    public void onUserInvisible() {
        //to override
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.d(getLogTag() + ".onPause()", false);
    }

    @Override
    public void onDestroy() {
        // Called before super.onDestroy while the fragment still has its activity, so the
        // delegation to the host can reach it.
        dismissWaitingDialog();
        AppLogger.d(getLogTag() + ".onDestroy()", false);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Resources are released and rootView cleared before super.onDestroyView, so no message
        // registration or header holder outlives the view.
        releaseResources(true);
        viewCreated = false;
        rootView = null;
        super.onDestroyView();
        refreshMemoryInfo();
        AppLogger.d(getLogTag() + ".onDestroyView()", false);
    }

    /**
     * With hostDestroy true, the header holder is dropped, every recorded message id is
     * unregistered, and all pending callbacks and messages on the handler are removed. With false,
     * only the message stash is closed.
     */
    public void releaseResources(boolean hostDestroy) {
        if (hostDestroy) {
            header = null;
            unregisterMessageSet(registeredMessageIds);
            getHandler().removeCallbacksAndMessages(null);
        }

        messageStash.close();
    }

    /**
     * Receives each message delivered to this fragment's handler while the fragment is still
     * reachable; FragmentHandler ignores the returned value.
     */
    protected abstract boolean onHandleMessage(Message message);

    @Override
    public final void showToast(int msg_id) {
        AppUtils.showToast(msg_id);
    }

    @Override
    public final void showToast(CharSequence message) {
        AppUtils.showToast(message);
    }

    @Override
    public final void showWaitingDialog(int message_id) {
        // This and the dialog methods below forward to the host activity only when it is running
        // and implements WaitingDialogHost; otherwise the call is silently dropped.
        if (!ActivityHelper.isActivityRunning(getActivity()) || !(getActivity() instanceof WaitingDialogHost)) {
            return;
        }

        ((WaitingDialogHost) getActivity()).showWaitingDialog(message_id);
    }

    @Override
    public final void showWaitingDialog(int message_id, int time_out) {
        if (!ActivityHelper.isActivityRunning(getActivity()) || !(getActivity() instanceof WaitingDialogHost)) {
            return;
        }

        ((WaitingDialogHost) getActivity()).showWaitingDialog(message_id, time_out);
    }

    @Override
    public final void showWaitingDialog(int message_id, int time_out, WaitingDialog.OnTimeoutListener timeout_listener) {
        if (!ActivityHelper.isActivityRunning(getActivity()) || !(getActivity() instanceof WaitingDialogHost)) {
            return;
        }

        ((WaitingDialogHost) getActivity()).showWaitingDialog(message_id, time_out, timeout_listener);
    }

    @Override
    public final void showFlyWaitingDialog(int message_id, int fly_redirect) {
        if (!ActivityHelper.isActivityRunning(getActivity()) || !(getActivity() instanceof WaitingDialogHost)) {
            return;
        }

        ((WaitingDialogHost) getActivity()).showFlyWaitingDialog(message_id, fly_redirect);
    }

    @Override
    public final void dismissWaitingDialog() {
        if (!ActivityHelper.isActivityRunning(getActivity()) || !(getActivity() instanceof WaitingDialogHost)) {
            return;
        }

        ((WaitingDialogHost) getActivity()).dismissWaitingDialog();
    }

    @Override
    public final boolean showNetworkUnavailableIfNeed() {
        if (!ActivityHelper.isActivityRunning(getActivity()) ||
                !(getActivity() instanceof WaitingDialogHost)) {
            // Without a suitable running host no notice can be shown, so false is reported.
            return false;
        }

        return ((WaitingDialogHost) getActivity()).showNetworkUnavailableIfNeed();
    }

    /**
     * Reports exactly what the stash's own stashMessage returns.
     */
    public boolean stashMessage(Message message, boolean discardable) {
        if (messageStash.stashMessage(message, discardable)) {
            return true;
        }

        return false;
    }

    /**
     * A null array is ignored. Each id is recorded before being registered so onDestroyView can
     * unregister it later; registering the same id twice keeps one entry in the set.
     */
    protected final void registerMessages(int... type_array) {
        if (type_array == null)
            return;

        for (int type : type_array) {
            registeredMessageIds.add(type);
            MessageProxy.register(type, getHandler());
        }
    }

    /**
     * Also removes the ids from the recorded set, so onDestroyView will not unregister them a
     * second time.
     */
    protected final void unregisterMessages(int... type_array) {
        if (type_array == null)
            return;

        for (int type : type_array) {
            registeredMessageIds.remove(type);
            MessageProxy.unregister(type, getHandler());
        }
    }

    private void unregisterMessageSet(Set<Integer> set) {
        if (set == null || set.size() <= 0)
            return;

        // iterate over a copy, since entries are removed from the set while unregistering
        Integer[] array = set.toArray(new Integer[set.size()]);
        for (Integer type : array) {
            registeredMessageIds.remove(type);
            MessageProxy.unregister(type, getHandler());
        }

    }

    /** Voice plays through the earpiece; see BaseActivity.switchToHandsetMode. */
    public void switchToHandsetMode() {
        if (getBaseActivity() != null)
            getBaseActivity().switchToHandsetMode();
    }

    public void switchToSpeakerMode() {
        if (getBaseActivity() != null)
            getBaseActivity().switchToSpeakerMode();
    }

    public void refreshMemoryInfo() {
        if (ActivityHelper.isActivityRunning(getBaseActivity())) {
            getBaseActivity().updateMemoryInfo();
        }
    }

    /**
     * Makes this fragment the stub's inflate listener so an onInflate override hears when it
     * inflates; an id with no matching view is skipped.
     */
    protected void bindViewStubListener(int vsId) {
        ViewStub viewStub = $(vsId);
        if (viewStub != null) {
            viewStub.setOnInflateListener(this);
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        //to override
    }

    /**
     * The lookup goes through $, so only stubs inside the root view are found.
     */
    public void inflateViewStub(int vsId) {
        ViewHelper.inflateViewStubIfNeed((ViewStub) $(vsId));
    }

    public boolean isViewStubInflated(int vsId) {
        return ViewHelper.checkViewStub((ViewStub) $(vsId));
    }


    /**
     * Package-private hook with no behaviour here; only code in the same package can call or
     * override it.
     */
    void setInternalVisible(boolean visible) {
        //to override
    }

    @Override
    public void onHeaderTitleClick(View title) {
        //to override
    }

    @Override
    public void onHeaderLeftButtonClick(View button) {
        //to override
    }

    @Override
    public void onHeaderRightButtonClick(View button) {
        //to override
    }

    @Override
    public void onHeaderTabClick(int index) {
        //to override
    }

    /**
     * Builds a dialog whose only button dismisses it. getContext supplies the context, so this
     * should be called while the fragment is attached.
     */
    public void showNegativeDialog(String title, String message, String negativeText) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeText, (dialog, which) -> dismissDialog(dialog, which));
        builder.create().show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static class FragmentHandler extends Handler {

        WeakReference<BaseFragment> fragmentRef;

        FragmentHandler(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            int msg_type = msg.what;
            // The fragment may have been collected while the message was queued; in that case the
            // message is dropped.
            BaseFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.onHandleMessage(msg);
        }
    }

}
