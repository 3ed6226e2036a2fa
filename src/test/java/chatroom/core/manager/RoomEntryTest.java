package chatroom.core.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import api.cpp.request.UserApi;
import api.cpp.response.ChatRoomResponse;
import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.model.AccompanyTransfer;
import chatroom.musicroom.MusicRoomNewFrameworkUI;
import chatroom.musicroom.RoomScreenTest;
import chatroom.musicroom.widget.RoomExitPopup;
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

@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {

    @Before
    public void boot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        Jobs.waitForBoot();
    }

    /** Enter a room, then pack up: an enter-room message on the home screen joins the room and opens its screen; the room's exit button opens the exit menu; "pack up" closes the room screen and keeps the room; the home screen shows the room's round entry. */
    @Test
    public void theExitButtonsMenuPacksUpTheRoom() {
        FrameworkUI[] home = new FrameworkUI[1];
        MusicRoomNewFrameworkUI room = packUp(join(h -> {
            home[0] = h;
            MessageProxy.sendMessage(40120341, MasterManager.getMasterId());
        }));
        assertTrue(room.isFinishing());
        assertEquals(MasterManager.getMasterId(), ChatRoomManager.getRoomData().getRoomId());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home[0]);
        View entry = home[0].findViewById(R.id.minimize_entry_circle);
        assertTrue(entry.isShown() && entry.getBackground() != null);
    }

    /** Reopen a packed-up room: "+" on the rooms tab opens one's own packed-up room again, without leaving or joining. */
    @Test
    public void thePlusReopensOnesPackedUpRoomWithoutLeavingIt() {
        FrameworkUI[] home = new FrameworkUI[1];
        packUp(join(h -> {
            home[0] = h;
            MessageProxy.sendMessage(40120341, MasterManager.getMasterId());
        }));
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        home[0].findViewById(R.id.music_add_room).performClick();
        Jobs.waitFor("room screen again", () -> {
            Intent room = shadowOf(home[0]).peekNextStartedActivity();
            return room != null && MusicRoomNewFrameworkUI.class.getName().equals(room.getComponent().getClassName());
        });
        assertFalse(printed.get(), printed.get().matches("(?s).*\\[server\\] (exitChatRoom|joinChatRoom).*"));
        assertEquals(MasterManager.getMasterId(), ChatRoomManager.getRoomData().getRoomId());
    }

    /** Random room (as the music tab asks): with no one else's room open the server answers room 0; the person is told the room is closed. */
    @Test
    public void aRandomRoomWithNoRoomOpenFindsNone() {
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class, Jobs.login("+8613812345678", "secret1")).setup().get();
        shadowOf(home).clearNextStartedActivities();
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        RoomEntry.requestRandomRoom(home, 1, 23, 0);
        Jobs.waitFor("not-found dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.chat_room_other_room_not_found), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertTrue(printed.get().contains("[server] getRandomRoomId"));
    }

    /** Opens the room screen of the intent and packs the room up with the exit menu's "pack up"; returns the screen. */
    private MusicRoomNewFrameworkUI packUp(Intent intent) {
        MusicRoomNewFrameworkUI room = Robolectric.buildActivity(MusicRoomNewFrameworkUI.class, intent).setup().get();
        exitMenu(room).findViewById(R.id.exit_menu_pack_up_room).performClick();
        return room;
    }

    /** Taps the room screen's exit button; returns the content of the exit menu it opens. */
    private static View exitMenu(MusicRoomNewFrameworkUI room) {
        Jobs.waitFor("exit button", () -> room.findViewById(R.id.chat_room_exit_btn) != null);
        room.findViewById(R.id.chat_room_exit_btn).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof RoomExitPopup && menu.isShowing());
        return menu.getContentView();
    }

    /**
     * Logs in, starts a join of one's own room (the room of one's user id) from the home screen with the
     * trigger, checks that the server's answer opens the room screen, and returns its intent.
     */
    private Intent join(java.util.function.Consumer<FrameworkUI> trigger) {
        Intent next = Jobs.login("+8613812345678", "secret1");
        assertEquals(FrameworkUI.class.getName(), next.getComponent().getClassName());
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class, next).setup().get();
        shadowOf(home).clearNextStartedActivities();
        List<Message> got = Jobs.record(40120003);
        trigger.accept(home);
        assertEquals(0, Jobs.waitForMessage(got, 40120003).arg1);
        Jobs.waitFor("room screen", () -> {
            Intent room = shadowOf(home).peekNextStartedActivity();
            return room != null && MusicRoomNewFrameworkUI.class.getName().equals(room.getComponent().getClassName());
        });
        assertEquals(MasterManager.getMasterId(), ChatRoomManager.getRoomData().getRoomId());
        assertEquals(MasterManager.getMasterId(), ChatRoomManager.getRoomData().getOwnerId());
        return shadowOf(home).getNextStartedActivity();
    }

    /** Room reconnect: a room shut by a fault (code 5) is left and joined again; the rejoin's answer ends the reconnect. */
    @Test
    public void aFaultShutRoomIsJoinedAgain() {
        join(home -> MessageProxy.sendMessage(40120341, MasterManager.getMasterId()));
        List<Message> got = Jobs.record(40120239, 40120241);
        ChatRoomResponse.onChatRoomShutDown(0, "{\"_timeOut\":0,\"_reason\":5}");
        Jobs.waitForMessage(got, 40120239);
        assertEquals(0, Jobs.waitForMessage(got, 40120241).arg1);
        assertTrue(ChatRoomReconnector.isIdle());
        assertEquals(MasterManager.getMasterId(), ChatRoomManager.getRoomData().getRoomId());
    }

    /** Create / open own room: "+" on the rooms tab joins the person's own room, named after him; the exit menu's Leave, once confirmed, closes it. */
    @Test
    public void thePlusOnTheRoomsTabOpensOnesOwnRoomAndLeavingClosesIt() {
        List<Message> got = Jobs.record(40120004);
        Intent intent = join(home -> {
            UserApi.setProperty(MasterManager.getMasterId(), "{\"name\":\"Bob\"}");
            Jobs.waitFor("rooms tab", () -> home.findViewById(R.id.music_add_room) != null);
            home.findViewById(R.id.music_add_room).performClick();
        });
        assertEquals("Bob", ChatRoomManager.getRoomData().getRoomName());
        MusicRoomNewFrameworkUI room = Robolectric.buildActivity(MusicRoomNewFrameworkUI.class, intent).setup().get();
        exitMenu(room).findViewById(R.id.exit_menu_exit_room).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog(); // the owner is told his room closes
        assertEquals(room.getString(R.string.chat_room_owner_exit_tips), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40120004).arg1);
        assertFalse(ChatRoomManager.isRoomActive());
        Jobs.waitFor("room screen closed", room::isFinishing);
    }

    /** Accompany room transfer: an agreed transfer (msg 40120337) joins the transfer's room. */
    @Test
    public void anAgreedTransferJoinsItsRoom() {
        join(home -> MessageProxy.sendMessage(40120337, new AccompanyTransfer(0,
                "{\"_roomID\":" + MasterManager.getMasterId() + ",\"_fromUserID\":5151,\"_toUserID\":77}")));
    }

    /** Room card of the room one is in (its link, as booter.Router opens it): it opens that room again without asking to leave it, and asks the room's info a few times, not without end. */
    @Test
    public void theCardOfTheRoomOneIsInReopensIt() throws InterruptedException {
        join(home -> MessageProxy.sendMessage(40120341, MasterManager.getMasterId()));
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomOfflineInfoUI.class)
                .putExtra("room_owner_id", MasterManager.getMasterId()).putExtra("room_auto_join", true)
                .putExtra("room_join_type", 10);
        RoomOfflineInfoUI card = Robolectric.buildActivity(RoomOfflineInfoUI.class, intent).setup().get();
        Jobs.waitFor("room screen", () -> {
            Intent room = shadowOf(card).peekNextStartedActivity();
            return room != null && MusicRoomNewFrameworkUI.class.getName().equals(room.getComponent().getClassName());
        });
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(printed.get(), printed.get().matches("(?s).*\\[server\\] (exitChatRoom|joinChatRoom).*"));
        int asked = RoomScreenTest.countAsked(printed);
        assertTrue("asked " + asked, asked <= 3);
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
