/*
 * Sound settings screen with one checkbox that mirrors the stored call-remind flag. onInitView
 * attaches the listener, and onInitData then sets the box from UserSettings, so onInitData depends
 * on onInitView having set callCheckBox first. Every toggle writes straight back to UserSettings.
 */
package setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class SoundSettingUI extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox callCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_setting_sound);
    }

    @Override
    protected void onInitView() {
        callCheckBox = (CheckBox) findViewById(R.id.setting_call_checkbox);
        callCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_sound);
        // The listener is already attached here, so if the stored value differs from the layout's
        // initial state, onCheckedChanged fires and writes the same value back.
        callCheckBox.setChecked(UserSettings.isCallRemind());
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.setting_call_checkbox:
                // Both branches store isChecked unchanged.
                if (isChecked) {
                    UserSettings.setCallRemind(true);
                } else {
                    UserSettings.setCallRemind(false);
                }
                break;
        }
    }
}
