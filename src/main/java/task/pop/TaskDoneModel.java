/*
 * Shows the task-completed pop for the task identified by taskType and taskId. It displays that
 * task's coin reward and description, a gain button that claims the reward, and a list of further
 * tasks picked by TaskListManager. Binding fails, and showPop drops the pop, when the task is
 * unknown or its description is blank. A "refreshTaskData" transaction rebuilds the list on the UI
 * thread when it completes. The priority is 4 and the pop is full screen.
 */
package task.pop;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.TaskApi;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.config.model.TaskItem;

import java.util.List;

import task.TaskPopActivity;
import task.TaskUI;
import task.manager.TaskListManager;

public class TaskDoneModel extends TaskPopBaseModel {
    /**
     * Together these two fields identify the task that TaskListManager.findTask looks up, both
     * here and in toString.
     */
    private int taskType,taskId;

    public TaskDoneModel(){

    }

    public TaskDoneModel(int taskType, int taskId) {
        this.taskType = taskType;
        this.taskId = taskId;
    }

    @Override
    protected boolean bindViewData(ViewGroup rootView) {
        TaskContentInfo p = TaskListManager.findTask(taskType, taskId);
        // The refresh listener is registered on every bind, even when the bind then returns false.
        // Its completion is posted to the UI thread because populateTaskList changes views.
        TransactionManager.newTransaction("refreshTaskData", null, 5000, new ClientTransaction.SimpleTransactionListener(){
            @Override
            public void onTransactionCompleted(Object sender, Object args) {
                super.onTransactionCompleted(sender, args);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateTaskList(rootView);
                    }
                });
            }
        });
        // A description of only spaces, such as "  ", trims to empty, so the bind returns false
        // and showPop removes this pop.
        if (p != null && p.getTaskDetail() != null && !p.getTaskDetail().getDescription().trim().isEmpty()) {
            bindTaskInfo(rootView, p);
            // The special-task query is made only after this task's views are bound.
            TaskListManager.querySpecialTasks();
            return true;
        }

        return false;
    }

    private void bindTaskInfo(ViewGroup rootView, TaskContentInfo info) {
        ((TextView) rootView.findViewById(R.id.pop_coin_count)).setText("+" + info.getTaskDetail().getCoinCount());
        ((TextView) rootView.findViewById(R.id.pop_task_describe)).setText(info.getTaskDetail().getDescription());

        // The listener captures this task's info, so the gain button always claims this task's
        // reward.
        rootView.findViewById(R.id.pop_task_gain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGainClick(info);
            }
        });

        // Fills the list once now; the refresh transaction may fill it again later.
        populateTaskList(rootView);
    }

    private void populateTaskList(ViewGroup rootView) {
        LinearLayout list = rootView.findViewById(R.id.pop_task_list);
        // Clearing first means a second fill, after the refresh, replaces the rows instead of
        // adding to them.
        list.removeAllViews();
        // Tapping the list opens the task UI on the current pop activity, then dismisses, which
        // shows the next pop or finishes the activity.
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskUI.start(TaskPopActivity.getInstance());
                onRequestDismiss();
            }
        });
        // An empty result still produces one row, a placeholder built from a null task.
        List<TaskContentInfo> tasks = TaskListManager.pickDisplayTasks(taskType, taskId);
        if (tasks.size() != 0){
            for (TaskContentInfo task : tasks) {
                addTaskItem(list, task);
            }
        }else {
            addTaskItem(list, null);
        }

    }

    private void addTaskItem(LinearLayout list, TaskContentInfo task) {
        // The row is inflated without attaching (attachToRoot is false), then added at the end of
        // the list by addView.
        LinearLayout item = (LinearLayout) LayoutInflater.from(list.getContext()).inflate(R.layout.task_done_item, list, false);
        TextView tvName = item.findViewById(R.id.task_name);
        if (task != null) {
            if (task.getTaskSpecialInfo() != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The current count becomes its own span so that it alone can be coloured.
                // 0xfff23a4b is an opaque ARGB colour, applied only when the count is above 0.
                SpannableString spannableString = new SpannableString("" + task.getTaskSpecialInfo().getCurrentCount());
                if (task.getTaskSpecialInfo().getCurrentCount() > 0){
                    spannableString.setSpan(new ForegroundColorSpan(0xfff23a4b), 0,
                            spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                builder.append(task.getTaskDetail().getDescription());
                // The "(current/target)" suffix appears only when the target is above 1. For
                // example, description "Send gifts" with current 2 and target 5 gives "Send
                // gifts(2/5)", with "2" coloured.
                if (task.getTaskSpecialInfo().getTargetCount() > 1) {
                    builder.append("(");
                    builder.append(spannableString);
                    builder.append("/" + task.getTaskSpecialInfo().getTargetCount() + ")");
                }
                // Text longer than 18 characters gets a newline at index 18; e.g. a 25-character
                // line becomes 18 characters, a newline, then 7 characters.
                if (builder.length() > 18) {
                    builder.insert(18, "\n");
                }
                tvName.setText(builder);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(task.getTaskDetail().getDescription());
                if (builder.length() > 18) {
                    builder.insert(18, "\n");
                }
                tvName.setText(builder);
            }
        } else {
            // The placeholder row hides the name and state views and shows the task_null view.
            tvName.setVisibility(View.GONE);
            item.findViewById(R.id.task_state).setVisibility(View.GONE);
            item.findViewById(R.id.task_null).setVisibility(View.VISIBLE);
        }
        list.addView(item);
    }

    /**
     * Does nothing when info is null or the network is unavailable.
     */
    public void onGainClick(TaskContentInfo info) {
        if (info != null) {
            TaskItem task = info.getTaskDetail();
            if (NetworkHelper.isAvailable(AppUtils.getContext())) {
                // The transaction key includes the task id, so a second tap while one claim is
                // pending is flagged as repeated and sends no second request.
                if (!TransactionManager.newTransaction("getTaskReward" + task.getTaskId(), task.getTaskId(), 5000, new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCreated(Object sender, boolean isRepeated) {

                    }

                    @Override
                    public void onTransactionCompleted(Object sender, Object args) {
                        // On completion, the reward message is posted and then the pop dismisses,
                        // both on the UI thread.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyRewardReceived();
                                onRequestDismiss();
                            }
                        });
                    }

                    @Override
                    public void onTransactionTimeout(Object sender) {
                        // A timeout dismisses without posting the reward message.
                        onRequestDismiss();
                    }
                }).isRepeated()) {
                    // The reward request is followed by a refresh of the user's task list.
                    TaskApi.getTaskReward(task.getTaskType(), task.getTaskId());
                    TaskApi.queryUserTaskList();
                }
            }
        }

    }

    private void notifyRewardReceived() {
        MessageProxy.sendEmptyMessage(40140043);
    }

    @Override
    public String toString() {
        try {
            // Any failure in the lookup chain, for example an unknown task, falls back to
            // Object.toString.
            return "TaskDoneModel: "+TaskListManager.findTask(taskType, taskId).getTaskDetail().getDescription();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.toString();
    }

    @Override
    protected int getPriority() {
        // The highest priority among TaskDoneModel, LevelUpPopModel (3) and BindPhonePopModel (1),
        // so this pop sorts first.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pop_task_done;
    }

    @Override
    protected boolean isFullScreen() {
        // True makes showPop start the particle effect.
        return true;
    }
}
