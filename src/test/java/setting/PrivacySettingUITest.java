/*
 * Tests the privacy settings screen and the SettingFlags helper. The location test clicks the
 * checked location box and waits for a reply with arg1 0 under id 40000019. It then expects flag 2
 * set, location off in UserSettings and an unchecked box on a fresh screen. The weekly gift test
 * signs in and polls, since the switch and its read-back on a new screen change asynchronously.
 * The last test turns the short 5 into bits and back.
 */
package setting;

import android.content.Intent;
import android.os.Message;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import com.torvedor.music.R;
import common.settings.UserSettings;
import setting.config.SettingFlags;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void turningOffLocationIsSavedAndShown() {
        // Recording starts before the screen exists so the save reply cannot be missed.
        List<Message> got = Jobs.record(40000019);
        PrivacySettingUI ui = Robolectric.buildActivity(PrivacySettingUI.class, new Intent()).setup().get();
        CheckBox location = ui.findViewById(R.id.location_setting_enable_lbs_checkbox);
        assertTrue(location.isChecked());
        location.performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40000019).arg1);
        // Turning location off sets flag 2, so the flag and the switch are opposites: set means
        // disabled.
        assertTrue(SettingFlags.isFlagSet(2));
        assertFalse(UserSettings.isEnableLbs());
        // A new instance reads the stored state, which shows the change was saved and not only
        // drawn.
        PrivacySettingUI again = Robolectric.buildActivity(PrivacySettingUI.class, new Intent()).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.location_setting_enable_lbs_checkbox)).isChecked());
    }

    /** The weekly gift ranking switch is sent (setGiftWeekRankShow) and read back from the server on reopening. */
    @Test
    public void theWeeklyGiftRankingSwitchStaysOnAfterReopening() {
        Jobs.signIn("13800000000", "secret1");
        PrivacySettingUI ui = Robolectric.buildActivity(PrivacySettingUI.class, new Intent()).setup().get();
        CheckBox flower = ui.findViewById(R.id.privace_setting_enable_flower_list_checkbox);
        assertFalse(flower.isChecked());
        flower.performClick();
        // The box is polled, not asserted, since it becomes checked asynchronously after the
        // click.
        Jobs.waitFor("the switch answered", flower::isChecked);
        PrivacySettingUI again = Robolectric.buildActivity(PrivacySettingUI.class, new Intent()).setup().get();
        CheckBox flowerAgain = again.findViewById(R.id.privace_setting_enable_flower_list_checkbox);
        Jobs.waitFor("the switch read back", flowerAgain::isChecked);
    }

    @Test
    public void flagBitsPackAndUnpack() {
        // 5 is binary 101, so indexes 0 and 2 hold 1 and index 1 holds 0, index 0 being the lowest
        // bit; packBits must undo toBits and give 5 again.
        byte[] bits = SettingFlags.toBits((short) 5);
        assertEquals(1, bits[0]);
        assertEquals(0, bits[1]);
        assertEquals(1, bits[2]);
        assertEquals(5, SettingFlags.packBits(bits));
    }
}
