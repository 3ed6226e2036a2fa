/*
 * Shows three privacy checkboxes and a clear-chat-history action. The privacy and location boxes
 * show SettingFlags flags 0 and 2 inverted, and refreshSwitches redraws them when the registered
 * messages arrive. The flower list box is written straight to the server with setGiftWeekRankShow
 * and redrawn on its own message. Requests for the current settings go out in onInitView and, when
 * the network is up, in onInitData, and their replies come back through handleMessage.
 */
package setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;

import api.cpp.request.UserSettingRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import message.item.SessionManager;

import setting.config.SettingFlags;

public class PrivacySettingUI extends BaseActivity {

    private CheckBox privacyCheckBox;
    private CheckBox locationCheckBox;
    private CheckBox flowerListCheckBox;

    /**
     * These are the ids handleMessage switches on; they are registered only at the end of
     * onInitView, after the first refreshSwitches.
     */
    private int[] messageIds = {40000019, 40000020, 40030041, 40030043};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_privacy_setting);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_privacy);
        UserSettingRequest.getApproachSetting();

        privacyCheckBox = (CheckBox) findViewById(R.id.privacy_setting_enable_checkbox);
        privacyCheckBox.setOnClickListener(view -> onPrivacyToggle(view));

        findViewById(R.id.layout_withu_privacy).setVisibility(View.VISIBLE);

        locationCheckBox = (CheckBox) findViewById(R.id.location_setting_enable_lbs_checkbox);
        locationCheckBox.setOnClickListener(view -> onLocationToggle(view));

        flowerListCheckBox = (CheckBox) findViewById(R.id.privace_setting_enable_flower_list_checkbox);
        flowerListCheckBox.setOnClickListener(view -> onFlowerListToggle(view));

        refreshSwitches();
        $(R.id.privace_setting_clear_chat_history).setOnClickListener(view -> onClearChatClick(view));

        this.registerMessages(messageIds);
    }

    private void onPrivacyToggle(View view) {
        // A click fires after the box toggles, so isChecked is the new state; flag 0 stores its
        // inverse, meaning a checked box leaves the flag cleared.
        SettingFlags.setFlag(0, !privacyCheckBox.isChecked());
    }

    private void onLocationToggle(View view) {
        // Same inversion as the privacy box, using flag 2.
        SettingFlags.setFlag(2, !locationCheckBox.isChecked());
    }

    private void onFlowerListToggle(View view) {
        // Sends 1 when checked and 0 when not; the box is redrawn by refreshFlowerSwitch once
        // message 40030043 arrives.
        UserSettingRequest.setGiftWeekRankShow(flowerListCheckBox.isChecked() ? 1 : 0);
    }

    private void onClearChatClick(View view) {
        showClearChatDialog();
    }

    private void showClearChatDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);

        // The dialog can also be dismissed with back or an outside tap, which clears nothing.
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.settting_privacy_confirm, (dialog, id) -> onClearChatConfirmed(dialog, id));
        builder.setNegativeButton(R.string.setting_privacy_cancel, (dialog, id) -> onClearChatCancelled(dialog, id));
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.setting_privacy_clear_chat_dialog_content);

        builder.create().show();
    }

    private void onClearChatConfirmed(DialogInterface dialog, int id) {
        // Clears the session data before the toast and the dismissal, so the toast appears only
        // after the clear call has returned.
        SessionManager.clearAllSessionData();
        showToast(R.string.setting_privacy_clear_done);
        dialog.dismiss();
    }

    private static void onClearChatCancelled(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    @Override
    protected void onInitData() {
        // Both queries are skipped offline, leaving the boxes at the values refreshSwitches drew
        // from the local flags.
        if (NetworkHelper.isAvailable(getContext())) {
            UserSettingRequest.queryPrivacy(MasterManager.getMasterId());
            UserSettingRequest.getGiftWeekRankShow();
        }
    }

    private void refreshSwitches() {
        privacyCheckBox.setChecked(!SettingFlags.isFlagSet(0));
        locationCheckBox.setChecked(!SettingFlags.isFlagSet(2));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000019:
            case 40000020:
                // For these two ids a nonzero arg1 leaves the boxes unchanged, while 40030041
                // redraws them unconditionally.
                if (msg.arg1 == 0) {
                    refreshSwitches();
                }
                break;
            case 40030041:
                refreshSwitches();
                break;
            case 40030043:
                refreshFlowerSwitch();
                break;
            default:
                break;
        }

        return false;
    }

    private void refreshFlowerSwitch() {
        // The flower switch shows the server's answer (getGiftWeekRankShow / setGiftWeekRankShow).
        flowerListCheckBox.setChecked(SettingFlags.isSupported());
    }
}
