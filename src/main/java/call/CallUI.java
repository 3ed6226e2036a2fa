/*
 * Runs the full-screen voice call screen, driven by messages from the call layer. onInitView
 * checks under CallSyncRunner that a call is still active, then registers the message ids and
 * calls initCall. initCall reads the UIType and StartType intent extras, binds the views and
 * builds the outgoing or incoming layout. After that, handleMessage moves the screen between
 * ringback, talking and fault layouts and keeps timers, network icon and friend buttons current.
 * Headset and Bluetooth broadcasts switch the proximity sensor, buttons act on the CallManager
 * singleton, and finish reports the screen's closing through MessageProxy.
 */
package call;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import call.core.CallManager;
import call.core.CallRingPlayer;
import call.core.CallSyncRunner;
import call.core.CallUiHelper;
import call.session.CallUnitState;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.permission.PermissionCallback;
import common.permission.PermissionDialog;
import common.permission.PermissionHelper;
import common.ui.ProximitySensorActivity;
import common.widget.CircleProgressBar;
import common.widget.RedDotCountView;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import gift.SendGiftUI;
import gift.model.GiftSource;

import login.LoginDialogUI;

import message.ChatUI;

/**
 * Extends ProximitySensorActivity, which supplies the sensor toggle, onNear/onFar, the broadcast
 * hooks, message registration and getHandler used below.
 */
public class CallUI extends ProximitySensorActivity {
    private TextView netStateText;
    private TextView speakerOnButton;
    private TextView speakerOnCallingButton;

    private TextView waitingTimer;
    private TextView talkingTimer;
    private TextView location;
    private TextView silenceButton;

    private RecyclingImageView p2pAvatar;
    private TextView moText;

    private PermissionDialog permissionDialog;

    private TextView userName;
    private TextView userAge;

    private TextView callState;

    private ViewGroup hangupLayout;
    private ViewGroup funcLayout;
    private ViewGroup answerLayout;
    private ViewGroup answerThreeKeysLayout;

    private RedDotCountView chatUnreadCount;
    private View taskNumLayout;
    private TextView taskNum;

    private ImageOptions blurOptions;
    private ImageView toggleButton, topRedDot;
    private RecyclingImageView blurAvatar;
    private ImageView blurAvatarMask;
    private CircleProgressBar timerProgress;
    /**
     * Set in onInitData and cleared by whichever broadcast reaches onReceiveBroadcast first,
     * headset or Bluetooth.
     */
    private boolean skipFirstBroadcast;//headset plug should skip when receive the first broadcast.

    /**
     * Starts at -1, outside the levels updateNetState maps, so the first reported level is never
     * dropped as a duplicate.
     */
    private int netState = -1;

    private boolean inTalking = false;
    /**
     * Set only by toggle; finish reads it to pick the slide-down exit animation.
     */
    private boolean minimized = false;

    /**
     * Registered in onInitView so these ids reach handleMessage; an id with no case there is still
     * reported as handled.
     */
    private int[] messageIds = new int[]{
            8001, 8002, 8003, 8004, 8005, 8006, 8007, 8008, 8009, 8010, 8011, 8012,
            40060003, 40000025, 40140007, 40030003, 40110015, 40060004
    };

    private final static int TYPE_NONE = -1;
    private final static int UI_MODE_CALL_OUT = 2;
    private final static int UI_MODE_CALL_IN = 3;
    /**
     * Read from the intent extras in initCall; any value other than UI_MODE_CALL_OUT or
     * UI_MODE_CALL_IN makes initCall finish the screen.
     */
    private int uiType = TYPE_NONE;

    private final static int START_TYPE_NEW = 0;
    private final static int START_TYPE_RESTORE = 1;
    /**
     * A restore start plays no ring sound and rebuilds the layout from CallManager's current state
     * through restoreLayout.
     */
    private int startType = START_TYPE_NEW;

