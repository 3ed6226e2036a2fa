package login;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.velmeria.common.torvedor.utils.MessageProxy;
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

    /** A verified account whose deletion request can't reach the web host is told the request failed. */
    @Test
    public void aDeletionRequestThatFailsAfterTheAccountCheckShowsTheErrorToast() {
        UnregisterUI ui = Robolectric.buildActivity(UnregisterUI.class).setup().get();
        ui.findViewById(R.id.introduce_important_next_btn).performClick();
        Jobs.waitFor("account check page", () -> shown(ui, "UnregisterAccountVerifyUI"));
        // the real server's reply to the account query of a passed sign-in check
        MessageProxy.sendMessage(40010004, 0);
        Jobs.waitFor("the error toast", () -> ui.getString(R.string.unregister_submit_apply_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
