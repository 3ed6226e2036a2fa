/*
 * Base class for task pops. showPop inflates getLayoutId into a dialog view and lets the subclass
 * fill it through bindViewData. It then shows the root view inside TaskPopActivity's TaskPopView,
 * starting the activity if none is running or reusing the running one. Pops order by getPriority,
 * higher first. onRequestDismiss chains to the next queued pop unless the queue is blocked or
 * empty; in that case it finishes the activity.
 */
package task.pop;

import android.app.Activity;
import android.view.ViewGroup;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

import task.TaskPopActivity;
import task.detail.TaskPopView;
import task.manager.TaskPopQueue;

public abstract class TaskPopBaseModel implements Comparable, TaskPopView.DismissListener{

    @Override
    public int compareTo(Object o) {
        TaskPopBaseModel other = (TaskPopBaseModel)o;
        return this.comparePriority(other);
    }

    public void showPop(Activity context) {
        // A null activity only logs and returns, so the pop is not removed from the queue.
        if (context == null) {
            AppLogger.e("TaskPopBaseModel.showPop context is null");
            return;
        }
        // 获取弹窗布局
        TorvedorDialogBase dialog = new TorvedorDialogBase(context);
        // showPop never calls show on this dialog. It only inflates the layout and provides the
        // exit view that dismisses the pop.
        dialog.setContentView(getLayoutId());
        ViewGroup rootView = (ViewGroup) dialog.getView();

        // 绑定数据
        if (!bindViewData(rootView)) {
            AppLogger.e("taskpop","bindViewData error");
            TaskPopQueue.removePop(this);
            if (TaskPopActivity.getInstance() == null) {
                TaskPopQueue.setPopShowing(false);
            } else {
                onRequestDismiss();
            }
            return;
        }

        // With no running activity, the view is installed only in onReady, once the activity
        // exists. The particle effect starts only for full-screen pops, and the showing flag is
        // cleared after the entrance animations start.
        if (TaskPopActivity.getInstance() == null) {
            // 显示弹窗
            TaskPopActivity.start(context, new TaskPopActivity.OnCreatedListener() {
                @Override
                public void onReady(TaskPopActivity popActivity) {
                    AppLogger.d("taskpop","showPop activity onCreated");
                    TaskPopView taskView = new TaskPopView(popActivity);
                    taskView.setContentView(rootView);
                    taskView.bindDismissOn(dialog.getExitView());
                    taskView.setOnDismissListener(TaskPopBaseModel.this);
                    popActivity.setContentView(taskView);
                    if (isFullScreen()) {
                        taskView.startParticles();
                    }
                    taskView.animateEntrance();
                    taskView.animateBackground();
                    TaskPopQueue.setPopShowing(false);
                }
            });
        } else {
            AppLogger.d("taskpop","showPop in activity");
            // The activity's existing view is reused. Particles are stopped for non-full-screen
            // pops, since an earlier full-screen pop may have started them on this same view.
            TaskPopView taskView = TaskPopActivity.getInstance().getTaskView();
            taskView.setContentView(rootView);
            taskView.bindDismissOn(dialog.getExitView());
            taskView.setOnDismissListener(this);
            taskView.animateEntrance();
            if (isFullScreen()) {
                taskView.startParticles();
            } else {
                taskView.stopParticles();
            }
        }
        // 删除出队列
        TaskPopQueue.removePop(this);
    }

    public int comparePriority(TaskPopBaseModel t) {
        // For example, this 3 and t 4 give 1, which is positive, so this pop sorts after t; the
        // higher priority comes first.
        return t.getPriority() - this.getPriority();
    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onRequestDismiss() {
        // The next pop shows only if pops remain and the queue is not blocked. BindPhonePopModel
        // sets the block first, so its dismiss finishes the activity.
        if (TaskPopQueue.hasPendingPops() && !TaskPopQueue.isPopBlocked()) {
            TaskPopQueue.showNextPop();
        } else {
            if (TaskPopActivity.getInstance() != null) {
                TaskPopActivity.getInstance().finish();
            }
        }
    }

    protected abstract int getPriority();


    protected abstract boolean bindViewData(ViewGroup rootView);

    public abstract int getLayoutId();

    protected abstract boolean isFullScreen();
}
