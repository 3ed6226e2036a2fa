/*
 * A bottom control bar for a music chat room: it inflates its buttons, sends their taps to room
 * actions, and redraws button states from the room's shared static state. Taps go through onClick,
 * or through their own listeners for hands-free and microphone, into ChatRoomManager,
 * ChatRoomManagers.getMusicManager(), RoomRecord, ChatRoomApi, dialogs and toasts. The refresh
 * methods then read that same shared state back to set visibility, activation and icons.
 * setVisibleButtons picks which buttons show and then runs the refreshes, so the owner should call
 * it once the room data is loaded. A looping animator drives the mute hint shown to a seated user
 * whose microphone is on.
 */
package chatroom.musicroom.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.RoomToolPanelDialog;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomRecord;
import chatroom.core.model.RoomInfo;
import chatroom.expression.ExpressionPopup;
import chatroom.invite.InviteController;
import chatroom.invite.RoomInviteShareHelper;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.SimpleAnimatorListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.audio.AudioSessions;
import common.ui.BaseActivity;

import gift.spreadgift.SpreadGiftSetUI;

import java.util.List;

/**
 * musicRoom功能条
 */
public class MusicRoomFunctionBar extends RelativeLayout implements View.OnClickListener {

    private ImageView handsFreeButton;
    private ImageView microphoneButton;
    private TextView lineUpCountView;
    private ImageView taskInviteButton;
    private ImageView distributeGiftButton;
    private View danmakuButton;
    private ImageView audioMixButton;
    private ImageView moreToolsButton;
    private ImageView entertainmentButton;
    private RelativeLayout microphoneLayout;
    private ImageView upSeatButton;
    private ImageView sendFlowerButton;
    /**
     * Supplied by the owner through setMusicSendFlowerOnClickListener; while it is null, taps on
     * the send-flower button do nothing.
     */
    private View.OnClickListener sendFlowerClickListener;

    /*麦克风静音显示的图*/
    private RelativeLayout muteAnimLayout;
    private ImageView muteAnimImage;
    private ImageView muteAnimVideoImage;
    /**
     * Cached Y of the mute video image, used as the start of the bounce; 0 means nothing has been
     * read yet.
     */
    private float originalVideoY = 0;
    private LinearLayout contentLayout;

    /**
     * Created on the first entertainment tap and reused after that, so dismissExpression can close
     * the same popup.
     */
    private ExpressionPopup expressionPanel;
    /**
     * Holds the running infinite animator so the stop and clear methods can cancel it; it is set
     * back to null once cancelled.
     */
    private ObjectAnimator muteAnimator;  //麦克风静音动画
    private float pendingOffset = 0;

