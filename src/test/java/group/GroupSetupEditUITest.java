/*
 * Tests the group setup editor opened with type 32766, for group name edits. A changed name sent
 * with the header's right button must pass the word check and be saved, each result arriving as a
 * recorded message with arg1 0. The editor must then close with the success toast. Pressing Done
 * on the keyboard with the name unchanged closes the editor at once.
 */
package group;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GroupSetupEditUITest {

    @Test
    public void aNewGroupNamePassesTheWordCheckIsSavedAndClosesTheEditor() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000011", "secret1");
        // Both message types are recorded before the activity starts, so neither result can arrive
        // before the test listens.
        List<Message> got = Jobs.record(40000016, 40130047);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSetupEditUI.class)
                .putExtra("extraType", 32766).putExtra("extraGroupId", 5008).putExtra("extraData", "Old name");
        GroupSetupEditUI ui = Robolectric.buildActivity(GroupSetupEditUI.class, intent).setup().get();
        ((EditText) ui.findViewById(R.id.edittext2)).setText("Night owls");
        ui.getHeader().getRightTextButton().performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40000016).arg1);
        assertEquals(0, Jobs.waitForMessage(got, 40130047).arg1);
        // Closing follows the save result, so the toast is read only after the editor finishes.
        Jobs.waitFor("editor closes", ui::isFinishing);
        assertEquals(ui.getString(R.string.chat_room_modify_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Uses a different group id from the first test, with the same old name in extraData.
     */
    @Test
    public void theKeyboardsDoneOnAnUnchangedNameClosesTheEditor() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000011", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSetupEditUI.class)
                .putExtra("extraType", 32766).putExtra("extraGroupId", 5009).putExtra("extraData", "Old name");
        GroupSetupEditUI ui = Robolectric.buildActivity(GroupSetupEditUI.class, intent).setup().get();
        ((EditText) ui.findViewById(R.id.edittext2)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The field still holds the old name, and Done finishes the editor during the call itself,
        // so isFinishing is asserted without a wait.
        assertTrue(ui.isFinishing());
    }
}
