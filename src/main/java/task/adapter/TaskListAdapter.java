/*
 * Binds each task row in a list and handles taps on it. A row can show a group header, an icon, a
 * title with a progress count, a tip, and a button whose text, colours and countdown depend on the
 * task type and status. A tap leads to one of three things: a reward request, a screen launch, or
 * a share. Share results come back through shareCallback, handleShareIntent and onActivityResult,
 * which the host must forward, and a successful share requests the reward for clickedTask. Reward
 * requests run as deduplicated transactions. Completion passes the coin amount to
 * RewardCoinCallback, which reports the tapped button's screen position to popupListener.
 */
package task.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import api.cpp.request.TaskApi;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvedor.music.R;
import com.torvedor.music.wxapi.WXApiProvider;

import common.config.model.TaskItem;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.widget.TimerText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import login.BindMobileUI;

import profile.ModifyProfileUI;
import profile.label.MyLabelEditUI;

import chatroom.roomlist.manager.RoomListCenter;

import share.ShareCallback;
import share.ShareHelper;
import share.ShareImageCache;
import share.WeiboShare;
import share.TencentQqShare;
import share.WeChatShare;
import share.model.MiniProgramShare;

import task.InviteTaskUI;
import task.InviteUserListUI;
import task.LimitTimeTaskUI;
import task.manager.TaskIcons;
import task.manager.TaskListManager;
import task.manager.TaskManager;
import task.pop.TaskContentInfo;
import task.pop.TaskProgress;
import task.pop.TaskStatusInfo;

/**
 * Adapter of the task list: binds the task rows, handles their clicks, sharing and reward requests.
 */