    public MusicRoomFunctionBar(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates into this view, so every findViewById below searches the inflated layout; every
        // id must exist there or the listener calls below throw a NullPointerException.
        LayoutInflater.from(getContext()).inflate(R.layout.music_room_function_bar, this);
        int paddingH = ViewHelper.dp2px(getContext(), 14);
        int paddingV = ViewHelper.dp2px(getContext(), 14);
        setPadding(paddingH, paddingV, paddingH, paddingV);
        upSeatButton = findViewById(R.id.chat_room_main_up_seat);
        handsFreeButton = findViewById(R.id.chat_room_main_hands_free_pa);
        microphoneLayout = findViewById(R.id.chat_room_main_microphone_layout);
        lineUpCountView = findViewById(R.id.chat_room_main_line_up_count);
        microphoneButton = findViewById(R.id.chat_room_main_microphone);
        taskInviteButton = findViewById(R.id.chat_room_main_task_invite);
        distributeGiftButton = findViewById(R.id.chat_room_main_distribute_gift);
        danmakuButton = findViewById(R.id.chat_room_main_danmaku);
        audioMixButton = findViewById(R.id.chat_room_main_audio_mix);
        moreToolsButton = findViewById(R.id.chat_room_main_more_tools);
        sendFlowerButton = findViewById(R.id.chat_room_main_send_more_flower);
        entertainmentButton = findViewById(R.id.chat_room_entertainment);
        muteAnimLayout = findViewById(R.id.mute_anim_layout);
        muteAnimImage = findViewById(R.id.mute_anim_imagview);
        muteAnimVideoImage = findViewById(R.id.mute_anim_video_imageview);
        contentLayout = findViewById(R.id.content_layout);
        handsFreeButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                // Normal and party rooms switch speaker output through the audio-mute flag; every
                // other room type pauses or resumes the player through ChatRoomApi instead.
                if (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPartyRoom()) {
                    toggleSpeaker();
                } else {
                    switchSpeakerState();
                }
            }
        });
        upSeatButton.setOnClickListener(this);
        taskInviteButton.setOnClickListener(this);
        distributeGiftButton.setOnClickListener(this);
        danmakuButton.setOnClickListener(this);
        moreToolsButton.setOnClickListener(this);
        microphoneLayout.setOnClickListener(this);
        audioMixButton.setOnClickListener(this);
        sendFlowerButton.setOnClickListener(this);
        entertainmentButton.setOnClickListener(this);
        // The microphone gets its own single-click listener, built with 2000 where hands-free uses
        // 1000, rather than the shared onClick.
        microphoneButton.setOnClickListener(new OnSingleClickListener(2000) {
            @Override
            public void onSingleClick(View v) {
                toggleMute();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_main_up_seat:
                handleUpSeat();
                break;
            case R.id.chat_room_main_audio_mix: //混音
                RoomHelper.toggleAudioMix(getContext());
                // Redrawn right away so the button's activated state matches the mix flag the
                // toggle just changed.
                refreshAudioMixState();
                break;
            case R.id.chat_room_main_microphone_layout:
                showOrderChatAgainTip();
                break;
            case R.id.chat_room_main_send_more_flower:
                if (sendFlowerClickListener != null) {
                    sendFlowerClickListener.onClick(v);
                }
                break;
            case R.id.chat_room_main_distribute_gift: //派礼
                // Passes the room id narrowed to int; an id above Integer.MAX_VALUE would wrap.
                SpreadGiftSetUI.startInChatRoom(getContext(), 1, (int) ChatRoomManager.getRoomData().getRoomId(), true);
                break;
            case R.id.chat_room_main_task_invite:
                RoomInfo roomInfo = ChatRoomManager.getRoomData();
                int roomType = roomInfo.getRoomType();
                // In room types 2, 3 and 4 only the owner may invite; any other user gets a toast
                // and nothing is sent.
                if ((roomType == 2 || roomType == 3 || roomType == 4)
                        && !ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                    AppUtils.showToast(R.string.chat_room_limit_enter_connot_invite_tips);
                } else {
                    //判断房间类型
                    if (roomInfo.getRoomType() == 0 || roomInfo.getRoomType() == 1) {
                        if (AppUtils.getCurrentActivity() instanceof BaseActivity) {
                            RoomInviteShareHelper share = new RoomInviteShareHelper((BaseActivity) AppUtils.getCurrentActivity(), (int) roomInfo.getRoomId(), roomInfo.getRoomTopic(), roomInfo.getRoomName(), roomInfo.getOwnerName());
                            share.show();
                        }
                    } else {
                        InviteController.invite(getContext(), roomInfo.getRoomType(), (int) roomInfo.getRoomId(), roomInfo.getRoomName(), roomInfo.getOwnerName());
                    }
                }
                break;
            case R.id.chat_room_main_danmaku: //弹幕
                // Sends an empty message with this code through MessageProxy; the bar keeps no
                // handling of its own here.
                MessageProxy.sendEmptyMessage(40120223);
                break;
            case R.id.chat_room_main_more_tools:
                openMoreTools();
                break;
            case R.id.chat_room_entertainment:
                // Built lazily and kept, so repeat taps show the same popup anchored to this bar.
                if (expressionPanel == null) {
                    expressionPanel = new ExpressionPopup(getContext());
                }
                expressionPanel.showAt(this);
                break;
            default:
        }
    }

    private void handleUpSeat() {
        // Does nothing for a user who already holds a seat; the button is hidden in that case by
        // refreshUpSeatVisibility anyway.
        if (!ChatRoomManager.hasSeat(MasterManager.getMasterId())) {
            int onlineCount = ChatRoomManagers.getMusicManager().getUpSeatCooldown();
            // Any positive value blocks the request and is put into the toast text, for example 30
            // fills the format's placeholder with 30.
            if (onlineCount > 0) {
                AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), onlineCount));
                return;
            }
            if (ChatRoomManager.isNormalRoom()) {
                int seatPos = ChatRoomManagers.getMusicManager().getFreeSeatPosition();
                // A free position of -1 means no seat is open; the request is also skipped when
                // the manager does not allow a direct move to a seat.
                if (seatPos != -1 && ChatRoomManagers.getMusicManager().canUpSeatDirectly()) {
                    ChatRoomManagers.getMusicManager().upSeat(seatPos, null, 5);
                }
            } else if (ChatRoomManager.isPartyRoom() && ChatRoomManagers.getMusicManager().getPartySeatPosition() != -1) {
                ChatRoomManagers.getMusicManager().upSeat(ChatRoomManagers.getMusicManager().getPartySeatPosition(), null, 5);
            }
        }
    }

    public void dismissExpression() {
        if (expressionPanel != null){
            expressionPanel.dismiss();
        }

    }

    /**
     * Only grandchildren are shown or hidden, and each direct child of contentLayout is cast to
     * LinearLayout, so any other child type throws ClassCastException. Ids not in buttonIds become
     * GONE, so an empty list hides every button.
     */
    public void setVisibleButtons(List<Integer> buttonIds) {
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) contentLayout.getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                View view = layout.getChildAt(j);
                if (view != null) {
                    if (buttonIds.contains(view.getId())) {
                        view.setVisibility(VISIBLE);
                    } else {
                        view.setVisibility(GONE);
                    }
                }
            }
        }
        reset();
        refreshAudioMixState();
        // Microphone state is refreshed here only for normal rooms; other room types leave it as
        // the layout or an earlier call set it.
        if (ChatRoomManager.isNormalRoom()) {
            refreshMicrophoneState();
        }
        refreshUpSeatVisibility();
    }

    public void reset() {
    }

    public void refreshAudioMixState() {
        audioMixButton.setActivated(AudioSessions.getRoomAudio().isMixEnabled());
    }

    public View getSendFlower() {
        return sendFlowerButton;
    }

    /**
     * Picks one of four looks: seated shows the mute button, queued shows the user's own place,
     * and otherwise the layout is hidden or shows the queue length, depending on seat-control mode
     * and free seats.
     */
    public void refreshMicrophoneState() {
        if (ChatRoomManager.hasSeat(MasterManager.getMasterId())) {
            microphoneLayout.setVisibility(GONE);
            microphoneButton.setVisibility(VISIBLE);
            // The button is activated while the isSpecialRoom flag is set, the same flag
            // toggleMute flips.
            microphoneButton.setActivated(ChatRoomManager.isSpecialRoom());
            ChatRoomManager.setSpecialRoom(ChatRoomManager.isSpecialRoom());
        } else {
            microphoneButton.setVisibility(GONE);
            if (RoomRecord.isInQueue(MasterManager.getMasterId())) {
                microphoneLayout.setVisibility(VISIBLE);
                lineUpCountView.setVisibility(VISIBLE);
                lineUpCountView.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_bg));
                // The queue index is zero-based, so the first user in line sees 1.
                setLineUpCount(RoomRecord.getQueueIndex(MasterManager.getMasterId()) + 1);
            } else {
                //没有在排麦队列
                if (ChatRoomManagers.getMusicManager().isSeatControlMode()) {
                    // In seat-control mode, a user who may take a seat directly sees no microphone
                    // controls at all.
                    if (ChatRoomManagers.getMusicManager().canUpSeatDirectly()) {
                        microphoneButton.setVisibility(GONE);
                        microphoneLayout.setVisibility(GONE);
                        lineUpCountView.setVisibility(GONE);
                    } else {
                        microphoneLayout.setVisibility(VISIBLE);
                        updateLineUpCountFromQueue();
                    }
                } else if (ChatRoomManagers.getMusicManager().hasEmptySeat()) {
                    microphoneLayout.setVisibility(GONE);
                } else {
                    microphoneLayout.setVisibility(VISIBLE);
                    updateLineUpCountFromQueue();
                }
            }
        }
    }

    private void setLineUpCount(int lineUpCount) {
        // Three-digit counts get a smaller font to fit the badge; for example index 99 gives a
        // count of 100, drawn at 8f, while 99 is drawn at 11f.
        if (lineUpCount >= 100) {
            lineUpCountView.setTextSize(8f);
        } else {
            lineUpCountView.setTextSize(11f);
        }
        lineUpCountView.setText(String.valueOf(lineUpCount));
    }

    private void refreshUpSeatVisibility() {
        // Solo rooms and seated users never see the button; for other room types not listed below,
        // the visibility is left unchanged.
        if (ChatRoomManager.isSoloRoom() || ChatRoomManager.hasSeat(MasterManager.getMasterId())) {
            upSeatButton.setVisibility(GONE);
        } else {
            if (ChatRoomManager.isNormalRoom()) {
                if (ChatRoomManagers.getMusicManager().hasEmptySeat()) {
                    upSeatButton.setVisibility(VISIBLE);
                } else {
                    upSeatButton.setVisibility(GONE);
                }
            } else if (ChatRoomManager.isPartyRoom()) {
                if (ChatRoomManagers.getMusicManager().getPartySeatPosition() != -1) {
                    upSeatButton.setVisibility(VISIBLE);
                } else {
                    upSeatButton.setVisibility(GONE);
                }
            }
        }
    }

    public void refreshHandsFreeIcon() {
        if (!ChatRoomManager.isMiniMode()) {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free_pa);
        } else {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free);
        }
    }

    public void refreshHandsFreeImage() {
        if (!ChatRoomManager.isMiniMode()) {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free_pa);
        } else {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free);
        }
    }

    /**
     * Shows the total queue length on a gray background, unlike the user's own place shown on the
     * other background; an empty queue hides the badge.
     */
    private void updateLineUpCountFromQueue() {
        //由队列的人数来判断
        if (RoomRecord.getQueue().size() != 0) {
            lineUpCountView.setVisibility(VISIBLE);
            lineUpCountView.setBackground(getResources().getDrawable(R.drawable.chat_room_main_line_count_gray_bg));
            setLineUpCount(RoomRecord.getQueue().size());
        } else {
            lineUpCountView.setVisibility(GONE);
        }
    }

    public void refreshMoreToolsIcon() {
        // The red icon marks the dynamic-background flag; openMoreTools clears that flag before
        // opening the panel.
        if (ChatRoomManager.isDynamicBgOn()) {
            moreToolsButton.setImageResource(R.drawable.chat_room_main_more_tools_red);
        } else {
            moreToolsButton.setImageResource(R.drawable.chat_room_main_more_tools);
        }
    }

    /**
     * Both branches set the audio-muted flag to the old mini value inverted, then flip mini mode.
     * For example, from mini on it sets muted to false and mini to false; from mini off it sets
     * muted to true and mini to true. Only the toast order differs.
     */
    public void toggleSpeaker() {
        if (ChatRoomManager.isMiniMode()) {
            ChatRoomManager.setAudioMuted(!ChatRoomManager.isMiniMode());
            ChatRoomManager.setMiniMode(!ChatRoomManager.isMiniMode());
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on_room);
        } else {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off_new);
            ChatRoomManager.setAudioMuted(!ChatRoomManager.isMiniMode());
            ChatRoomManager.setMiniMode(!ChatRoomManager.isMiniMode());
        }
        refreshHandsFreeIcon();
    }

    private void switchSpeakerState() {
        if (!ChatRoomManager.isMiniMode()) {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off_new);
            // Passes true when leaving normal mode, that is the opposite of the current mini flag,
            // and then flips the flag; the else branch passes false and turns mini mode off.
            ChatRoomApi.mpPausePlay(!ChatRoomManager.isMiniMode());
            ChatRoomManager.setMiniMode(!ChatRoomManager.isMiniMode());
        } else {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on_room);
            ChatRoomApi.mpPausePlay(!ChatRoomManager.isMiniMode());
            ChatRoomManager.setMiniMode(!ChatRoomManager.isMiniMode());
        }
        refreshHandsFreeImage();
    }

    public void toggleMute() {
        // Sets the button to the new state before the flag is flipped, so both end up matching;
        // after this call, a set flag clears the animation.
        microphoneButton.setActivated(!ChatRoomManager.isSpecialRoom());
        ChatRoomManager.setSpecialRoom(!ChatRoomManager.isSpecialRoom());
        if (ChatRoomManager.isSpecialRoom()) {
            clearMuteAnimation();
            AppUtils.showToast(R.string.chat_room_toggle_mute_on);
        } else {
            stopMuteAnimation();
            AppUtils.showToast(R.string.chat_room_toggle_mute_off);
            // Called with false, so updateMuteAnimation does not start the bounce from here.
            updateMuteAnimation(false);
        }
    }

    public void updateMuteAnimation(boolean onlyShowLog) {
        // Starts the bounce only when the argument is true, the isSpecialRoom flag is clear and
        // the current user holds a seat.
        if (onlyShowLog && !ChatRoomManager.isSpecialRoom() && ChatRoomManager.hasSeat(MasterManager.getMasterId())) {
            startMuteAnimation();
        }
    }

    public void stopMuteAnimation() {
        // Returns at once while the isSpecialRoom flag is set, leaving the layout and any animator
        // untouched; clearMuteAnimation has no such check.
        if (ChatRoomManager.isSpecialRoom()) {
            return;
        }
        muteAnimLayout.setVisibility(View.GONE);
        muteAnimImage.setVisibility(View.GONE);
        if (muteAnimator != null) {
            // Android's cancel also delivers onAnimationEnd, so the listener hides the video
            // image.
            muteAnimator.cancel();
            muteAnimator = null;
        }
    }

    public void startMuteAnimation() {
        muteAnimLayout.setVisibility(View.VISIBLE);
        requestLayout();
        // The cache is read only once; if getY really returns 0 it stays unset and is read again
        // on the next start.
        if (originalVideoY == 0) {
            originalVideoY = muteAnimVideoImage.getY();
        }
        // The anonymous callback writes each animated value into translationY. With a cached Y of
        // 40 the image moves between 40 and 55, over 1000 ms each way.
        muteAnimator = ObjectAnimator.ofFloat(muteAnimVideoImage, new com.transitionseverywhere.a.a_2<ImageView>() {
            @Override
            public void a(ImageView object, float value) {
                object.setTranslationY(value);
            }
        }, originalVideoY, originalVideoY + 15);
        muteAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                muteAnimVideoImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                muteAnimVideoImage.setVisibility(View.GONE);
            }
        });
        muteAnimator.setInterpolator(new LinearInterpolator());
        muteAnimator.setDuration(1000);
        // Infinite repeat with REVERSE makes it bounce down and up until it is cancelled; nothing
        // stops it on its own.
        muteAnimator.setRepeatCount(ValueAnimator.INFINITE);
        muteAnimator.setRepeatMode(ValueAnimator.REVERSE);
        muteAnimator.start();
    }

    public void clearMuteAnimation() {
        muteAnimLayout.setVisibility(View.GONE);
        // Unlike stopMuteAnimation, this hides the video image rather than muteAnimImage, and it
        // runs whatever the flag.
        muteAnimVideoImage.setVisibility(View.GONE);
        if (muteAnimator != null) {
            muteAnimator.cancel();
            muteAnimator = null;
        }
    }

    private void showOrderChatAgainTip() {
        boolean canMicUp = ChatRoomManager.hasSeat(MasterManager.getMasterId());
        int maxCanOrder = RoomRecord.getOrderAgainWait();
        // Only users without a seat get a response; seated users tapping here see nothing.
        if (!canMicUp) {
            // A positive wait is put into the toast text; zero or less posts an empty message with
            // the code below instead.
            if (maxCanOrder > 0) {
                //提示可再次排麦
                AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_order_chat_again_tip), maxCanOrder));
            } else {
                MessageProxy.sendEmptyMessage(40120092);
            }
        }
    }

    private void openMoreTools() {
        ChatRoomManager.setDynamicBgOn(false);
        refreshMoreToolsIcon();
        // Casts the view's own context, so the bar must be built with a BaseActivity context or
        // this throws ClassCastException.
        RoomToolPanelDialog dialog = new RoomToolPanelDialog((BaseActivity) getContext());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void setMusicSendFlowerOnClickListener(View.OnClickListener clickListener) {
        sendFlowerClickListener = clickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the looping animator when the bar leaves the window, unless the isSpecialRoom flag
        // makes stopMuteAnimation return early.
        stopMuteAnimation();
    }

    /** Hides what the bar has opened (the expression panel). */
    public void hide() {
        dismissExpression();
    }

    /** The tools shown under "more". */
    public void setMoreMenuIds(List<Integer> ids) {
        setVisibleButtons(ids);
    }
}
