/*
 * Queues task pop models in the order their own comparison gives and shows the head one at a time
 * once the app allows it. enqueuePop adds and re-sorts, then calls tryShowPop. That method
 * proceeds only when pops are enabled and not blocked, the queue is non-empty, no TaskPopActivity
 * exists, and the foreground activity passes canShowPop; it then sets popShowing and shows the
 * head on the UI thread. Shown models stay at the head until removePop, and popShowing stays set
 * until setPopShowing(false); showNextPop shows the head inside the existing TaskPopActivity.
 */
package task.manager;

import android.app.Activity;

import booter.SplashUI;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.state.ChatStateHolder;

import friend.util.FriendManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import login.BindMobileUI;
import login.FillInInfoUI;
import login.SetPwdUI;
import login.VerifyCodeLoginUI;
import login.VerifyMobileUI;

import profile.SetupEditTextUI;
import profile.VerifyBindPhoneDialogUI;

import task.TaskPopActivity;
import task.pop.TaskPopBaseModel;

/**
 * 任务弹窗队列管理
 */
public class TaskPopQueue {
    // 弹窗队列
    private static List<TaskPopBaseModel> popQueue = new ArrayList<>();
    // 弹窗是否正在展示中
    private static boolean popShowing = false;
    // 弹窗全局开关
    private static boolean popEnabled = false;
    /**
     * A separate stop from popEnabled; clearPops turns popEnabled off but leaves this flag as it
     * is.
     */
    private static boolean popBlocked = false;

    public static void setPopShowing(boolean state) {
        popShowing = state;
    }

    /**
     * Sorted on every insert, so the head is always the first model in the models' own order.
     */
    public synchronized static void enqueuePop(TaskPopBaseModel model) {
        AppLogger.i("poptag", "receiveTaskPop model: " + model.toString());
        popQueue.add(model);
        Collections.sort(popQueue);
        tryShowPop();
    }

    /**
     * Also public as a retry point, for example after setPopEnabled(true) or setPopBlocked(false).
     */
    public static void tryShowPop() {
        if (!popEnabled) {
            return;
        }
        if (popBlocked) {
            return;
        }
        if (!hasPendingPops()) {
            return;
        }
        if (TaskPopActivity.getInstance() != null) {
            return;
        }

        final Activity currentActivity = AppUtils.getCurrentActivity();
        if (currentActivity == null || !canShowPop(currentActivity)) {
            return;
        }
        AppLogger.i("poptag", "initTaskPop model activity: " + currentActivity.getClass().getName());
        // Once set, every later call returns here until setPopShowing(false) is called.
        if (popShowing) {
            return;
        }
        popShowing = true;

        if (popQueue.size() > 0) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the queue can be emptied between
                    // posting and running.
                    if (popQueue.size() > 0) {
                        popQueue.get(0).showPop(currentActivity);
                    }
                }
            });
        }
    }

    /**
     * Expects a non-empty queue; get(0) throws on an empty one.
     */
    public static void showNextPop() {
        TaskPopBaseModel model = popQueue.get(0);
        AppLogger.i("poptag", "showNextPop model: " + model.toString());
        model.showPop(TaskPopActivity.getInstance());
    }

    public static boolean hasPendingPops() {
        return !popQueue.isEmpty();
    }

    public synchronized static void removePop(TaskPopBaseModel model) {
        popQueue.remove(model);
    }

    public static void setPopEnabled(boolean state) {
        popEnabled = state;
    }

    public static void setPopBlocked(boolean state) {
        popBlocked = state;
    }

    /**
     * Also disables pops, so nothing shows until setPopEnabled(true) is called again.
     */
    public synchronized static void clearPops() {
        popQueue.clear();
        popEnabled = false;
    }

    private static boolean canShowPop(Activity activity) {
        // Requires the app in the foreground; an active chat state is allowed only when its state
        // is 1. The listed login and profile screens never host a pop, and an enabled
        // FriendManager feature blocks every pop.
        if (!ActivityHelper.isAppRunOnForeground(activity)) {
            return false;
        }

        ChatStateHolder.ChatState chatState = ChatStateHolder.getChatState();
        if (chatState != null && chatState.isActive()) {
            if (chatState.getState() != 1) {
                return false;
            }
        }

        if (activity instanceof SplashUI) {
            return false;
        }
        if (activity instanceof FillInInfoUI) {
            return false;
        }
        if (activity instanceof SetPwdUI) {
            return false;
        }
        if (activity instanceof VerifyCodeLoginUI) {
            return false;
        }
        if(activity instanceof SetupEditTextUI){
            return false;
        }

        if (activity instanceof BindMobileUI) {
            return false;
        }
        if (activity instanceof VerifyBindPhoneDialogUI) {
            return false;
        }
        if (activity instanceof VerifyMobileUI) {
            return false;
        }

        if (FriendManager.isFeatureEnabled()) {
            return false;
        }

        return true;
    }

    public static boolean isPopBlocked() {
        return popBlocked;
    }
}
