/*
 * Robolectric test of the login prompt screen. Its login button starts the login screen and closes
 * the prompt, and its cancel button closes a second, fresh prompt.
 */
package login;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void goesToLoginOrCloses() {
        LoginDialogUI ui = Robolectric.buildActivity(LoginDialogUI.class, new Intent()).setup().get();
        ui.findViewById(R.id.login_dialog_login_btn).performClick();
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ui.isFinishing());
        // A new instance is needed because the first one is already finishing after the login tap.
        LoginDialogUI other = Robolectric.buildActivity(LoginDialogUI.class, new Intent()).setup().get();
        other.findViewById(R.id.login_dialog_cancel_btn).performClick();
        assertTrue(other.isFinishing());
    }
}
