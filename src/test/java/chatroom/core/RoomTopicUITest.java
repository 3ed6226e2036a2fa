package chatroom.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.RoomInfo;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomTopicUITest {

    @Before
    public void enterAnOpenRoom() {
        Jobs.waitForBoot();
        RoomInfo room = new RoomInfo();
        room.setRoomId(4242);
        room.setOwnerId(4242);
        room.setRoomType(1);
        room.setOpen(true);
        ChatRoomManagers.enterRoom(room);
    }

    /** Room topic: the typed topic, trimmed and on one line, goes back to the room with no label picked. */
    @Test
    public void theTypedTopicGoesBackToTheRoom() {
        RoomTopicUI ui = Robolectric.buildActivity(RoomTopicUI.class).setup().get();
        ((EditText) ui.findViewById(R.id.room_topic_edit_text)).setText("  late night\nsongs ");
        ui.findViewById(R.id.common_header_right_text_btn).performClick();
        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        Intent result = shadowOf(ui).getResultIntent();
        assertEquals("late nightsongs", result.getStringExtra("topic"));
        assertEquals("", result.getStringExtra("tag_name"));
        assertEquals(0, result.getIntExtra("tag_type", -1));
    }
}
