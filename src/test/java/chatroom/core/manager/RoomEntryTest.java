package chatroom.core.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import api.cpp.response.ChatRoomResponse;
import chatroom.core.RoomOfflineInfoUI;
import chatroom.musicroom.MusicRoomNewFrameworkUI;
import chatroom.musicroom.widget.RoomExitPopup;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import com.torvedor.music.R;
import common.widget.LoadingDialog;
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
        Jobs.waitForBoot();
    }

    /** Enter a room: an enter-room message on the home screen joins the room and opens the room screen. */
    @Test
    public void joiningFromTheHomeScreenOpensTheRoomScreen() {
        join();
        assertEquals(4242, ChatRoomManager.getRoomData().getRoomId());
        assertEquals("Tea", ChatRoomManager.getRoomData().getRoomName());
    }

    /** Leave or pack up: the room's exit button opens the exit menu; "pack up" closes the room screen and keeps the room. */
    @Test
    public void theExitButtonsMenuPacksUpTheRoom() {
        MusicRoomNewFrameworkUI room = Robolectric.buildActivity(MusicRoomNewFrameworkUI.class, join()).setup().get();
        Jobs.waitFor("exit button", () -> room.findViewById(R.id.chat_room_exit_btn) != null);
        room.findViewById(R.id.chat_room_exit_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof RoomExitPopup && menu.isShowing());
        menu.getContentView().findViewById(R.id.exit_menu_pack_up_room).performClick();
        assertTrue(room.isFinishing());
        assertEquals(4242, ChatRoomManager.getRoomData().getRoomId());
    }

    private Intent join() {
        Intent next = Jobs.login("13812345678", "secret1", 5151);
        assertEquals(FrameworkUI.class.getName(), next.getComponent().getClassName());
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class, next).setup().get();
        shadowOf(home).clearNextStartedActivities();
        MessageProxy.sendMessage(40120341, 4242);
        Jobs.waitFor("joining dialog", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // the server's join reply (the client stand-in only echoes the request) goes to the code's own parser
        ChatRoomResponse.onSelfJoinChatRoom(0, "{\"_roomId\":4242,\"_forbidTimeout\":0,\"_chatRoomName\":\"Tea\","
                + "\"_ownerUserId\":4242,\"_memberNum\":2,\"_roomType\":1,\"_seatsNum\":9,\"_przcnt\":0,"
                + "\"_mapSeatMemberInfo\":[]}");
        Jobs.waitFor("room screen", () -> {
            Intent room = shadowOf(home).peekNextStartedActivity();
            return room != null && MusicRoomNewFrameworkUI.class.getName().equals(room.getComponent().getClassName());
        });
        return shadowOf(home).getNextStartedActivity();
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
