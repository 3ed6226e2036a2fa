package setting;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RemindSettingUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    private RemindSettingUI open() {
        return Robolectric.buildActivity(RemindSettingUI.class, new Intent()).setup().get();
    }

    @Test
    public void reminderSwitchesAreStoredAndShownAgain() {
        RemindSettingUI ui = open();
        CheckBox msg = ui.findViewById(R.id.setting_msg_checkbox);
        CheckBox shake = ui.findViewById(R.id.setting_msg_shake_checkbox);
        boolean msgWas = msg.isChecked(), shakeWas = shake.isChecked();
        msg.performClick();
        shake.performClick();
        RemindSettingUI again = open();
        assertEquals(!msgWas, ((CheckBox) again.findViewById(R.id.setting_msg_checkbox)).isChecked());
        assertEquals(!shakeWas, ((CheckBox) again.findViewById(R.id.setting_msg_shake_checkbox)).isChecked());
    }

    /** Sound settings (nothing opens it yet): the call ringing switch. */
    @Test
    public void callRingingSwitchIsStoredAndShownAgain() {
        CheckBox call = Robolectric.buildActivity(SoundSettingUI.class, new Intent()).setup().get().findViewById(R.id.setting_call_checkbox);
        boolean was = call.isChecked();
        call.performClick();
        SoundSettingUI again = Robolectric.buildActivity(SoundSettingUI.class, new Intent()).setup().get();
        assertEquals(!was, ((CheckBox) again.findViewById(R.id.setting_call_checkbox)).isChecked());
    }
}
