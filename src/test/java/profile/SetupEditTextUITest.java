/*
 * Drives the single-line text editor screen with its type extra set to 32765 and checks three
 * things. A changed nickname is sent, saved, closes the screen and shows the success toast. The
 * keyboard's done action on an untouched value closes the screen at once. Blank input keeps the
 * header's right button disabled. Each test builds the screen through open, which always passes
 * user id 0 alongside the type and the starting text.
 */
package profile;

import android.content.Intent;
import android.os.Message;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetupEditTextUITest {

    /**
     * Builds the intent with the extras the screen reads (extraType, extraData, extraUserId) and
     * runs the activity through create, start and resume via setup, so its views are ready on
     * return.
     */
    private static SetupEditTextUI open(int type, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetupEditTextUI.class)
                .putExtra("extraType", type).putExtra("extraData", value).putExtra("extraUserId", 0);
        return Robolectric.buildActivity(SetupEditTextUI.class, intent).setup().get();
    }

    @Test
    public void newNicknamePassesTheWordCheckIsSavedAndClosesTheEditor() {
        Jobs.login("alice", "secret1");
        // Recording starts before the click so neither reply can arrive unseen; both ids must
        // later carry arg1 0 before the toast is checked.
        List<Message> got = Jobs.record(40000016, 40030001);
        SetupEditTextUI ui = open(32765, "Old");
        ((EditText) ui.findViewById(R.id.edittext2)).setText("Newname");
        assertTrue(ui.getHeader().getRightTextButton().isEnabled());
        ui.getHeader().getRightTextButton().performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40000016).arg1);
        assertEquals(0, Jobs.waitForMessage(got, 40030001).arg1);
        // Finishing follows the replies asynchronously, so the test polls instead of asserting at
        // once.
        Jobs.waitFor("editor closes", ui::isFinishing);
        assertEquals(ui.getString(R.string.profile_toast_save_nickname_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneOnAnUnchangedNicknameClosesTheEditor() {
        SetupEditTextUI ui = open(32765, "Old");
        ((EditText) ui.findViewById(R.id.edittext2)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(ui.isFinishing());
    }

    @Test
    public void anEmptyNicknameCannotBeSaved() {
        SetupEditTextUI ui = open(32765, "Old");
        ((EditText) ui.findViewById(R.id.edittext2)).setText("  ");
        // Two spaces count as empty here, so the enable check works on the text without its
        // surrounding blanks.
        assertFalse(ui.getHeader().getRightTextButton().isEnabled());
    }
}
