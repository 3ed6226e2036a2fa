/*
 * Shows the limited-time task's recommended users and a countdown, and sends friend requests to
 * the users selected in the grid. onInitData builds the adapter from
 * TaskListManager.getTopRewardIds and asks TaskApi.querySpecialTaskInfo(2, 1) for the time left.
 * Reply 40140010 stores leftTimeSeconds and starts a Timer that counts down once per second and
 * sends message 1, which redraws the countdown. The screen finishes when the count drops below
 * zero or the time query fails. leftTimeSeconds is shared between the timer thread and message
 * handling, and its writes lock the activity.
 */
package task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.TaskApi;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WrapHeightGridView;

import friend.util.FriendManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import task.adapter.LimitTaskAdapter;
import task.manager.TaskListManager;

/**
 * 限时任务
 */
public class LimitTimeTaskUI extends BaseActivity implements View.OnClickListener {

    private TextView timeText;//显示倒计时时长；
    private TextView tipText;//限时任务提示
    private WrapHeightGridView taskList;//任务列表；
    private LimitTaskAdapter taskAdapter;//任务列表适配器


    /**
     * Written under the activity's lock by the reply handler and the timer. updateCountdownText
     * reads it without the lock.
     */
    private volatile int leftTimeSeconds;//任务剩余时长；
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;

    public static boolean isInForeground;
    public static boolean isTimeout;

    /**
     * Registered in onCreate. Message 1 is the countdown tick the timer sends through
     * MessageProxy.
     */
    private int[] messageIds = new int[]{
            40140017,
            40060008,
            40140010,
            1};


