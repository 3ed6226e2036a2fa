package login;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertTrue;

/** Account deletion: from its introduction to the verification the person must pass, and back. */
@RunWith(RobolectricTestRunner.class)
public class UnregisterUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000013", "secret1");
    }

    private static boolean shown(UnregisterUI ui, String tag) {
        Fragment page = ui.getSupportFragmentManager().findFragmentByTag(tag);
        return page != null && page.isVisible();
    }

    @Test
    public void withNoBoundPhoneNextAsksToVerifyTheAccountAndBackReturns() {
        UnregisterUI ui = Robolectric.buildActivity(UnregisterUI.class).setup().get();
        assertTrue(shown(ui, UnregisterIntroduceUI.class.getSimpleName()));
        ui.findViewById(R.id.introduce_important_next_btn).performClick();
        Jobs.waitFor("account check page", () -> shown(ui, "UnregisterAccountVerifyUI"));
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Jobs.waitFor("introduction again", () -> shown(ui, UnregisterIntroduceUI.class.getSimpleName()));
        assertTrue(!ui.isFinishing());
    }
}
