/*
 * Shows the task center: a sign-in days header above a task list whose rows come from
 * TaskListManager, plus a floating coin label. Data is loaded in onInitData and requested from the
 * server on every resume; replies arrive as messages for the ids registered in onCreate and
 * refresh the list, play the coin sound, show invite or share results, or open the limited-time
 * task screen. When the adapter reports a reward through onShow, the coin label is placed over the
 * row, shown as "+N" and popped up, and touches are blocked until resetCoinView runs and the task
 * data is requested again.
 */
package task;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.TaskApi;

import call.core.CallManager;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.signin.SignInPlugin;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.ui.SignInDaysView;

import com.torvedor.music.R;

import common.cache.BadgeManager;
import common.cache.UserCardLoader;
import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.chat.GroupVoiceManager;

import java.util.List;

import message.ChatUI;

import profile.label2.LabelManager;

import task.adapter.TaskListAdapter;
import task.manager.TaskIcons;
import task.manager.TaskListManager;
import task.manager.TaskManager;
import task.pop.TaskContentInfo;

/**
 * 任务中心界面
 */
public class TaskUI extends BaseActivity implements TaskListAdapter.PopupPositionListener {
    /**
     * Registered in onCreate so that handleMessage receives these ids.
     */
    private int[] messageIds = {
            40140040, 40140018,
            40040005, 40140029,
            40140042, 40140046
    };

    private TextView coinText;
    private SignInPlugin signInPlugin;
    /**
     * True from the end of the positioning animator until resetCoinView; dispatchTouchEvent reads
     * it.
     */
    private boolean animating = false;
    private SignInDaysView signInDaysView;
    private ListView listView;
    private TaskListAdapter adapter;

