package chatroom.core.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import booter.WorkerBooter;
import chatroom.core.RoomOfflineInfoUI;
import chatroom.musicroom.MusicRoomNewFrameworkUI;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import com.torvedor.music.R;
import home.FrameworkUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {

    @Before
    public void boot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        Jobs.waitFor("boot", WorkerBooter::isToolsMode);
    }

    /** Enter a room: an enter-room message on the home screen joins the room and opens the room screen. */
    @Test
    public void joiningFromTheHomeScreenOpensTheRoomScreen() {
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        MessageProxy.sendMessage(40120341, 4242);
        Jobs.waitFor("room screen", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && MusicRoomNewFrameworkUI.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(ChatRoomManager.isRoomConnected());
        assertEquals(4242, ChatRoomManager.getRoomData().getRoomId());
    }

    /** Room card: joining a room that is not online from its card tells the person the room is closed. */
    @Test
    public void joiningAClosedRoomFromItsCardSaysItIsClosed() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomOfflineInfoUI.class)
                .putExtra("room_owner_id", 4343);
        RoomOfflineInfoUI card = Robolectric.buildActivity(RoomOfflineInfoUI.class, intent).setup().get();
        card.findViewById(R.id.chat_room_offline_info_join).performClick();
        Jobs.waitFor("closed-room dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(card.getString(R.string.chat_room_shutdown_normal), shadowOf(dialog).getMessage().toString());
    }
}