    /**
     * Requested in accept; the call is answered only once this is granted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };


    /**
     * Dispatches registered call messages to layout updates and always returns true, so every
     * message counts as consumed.
     */
    @Override
    protected boolean handleMessage(Message message) {
        if (message.what != 8003) {
        }
        switch (message.what) {
            case 8001:
                // Redraws member info; false is forwarded to refreshCallerInfo as its isRingback
                // argument.
                refreshLayout(false);
                break;
            case 8003:
                // obj must be a String here, as in 8004 and 40140007, or the cast throws.
                waitingTimer.setText((String) message.obj);
                break;
            case 8004:
                talkingTimer.setText((String) message.obj);
                // arg1 carries the elapsed count that drives the progress ring.
                updateTimerProgress(message.arg1);
                break;
            case 8005:

                switchToRingbackLayout();
                break;
            case 8006:
                inTalking = true;
                switchToTalkingLayout();
                break;

            case 8007:
                finish();
                break;
            case 8009:
                updateNetState(message.arg1);
                break;
            case 8010:
                switchToFaultLayout();
                break;
            case 8012:
                boolean isInterrupt = CallManager.getInstance().isTaInterrupt();
                // Same check switchToTalkingLayout makes, so the state text follows isTaInterrupt
                // in both directions.
                if (isInterrupt)
                    callState.setText(R.string.call_interrupting);
                else
                    callState.setText(R.string.call_talking);
                break;
            case 40060004:
                // Acts only when arg1 is 0; arg2 is the user id whose buttons are refreshed.
                if (message.arg1 == 0) {
                    refreshFriendButtons(message.arg2);
                }
                break;
            case 40030003:
                if (message.arg1 == 0) {
                    // Set before hangup(null); hangup ignores its View argument, so null is fine.
                    CallManager.getInstance().setInCall(true);
                    hangup(null);
                }
                break;
            case 40110015:
                speakerOnButton.setSelected(CallManager.getInstance().isSpeakerOn());
                break;
            case 40140007:
                String userInfo = (String) message.obj;
                showTaskNum(userInfo);
                break;
            case 40060003:
                // Unlike 40060004, refreshes regardless of arg1.
                refreshFriendButtons(message.arg2);
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_call);
    }

