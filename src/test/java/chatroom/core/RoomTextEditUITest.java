/*
 * Tests RoomTextEditUI, the one-line and multi-line editor for a room's name and intro. Two tests
 * sign in, open RoomManagerUI and click a row to get the intent it starts, then build the editor
 * from it. They type, press the header's right button, wait on recorded messages, and check what
 * the manager screen and ChatRoomManager show. The third opens the editor from its own extras and
 * checks the save button and the leave prompt once the text is cleared.
 */
package chatroom.core;

import android.Manifest;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import chatroom.core.manager.ChatRoomManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import com.torvedor.music.R;
import home.FrameworkUI;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Room settings: the name editor opened from the room manager, its save path (sensitive-word check, then save) and its exit rules. */
@RunWith(RobolectricTestRunner.class)
public class RoomTextEditUITest {

    private RoomTextEditUI open(int mode, String text, int from) {
        // The extras give mode, title, hint, length limit, starting text and origin; the tests use
        // mode 1 for the one-line name field and mode 2 for the multi-line intro.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomTextEditUI.class)
                .putExtra("extra_mode", mode).putExtra("extra_title", "t").putExtra("extra_hint", "h")
                .putExtra("extra_length", 20).putExtra("extra_text", text).putExtra("extra_from", from);
        return Robolectric.buildActivity(RoomTextEditUI.class, intent).setup().get();
    }

    @Test
    public void renamingTheRoomFromTheManagerChecksSavesAndShowsTheNewName() {
        Jobs.waitForBoot();
        Jobs.login("+8613812345678", "secret1");
        // Both ids are recorded before the click so neither reply is missed; the first is awaited,
        // then the second, whose arg1 of 0 comes before the success toast.
        List<Message> got = Jobs.record(40000016, 40120035);
        RoomManagerUI manager = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        manager.findViewById(R.id.room_manager_room_name).performClick();
        Intent next = shadowOf(manager).getNextStartedActivity();
        assertEquals(RoomTextEditUI.class.getName(), next.getComponent().getClassName());
        // The manager opens the name editor with 1 in "extra_from".
        assertEquals(1, next.getIntExtra("extra_from", 0));
        RoomTextEditUI ui = Robolectric.buildActivity(RoomTextEditUI.class, next).setup().get();
        EditText edit = ui.findViewById(R.id.editor_single_line_edit_text);
        edit.setText("Blue room");
        // A non-empty name enables the right button; the last test shows that an empty one
        // disables it.
        assertTrue(ui.getHeader().getRightButton().isEnabled());
        ui.getHeader().getRightButton().performClick();
        Jobs.waitForMessage(got, 40000016);
        assertEquals(0, Jobs.waitForMessage(got, 40120035).arg1);
        Jobs.waitFor("editor closes", ui::isFinishing);
        assertEquals(ui.getString(R.string.chat_room_settings_save_success), ShadowToast.getTextOfLatestToast());
        // The manager screen shows the new name without being reopened.
        assertEquals("Blue room", ((TextView) manager.findViewById(R.id.text_room_name)).getText().toString());
    }

    /** Rename one's room from inside it, then save an intro: the settings keep both and the room's header takes the new name. */
    @Test
    public void anIntroSavedAfterARenameKeepsTheNameAndTheHeaderShowsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Jobs.waitForBoot();
        Robolectric.buildActivity(FrameworkUI.class, Jobs.login("+8613812345678", "secret1")).setup(); // it opens the room on 40120341
        List<Message> got = Jobs.record(40120003);
        // The wait below needs arg1 of 0 on the recorded reply before the room's manager screen is
        // opened.
        MessageProxy.sendMessage(40120341, MasterManager.getMasterId());
        assertEquals(0, Jobs.waitForMessage(got, 40120003).arg1);
        RoomManagerUI manager = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        save(manager, R.id.room_manager_room_name, R.id.editor_single_line_edit_text, "Jazz den");
        // Polled because the new name reaches ChatRoomManager's room data only after the save
        // reply.
        Jobs.waitFor("header renamed", () -> "Jazz den".equals(ChatRoomManager.getRoomData().getRoomName()));
        // The intro is saved after the rename, and the reopened manager must still show the new
        // name, so saving one field does not undo the other.
        save(manager, R.id.room_manager_introduce, R.id.editor_multi_line_edit_text, "Late-night jazz");
        RoomManagerUI reopened = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        assertEquals("Jazz den", ((TextView) reopened.findViewById(R.id.text_room_name)).getText().toString());
        assertEquals("Late-night jazz", ((TextView) reopened.findViewById(R.id.text_room_intro)).getText().toString());
        assertEquals("Jazz den", ChatRoomManager.getRoomData().getRoomName());
    }

    private void save(RoomManagerUI manager, int row, int field, String text) {
        // Recording starts before the click so the save reply is not missed; the helper then
        // clicks the row, types into the given field, saves, and waits for arg1 of 0 and for the
        // editor to finish.
        List<Message> got = Jobs.record(40120035);
        manager.findViewById(row).performClick();
        RoomTextEditUI ui = Robolectric.buildActivity(RoomTextEditUI.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        ((EditText) ui.findViewById(field)).setText(text);
        ui.getHeader().getRightButton().performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40120035).arg1);
        Jobs.waitFor("editor closes", ui::isFinishing);
    }

    @Test
    public void clearingTheNameLeavesWithoutAPromptButClearingTheIntroAsks() {
        RoomTextEditUI name = open(1, "Room", 1);
        ((EditText) name.findViewById(R.id.editor_single_line_edit_text)).setText("");
        // An emptied name disables saving, and leaving then shows no dialog; an emptied intro
        // keeps saving enabled.
        assertFalse(name.getHeader().getRightButton().isEnabled());
        name.getHeader().getLeftButton().performClick();
        assertTrue(name.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        RoomTextEditUI intro = open(2, "Hello", 2);
        ((EditText) intro.findViewById(R.id.editor_multi_line_edit_text)).setText("");
        assertTrue(intro.getHeader().getRightButton().isEnabled());
        // For the intro, the left button shows a dialog and the screen stays open.
        intro.getHeader().getLeftButton().performClick();
        assertFalse(intro.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
