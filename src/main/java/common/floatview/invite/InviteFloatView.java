/*
 * A draggable floating invite card that shows the inviter's avatar, name and room type, and drains
 * a ring progress from 100 over about 30 seconds. The constructor inflates one of two layouts
 * chosen by inviteType and builds the countdown task. bindInvite fills in the content and starts
 * the timer, whose ticks lower remaining on the UI thread and stop the float service near the end.
 * Touch events separate drags, which move the window through the LayoutParams given by setParams,
 * from short taps, which call OnSpeakListener. handleInvite then leaves group voice if needed and,
 * for room type 0, enters the room. Detaching cancels and drops the timer.
 */
package common.floatview.invite;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.circleprogress.ArcProgress;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.floatview.FloatViewManager;
import common.state.ChatStateHolder;
import common.ui.BaseActivity;
import common.ui.ProfileUiHelper;

import group.chat.GroupVoiceManager;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import message.content.ChatMessage;
import message.content.RoomUriData;

/**
 * @desc 邀请悬浮窗口
 */

public class InviteFloatView extends RelativeLayout {

    private ArcProgress progressView;

    // 头像
    private RecyclingImageView roomImage;

    // 昵称
    private TextView contentText;

    // 类型
    private TextView typeText;

    private ImageView closeView;

    // 进度条
    private volatile int remaining = 100;
    /**
     * With 100 steps the timer period is 30000/100 = 300 ms, so a full countdown lasts about 30
     * seconds.
     */
    private final int timeoutMillis = 30000;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * The raw down and up positions are compared in ACTION_UP to tell a tap from a drag.
     */
    private float downRawX, downRawY, upRawX, upRawY;
    private float rawX, rawY;
    private boolean moved = false;

