/*
 * Checks that reminder, call and sound switches survive reopening their screen. Local switches are
 * toggled, and a new instance must show the opposite of their first state, so the tests hold
 * whatever state earlier runs left. Server-held switches need a sign-in first and then polling,
 * since their state is read back asynchronously. The friend-call switch is sent when the header's
 * left button is clicked, and the stranger and interaction boxes are read back at the next
 * sign-in.
 */
package setting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvedor.music.R;
import common.settings.UserSettings;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RemindSettingUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /**
     * Builds a fresh screen, so a later instance shows what was stored rather than what an earlier
     * one drew.
     */
    private RemindSettingUI open() {
        return Robolectric.buildActivity(RemindSettingUI.class, new Intent()).setup().get();
    }

    @Test
    public void reminderSwitchesAreStoredAndShownAgain() {
        RemindSettingUI ui = open();
        CheckBox msg = ui.findViewById(R.id.setting_msg_checkbox);
        CheckBox shake = ui.findViewById(R.id.setting_msg_shake_checkbox);
        // First states are saved so the test expects the flip whatever state earlier runs stored.
        boolean msgWas = msg.isChecked(), shakeWas = shake.isChecked();
        msg.performClick();
        shake.performClick();
        RemindSettingUI again = open();
        assertEquals(!msgWas, ((CheckBox) again.findViewById(R.id.setting_msg_checkbox)).isChecked());
        assertEquals(!shakeWas, ((CheckBox) again.findViewById(R.id.setting_msg_shake_checkbox)).isChecked());
    }

    /** "Allow friend calls" is sent on leaving (chatSetting) and read back from the server on reopening. */
    @Test
    public void allowFriendCallsStaysOnAfterReopening() {
        Jobs.signIn("13800000000", "secret1");
        RemindSettingUI ui = open();
        assertFalse(ui.findViewById(R.id.allow_friend_call_switch).isSelected());
        ui.findViewById(R.id.allow_friend_call_switch).performClick();
        // Leaving through the header's left button is what sends the setting, so it must run
        // before reopening.
        ui.onHeaderLeftButtonClick(null);
        RemindSettingUI again = open();
        Jobs.waitFor("the switch read back", () -> again.findViewById(R.id.allow_friend_call_switch).isSelected());
    }

    /** Allowing calls from favourites shows the stored call time window as it is. */
    @Test
    public void allowingFavouriteCallsShowsTheStoredTimeWindowOn() {
        Jobs.signIn("13800000041", "secret1");
        // Do-not-disturb is stored on beforehand so there is a time window state for the screen to
        // show.
        UserSettings.setCallDoNotDisturb(true);
        RemindSettingUI ui = open();
        assertFalse(ui.findViewById(R.id.allow_favorite_friend_call_switch).isSelected());
        ui.findViewById(R.id.allow_favorite_friend_call_switch).performClick();
        // The time row must be selected and the times layout shown at once, with no wait, after
        // the favourite switch is clicked.
        assertTrue(ui.findViewById(R.id.layout__setting_aaronLi_time).isSelected());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.layout_aaronLi_times).getVisibility());
    }

    /** "Messages from strangers" and "Interaction alerts" go to the server, which the next sign-in reads them back from. */
    @Test
    public void strangerAndInteractionSwitchesAreReadBackAtTheNextSignIn() {
        Jobs.signIn("13800000000", "secret1");
        RemindSettingUI ui = open();
        CheckBox stranger = ui.findViewById(R.id.setting_stranger_checkbox);
        CheckBox interact = ui.findViewById(R.id.setting_interact_notify_checkbox);
        boolean strangerWas = stranger.isChecked(), interactWas = interact.isChecked();
        stranger.performClick();
        interact.performClick();
        // Signing in again makes the app read these settings back from the server.
        Jobs.signIn("13800000000", "secret1");
        // Records before opening, since opening sends the query whose reply is awaited.
        java.util.List<android.os.Message> got = Jobs.record(40030004);
        // This screen only triggers the query; the instance itself is not used.
        open();
        Jobs.waitForMessage(got, 40030004); // its query is answered after the sign-in's reads
        // A second, fresh instance is built after the reply so it shows the values read back.
        RemindSettingUI again = open();
        assertEquals(!strangerWas, ((CheckBox) again.findViewById(R.id.setting_stranger_checkbox)).isChecked());
        assertEquals(!interactWas, ((CheckBox) again.findViewById(R.id.setting_interact_notify_checkbox)).isChecked());
    }

    /** Sound settings (nothing opens it yet): the call ringing switch. */
    @Test
    public void callRingingSwitchIsStoredAndShownAgain() {
        // Only the checkbox of this first instance is kept.
        CheckBox call = Robolectric.buildActivity(SoundSettingUI.class, new Intent()).setup().get().findViewById(R.id.setting_call_checkbox);
        boolean was = call.isChecked();
        call.performClick();
        SoundSettingUI again = Robolectric.buildActivity(SoundSettingUI.class, new Intent()).setup().get();
        assertEquals(!was, ((CheckBox) again.findViewById(R.id.setting_call_checkbox)).isChecked());
    }
}