    public static void start(Context context) {
        context.startActivity(new Intent(context, LimitTimeTaskUI.class));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected boolean handleMessage(Message msg) {
        // Reply 40140017 replaces the adapter's users and shows the add-all button when the list
        // is non-empty. Reply 40140010 is acted on only for type 2, id 1, which is the pair
        // queried in onInitData. Message 1 redraws from leftTimeSeconds rather than from the value
        // it carries.
        switch (msg.what) {
            case 40140017://获取限时任务
                if (msg.arg1 == 0) {//成功
                    if (TaskListManager.getTopRewardIds() != null && TaskListManager.getTopRewardIds().size() > 0) {
                        findViewById(R.id.task_apply_all_friend).setVisibility(View.VISIBLE);// 全部加为好友
                    }
                    taskAdapter.setTasks(TaskListManager.getTopRewardIds());
                }
                break;
            case 40140010://限时任务剩余时间查询结果
                if (msg.arg1 == 0) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    int taskId = (Integer) map.get("task_id");
                    int taskType = (Integer) map.get("task_type");
                    if (taskType == 2 && taskId == 1) {
                        //任务剩余时间
                        synchronized (this) {
                            leftTimeSeconds = (Integer) map.get("left_time");
                        }
                        startCountdown();
                    }
                } else {
                    finish();
                }
                break;

            case 40060008:

                taskAdapter.notifyDataSetChanged();

                break;

            case 1:
                updateCountdownText();
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ui_limit_time_task);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.task_time_limit_task_title));

        timeText = (TextView) findViewById(R.id.text_limit_task_time);
        tipText = (TextView) findViewById(R.id.text_limit_task_time_tip);
        taskList = (WrapHeightGridView) findViewById(R.id.limit_task_list);
        timeText.setVisibility(View.GONE);
        // Sends a request, with 7 and false as the extra arguments, to each selected user who is
        // not already a friend. An empty or null selection does nothing.
        findViewById(R.id.task_apply_all_friend).setOnClickListener(new OnSingleClickListener(5000) {// 全部加为好友
            @Override
            public void onSingleClick(View v) {
                Set<Integer> selectedIds = taskAdapter.getSelectedIds();
                if (selectedIds != null && selectedIds.size() > 0) {
                    for (int userId : selectedIds) {
                        if (!FriendManager.isFriend(userId)) {
                            FriendManager.sendFriendRequestDirectly(LimitTimeTaskUI.this, userId, 7, false);
                        }
                    }
                }


            }
        });
    }

    @Override
    protected void onInitData() {
        // The add-all button is shown first and then hidden when the list is null or empty, which
        // also calls cancelTask. The adapter is built either way.
        List<Integer> topRewardIds = TaskListManager.getTopRewardIds();
        findViewById(R.id.task_apply_all_friend).setVisibility(View.VISIBLE);
        if(topRewardIds == null || topRewardIds.size()<=0){
            findViewById(R.id.task_apply_all_friend).setVisibility(View.GONE);
            cancelTask();
        }



        taskAdapter = new LimitTaskAdapter(this, topRewardIds);
        taskList.setAdapter(taskAdapter);
        taskList.setOnItemClickListener(taskAdapter);

        updateTipText();

        //任务限时剩余时间查询
        if (!showNetworkUnavailableIfNeed()) {
            TaskApi.querySpecialTaskInfo(2, 1);
        }

        // The add-all button is enabled only while at least one user is selected.
        taskAdapter.setSelectionListener(new Callback<Boolean>() {
            @Override
            public void onCallback(int reqId, int result, Boolean data) {
                if (taskAdapter.getSelectedIds().size() == 0) {
                    findViewById(R.id.task_apply_all_friend).setEnabled(false);
                } else {
                    findViewById(R.id.task_apply_all_friend).setEnabled(true);
                }
            }

            @Override
            public void onTimeout(int reqId) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here ends the ticks, which would otherwise keep sending message 1
        // after the screen is destroyed.
        super.onDestroy();
        stopCountdown();
    }



    /**
     * 取消限时任务
     */
    private void cancelTask() {
        // When online it calls TaskApi.getGuideRookieList; otherwise it shows the network notice.
        if (!showNetworkUnavailableIfNeed()) {
            TaskApi.getGuideRookieList();
        }
    }

    /**
     * 更新提示信息
     */
    private void updateTipText() {
        // A non-empty server config string wins, and an empty or missing one falls back to the
        // built-in tip.
        String tip = ServerConfig.getString(ServerConfig.TASK_TIME_LIMIT_TEXT_NEW, "");
        if (!TextUtils.isEmpty(tip)) {
            tipText.setText(tip);
        } else {
            tipText.setText(R.string.task_limit_time_task_tip);
        }

    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // Stopping first prevents a repeated 40140010 reply from running two timers. Because
        // stopCountdown nulls both fields, a new Timer and TimerTask are always made here. The
        // first tick comes after 1000 ms and then every 1000 ms. With left_time 3, the ticks send
        // 2, 1 and 0, and the fourth tick reaches -1 and finishes the screen.
        stopCountdown();
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    int left;
                    synchronized (LimitTimeTaskUI.this) {
                        leftTimeSeconds--;
                        left = leftTimeSeconds;
                    }
                    if (left >= 0) {
                        MessageProxy.sendMessage(1, left);
                    } else {
                        finish();
                    }
                }
            };
        }

        if (countdownTimer != null && countdownTask != null) {
            countdownTimer.schedule(countdownTask, 1000, 1000);
        }
    }

    /**
     * 停止倒计时
     */
    private void stopCountdown() {
        // Both are cancelled and nulled so the next startCountdown builds fresh ones, since a
        // cancelled Timer cannot schedule again.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    /**
     * 更新倒计时
     */
    private void updateCountdownText() {
        // Splits the seconds into hours, minutes and seconds, padding each part to two digits. For
        // 3725: the hours are 3725 / 3600 = 1, giving "01:"; the minutes are 3725 / 60 - 60 = 2,
        // giving "02:"; the seconds are 3725 - 3600 - 120 = 5, giving "05". The result is
        // "01:02:05". Hours of 100 or more show three digits. Zero or below shows "00:00:00".
        timeText.setVisibility(View.VISIBLE);
        String leftTime;
        if (leftTimeSeconds > 0) {
            StringBuilder timeBuilder = new StringBuilder();

            int qutient = leftTimeSeconds / 3600;//小时
            if (qutient < 10) {
                timeBuilder.append("0").append(qutient).append(":");
            } else {
                timeBuilder.append(qutient).append(":");
            }

            int min = leftTimeSeconds / 60 - qutient * 60;
            if (min < 10) {
                timeBuilder.append("0").append(min).append(":");
            } else {
                timeBuilder.append(min).append(":");
            }

            //秒
            int second = leftTimeSeconds - qutient * 3600 - min * 60;
            if (second < 10) {
                timeBuilder.append("0").append(second);
            } else {
                timeBuilder.append(second);
            }
            leftTime = timeBuilder.toString();


        } else {
            leftTime = "00:00:00";
        }

        String limitTaskTime = String.format(getString(R.string.task_time_limit_task_time), leftTime);
        timeText.setText(limitTaskTime);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }


}