    private SoundPool soundPool;
    private int coinSoundId;
    /**
     * Shared by playCoinSound for every coin message and animation.
     */
    private int taskCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_task_new);
        registerMessages(messageIds);
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TaskUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(getString(R.string.task_1));

        coinText = (TextView) findViewById(R.id.task_coin);
        signInDaysView = new SignInDaysView(this);
        initSignIn();
        listView = (ListView) findViewById(R.id.new_task_list);
        listView.addHeaderView(signInDaysView, null, false);
    }

    @Override
    protected void onPreInitView() {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        coinSoundId = soundPool.load(getContext(), R.raw.task_receive_coin, 1);
    }

    @Override
    protected void onInitData() {
        SignInManager.initDailyImage();
        LabelManager.loadAllLabels();
        TaskIcons.load();
        TaskManager.getInstance().loadInviteList(0);
        adapter = new TaskListAdapter(this);
        adapter.setPopupListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        // Fills the list from whatever TaskListManager holds now; the server reply later triggers
        // another refresh through handleMessage.
        refreshList();
    }


    @Override
    protected void onResume() {
        super.onResume();
        requestTaskData();

    }

    /**
     * Nothing is sent while the network is unavailable; the base class shows the notice in that
     * case.
     */
    private void requestTaskData() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        TaskApi.queryUserTaskList();
        TaskApi.doNothing();
    }

    /**
     * Group starts and disabled positions must be set before the items so the adapter lays out the
     * new list with matching indexes.
     */
    private void refreshList() {
        adapter.setGroupStarts(TaskListManager.getGroupStarts());
        adapter.setDisabledPositions(TaskListManager.getHighlightIndexes());
        List<TaskContentInfo> taskContentInfos = TaskListManager.getTaskList();
        adapter.setItems(taskContentInfos);
        adapter.notifyDataSetChanged();
        // The badge is on when any task has status 2; for example, statuses [1, 2, 3] set the
        // flag, while [1, 3] or tasks without status info clear it.
        boolean isHasUnInfoSend =
                taskContentInfos
                        .stream()
                        .anyMatch(taskContentInfo -> taskContentInfo.getTaskStatusInfo() != null && taskContentInfo.getTaskStatusInfo().getStatus() == 2);
        BadgeManager.setBadgeFlag(isHasUnInfoSend);
        TaskListManager.setHasUnclaimed(isHasUnInfoSend);
    }

    /**
     * Always returns false, so each message is reported to the base class as not consumed.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40040005:
                // arg1 of 0 means the share succeeded; arg2 selects the share target, only 7 and 6
                // log an event and retry the reward, and any other arg2 is ignored.
                if (msg.arg1 == 0) {
                    if (msg.arg2 == 7) {
                        StatManager.onEvent(getContext(), "event_task_share_to_wx_zone",
                                "\u4ece\u4efb\u52a1\u5206\u4eab\u966a\u6211\u542c\u5230\u5fae\u4fe1\u670b\u53cb\u5708");
                        adapter.retryReward();
                    } else if (msg.arg2 == 6) {
                        StatManager.onEvent(getContext(), "event_task_share_to_wx",
                                "\u4ece\u4efb\u52a1\u5206\u4eab\u966a\u6211\u542c\u5230\u5fae\u4fe1\u597d\u53cb");
                        adapter.retryReward();
                    }
                } else {
                    showToast(R.string.share_toast_failed);
                }
                break;


            case 40140040:
                playCoinSound();
                break;
            case 40140042:
                refreshList();
                break;
            case 40140046:
                // The task list is re-requested whatever the result, so the invite state in the
                // list is updated even on failure.
                requestTaskData();
                if (msg.arg1 == 0) {
                    if (msg.obj != null) {
                        try {
                            // obj must be an Integer user id; a different type throws and is only
                            // printed, so no chat is opened.
                            ChatUI.startWithCalling(this, ((Integer) msg.obj).intValue(), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.arg1 == 1020034) {
                    AppUtils.showToast(getString(R.string.invitation_fail_already_done));
                } else if (msg.arg1 == 1020050) {
                    // A gender type of 1 picks the female wording for the tip; any other value
                    // picks the male wording.
                    AppUtils.showToast(AppUtils.getContext().getString(R.string.task_apprentice_no_data, UserCardLoader.getMyCard().getGenderType() == 1 ?
                            AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_female) :
                            AppUtils.getContext().getString(R.string.task_apprentice_no_data_tip_male)));
                } else {
                    AppUtils.showToast(getString(R.string.invitation_fail));
                }
                break;
            case 40140018:
                if (msg.what == 40140018) {
                    if (msg.arg1 == 0) {
                        // Result codes 0 and 1020036 both open the limited-time task screen;
                        // 1020049 and any other code only show a toast.
                        LimitTimeTaskUI.start(this);
                    } else if (msg.arg1 == 1020036) {
                        LimitTimeTaskUI.start(this);
                    } else if (msg.arg1 == 1020049) {
                        showToast(R.string.task_limit_stranger_no_enough);
                    } else {
                        showToast(R.string.chat_room_game_start_fail_tip);
                    }
                }
                break;
        }
        return false;
    }

    private void initSignIn() {
        signInPlugin = new SignInPlugin(this, signInDaysView);
        signInPlugin.initSignInPlugin();
    }


    // Touches are swallowed while the coin animation runs
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return animating || super.dispatchTouchEvent(ev);
    }


    /**
     * Called by the adapter when a reward is shown for a row; the row's top and bottom values
     * become the width and height inputs of the position calculation.
     */
    @Override
    public void onShow(int viewTop, int viewBottom, Point coinPoint, int lastCoin) {
        playCoinAnimation(viewTop, viewBottom, coinPoint, lastCoin);
    }


    /**
     * The coin label is placed centered over the target, and the end point handed on sits one
     * label-height higher.
     */
    private void playCoinAnimation(int tag, int itemHeight, Point targetPoint, int coin) {
        Point relativePoint = computeCoinPosition(tag, itemHeight, targetPoint);
        Point targetPointScreen = toScreenLocation(relativePoint);
        Point endPoint = new Point(targetPointScreen);
        endPoint.y -= coinText.getHeight();
        animateCoin(targetPointScreen, endPoint, coin);
    }

    /**
     * A zero-duration animator jumps the label to the start point; its end callback then blocks
     * touches, plays the sound, shows "+coin" and starts the pop-up. Any exception restores the
     * label so touches are not left blocked.
     */
    private void animateCoin(final Point start, final Point end, final int coin) {
        try {
            PropertyValuesHolder x = PropertyValuesHolder.ofFloat("x", start.x);
            PropertyValuesHolder y = PropertyValuesHolder.ofFloat("y", start.y);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(coinText, x, y).setDuration(0L);
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = true;
                    playCoinSound();
                    coinText.setText("+" + String.valueOf(coin));
                    coinText.setVisibility(View.VISIBLE);
                    playPopUp(end);
                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
            resetCoinView();
        }
    }

    /**
     * When the pop-up ends the label is reset and the task data is requested again, so the list
     * catches up with the new reward.
     */
    private void playPopUp(Point end) {
        try {
            final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_up_task_coin);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation a) {
                    resetCoinView();
                    requestTaskData();
                }
            });
            coinText.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
            resetCoinView();
        }
    }

    /**
     * Restores the label's position, opacity and text and hides it; clearing animating lets
     * touches reach the screen again.
     */
    private void resetCoinView() {
        coinText.setX(0);
        coinText.setY(0);
        coinText.setAlpha(1);
        coinText.setText("");
        coinText.setVisibility(View.INVISIBLE);
        animating = false;
    }

    /**
     * Subtracts the coin label's on-screen location from the point; for example (168, 429) with
     * the label at (0, 200) gives (168, 229). A null point yields null.
     */
    private Point toScreenLocation(Point point) {
        if (point == null) {
            return null;
        }
        Point parentPoint = ViewHelper.getLocationOnScreen(coinText);
        return new Point(point.x - parentPoint.x, point.y - parentPoint.y);
    }

    /**
     * Centers the label on the target and nudges it up-left by 6 dp and 8 dp. With target (100,
     * 400), tag 200, label 40x30, itemHeight 120 and density 2 (12 px and 16 px), x = 100 + 80 -
     * 12 = 168 and y = 400 + 45 - 16 = 429; the halving uses integer division.
     */
    private Point computeCoinPosition(int tag, int itemHeight, Point targetPoint) {
        final int xPadding = ViewHelper.dp2px(getContext(), 6);
        final int yPadding = ViewHelper.dp2px(getContext(), 8);
        int x = targetPoint.x + (tag - coinText.getWidth()) / 2 - xPadding;
        int y = targetPoint.y + (itemHeight - coinText.getHeight()) / 2 - yPadding;
        return new Point(x, y);
    }

    private void playCoinSound() {
        // The sound is suppressed while a chat room is connected, a call is active or the group
        // voice engine runs, so it does not play over live audio.
        if (!ChatRoomManager.isRoomConnected() && !CallManager.isCallActive()
                && !GroupVoiceManager.isEngineRunning()) {
            soundPool.play(coinSoundId, 1f, 1f, 1, 0, 1f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of activities started from list rows are forwarded to the adapter.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent arriving at this screen is handed to the adapter, which handles any share
        // result it carries.
        adapter.handleShareIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound pool is released here; a coin message arriving after this point would reach a
        // released pool.
        signInPlugin.clear();
        soundPool.release();
    }
}