    // 坐标
    private int statusBarHeight;
    /**
     * The finger's position inside the view at touch-down is subtracted during drags, so the card
     * does not jump to put its corner under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private int screenWidth;
    private int screenHeight;

    // 时间
    private long downTime;
    private long upTime;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private OnSpeakListener speakListener;

    private ImageOptions imageOptions;

    // 邀请类型
    private int inviteType;

    public interface OnSpeakListener {
        void onSpeakListener();
    }

    public void setOnSpeakListener(OnSpeakListener listener) {
        speakListener = listener;
    }

    public InviteFloatView(Context context, int inviteType) {
        super(context);
        this.inviteType = inviteType;
        // The application context's window manager is used for the updateViewLayout calls made
        // while dragging.
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initView();
        // A java.util.TimerTask can be scheduled only once, so this task allows exactly one
        // startCountdown per view instance.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // The decrement is posted to the UI thread, but the remaining check below runs
                // right away on the timer thread. It may therefore see the value from before this
                // tick; volatile makes the UI thread's writes visible to it.
                Dispatcher.runOnUiThread(this::tickCountdown);
                if (remaining <= 1) {
                    countdownTimer.cancel();
                    // 自动关闭掉窗口
                    FloatViewManager.getInstance().hideFloatView(getContext());
                }
            }

            private void tickCountdown() {
                // Runs only on the UI thread, so progressView is changed only there.
                remaining = remaining - 1;
                progressView.setProgress(remaining);
            }
        };
    }

    private void initView() {
        // 类型为 13 时使用另一种布局，不显示昵称和房间类型
        if (this.inviteType == 13){
            LayoutInflater.from(getContext()).inflate(R.layout.view_floating_invite_room_beckon, this);
            contentText = null;
            typeText = null;
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_floating_invite_room, this);
            contentText = (TextView) findViewById(R.id.floating_content_txt);
            typeText = (TextView) findViewById(R.id.floating_content_type);
        }

        // These IDs are looked up the same way for both layouts.
        roomImage = (RecyclingImageView) findViewById(R.id.floating_img);
        progressView = (ArcProgress) findViewById(R.id.floating_progress);
        closeView = (ImageView) findViewById(R.id.floating_invite_close);

        // A maximum of 100 matches remaining's starting value, so the ring starts full and drains
        // one step per tick.
        progressView.setMax(100);

        // 获取屏幕宽、高.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Used in onTouchEvent to shift raw Y before it becomes the window's y.
        statusBarHeight = getStatusBarHeight(getContext());

        // 关闭按钮
        closeView.setOnClickListener(this::onCloseClicked);

        setGravity(Gravity.CENTER);

        // Avatars are drawn fully rounded, with the same placeholder while loading and on failure.
        ImageOptions.Builder options = new ImageOptions.Builder();
        options.isRounded(true);
        options.RoundedType(ImageOptions.RoundedType.Full);
        options.showImageOnLoading(R.drawable.default_avatar_failed);
        options.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = options.build();
    }

    private void onCloseClicked(View view) {
        // Closing only stops the float service, the same call the countdown makes when it runs
        // out.
        FloatViewManager.getInstance().hideFloatView(getContext());
    }

    /***
     * 获取当前手机状态栏高度，失败时返回 -1
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        int statusBarHeight = -1;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field holds an int resource id; it is read through toString and parseInt.
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    /**
     * 拖动时悬浮窗跟随移动，短按时触发点击回调
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // rawX and rawY are refreshed on every event and feed updatePosition; rawY has the status
        // bar height subtracted first.
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTime = System.currentTimeMillis();
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                upTime = System.currentTimeMillis();
                // A tap needs under 500 ms and less than 20 px of travel on each axis. A down at
                // (100,200) and an up at (112,205) after 300 ms fires the callback; 25 px of
                // travel in x does not. MOVE events still call updatePosition during a tap.
                if ((upTime - downTime < 500)
                        && (Math.abs(downRawX - upRawX) < 20)
                        && (Math.abs(downRawY - upRawY) < 20)) {
                    //如果大于20就是执行拖动事件，如果小于20就是点击事件
                    if (speakListener != null) {
                        speakListener.onSpeakListener();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                moved = true;
                break;
        }
        // Consuming every event, including DOWN, keeps the later MOVE and UP events coming to this
        // view.
        return true;
    }

    /**
     * Must be called before the first drag, because updatePosition writes to layoutParams;
     * FloatWindow calls it before addView.
     */
    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }

    /**
     * 更新悬浮球控件位置
     */
    private void updatePosition() {
        // With the finger at raw (500,900), a status bar of 60 and a touch offset of (30,40), the
        // window moves to x=470, y=800.
        layoutParams.x = (int) (rawX - touchOffsetX);
        layoutParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * 绑定邀请
     * @param roomType 房间类型
     * @param memberId 邀请者的用户 id
     */
    public void bindInvite(int roomType, int memberId) {
        // Room types other than 2 and 3, including unknown ones, keep the chat_room label.
        String roomTypeName = getContext().getString(R.string.chat_room);
        roomImage.setVisibility(View.VISIBLE);
        if (roomImage != null) {
            switch (roomType) {
                case 0:
                    // 声聊
                    roomTypeName = getContext().getString(R.string.chat_room);
                    break;
                case 2:
                    // 狼人杀房间
                    roomTypeName = getContext().getString(R.string.wolf_game_name);
                    break;
                case 3:
                    // 你画我猜
                    roomTypeName = getContext().getString(R.string.draw_guess_title);
                    break;
                default:
                    break;
            }
        }

        // The inviter's avatar loads on both layouts.
        OrnamentAvatarLoader.loadAvatarWithOptions(memberId, roomImage, imageOptions);
        if (contentText != null) {
            // The name loads only on the standard layout. The result is posted to the UI thread,
            // and a timeout or null card leaves the text unset.
            UserCardLoader.loadUserCard(memberId, new Callback<UserCard>() {
                @Override
                public void onCallback(int requestId, int result, UserCard data) {
                    handleUserCard(requestId, result, data);
                }

                @Override
                public void onTimeout(int requestId) {

                }

                public void handleUserCard(int requestId, int result, UserCard data) {
                    if (data != null) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProfileUiHelper.setDisplayName(contentText, memberId, data, getContext());
                            }
                        });
                    }
                }
            });
        }

        if (typeText != null) {
            // The room-type label is placed into the float_invite_enter_room_type format string.
            String hint = String.format(getContext().getString(R.string.float_invite_enter_room_type), roomTypeName);
            typeText.setText(hint);
        }
        // The countdown starts at bind time, before FloatWindow attaches the view.
        startCountdown();
    }

    /**
     * 开始倒计时
     */
    public void startCountdown() {
        // The first tick runs immediately (delay 0), then every timeoutMillis/100 = 300 ms.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        countdownTimer.schedule(countdownTask, 0, (long) timeoutMillis / (long) 100);
    }

    /**
     * 处理邀请
     */
    public void handleInvite(ChatMessage message) {
        // The payload is parsed again from the message; no payload means no action.
        RoomUriData inviteEnterRoomBody = message.getData(RoomUriData.class);
        if (inviteEnterRoomBody == null) {
            return;
        }

        // 如果之前在小组间听中，则退出
        if (GroupVoiceManager.hasVoiceMember(MasterManager.getMasterId())) {
            GroupRequest.exitGroupVoice();
        }

        ChatStateHolder.ChatState chatState = ChatStateHolder.getChatState();
        // An active chat state of 5 sends the invite to handleBusyInvite instead of
        // handleInviteAction.
        if (chatState != null
                && chatState.getState() == 5
                && chatState.isActive()){
            handleBusyInvite(inviteEnterRoomBody, message);
        } else {
            handleInviteAction(inviteEnterRoomBody, message);
        }
    }

    /**
     * 处理邀请消息
     */
    private void handleInviteAction(RoomUriData inviteEnterRoomBody, ChatMessage chatMessage) {
        // Only room type 0 leads to room entry; every other type falls through with no action.
        switch (inviteEnterRoomBody.getRoomType()) {
            case 0: // 直接进入房间
                enterRoom(chatMessage, inviteEnterRoomBody);
                break;
        }
    }

    /**
     * 进入房间
     */
    private void enterRoom(ChatMessage chatMessage, RoomUriData inviteEnterRoomBody) {
        // The cast relies on the view having been built with a BaseActivity, which is what
        // showFloatingInvite passes in.
        BaseActivity activity = (BaseActivity) getContext();
        // Entry is refused, each time with feedback to the user, when the network is unavailable,
        // the user is offline, or the phone is not idle on a call.
        if (activity.showNetworkUnavailableIfNeed()) {
            return;
        }

        if (!MasterManager.isUserOnline()) {
            activity.showToast(R.string.common_network_poor);
            return;
        }

        // If no TelephonyManager is returned, the call-state check is skipped.
        TelephonyManager tm             = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm !=null){
            if(tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                activity.showToast(R.string.message_sys_tel_be_used);
                return;
            }
        }
        // 进入房间
        int enterRoomSource = 30;
        // The entry source is 30 by default and 34 for invite type 13, matching the layout choice
        // made in initView.
        if (chatMessage.getInviteType() == 13) {
            enterRoomSource = 34;
        }
        // The request carries the room id, the entry source, the inviter's id and the inviter's
        // cached user name.
        RoomEntry.enterRoom(activity, new RoomEnterRequest(inviteEnterRoomBody.getRoomId(), enterRoomSource, chatMessage.getUserId(), UserCardLoader.getUserName(chatMessage.getUserId())));
    }

    /**
     * 会话状态为 5 时的邀请处理
     * @param roomUriBody 邀请内容
     * @param message 聊天消息
     */
    private void handleBusyInvite(RoomUriData roomUriBody, ChatMessage message) {

    }

    /**
     * Cancelling stops any further ticks, and nulling both fields drops the timer and its task
     * when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 停止定时器
        if (countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (countdownTask != null){
            countdownTask = null;
        }
    }
}
