/*
 * Edits notification and call-popup preferences. The four message checkboxes write to UserSettings
 * through onCheckedChanged, the interaction box also tells the server, and the do-not-disturb
 * switch and time range dialog store their values locally at once. The call-popup switches only
 * change selectedChatOpenState (0, 2 or 4). loadChatOpenState fills that field and
 * originalChatOpenState from the master profile, and applyChatOpenState draws the switches from
 * the profile. saveAndExit sends the new state with UserApi.setChatSetting when the user leaves by
 * the header button or the back key, and a reply to queryUserChatSetting for the current user
 * reloads the state through handleMessage.
 */
package setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.UserApi;
import api.cpp.request.UserSettingRequest;

import booter.WorkerBooter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import setting.widget.TimeRangeDialog;

public class RemindSettingUI extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox msgShakeCheckBox; // 消息振动
    private CheckBox msgCheckBox; // 新消息提醒
    private CheckBox friendCheckBox; // 好友申请
    private CheckBox strangerCheckBox; // 陌生人消息提醒


    private CheckBox interactNotifyCheckBox; // 互动通知开关

    /**
     * Only 40030004 has a case in handleMessage; the other registered ids fall through to default.
     */
    private int[] messageIds = {40030004, 40270001, 40270002};

    private View favoriteCallLayout;// 允许【收藏】好友来电弹窗
    private ImageView allowFriendCallSwitch;// 允许好友来电弹窗开关
    private ImageView favoriteCallSwitch;// 允许【收藏】好友来电弹窗开关
    /**
     * Holds the pending popup state picked on screen; nothing is sent until saveAndExit compares
     * it with originalChatOpenState.
     */
    private int selectedChatOpenState;// 选中的对话框开关状态
    /**
     * Set only by loadChatOpenState from the master profile, so it reflects the last loaded state,
     * not the user's choice.
     */
    private int originalChatOpenState;// 对话框开关原始状态


    private RelativeLayout timeLayout;

    private ImageView timeSwitch;
    private TextView timeTipsText;

    private RelativeLayout timeRangeLayout;
    // 联络时间
    private TextView timeRangeText;

    // 时间选择
    private TimeRangeDialog.Builder timeDialogBuilder;
    // 时间选择对话框
    private Dialog timeDialog;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030004:
                // Ignores replies about other users; arg2 must be the current user's id.
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        // Reloading resets both the original and the selected state, so switches
                        // toggled before the reply are redrawn from the profile.
                        loadChatOpenState();
                    } else {
                        showToast(R.string.common_network_poor);
                    }
                }
                break;
            default:
                break;

        }
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RemindSettingUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_remind);
        this.registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        msgShakeCheckBox = (CheckBox) findViewById(R.id.setting_msg_shake_checkbox);
        msgCheckBox = (CheckBox) findViewById(R.id.setting_msg_checkbox);
        friendCheckBox = (CheckBox) findViewById(R.id.setting_friend_checkbox);
        strangerCheckBox = (CheckBox) findViewById(R.id.setting_stranger_checkbox);
        interactNotifyCheckBox = (CheckBox) findViewById(R.id.setting_interact_notify_checkbox);
        // Only these four use checked-change listeners; interactNotifyCheckBox uses a click
        // listener, so its setChecked in onInitData sends no server update.
        msgShakeCheckBox.setOnCheckedChangeListener(this);
        msgCheckBox.setOnCheckedChangeListener(this);
        friendCheckBox.setOnCheckedChangeListener(this);
        strangerCheckBox.setOnCheckedChangeListener(this);

        timeLayout = (RelativeLayout) findViewById(R.id.layout_setting_aaronLi);

        timeSwitch = (ImageView) findViewById(R.id.layout__setting_aaronLi_time);
        timeTipsText = (TextView) findViewById(R.id.layout_setting_aaronLi_tips);

        timeRangeLayout = (RelativeLayout) findViewById(R.id.layout_aaronLi_times);
        timeRangeText = (TextView) findViewById(R.id.aaronLi_time_txt);
        // Fills in the stored range even while the range row is hidden, so it is current when the
        // row appears.
        timeRangeText.setText(UserSettings.getDoNotDisturbStartTime() + "-" + UserSettings.getDoNotDisturbEndTime());
        timeSwitch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (timeSwitch.isSelected()) {
                    UserSettings.setCallDoNotDisturb(false);
                    timeSwitch.setSelected(false);
                    setTimeRangeVisible(false);
                } else {
                    UserSettings.setCallDoNotDisturb(true);
                    timeRangeText.setText(UserSettings.getDoNotDisturbStartTime() + "-" + UserSettings.getDoNotDisturbEndTime());
                    timeSwitch.setSelected(true);
                    setTimeRangeVisible(true);
                }
            }
        });
        // Turning the switch off also hides the range row; turning it on shows the row with
        // whatever range text is already there, without opening the picker.
        timeSwitch.setOnClickListener(new OnSingleClickListener(10) {
            @Override
            public void onSingleClick(View v) {
                if (timeSwitch.isSelected()) {
                    UserSettings.setCallDoNotDisturb(false);
                    timeSwitch.setSelected(false);
                    setTimeRangeVisible(false);
                } else {
                    UserSettings.setCallDoNotDisturb(true);
                    timeSwitch.setSelected(true);
                    setTimeRangeVisible(true);
                }
            }
        });
        findViewById(R.id.setting_accept_new_message_inform_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app details page for this app's own package.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", PackageHelper.getPackageName(getContext()), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        timeRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        // 允许好友来电弹窗
        allowFriendCallSwitch = (ImageView) findViewById(R.id.allow_friend_call_switch);
        allowFriendCallSwitch.setOnClickListener(new OnSingleClickListener(10) {
            @Override
            public void onSingleClick(View v) {
                // Taps are ignored offline, leaving the switch and the pending state as they were.
                if (showNetworkUnavailableIfNeed()) {
                    return;
                }
                if (allowFriendCallSwitch.isSelected()) {
                    // Switching off also clears the stored do-not-disturb flag at once, while the
                    // popup state itself waits for saveAndExit.
                    UserSettings.setCallDoNotDisturb(false);
                    allowFriendCallSwitch.setSelected(false);
                    // 弹窗设置：不允许
                    selectedChatOpenState = 0;
                    setTimeLayoutVisible(false);
                    setTimeRangeVisible(false);
                } else {
                    allowFriendCallSwitch.setSelected(true);
                    // 弹窗设置：允许好友来电弹窗
                    selectedChatOpenState = 2;
                    // Shows the time row and restores its switch and range from the stored
                    // do-not-disturb settings.
                    updateTimeSetting();
                }
                // The favorite row shows only while this switch is off and comes back unselected,
                // so switching off from 2 gives state 0 with both switches off.
                setFavoriteCallLayoutVisible(!allowFriendCallSwitch.isSelected());
            }
        });

        // 允许【收藏】好友来电弹窗
        favoriteCallLayout = findViewById(R.id.layout_allow_favorite_friend_call);
        favoriteCallSwitch = (ImageView) findViewById(R.id.allow_favorite_friend_call_switch);
        favoriteCallSwitch.setOnClickListener(new OnSingleClickListener(10) {
            @Override
            public void onSingleClick(View v) {
                if (showNetworkUnavailableIfNeed()) {
                    return;
                }
                // Selecting gives state 4; deselecting gives 0 and hides the time rows, as the
                // friend switch does.
                if (favoriteCallSwitch.isSelected()) {
                    UserSettings.setCallDoNotDisturb(false);
                    favoriteCallSwitch.setSelected(false);
                    // 弹窗设置：不允许
                    selectedChatOpenState = 0;
                    setTimeLayoutVisible(false);
                    setTimeRangeVisible(false);
                } else {
                    favoriteCallSwitch.setSelected(true);
                    // 弹窗设置：只允许收藏好友来电弹窗
                    selectedChatOpenState = 4;
                    updateTimeSetting();
                }

            }
        });
        interactNotifyCheckBox.setOnClickListener(v -> onInteractNotifyClick(v));

        // 查询远程拨打对话框开关状态
        int myId = MasterManager.getMasterId();
        // Queries the server only in tools mode and while online; the reply is handled as message
        // 40030004.
        if (WorkerBooter.isToolsMode()) {
            if (MasterManager.isUserOnline()) {
                if (NetworkHelper.isAvailable(this)) {
                    UserApi.queryUserChatSetting(myId, myId);
                } else {
                    showToast(R.string.common_network_unavailable);
                }
            }
        }
    }

    private void onInteractNotifyClick(View v) {
        // As a click listener this sees the new checked state; the same value goes to the server
        // and to the local key that onInitData reads with a default of true.
        boolean on = interactNotifyCheckBox.isChecked();
        UserSettingRequest.updInteractNotifySetting(on);
        UserSettings.setBooleanSetting("is_open_interact_notify", on);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_remind);

        // Each setChecked fires onCheckedChanged when it changes the box's current state, which
        // writes the same value back to UserSettings; for the stranger box it also calls
        // setMsgSetting.
        msgCheckBox.setChecked(UserSettings.isMsgRemind());
        friendCheckBox.setChecked(UserSettings.isFriendApply());
        msgShakeCheckBox.setChecked(UserSettings.isMsgVibrate());
        strangerCheckBox.setChecked(UserSettings.isStrangerApply());

        interactNotifyCheckBox.setChecked(UserSettings.getBooleanSetting("is_open_interact_notify", true));

        loadChatOpenState();
    }

    @Override
    public void onHeaderLeftButtonClick(View btn) {
        saveAndExit();
    }

    private void loadChatOpenState() {
        // originalChatOpenState is the baseline for saveAndExit; the selected copy starts equal,
        // so an untouched screen sends nothing.
        originalChatOpenState = UserCardLoader.getMasterProfile().getChatOpenState();
        selectedChatOpenState = originalChatOpenState;
        applyChatOpenState();
    }

    // ---------------------------------------------------------------------//

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_msg_shake_checkbox:
                UserSettings.setMsgVibrate(isChecked);
                break;
            case R.id.setting_msg_checkbox:
                UserSettings.setMsgRemind(isChecked);
                break;
            case R.id.setting_stranger_checkbox:
                // 是否接收陌生人系统消息
                UserSettingRequest.setMsgSetting(isChecked);
                UserSettings.setStrangerApply(isChecked);
                break;
            case R.id.setting_friend_checkbox:
                UserSettings.setFriendApply(isChecked);
                break;

            default:
                break;
        }
    }

    // ---------------------------------------------------------------------//
    private void setFavoriteCallLayoutVisible(boolean shouldVisible) {
        // Showing the row always clears its switch, so callers that need it selected must select
        // it afterwards, as applyChatOpenState does for state 4.
        if (shouldVisible) {
            // 显示【允许收藏好友来电弹窗】设置
            favoriteCallLayout.setVisibility(View.VISIBLE);
            favoriteCallSwitch.setSelected(false);
        } else {
            // 不显示【允许收藏好友来电弹窗】设置
            favoriteCallLayout.setVisibility(View.GONE);
        }

    }

    private void setTimeLayoutVisible(boolean shouldVisible) {
        if (shouldVisible) {
            // 显示定时设置
            timeLayout.setVisibility(View.VISIBLE);

            timeTipsText.setVisibility(View.VISIBLE);
            // Showing resets the switch to off; updateTimeSetting relies on this running first and
            // then reselects the switch from the stored flag.
            timeSwitch.setSelected(false);
        } else {
            // 不显示定时设置
            timeLayout.setVisibility(View.GONE);
            timeTipsText.setVisibility(View.GONE);
        }

    }

    private void setTimeRangeVisible(boolean shouldVisible) {
        if (shouldVisible) {
            // 显示时间控件
            timeRangeLayout.setVisibility(View.VISIBLE);
        } else {
            // 不显示时间控件
            timeRangeLayout.setVisibility(View.GONE);
        }

    }

    private void saveAndExit() {
        // Leaves without a request when nothing changed. For example, original 2 gives selected 0
        // after toggling off and 2 again after toggling on, so nothing is sent.
        if (originalChatOpenState == selectedChatOpenState) {
            // 若设置没开关变化，直接退出
            finish();
            return;
        }

        // Offline, the changed state is not sent and the screen still closes.
        if (NetworkHelper.isAvailable(getContext())) {
            UserApi.setChatSetting(MasterManager.getMasterId(), selectedChatOpenState);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saves on key down, then still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            saveAndExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void applyChatOpenState() {
        // 设置对话框开关
        switch (UserCardLoader.getMasterProfile().getChatOpenState()) {
            case 0:
                allowFriendCallSwitch.setSelected(false);
                setFavoriteCallLayoutVisible(true);
                setTimeLayoutVisible(false);
                setTimeRangeVisible(false);
                break;
            case 2:// 允许好友来电对话框
                allowFriendCallSwitch.setSelected(true);
                setFavoriteCallLayoutVisible(false);
                setTimeLayoutVisible(false);
                setTimeRangeVisible(false);
                // The time row was hidden just above; updateTimeSetting shows it again with the
                // stored do-not-disturb values.
                updateTimeSetting();
                break;
            case 4:// 允许收藏好友来电对话框
                allowFriendCallSwitch.setSelected(false);
                setFavoriteCallLayoutVisible(true);
                // Must follow setFavoriteCallLayoutVisible(true), which clears this switch.
                favoriteCallSwitch.setSelected(true);

                updateTimeSetting();
                break;
            default:
                break;
        }
    }

    private void showTimePicker() {
        // A new builder and dialog are made on each tap; timeDialog keeps the latest one so the
        // listener can dismiss it.
        timeDialogBuilder = new TimeRangeDialog.Builder(this);
        timeDialogBuilder.setTimeListener(timeSelectedListener);
        timeDialog = timeDialogBuilder.create();
        timeDialog.show();
    }

    private void updateTimeSetting() {
        setTimeLayoutVisible(true);
        if (UserSettings.isCallDoNotDisturb()) {
            timeSwitch.setSelected(true);
            setTimeRangeVisible(true);
            timeRangeText.setText(UserSettings.getDoNotDisturbStartTime() + "-" + UserSettings.getDoNotDisturbEndTime());
        } else {
            timeSwitch.setSelected(false);
            setTimeRangeVisible(false);
        }
    }

    private TimeRangeDialog.OnTimeSelectListener timeSelectedListener = new TimeRangeDialog.OnTimeSelectListener() {
        @Override
        public void onTimeSelected(String startTime, String endTime) {
            // Equal start and end times, such as 22:00 to 22:00, are rejected with a tip and the
            // dialog stays open.
            if (startTime.equals(endTime)) {
                showToast(R.string.call_setting_aaronLi_select_tips);
                return;
            }

            showToast(R.string.call_setting_aaronLi_select_complete_tips);
            timeRangeText.setText(startTime + "-" + endTime);
            // Saving a range also turns do-not-disturb on, even if the switch was off.
            UserSettings.setDoNotDisturbStartTime(startTime);
            UserSettings.setDoNotDisturbEndTime(endTime);
            UserSettings.setCallDoNotDisturb(true);
            timeDialog.dismiss();
        }
    };

}
