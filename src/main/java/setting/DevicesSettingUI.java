/*
 * Device settings screen with a proximity sensor switch and an audio mode row. The switch writes
 * its state to UserSettings as soon as it changes. The audio mode row opens a selector screen, and
 * onResume reads the mode name again from SystemSettings so a choice made there shows on return.
 */
package setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torvedor.music.R;

import common.audio.mode.AudioModeManager;
import common.audio.mode.AudioModeSelectorUI;
import common.settings.SystemSettings;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 设备
 */
public class DevicesSettingUI extends BaseActivity {

    private CheckBox proximityCheckBox; //接近传感器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_devices_setting);
    }


    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_devices);

        //音频模式设置
        ((TextView) findViewById(R.id.audio_mode_tips)).setText(AudioModeManager.getInstance()
                .getCaseName(this, SystemSettings.getLocalAudioMode()));


        //接近传感器
        proximityCheckBox = (CheckBox) findViewById(R.id.sensor_setting_enable_proximity_sensor_checkbox);
        // The saved state is applied before the listener is attached, so loading it does not write
        // it back.
        proximityCheckBox.setChecked(UserSettings.isEnableProximitySensor());
        proximityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                UserSettings.setEnableProximitySensor(isChecked);
            }
        });

        findViewById(R.id.layout_audio_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AudioModeSelectorUI.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.audio_mode_tips)).setText(AudioModeManager.getInstance()
                .getCaseName(this, SystemSettings.getLocalAudioMode()));
        // AudioModeManager is initialised with this activity on every resume, after the label is
        // refreshed.
        AudioModeManager.getInstance().init(this);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No messages are handled here; every message returns false.
        return false;
    }


}
