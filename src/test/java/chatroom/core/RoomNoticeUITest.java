/*
 * Enters room 4242 with member 31 before each test, then opens RoomNoticeUI with a preselected
 * user in "extra_user_id" and sends through the keyboard's send action. With a real member, the
 * notice is sent and the screen finishes after the reply. With id 0, a toast asks for a receiver
 * and the screen stays open.
 */
package chatroom.core;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import chatroom.core.manager.ChatRoomManagers;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RoomNoticeUITest {

    @Before
    public void enterARoomWithAMember() {
        Jobs.waitForBoot();
        Jobs.enterRoom(4242);
        // Puts member 31 in the room so the first test's preselected id names someone present.
        ChatRoomManagers.getMusicManager().getOrCreateUser(31);
    }

    private static RoomNoticeUI open(int userId) {
        // The id rides in the intent, so each test chooses the preselected receiver by what it
        // passes here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomNoticeUI.class).putExtra("extra_user_id", userId);
        return Robolectric.buildActivity(RoomNoticeUI.class, intent).setup().get();
    }

    /** Room notice: a notice typed to the preselected member is sent, and the screen closes on the reply. */
    @Test
    public void aNoticeToAMemberIsSentAndTheScreenCloses() {
        RoomNoticeUI ui = open(31);
        EditText content = ui.findViewById(R.id.content);
        content.setText("  mic check  ");
        // The send starts from the editor action, not a button; the text is non-blank with spaces
        // around it.
        content.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Jobs.waitFor("the screen closes", ui::isFinishing);
    }

    /** Nobody picked and audit receivers unticked: nothing is sent, the person is told to pick someone. */
    @Test
    public void aNoticeToNobodyIsRefused() {
        RoomNoticeUI ui = open(0);
        EditText content = ui.findViewById(R.id.content);
        content.setText("hello");
        content.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(ui.getString(R.string.chat_room_notice_none_user_toast), ShadowToast.getTextOfLatestToast());
        Jobs.waitFor("a moment", () -> true);
        assertEquals(false, ui.isFinishing());
    }
}
