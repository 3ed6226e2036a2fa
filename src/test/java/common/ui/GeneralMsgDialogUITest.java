/*
 * Checks that a general message pushed through PpcpResponseMapper as an "onGeneralMsgNotify" reply
 * starts GeneralMsgDialogUI over the current screen, showing the title, text and buttons from its
 * JSON. The button descriptors are JSON strings nested inside the outer JSON, which is why their
 * quotes are escaped twice. A second test skips the push and passes a ButtonDescriptor as an
 * intent extra, checking that a dialog with only a left button finishes when it is clicked.
 */
package common.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;

import booter.WorkerBooter;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import common.debug.DebugUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The server's general message: pushed reply, dialog over the current screen, its update button. */
@RunWith(RobolectricTestRunner.class)
public class GeneralMsgDialogUITest {

    @Before
    public void boot() {
        // Boot is awaited first, so the pushed reply has a running app to reach.
        Jobs.waitForBoot();
    }

    @Test
    public void pushedMessageOpensTheDialogAndItsUpdateButtonSaysWhenTheCheckFails() {
        // DebugUI stands as the screen in front; the dialog's intent is read from its shadow.
        DebugUI current = Robolectric.buildActivity(DebugUI.class).setup().get();
        // The right-hand descriptor, "Update" with action_type 2, is the one shown on the center
        // button, as the assertions below check.
        PpcpResponseMapper.invoke(0, "onGeneralMsgNotify", "{\"_msg\":\"New version\",\"_boxTitle\":\"Notice\","
                + "\"_lBtnInfo\":\"{\\\"btn_text\\\":\\\"Later\\\",\\\"action_type\\\":1,\\\"is_visible\\\":1,\\\"is_click\\\":1}\","
                + "\"_rBtnInfo\":\"{\\\"btn_text\\\":\\\"Update\\\",\\\"action_type\\\":2,\\\"is_visible\\\":1,\\\"is_click\\\":1}\"}");
        Jobs.waitFor("dialog started", () -> shadowOf(current).peekNextStartedActivity() != null);
        Intent next = shadowOf(current).getNextStartedActivity();
        assertEquals(GeneralMsgDialogUI.class.getName(), next.getComponent().getClassName());

        GeneralMsgDialogUI dialog = Robolectric.buildActivity(GeneralMsgDialogUI.class, next).setup().get();
        assertEquals("Notice", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("New version", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("Later", ((Button) dialog.findViewById(R.id.left_button)).getText().toString());
        Button update = dialog.findViewById(R.id.center_button);
        // The center button is visible because its descriptor has is_visible 1.
        assertEquals(View.VISIBLE, update.getVisibility());

        // The update check cannot succeed under the test runner, so the click closes the dialog
        // and the latest toast is update_fail_check.
        update.performClick();
        Jobs.waitFor("dialog closed", dialog::isFinishing);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_fail_check), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterButtonJustClosesTheDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralMsgDialogUI.class)
                .putExtra("title", "t").putExtra("message", "m")
                .putExtra("left_button_descriptor", new common.model.ButtonDescriptor("Later", 1, true, true));
        GeneralMsgDialogUI dialog = Robolectric.buildActivity(GeneralMsgDialogUI.class, intent).setup().get();
        assertEquals(View.GONE, dialog.findViewById(R.id.center_button).getVisibility());
        dialog.findViewById(R.id.left_button).performClick();
        // The left button finishes the dialog within the click itself, so no wait is needed.
        assertTrue(dialog.isFinishing());
    }
}