    @Override
    protected void onPreInitView() {
        // These flags let the call screen appear over the lock screen and keep the display on;
        // volume keys then adjust the voice-call stream.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);//在屏幕锁定之上显示
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onInitView() {
        // Runs under CallSyncRunner so the active-call check and setup happen as one step. A call
        // that already ended removes its notification and finishes before any messages are
        // registered.
        CallSyncRunner.runSynchronized(new Runnable() {
            @Override
            public void run() {
                CallManager.log("PPCallUI.onCreate() task run");
                if (!CallManager.isCallActive()) {
                    CallManager.log("PPCallUI.onCreate(), isCalling=false");
                    CallManager.removeNotification();
                    finish();
                    return;
                }
                registerMessages(messageIds);
                initCall();
            }
        });
    }

    @Override
    protected void onInitData() {
        // The sensor starts off when audio already goes to a wired headset or A2DP device, and on
        // otherwise.
        skipFirstBroadcast = true;//Skip when first register the receiver.

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {
            setSensorEnabled(false);
        } else {
            setSensorEnabled(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CallManager.log("PPCallUI.onNewIntent()");
        setIntent(intent);
        // Extras must be present or getExtras() returns null and this throws. A restore-type
        // intent replays no sound.
        if (getIntent().getExtras().getInt("PPCallUI.StartType", START_TYPE_NEW) != START_TYPE_RESTORE) {
            CallRingPlayer.getInstance().playSound(2);
        }
    }

    @Override
    protected IntentFilter addBroadcastFilter() {
        // Both actions arrive in onReceiveBroadcast. ACTION_HEADSET_PLUG is sticky, so registering
        // delivers the current state at once.
        IntentFilter bluetoothIF = new IntentFilter();
        bluetoothIF.addAction(Intent.ACTION_HEADSET_PLUG);
        addBluetoothFilter(bluetoothIF);
        return bluetoothIF;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addBluetoothFilter(IntentFilter bluetoothIF) {
        // The Bluetooth headset action is only added on API 11 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bluetoothIF.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        if (skipFirstBroadcast) {
            skipFirstBroadcast = false;
            return;
        }
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            int state = intent.getIntExtra("state", -1);
            AppLogger.d("Headset state changed, state::" + state);
            // state 1 (plugged) forces onFar before turning the sensor off, so a covered screen
            // does not stay in its near state. state 0 turns it back on; -1 or any other value is
            // ignored.
            if (state == 1) {
                onFar();
                setSensorEnabled(false);
            } else if (state == 0) {
                setSensorEnabled(true);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            AppLogger.d("BluetoothHeadset state changed::" + state);
            // Connected behaves like a plug-in and disconnected like an unplug. Connecting and
            // disconnecting states are ignored.
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                setSensorEnabled(false);
                onFar();
            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                setSensorEnabled(true);
            }
        }
    }

    @Override
    protected void onNear() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Ignores near events while a headset or A2DP device carries the audio, so super.onNear
        // does not run.
        if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {
            return;
        }
        super.onNear();
    }

    @Override
    protected void onResume() {
        CallSyncRunner.runSynchronized(new Runnable() {
            @Override
            public void run() {
                // Clears the restore flag and sends the notification with false only while a call
                // is active. The friend-button refresh below runs either way.
                if (CallManager.isCallActive()) {
                    CallManager.getInstance().setRestoreUi(false);
                    CallManager.getInstance().sendNotification(false);
                }
            }
        });
        refreshFriendButtons(CallManager.getInstance().getCalleeUid());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initCall() {
        CallManager.log("PPCallUI.init()");

        // Both extras must be read before the init methods run, since initCallOut and initCallIn
        // branch on startType. A missing UIType yields 0, which hits the default and finishes.
        uiType = getIntent().getExtras().getInt("PPCallUI.UIType");
        startType = getIntent().getExtras().getInt("PPCallUI.StartType", START_TYPE_NEW);
        findViews();

        switch (uiType) {
            case UI_MODE_CALL_OUT:
                initCallOut();
                // Outgoing new starts play sound 2 and incoming ones play sound 1. Restores stay
                // silent.
                if (startType == START_TYPE_NEW) {
                    CallRingPlayer.getInstance().playSound(2);
                }
                break;
            case UI_MODE_CALL_IN:
                initCallIn();
                if (startType == START_TYPE_NEW) {
                    CallRingPlayer.getInstance().playSound(1);
                }
                break;
            default:
                finish();
                break;
        }
        // Set even when the default branch has just called finish.
        CallManager.getInstance().setStartedUiOnce(true);
    }

    private void findViews() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(6);
        blurOptions = builder.build();
        blurAvatar = (RecyclingImageView) findViewById(R.id.call_framework_blur_avatar);

        blurAvatarMask = (ImageView) findViewById(R.id.call_framework_blur_avatar_mask);

        Drawable noTalking = getResources().getDrawable(R.drawable.bg_calling_wait_talk);
        blurAvatar.setImageDrawable(noTalking);
        blurAvatar.setVisibility(View.VISIBLE);

        toggleButton = (ImageView) findViewById(R.id.call_ui_toggle);
        toggleButton.setVisibility(View.VISIBLE);
        toggleButton.setImageResource(R.drawable.icon_call_minimize);

        topRedDot = (ImageView) findViewById(R.id.talk_top_red_dot);

        timerProgress = (CircleProgressBar) findViewById(R.id.bar_circle);
        // A max of 600 matches the 600-unit lap used by updateTimerProgress.
        timerProgress.setMaxProgress(600);
        timerProgress.setProgress(0);

        userName = (TextView) findViewById(R.id.call_ui_user_name);
        userAge = (TextView) findViewById(R.id.call_ui_user_age);

        location = (TextView) findViewById(R.id.location);

        callState = (TextView) findViewById(R.id.call_ui_call_state);
        talkingTimer = (TextView) findViewById(R.id.call_ui_talking_timer);
        waitingTimer = (TextView) findViewById(R.id.call_ui_waiting_timer);

        p2pAvatar = (RecyclingImageView) findViewById(R.id.call_ui_p2p_avatar);
        moText = (TextView) findViewById(R.id.call_ui_mo);
        netStateText = (TextView) findViewById(R.id.call_ui_net_state_text);
        speakerOnButton = (TextView) findViewById(R.id.call_ui_speaker_on);
        speakerOnCallingButton = (TextView) findViewById(R.id.call_ui_speaker_on_calling);
        silenceButton = (TextView) findViewById(R.id.call_ui_silence);

        hangupLayout = (ViewGroup) findViewById(R.id.call_ui_hangup_layout);
        chatUnreadCount = (RedDotCountView) findViewById(R.id.call_ui_chat_unread_count);
        funcLayout = (ViewGroup) findViewById(R.id.call_ui_func_layout);
        answerLayout = (ViewGroup) findViewById(R.id.call_ui_answer_layout);
        answerThreeKeysLayout = (ViewGroup) findViewById(R.id.call_ui_answer_three_keys_layout);
        taskNumLayout = findViewById(R.id.call_ui_task_num_layout);
        taskNum = (TextView) findViewById(R.id.call_ui_task_num);

        if (startType == START_TYPE_RESTORE) {
        } else {
        }
    }

    private void showTaskNum(String text) {
        taskNumLayout.setVisibility(View.GONE);
        taskNum.setText(text);
    }

    /**
     * Outgoing layout shows only hang-up; answer controls, net state and function buttons stay
     * hidden until later messages switch layouts.
     */
    private void initCallOut() {
        CallManager.log("PPCallUI.initCallOut()");
        hangupLayout.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        answerThreeKeysLayout.setVisibility(View.GONE);
        callState.setVisibility(View.VISIBLE);
        callState.setText(R.string.call_state_calling);
        netStateText.setVisibility(View.GONE);
        funcLayout.setVisibility(View.GONE);
        refreshLayout(true);
        if (startType == START_TYPE_RESTORE) {
            restoreLayout();
        }
    }

    private void initCallIn() {
        CallManager.log("PPCallUI.initCallIn()");
        // Silence and speaker stay disabled until switchToTalkingLayout enables them again.
        setSilenceEnabled(false);
        setSpeakerEnabled(false);
        answerLayout.setVisibility(View.GONE);
        answerThreeKeysLayout.setVisibility(View.VISIBLE);
        funcLayout.setVisibility(View.GONE);
        hangupLayout.setVisibility(View.GONE);
        netStateText.setVisibility(View.GONE);
        callState.setVisibility(View.VISIBLE);
        callState.setText(R.string.call_new_call);
        refreshLayout(true);
        if (startType == START_TYPE_RESTORE) {
            restoreLayout();
        }
    }

    private void restoreLayout() {
        CallManager.log("PPCallUI.restoreLayout()");

        // Layout depends on the current UI state.
        switchLayoutByState(CallManager.getInstance().getCurrentUiState());

        silenceButton.setSelected(CallManager.getInstance().isSilence());
        speakerOnButton.setSelected(CallManager.getInstance().isSpeakerOn());
        updateSpeakerTextColor();
        speakerOnCallingButton.setSelected(CallManager.getInstance().isSpeakerOn());
    }

    private void switchLayoutByState(int state) {
        CallManager.log("PPCallUI.switchLayoutByUIState(), state:" + state);
        // 1 ringback, 2 accepted, 3 talking, 4 caller info only, 5 fault plus caller info; any
        // other value leaves the layout as it is.
        switch (state) {
            case 1:
                switchToRingbackLayout();
                break;
            case 2:
                switchToAcceptLayout();
                break;
            case 3:
                inTalking = true;
                switchToTalkingLayout();
                break;
            case 4:
                refreshCallerInfo(CallManager.getInstance().getCalleeUid(), false);
                break;
            case 5:
                switchToFaultLayout();
                refreshCallerInfo(CallManager.getInstance().getCalleeUid(), false);
                break;
        }
    }

    private void setAvatarVisible(boolean visible) {
        if (visible) {
            // GONE rather than INVISIBLE, so the hidden avatar also gives up its layout space.
            setAvatarVisibility(View.VISIBLE);

        } else {
            setAvatarVisibility(View.GONE);
        }
    }

    private final void setAvatarVisibility(int state) {
        p2pAvatar.setVisibility(state);
    }

    private void refreshCallerInfo(int userId, boolean isRingback) {
        // Name, age and location are filled by CallUiHelper through this screen's handler; the
        // avatar is chosen below from the cached card.
        CallUiHelper.loadUserCard(userId, getHandler(), userName, userAge, location, isRingback);

        UserCard card = UserCardLoader.getUserCard(userId);
        // getUserCard can return null; a null card, or a genderType other than 1 or 2, falls back
        // to a plain loadAvatar. Types 1 and 2 each get a rounded avatar with a 2dp border in its
        // own semi-transparent ARGB color.
        if (card != null) {
            if (card.getGenderType() == 2) {
                CallUiHelper.loadRoundedAvatar(p2pAvatar, userId, ViewHelper.dp2px(getContext(), 2.0F), 0xCCD2878B);
            } else if (card.getGenderType() == 1) {
                CallUiHelper.loadRoundedAvatar(p2pAvatar, userId, ViewHelper.dp2px(getContext(), 2.0F), 0xCC7FB3FA);
            } else {
                CallUiHelper.loadAvatar(p2pAvatar, userId, true);
            }
        } else {
            CallUiHelper.loadAvatar(p2pAvatar, userId, true);
        }

        // moText is shown for anyone who is not a friend per FriendManager.isFriend.
        if (!FriendManager.isFriend(userId)) {
            moText.setVisibility(View.VISIBLE);
        } else {
            moText.setVisibility(View.GONE);
        }
    }



    private void refreshFriendButtons(int userId) {
        // Add-friend shows only when the user is neither isFriend nor isXingFriend; INVISIBLE
        // keeps its space so the row does not shift.
        if (!FriendManager.isFriend(userId) && !FriendManager.isXingFriend(userId)) {
            findViewById(R.id.call_ui_add_friend).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.call_ui_add_friend).setVisibility(View.INVISIBLE);
        }

        if (!FriendManager.isFriend(userId)) {
            moText.setVisibility(View.VISIBLE);
        } else {
            moText.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        CallManager.log("PPCallUI.finish()");
        // The closed message is sent before super.finish. The exit animation override must follow
        // super.finish, and it applies only when toggle minimized the screen.
        inTalking = false;
        sendUiClosedMessage();
        super.finish();
        if(minimized) {
            overridePendingTransition(0,R.anim.push_room_down_out);
        }
    }

    /**
     * Colors swap on each 600-unit lap so a new lap fills over the old one. Example: 1300 gives
     * count 2, even, so white background and red foreground at 100. 700 gives count 1, odd, so the
     * colors swap, also at 100.
     */
    private void updateTimerProgress(int progress) {
        int progressCount = progress / 600;
        int color = progressCount % 2;
        int progressCur = progress % 600;
        if (color == 0) {
            timerProgress.setCircleBackground(Color.WHITE);
            timerProgress.setCircleForeground(Color.RED);
        } else {
            timerProgress.setCircleBackground(Color.RED);
            timerProgress.setCircleForeground(Color.WHITE);
        }

        timerProgress.setProgress(progressCur);
    }

    private void sendUiClosedMessage() {
        // Other components learn through MessageProxy, with id 40110003, that this screen has
        // closed.
        MessageProxy.sendEmptyMessage(40110003);
    }

    private void refreshLayout(boolean showChat) {
        CallManager.log("PPCallUI.refreshLayout()");

        // With one member, its id becomes the callee uid that chat, addFriend, profile and friend
        // refresh later use. With several members, the avatar hides and the name shows a count of
        // size + 1 over 5; for example, 3 members show "(4/5)". An empty list changes nothing.
        if (CallManager.getInstance().getMembers().size() == 1) {
            int uid = CallManager.getInstance().getMembers().get(0).getUserId();
            setAvatarVisible(true);
            refreshCallerInfo(uid, showChat);
            CallManager.getInstance().setCalleeUid(uid);
        } else if (CallManager.getInstance().getMembers().size() > 1) {
            setAvatarVisible(false);
            userName.setText(getString(R.string.call_multicall) + "(" + (CallManager.getInstance().getMembers().size() + 1) + "/5)");
        }
    }

    private void setSilenceEnabled(boolean enabled) {
        // Clickable and enabled are set together so the button both looks disabled and ignores
        // taps.
        silenceButton.setClickable(enabled);
        silenceButton.setEnabled(enabled);
    }

    private void setSpeakerEnabled(boolean enabled) {
        speakerOnButton.setClickable(enabled);
        speakerOnButton.setEnabled(enabled);

        speakerOnCallingButton.setClickable(enabled);
        speakerOnCallingButton.setEnabled(enabled);
    }

    private void switchToRingbackLayout() {
        CallManager.log("PPCallUI.switchToRingbackLayout()");
        callState.setVisibility(View.VISIBLE);
        callState.setText(R.string.call_waitting_accept);
        // Hides the waiting timer that 8003 messages update.
        waitingTimer.setVisibility(View.GONE);
    }

    private void switchToAcceptLayout() {
        CallManager.log("PPCallUI.switchToAcceptLayout()");
        callState.setText(R.string.call_state_accepted);
    }

    /**
     * Turns the screen into the in-call layout; it is reached from message 8006 or from restore
     * state 3.
     */
    private void switchToTalkingLayout() {
        CallManager.log("PPCallUI.switchToTalkingLayout()");

        blurAvatar.setVisibility(View.VISIBLE);
        blurAvatarMask.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.GONE : View.GONE);

        List<CallUnitState> members = CallManager.getInstance().getMembers();

        Drawable talking = getResources().getDrawable(R.drawable.bg_calling_to_talking);
        blurAvatar.setImageDrawable(talking);
        // The root background is cleared so the talking background drawn on blurAvatar shows
        // through.
        findViewById(R.id.call_ui_root_layout).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.call_ui_state_layout).setBackgroundDrawable(null);

