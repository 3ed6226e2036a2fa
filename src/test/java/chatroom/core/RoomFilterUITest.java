/*
 * Opens RoomFilterUI after boot and follows one pick. Done is hidden until a topic in the grid is
 * clicked, and clicking Done stores the picked room id in ChatRoomSettings and finishes the
 * screen.
 */
package chatroom.core;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import chatroom.core.manager.ChatRoomSettings;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Room list filter: a picked topic shows Done, and Done keeps the pick for the room list and closes. */
@RunWith(RobolectricTestRunner.class)
public class RoomFilterUITest {

    @Test
    public void aPickedTopicIsKeptOnDone() {
        Jobs.waitForBoot();
        RoomFilterUI ui = Robolectric.buildActivity(RoomFilterUI.class).setup().get();
        View done = ui.findViewById(R.id.done);
        // Done stays hidden before any pick.
        assertEquals(View.GONE, done.getVisibility());
        shadowOf((GridView) ui.findViewById(R.id.room_topic_list_view)).performItemClick(0); // certified rooms, always first
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // The first tile stores id 10000 as a one-element list, replacing any earlier choice.
        assertEquals(Collections.singletonList(10000), ChatRoomSettings.getSavedRoomIds());
        assertTrue(ui.isFinishing());
    }
}
