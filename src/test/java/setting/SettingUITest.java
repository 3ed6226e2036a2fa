/*
 * Drives the settings screen under Robolectric once the app has booted. It covers sign-out through
 * its confirmation dialog, each settings row opening its own screen, and the functions list
 * leading to device settings whose proximity switch keeps its state. Each test builds a fresh
 * activity and reads the screens it opens from the shadow's queue of started intents.
 */
package setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import login.LoginUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingUITest {

    /**
     * Runs before every test so that each one starts on a booted app.
     */
    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /**
     * Builds the settings activity through setup (create, start, resume) with an empty intent.
     */
    private SettingUI open() {
        return Robolectric.buildActivity(SettingUI.class, new Intent()).setup().get();
    }

    @Test
    public void signOutClosesTheScreensAndOpensLogin() {
        Jobs.login("alice", "secret1");
        // Recording starts before the screen opens, so the message with this code, sent after the
        // confirm click, cannot be missed.
        List<Message> got = Jobs.record(40000013);
        SettingUI ui = open();
        ui.findViewById(R.id.sign_out).performClick();
        // The sign-out click shows a confirmation dialog, which is the latest alert dialog, and
        // its positive button confirms.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitForMessage(got, 40000013);
        // Each poll takes one intent off the started-activity queue, so an earlier intent for a
        // different screen is used up and skipped.
        Jobs.waitFor("login screen", () -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            return next != null && LoginUI.class.getName().equals(next.getComponent().getClassName());
        });
        // After sign-out the current master id is back to zero.
        assertEquals(0, MasterManager.getMasterId());
    }

    @Test
    public void entriesOpenTheirScreens() {
        SettingUI ui = open();
        // ids and screens are parallel arrays: the i-th row must start the i-th screen, so both
        // must keep the same length and order.
        int[] ids = {R.id.layout_remind, R.id.layout_privacy, R.id.layout_account_safety, R.id.layout_about, R.id.layout_functions};
        Class<?>[] screens = {RemindSettingUI.class, PrivacySettingUI.class, AccountSafetyUI.class, AboutUI.class, PluginListUI.class};
        for (int i = 0; i < ids.length; i++) {
            ui.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            assertEquals(screens[i].getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Functions, then devices: the proximity switch is kept, and the audio mode row opens the mode choice. */
    @Test
    public void devicesKeepTheProximitySwitchAndOpenTheAudioModes() {
        PluginListUI functions = Robolectric.buildActivity(PluginListUI.class, new Intent()).setup().get();
        functions.findViewById(R.id.layout_devices).performClick();
        // The device screen is built from the intent the functions list started, so any extras
        // that list passes are kept.
        DevicesSettingUI devices = Robolectric.buildActivity(DevicesSettingUI.class, shadowOf(functions).getNextStartedActivity()).setup().get();
        android.widget.CheckBox proximity = devices.findViewById(R.id.sensor_setting_enable_proximity_sensor_checkbox);
        boolean was = proximity.isChecked();
        proximity.performClick();
        // A second, fresh device screen reads the switch back, and it shows the flipped state only
        // if the click stored it rather than just toggling the view.
        assertEquals(!was, ((android.widget.CheckBox) Robolectric.buildActivity(DevicesSettingUI.class, new Intent()).setup().get()
                .findViewById(R.id.sensor_setting_enable_proximity_sensor_checkbox)).isChecked());
        devices.findViewById(R.id.layout_audio_mode).performClick();
        assertEquals(common.audio.mode.AudioModeSelectorUI.class.getName(),
                shadowOf(devices).getNextStartedActivity().getComponent().getClassName());
    }
}
