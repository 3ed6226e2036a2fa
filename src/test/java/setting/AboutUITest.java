/*
 * Opens the About screen with a bare intent after boot and checks two rows. The update row's check
 * fails with no reachable server, so it must show the failure toast and stay clickable. The
 * protocol row must launch BrowserUI.
 */
package setting;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AboutUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void anUpdateCheckThatCannotReachTheServerSaysSo() {
        AboutUI ui = Robolectric.buildActivity(AboutUI.class, new Intent()).setup().get();
        ui.findViewById(R.id.layout_update).performClick();
        String failed = ui.getString(R.string.update_fail_check);
        // The toast comes after the network attempt fails, so the test polls for its exact text.
        Jobs.waitFor("failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Still clickable afterwards, so a failed check leaves the row ready for another try.
        assertTrue(ui.findViewById(R.id.layout_update).isClickable());
    }

    @Test
    public void theProtocolRowOpensTheAgreement() {
        AboutUI ui = Robolectric.buildActivity(AboutUI.class, new Intent()).setup().get();
        ui.findViewById(R.id.protocol).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(ui).getNextStartedActivity();
        org.junit.Assert.assertEquals(common.ui.BrowserUI.class.getName(), next.getComponent().getClassName());
    }
}