public class TaskListAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Used for strings and network checks. The launch paths also cast it to Activity or
     * BaseActivity, so it must be an Activity for those paths to work.
     */
    private Context context;
    /**
     * List positions whose row shows the group header. setGroupStarts replaces the contents.
     */
    private List<Integer> groupStartPositions;
    /**
     * Positions that isEnabled reports as not clickable. setDisabledPositions replaces the
     * contents.
     */
    private List<Integer> disabledPositions;
    /**
     * Told where to show the reward popup once a reward request completes. If it is null, the
     * reward is not shown.
     */
    private PopupPositionListener popupListener;
    /**
     * Link passed to the QQ, Qzone, Weibo and WeChat timeline shares. It is built once per
     * adapter.
     */
    private String shareBaseUrl;
    /**
     * Set after every shareTask call and cleared by onActivityResult. It gates forwarding of
     * activity results to the QQ friend and Qzone shares.
     */
    private boolean shareInProgress;
    /**
     * Both are adapter-wide, so each row bind overwrites the value left by the previous row. They
     * only feed the remaining-time arithmetic in bindButton.
     */
    private int resetSeconds;
    private int limitSeconds;
    /**
     * Task of the latest share or reward request. shareCallback, retryReward and onActivityResult
     * read it, so it must be set before a share starts.
     */
    private TaskContentInfo clickedTask;
    /**
     * Button of the last tapped row, used to place the reward popup after a share succeeds or on
     * retry.
     */
    private TextView lastClickedButton;

    /**
     * These share instances are kept in fields so that results arriving later through
     * onActivityResult or handleShareIntent can reach the instance that started the share.
     */
    private WeiboShare weiboShare;
    private TencentQqShare.QzoneShare qzoneShare;
    private TencentQqShare.QqFriendShare qqFriendShare;

    private boolean clickPending;

    /**
     * Receives the button's width, height, screen position and the granted coin amount, so the
     * host can place a popup over the button.
     */
    public interface PopupPositionListener {
        void onShow(int width, int height, Point position, int reward);
    }

    public TaskListAdapter(Context context) {
        super(context);

        shareBaseUrl = ShareHelper.buildShareAppUrl();
        shareInProgress = false;
        resetSeconds = 0;
        limitSeconds = 0;

        this.context = context;
        groupStartPositions = new ArrayList<>();
        disabledPositions = new ArrayList<>();

        clickPending = false;
    }

    public void setPopupListener(PopupPositionListener listener) {
        popupListener = listener;
    }

    /**
     * Only a started Weibo share uses this path. If no Weibo share has been created, the intent is
     * ignored.
     */
    public void handleShareIntent(Intent intent) {
        if (weiboShare != null) {
            weiboShare.handleShareResult(intent);
        }
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((TaskContentInfo) item, position, convertView, parent);
    }

    /**
     * Uses the view-holder pattern: a new row is inflated once and its child views are cached in
     * the tag, and a recycled row reuses them. Inflating against the parent without attaching
     * keeps the root's layout params.
     */
    public View bindView(TaskContentInfo taskInfo, int position, View convertView, ViewGroup parent) {

        TaskContentHolder taskContentHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_task_content, parent, false);
            taskContentHolder = new TaskContentHolder();
            taskContentHolder.groupName = (TextView) convertView.findViewById(R.id.item_task_group_name);
            taskContentHolder.groupLayout = convertView.findViewById(R.id.item_task_group_layout);
            taskContentHolder.groupDescribe = (TextView) convertView.findViewById(R.id.item_task_group_describe);

            taskContentHolder.contentIcon = (ImageView) convertView.findViewById(R.id.item_task_content_icon);
            taskContentHolder.contentTitle = (TextView) convertView.findViewById(R.id.item_task_content_title);
            taskContentHolder.contentTip = (TextView) convertView.findViewById(R.id.item_task_content_tip);
            taskContentHolder.contentButton = (TextView) convertView.findViewById(R.id.item_task_content_but);
            taskContentHolder.durationTimer = (TimerText) convertView.findViewById(R.id.duration_time);
            taskContentHolder.resetTimer = (TimerText) convertView.findViewById(R.id.duration_time_1);
            taskContentHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.task_content_layout);
            convertView.setTag(taskContentHolder);

        } else {
            taskContentHolder = (TaskContentHolder) convertView.getTag();
        }

        bindTaskContent(taskInfo, position, taskContentHolder);
        return convertView;
    }

    @SuppressLint("SetTextI18n")
    private void bindTaskContent(TaskContentInfo taskInfo, int position, TaskContentHolder taskContentHolder) {
        TaskItem item = taskInfo.getTaskDetail();
        taskContentHolder.groupLayout.setVisibility(View.GONE);
        if (groupStartPositions != null && groupStartPositions.size() > 0) {
            for (Integer startPosition : groupStartPositions) {
                if (startPosition != null && startPosition == position) {
                    taskContentHolder.groupLayout.setVisibility(View.VISIBLE);
                    taskContentHolder.groupName.setText(item.getGroup().getGroupName());
                    if (item.getGroup() != null && (item.getGroup().getGroupId() == 2 || item.getGroup().getGroupId() == 111
                            || item.getGroup().getGroupId() == 7)) {
                        taskContentHolder.groupDescribe.setText(R.string.task_group_daily_describe);
                        if (item.getGroup().getGroupId() == 7){
                            taskContentHolder.groupDescribe.setText(R.string.task_group_single_match_describe);
                        }
                        taskContentHolder.groupDescribe.setVisibility(View.VISIBLE);
                    } else {
                        taskContentHolder.groupDescribe.setVisibility(View.GONE);
                    }
                }
            }

            // A zero from TaskIcons is treated as no mapped icon. In that case task id 21 gets a
            // fixed drawable, and other ids leave the image unchanged.
            if (TaskIcons.getIconRes(item.getTaskId(), item.getTaskType()) != 0) {
                taskContentHolder.contentIcon.setImageResource(TaskIcons.getIconRes(item.getTaskId(), item.getTaskType()));
            } else if (item.getTaskId() == 21) {
                taskContentHolder.contentIcon.setImageResource(R.drawable.icon_apprentice_task);
            }

            // While the status is not 3, the title gets a progress suffix, except for progress
            // task ids 1, 4 and 10. With status 3, only task id 5 keeps the suffix. For example,
            // title "Chat", current 2 and target 5 give "Chat(2/5)".
            TaskProgress progressInfo = taskInfo.getTaskSpecialInfo();
            if (progressInfo != null && taskInfo.getTaskStatusInfo().getStatus() != 3) {
                switch (progressInfo.getTaskId()) {
                    case 1:
                    case 4:
                    case 10:
                        taskContentHolder.contentTitle.setText(item.getTitle());
                        break;
                    default:
                        taskContentHolder.contentTitle.setText(item.getTitle() + "(" + progressInfo.getCurrentCount() + "/" + progressInfo.getTargetCount() + ")");
                        break;
                }
            } else {
                if (progressInfo != null && progressInfo.getTaskId() == 5) {
                    taskContentHolder.contentTitle.setText(item.getTitle() + "(" + progressInfo.getCurrentCount() + "/" + progressInfo.getTargetCount() + ")");
                } else {
                    taskContentHolder.contentTitle.setText(item.getTitle());
                }
            }

            taskContentHolder.contentTip.setText(item.getTip());

            bindButton(taskInfo, taskContentHolder, position);
        }

    }

    /**
     * Works in three steps. It first styles the button by status: status 2 gets a red solid
     * background with white text, status 4 gets grey, and anything else gets the red outline. It
     * then clears timers and re-enables the row, and finally picks the text by task type. A null
     * status returns early for types 1, 2 and 3, leaving the styling applied and the text as it
     * was.
     */
    private void bindButton(TaskContentInfo taskInfo, TaskContentHolder taskContentHolder, int position) {

        TaskStatusInfo status = taskInfo.getTaskStatusInfo();
        if (status != null && status.getStatus() == 2) {
            taskContentHolder.contentButton.setBackgroundResource(R.drawable.bg_task_red_solid);
            taskContentHolder.contentButton.setTextColor(Color.WHITE);

        } else if (status != null && status.getStatus() == 4) {
            taskContentHolder.contentButton.setBackgroundResource(R.drawable.bg_task_gray_btn);
            taskContentHolder.contentButton.setTextColor(Color.LTGRAY);
        } else {
            taskContentHolder.contentButton.setBackgroundResource(R.drawable.bg_task_red_but);
            taskContentHolder.contentButton.setTextColor(0xFFF5B01B);
        }

        // Needed because a recycled row may still run another row's countdown, or have been
        // disabled by the reset branch below.
        resetTimers(taskContentHolder, true);
        int taskType = taskInfo.getTaskDetail().getTaskType();
        switch (taskType) {
            case 1:
                if (status == null) {
                    return;
                }

                if (status.getStatus() == 4) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_doing));
                } else if (status.getStatus() != 2) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_to_time_limit_task));
                } else {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_action));
                }
                break;

            case 2:
                if (status == null) {
                    return;
                }

                // For type-2 task id 1, status 2 shows the action text. Otherwise, a positive
                // progress value is treated as a duration in seconds and starts the time-limit
                // countdown.
                if (status.getTaskId() == 1) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_to_time_limit_task));
                    if (status.getTaskId() == 1) {
                        if (status.getStatus() == 2) {
                            taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_action));
                        } else {
                            limitSeconds = status.getProgress();
                            if (limitSeconds > 0) {
                                int timeEnd = (int) (System.currentTimeMillis() / 1000);
                                int baseSeconds = status.getTime();
                                // Remaining seconds equal the duration minus the time elapsed
                                // since the start stamp. For example, progress 600, time 1000 and
                                // now 1300 give 600 - (1300 - 1000) = 300.
                                int remainTime = limitSeconds - (timeEnd - baseSeconds);
                                bindTimeLimit(taskContentHolder, context.getString(R.string.task_time_limit_task_time_end), remainTime);
                            }
                        }
                        break;
                    }
                } else if (status.getStatus() == 2) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_action));
                } else if (status.getStatus() == 4) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_doing));
                } else if (status.getStatus() == 0 || status.getStatus() == 1) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_to_time_limit_task));
                } else if (status.getTaskId() == 4
                        || status.getTaskId() == 6
                        || status.getTaskId() == 7
                        || status.getTaskId() == 8
                        || status.getTaskId() == 5) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_resetting_task));
                    // Disables the row and its button while the task is resetting, then restyles
                    // the button for the reset state and starts a countdown to the restart.
                    resetTimers(taskContentHolder, false);
                    taskContentHolder.contentButton.setTextColor(0xFFFFC5CC);
                    taskContentHolder.contentButton.setBackgroundResource(R.drawable.bg_task_reset);
                    resetSeconds = status.getProgress();
                    if (resetSeconds > 0) {
                        int timeEnd = (int) (System.currentTimeMillis() / 1000);
                        int baseSeconds = status.getTime();
                        int remainTime = resetSeconds - (timeEnd - baseSeconds);
                        bindTimeLimit(taskContentHolder, context.getString(R.string.task_time_limit_task_time_start), remainTime);
                    }
                }
                break;

            case 3:
                if (status == null) {
                    return;
                }

                if (status.getStatus() == 2) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_action));
                } else {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_share));
                }
                break;

            // Type 111 uses the second timer. With status 4 it counts down the reset time using
            // the same remaining-seconds arithmetic as above.
            case 111:
                if (status.getStatus() == 2) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_action));
                } else if (status.getStatus() == 4) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_doing));

                    // Remaining seconds = duration - (now - start); the list is refreshed at zero.
                    int remainTime = status.getProgress() - ((int) (System.currentTimeMillis() / 1000) - status.getTime());
                    bindResetTimer(taskContentHolder, remainTime);
                } else if (status.getStatus() == 0 || status.getStatus() == 1) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_apprentice_limit_task));
                }
                break;
            // Types outside 1, 2, 3 and 111 key on the task id. For task id 2, the button is
            // styled like status 2 when the apprentice count is above zero; otherwise it shows the
            // manager text.
            default:
                if (taskInfo.getTaskDetail().getTaskId() == 1) {
                    taskContentHolder.contentButton.setText(context.getString(R.string.task_to_time_limit_task));
                } else if (taskInfo.getTaskDetail().getTaskId() == 2) {
                    boolean hasApprent = TaskManager.getInstance().getApprenticeCount() > 0;
                    if (hasApprent) {
                        taskContentHolder.contentButton.setText(context.getString(R.string.task_growth_action));
                        taskContentHolder.contentButton.setBackgroundResource(R.drawable.bg_task_red_solid);
                        taskContentHolder.contentButton.setTextColor(Color.WHITE);
                    } else {
                    taskContentHolder.contentButton.setText(context.getString(R.string.common_manager));
                    }
                }
                break;
        }
    }

    /**
     * Configures the row's duration timer with an order, a format, a prefix and the given suffix,
     * and a maximum equal to the remaining seconds. It then restarts the timer so the countdown
     * runs from remainTime.
     */
    private void bindTimeLimit(TaskContentHolder taskContentHolder, String endOrStart, int remainTime) {
        taskContentHolder.durationTimer.setVisibility(View.VISIBLE);
        taskContentHolder.durationTimer.setOrder(0);
        taskContentHolder.durationTimer.setFormat(3);
        taskContentHolder.durationTimer.setAffixes(context.getString(R.string.task_time_limit_task_time_then), endOrStart);
        taskContentHolder.durationTimer.setMaxDuration(remainTime);
        taskContentHolder.durationTimer.setOnReachMax(reachedValue -> onTimeReached(reachedValue));
        taskContentHolder.durationTimer.resetAndStart();
    }

    /**
     * Only a reached value of 0 refreshes the rewards, which re-fetches the task states once a
     * countdown finishes.
     */
    private static void onTimeReached(int reachedValue) {
        if (reachedValue == 0) {
            TaskListManager.refreshRewards();
        }
    }

    /**
     * Stops and blanks both timers so a recycled row stops ticking the previous row's countdown.
     * enableButton sets the enabled state of both the row layout and its button.
     */
    private void resetTimers(TaskContentHolder taskContentHolder, boolean enableButton) {
        taskContentHolder.contentLayout.setEnabled(enableButton);
        taskContentHolder.contentButton.setEnabled(enableButton);
        taskContentHolder.durationTimer.setVisibility(View.GONE);
        taskContentHolder.durationTimer.stopTimer();
        taskContentHolder.durationTimer.setText("");
        taskContentHolder.resetTimer.setVisibility(View.GONE);
        taskContentHolder.resetTimer.stopTimer();
        taskContentHolder.resetTimer.setText("");
    }

    /**
     * Same setup as bindTimeLimit, but on the second timer, with a reset prefix and no suffix.
     */
    private void bindResetTimer(TaskContentHolder taskContentHolder, int remainTime) {
        taskContentHolder.resetTimer.setVisibility(View.VISIBLE);
        taskContentHolder.resetTimer.setOrder(0);
        taskContentHolder.resetTimer.setFormat(3);
        taskContentHolder.resetTimer.setAffixes(context.getString(R.string.task_master_task_reset_left_time), "");
        taskContentHolder.resetTimer.setMaxDuration(remainTime);
        taskContentHolder.resetTimer.setOnReachMax(reachedValue -> onTimeReached(reachedValue));
        taskContentHolder.resetTimer.resetAndStart();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {

        if (disabledPositions != null && disabledPositions.size() > 0) {
            for (Integer disabledPosition : disabledPositions) {
                if (position == disabledPosition) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskContentInfo taskInfo = (TaskContentInfo) getItem(parent, position);
        if (taskInfo == null) {
            return;
        }
        if (taskInfo.getTaskStatusInfo() != null && taskInfo.getTaskStatusInfo().getStatus() == 3) {
            return;
        }

        lastClickedButton = (TextView) view.findViewById(R.id.item_task_content_but);
        handleItemClick(view, taskInfo, (TextView) view.findViewById(R.id.item_task_content_but));
    }

    /**
     * Routes the tap by task type, then by status or task id. Status 2 requests the reward in
     * types 1, 2 and 3. Type-2 task id 1 runs a guide fetch for status 0 and opens the limit-time
     * screen for status 1. Type 111 ignores status 4. Type 3 shares. Types outside 1, 2, 3 and 111
     * open one of the invite screens.
     */
    private void handleItemClick(View view, TaskContentInfo taskInfo, TextView button) {

        TaskStatusInfo status = taskInfo.getTaskStatusInfo();
        clickPending = false;
        int taskType = taskInfo.getTaskDetail().getTaskType();
        switch (taskType) {
            case 1:
                if (status.getStatus() == 2) {
                    requestTaskReward(taskInfo, button);
                } else {
                    handleTaskAction(taskInfo);
                }
                break;

            case 2:

                if (status.getTaskId() == 1) {
                    if (status.getStatus() == 0) {
                        fetchGuideRookie();
                    } else if (status.getStatus() == 1) {
                        LimitTimeTaskUI.start(getContext());
                    } else if (status.getStatus() == 2) {
                        requestTaskReward(taskInfo, button);
                    }
                } else if (status.getStatus() == 2) {
                    requestTaskReward(taskInfo, button);
                } else {
                    TaskListManager.handleTaskClick(status.getTaskId(), getHostActivity());
                }
                break;

            case 111:
                if (status.getStatus() != 4) {
                    TaskListManager.handleTaskClick(status.getTaskId(), getHostActivity());
                }
                break;

            case 3:
                if (status.getStatus() == 2) {
                    requestTaskReward(taskInfo, button);
                } else {
                    // Set before sharing because the share callback and onActivityResult read
                    // clickedTask to know which task the result belongs to.
                    clickedTask = taskInfo;
                    shareTask(taskInfo);
                }
                break;

            default:
                if (taskInfo.getTaskDetail().getTaskId() == 1) {
                    InviteTaskUI.start(getContext());
                } else {
                    InviteUserListUI.start(getContext());
                }
                break;
        }
    }

    /**
     * Shows a toast instead of sending the request when no network is available.
     */
    private void fetchGuideRookie() {
        if (NetworkHelper.isAvailable(context)) {
            TaskApi.fetchGuideRookieTask();
        } else {
            Toast.makeText(context, context.getString(R.string.common_network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the task id to the screen where the task is done. Ids without a case do nothing. Every
     * case except 6 casts context, so those ids require an Activity, or a BaseActivity for id 8.
     */
    private void handleTaskAction(TaskContentInfo taskInfo) {
        TaskItem taskItem = taskInfo.getTaskDetail();
        if (taskItem == null) {
            return;
        }

        switch (taskItem.getTaskId()) {
            case 4:
                BindMobileUI.start((Activity) context);
                break;
            case 1:
                ModifyProfileUI.startWithAction((Activity) context, "jump_to_signature");
                break;
            case 2:
                ModifyProfileUI.startWithAction((Activity) context, "jump_to_record");
                break;
            case 9:
                ModifyProfileUI.startWithAction((Activity) context, "jump_to_avatar");
                break;
            case 6:
                MyLabelEditUI.start(getContext());
                break;
            case 8:
                RoomListCenter.enterRoomForSpeaking((BaseActivity) context);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the platform by task id. Id 1 calls shareToWeChat with toMoment false and id 6 with
     * toMoment true. Id 4 shares to Qzone, id 5 to a QQ friend and id 2 to Weibo. The three QQ and
     * Weibo shares report back through shareCallback.
     */
    private void shareTask(TaskContentInfo taskInfo) {

        String imagePath = ShareImageCache.cacheRawResource(getContext(), R.raw.app_icon, null);
        String subject = ShareHelper.getAppShareTitle();
        switch (taskInfo.getTaskDetail().getTaskId()) {
            case 1:
                shareToWeChat(subject, imagePath, false);
                break;

            case 6:
                shareToWeChat(subject, imagePath, true);
                break;

            case 4:
                qzoneShare = new TencentQqShare.QzoneShare((Activity) getContext(), shareCallback);
                qzoneShare.shareText(subject, ShareHelper.getAppShareContent(), imagePath, shareBaseUrl);
                break;

            case 5:
                qqFriendShare = new TencentQqShare.QqFriendShare((Activity) getContext(), shareCallback);
                qqFriendShare.shareText(subject, ShareHelper.getAppShareContent(), imagePath, shareBaseUrl);
                break;

            case 2:
                weiboShare = new WeiboShare((Activity) getContext(), shareCallback);
                weiboShare.shareText(subject, ShareHelper.getAppShareContent(),  ShareHelper.resolveShareImage(""), shareBaseUrl);
                break;

            default:
                break;
        }

        // Set even when the id matched no platform. onActivityResult clears it.
        shareInProgress = true;
    }

    /**
     * The host activity must forward its results here. The clicked type-3 task selects the
     * handler: id 2 goes to Weibo authorisation, and ids 5 and 4 go to the QQ friend and Qzone
     * shares, but only while a share is in progress. The flag is then cleared, so a later result
     * is not forwarded to the QQ handlers.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (clickedTask == null) {
            return;
        }

        TaskItem taskInfo = clickedTask.getTaskDetail();
        if (taskInfo.getTaskType() == 3
                && taskInfo.getTaskId() == 2) {
            if (weiboShare != null) {
                weiboShare.handleAuthorizeResult(requestCode, resultCode, data);
            }
        }
        if (taskInfo.getTaskType() == 3
                && taskInfo.getTaskId() == 5) {

            if (qqFriendShare != null && shareInProgress) {
                qqFriendShare.onActivityResult(requestCode, resultCode, data);
            }
        }

        if (taskInfo.getTaskType() == 3
                && taskInfo.getTaskId() == 4) {

            if (qzoneShare != null && shareInProgress) {
                qzoneShare.onActivityResult(requestCode, resultCode, data);
            }
        }
        shareInProgress = false;
    }

    /**
     * Stops with a toast if WeChat is missing or reports a supported API level below the fixed
     * threshold.
     */
    private void shareToWeChat(String subject, String imagePath, boolean toMoment) {
        IWXAPI api = WXApiProvider.getPayApi();
        if (!api.isWXAppInstalled()) {
            AppUtils.showToast(R.string.share_toast_not_installed_wechat);
            return;
        }

        if (api.getWXAppSupportAPI() < 0x21020001) {
            AppUtils.showToast(R.string.share_toast_wechat_unsupport);
            return;
        }

        if (toMoment) {
            // The toMoment branch sends a mini-program card with share type id 6 through the
            // session share. The other branch sends a text link through the timeline share.
            MiniProgramShare miniProgramShare = new MiniProgramShare("", ShareHelper.getAppShareContent()
                    , "", "");
            miniProgramShare.setShareTypeId(6);
            miniProgramShare.setLocationJson(ShareHelper.buildLocationJson(5, ""));
            new WeChatShare.WeChatSessionShare((Activity) getContext()).share(miniProgramShare, null);
        } else {
            new WeChatShare.WeChatTimelineShare((Activity) getContext())
                    .shareText(subject, ShareHelper.getAppShareContent(), imagePath, shareBaseUrl);
        }
    }

    /**
     * Only share types 5, 8 and 9 are handled. A result type of 0 requests the reward for
     * clickedTask using lastClickedButton, and any other type shows the failure toast. Cancelling
     * also shows the failure toast, and errors are ignored.
     */
    ShareCallback shareCallback = new ShareCallback() {
        @Override
        public void onResult(int shareType, int type, Object data) {
            switch (shareType) {
                case 5:
                case 8:
                case 9:
                    if (type == 0) {
                        requestTaskReward(clickedTask, lastClickedButton);
                    } else {
                        AppUtils.showToast(R.string.share_toast_failed);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCancel() {
            AppUtils.showToast(R.string.share_toast_failed);
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Repeats the last reward request with the same task and button. It does nothing if no task
     * was recorded.
     */
    public void retryReward() {
        requestTaskReward(clickedTask, lastClickedButton);
    }

    /**
     * Records the task, then returns without a message while offline. It creates a transaction and
     * sends the request only when no transaction with the same key is pending. On completion, the
     * second object is cast to Integer and treated as the coin amount.
     */
    public void requestTaskReward(TaskContentInfo taskInfo, TextView button) {
        if (taskInfo == null) {
            return;
        }
        clickedTask = taskInfo;
        TaskItem taskItem = taskInfo.getTaskDetail();
        if (!NetworkHelper.isAvailable(context)) {
            return;
        }

        RewardCoinCallback callback = new RewardCoinCallback(button);
        // The key joins the type and id without a separator. For example, type 3 and id 5 give
        // "getTaskRewardCoin_35".
        ClientTransaction trans = TransactionManager.newTransaction("getTaskRewardCoin_" + taskItem.getTaskType() + taskItem.getTaskId(),
                taskItem.getTaskId(), 15 * 1000, new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCreated(Object o, boolean b) {
                    }

                    @Override
                    public void onTransactionCompleted(Object o, Object o1) {
                        callback.dispatchCoin((Integer) o1);
                    }

                    @Override
                    public void onTransactionTimeout(Object o) {
                    }
                });

        // a request for this task is already pending
        if (trans.isRepeated()) {
            return;
        }
        TaskApi.getTaskReward(taskItem.getTaskType(), taskItem.getTaskId());
    }


    /**
     * Holds the button weakly so a pending reward does not keep the row's view alive. It posts to
     * the UI thread because it measures views.
     */
    class RewardCoinCallback {
        private WeakReference<TextView> buttonRef;

        public RewardCoinCallback(TextView button) {
            buttonRef = new WeakReference<>(button);
        }

        public void dispatchCoin(final int rewardCoin) {
            Dispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (buttonRef == null || popupListener == null) {
                        return;
                    }
                    TextView button = buttonRef.get();
                    if (button == null) {
                        return;
                    }
                    // Screen coordinates plus the button's size let the listener centre the popup
                    // over the button.
                    Point pPoint = ViewHelper.getLocationOnScreen(button);
                    int width = button.getWidth();
                    int height = button.getHeight();
                    popupListener.onShow(width, height, pPoint, rewardCoin);
                }
            });
        }
    }

    /**
     * Copies the elements into the adapter's own list. A null argument makes addAll throw a
     * NullPointerException.
     */
    public void setGroupStarts(List<Integer> starts) {
        groupStartPositions.clear();
        groupStartPositions.addAll(starts);
    }

    public void setDisabledPositions(List<Integer> disablePositions) {
        disabledPositions.clear();
        disabledPositions.addAll(disablePositions);
    }

    /**
     * Throws IllegalArgumentException when the adapter was built with a non-Activity context.
     */
    public Activity getHostActivity() {
        if (!(getContext() instanceof Activity)) {
            throw new IllegalArgumentException("context of adapter is not an activity");
        }

        return (Activity) getContext();
    }

    /**
     * Child views of one task row, found once at inflation and stored in the row's tag.
     */
    class TaskContentHolder {
        View groupLayout;
        TextView groupName;
        TextView groupDescribe;
        ImageView contentIcon;
        TextView contentTitle;
        TextView contentTip;
        TextView contentButton;
        TimerText durationTimer;
        TimerText resetTimer;
        RelativeLayout contentLayout;
    }

}