        findViewById(R.id.call_ui_p2p_avatar_1).setVisibility(View.GONE);
        findViewById(R.id.call_ui_p2p_avatar_2).setVisibility(View.GONE);
        toggleButton.setImageResource(R.drawable.icon_call_minimize_to_talking);

        ViewGroup call_ui_main_layout = (ViewGroup) findViewById(R.id.call_ui_main_layout);
        // On KitKat and later the status bar turns translucent; fitsSystemWindows pads the main
        // layout so content stays clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            useTranslucentStatusBar();
            call_ui_main_layout.setFitsSystemWindows(true);
            call_ui_main_layout.setClipToPadding(false);
        }

        callState.setTextColor(Color.rgb(255, 255, 255));
        callState.setText(R.string.call_to_talking);
        timerProgress.setVisibility(View.GONE);
        topRedDot.setVisibility(View.GONE);
        userName.setTextColor(Color.WHITE);
        location.setTextColor(Color.WHITE);
        location.setEnabled(false);
        hangupLayout.setVisibility(View.GONE);

        netStateText.setVisibility(View.VISIBLE);
        answerLayout.setVisibility(View.GONE);
        answerThreeKeysLayout.setVisibility(View.GONE);
        funcLayout.setVisibility(View.VISIBLE);

        waitingTimer.setVisibility(View.GONE);
        talkingTimer.setVisibility(View.VISIBLE);

        boolean isInterrupt = CallManager.getInstance().isTaInterrupt();
        if (isInterrupt) {
            // Overrides the talking text just set when isTaInterrupt is true.
            callState.setText(R.string.call_interrupting);
        }

        // Seeds the timer and ring from CallManager, so a restored screen shows the elapsed time
        // at once instead of waiting for the next 8004.
        talkingTimer.setText(CallManager.getInstance().getElapsedText());
        updateTimerProgress(CallManager.getInstance().getElapsedSeconds());
        String peerName = CallManager.getInstance().getPeerName();
        if (!TextUtils.isEmpty(peerName))
            showTaskNum(peerName);

        findViewById(R.id.layout_call_chat).setVisibility(View.VISIBLE);
        int calleeUid = CallManager.getInstance().getCalleeUid();
        // Here add-friend is only ever made visible; refreshFriendButtons is what hides it.
        if (!FriendManager.isFriend(calleeUid) && !FriendManager.isXingFriend(calleeUid))
            findViewById(R.id.call_ui_add_friend).setVisibility(View.VISIBLE);
        setSilenceEnabled(true);
        setSpeakerEnabled(true);

    }

    private void switchToFaultLayout() {
        // Shows CallManager's fault text and hides both timers; the other views keep their current
        // state.
        CallManager.log("PPCallUI.switchToFaultLayout(), getCalleeUserID:" + CallManager.getInstance().getCalleeUid());
        callState.setVisibility(View.VISIBLE);
        callState.setText(CallManager.getInstance().getFaultString());
        talkingTimer.setVisibility(View.GONE);
        waitingTimer.setVisibility(View.GONE);
    }

    private void updateNetState(int level) {
        // Duplicates return at once. The new level is stored before the switch, so an unknown
        // level is recorded even though the default case leaves the icon unchanged.
        if (this.netState == level)
            return;
        this.netState = level;
        int drawablerId = com.torvedor.music.R.drawable.calling_net_state_good;

        switch (level) {
            // 0 and 1 both show good, 2 ordinary and 3 bad.
            case 0:
            case 1:
                drawablerId = com.torvedor.music.R.drawable.calling_net_state_good;
                break;
            case 2:
                drawablerId = com.torvedor.music.R.drawable.calling_net_state_ordinary;
                break;
            case 3:
                drawablerId = com.torvedor.music.R.drawable.calling_net_state_bad;
                break;
            default:
                return;
        }

        // The icon is only swapped when the text view already has a top drawable from its layout.
        if (netStateText.getCompoundDrawables()[1] == null) {
            return;
        }

        {
            Drawable drawable = getResources().getDrawable(drawablerId);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            netStateText.setCompoundDrawables(null, drawable, null, null);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is consumed so the call screen cannot be dismissed that way; leaving goes
            // through toggle, hangup or refuse.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void toggle(View view) {
        CallManager.log("PPCallUI.toggle()");
        // Set before finish so the minimize animation plays. The call keeps running, and the
        // notification is sent with true.
        minimized = true;
        CallManager.getInstance().sendNotification(true);
        finish();
    }

    public void hangup(View view) {
        CallManager.log("PPCallUI.handup()");
        // The View argument is unused, which is why handleMessage can pass null. isPreCleanup
        // picks close over hangup.
        inTalking = false;
        if (!CallManager.getInstance().isPreCleanup())
            CallManager.getInstance().hangup();
        else
            CallManager.getInstance().close();
    }

    public void refuse(View view) {
        CallManager.log("PPCallUI.refuse()");
        // With no active call the screen just closes. Otherwise setInCall(true) is set first, and
        // a redial is closed rather than refused.
        if (!CallManager.isCallActive()) {
            finish();
            return;
        }
        CallManager.getInstance().setInCall(true);
        if (CallManager.getInstance().isRedial())
            CallManager.getInstance().close();
        else
            CallManager.getInstance().refuse();
    }

    public void accept(View view) {
        // Answering waits for RECORD_AUDIO to be granted. The accepted layout is shown even if the
        // call ended meanwhile and accept was skipped.
        PermissionHelper.getInstance().requestPermissions(this, permissions, new PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                CallManager.log("PPCallUI.accept()");
                if (CallManager.isCallActive()) {
                    CallManager.getInstance().accept();
                }
                switchToAcceptLayout();
            }

            @Override
            public void onDenied(String permission) {
                // The dialog is created once and reused on later denials; dismissing it finishes
                // the screen without calling CallManager.
                if (permissionDialog == null) {
                    permissionDialog = new PermissionDialog(CallUI.this);
                }
                permissionDialog.show(R.string.permission_denied_dialog_record, (dialog, which) -> onDialogDismissed(dialog, which));
            }

            private void onDialogDismissed(DialogInterface dialog, int which) {
                finish();
            }

            @Override
            public void onShowRationale(String permission) {
                finish();
            }
        });
    }

    public void speakerOn(View view) {
        // Both speaker buttons mirror the new state. The proximity sensor stays off while the
        // speaker is on, since the phone is then not held to the ear.
        CallManager.getInstance().toggleSpeakerOn();
        speakerOnButton.setSelected(CallManager.getInstance().isSpeakerOn());
        speakerOnCallingButton.setSelected(CallManager.getInstance().isSpeakerOn());
        updateSpeakerTextColor();
        setSensorEnabled(!CallManager.getInstance().isSpeakerOn());

        CallManager.log("PPCallUI.speakOn(): isSpeakOn:" + CallManager.getInstance().isSpeakerOn());
    }

    private void updateSpeakerTextColor() {
        // Only the in-call speaker button changes color: white when on and dark gray when off.
        if (CallManager.getInstance().isSpeakerOn())
            speakerOnCallingButton.setTextColor(Color.WHITE);
        else
            speakerOnCallingButton.setTextColor(Color.parseColor("#333333"));
    }

    public void silence(View view) {
        CallManager.getInstance().toggleSilence();
        silenceButton.setSelected(CallManager.getInstance().isSilence());

        CallManager.log("PPCallUI.silence(): isSilence:" + CallManager.getInstance().isSilence());
    }

    public void chat(View view) {
        ChatUI.startWithCalling(this, CallManager.getInstance().getCalleeUid(), true);
    }

    public void addFriend(View view) {
        FriendManager.addFriend(this, CallManager.getInstance().getCalleeUid(), 2, false);
    }

    public void sendGift(View view) {
        // A master userId of 0 is sent to the login dialog instead of the gift screen.
        if (MasterManager.getMaster().getUserId() == 0) {
            LoginDialogUI.start(this);
            return;
        }
        List<CallUnitState> members = CallManager.getInstance().getMembers();
        // A null or empty member list does nothing; otherwise the gift goes to the first member.
        if (members == null || members.size() <= 0) {
            return;
        }
        SendGiftUI.startWithUser(CallUI.this, members.get(0).getUserId(), GiftSource.FROM_CALL);
    }

    public void toggleUserInfo(View view) {
        // Opens the profile of the current callee uid, which refreshLayout sets for one-to-one
        // calls.
        FriendHomeUI.start(this, CallManager.getInstance().getCalleeUid(), 0, 2);
    }

}
