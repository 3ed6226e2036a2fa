package chatroom.core.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.cpp.response.ChatRoomResponse;
import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.widget.EnterPwdDialog;
import chatroom.core.model.AccompanyTransfer;
import chatroom.musicroom.MusicRoomNewFrameworkUI;
import chatroom.musicroom.widget.RoomExitPopup;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import com.torvedor.music.R;
import cn.velmeria.common.support.transmgr.TransactionManager;
import common.widget.LoadingDialog;
import home.FrameworkUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest {

    private FrameworkUI home;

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
        return join(4242, home -> MessageProxy.sendMessage(40120341, 4242));
    }

    /** From the home screen, starts a join with the trigger, checks it asks for the room, answers it, and returns the room screen's intent. */
    private Intent join(int roomId, java.util.function.Consumer<FrameworkUI> trigger) {
        Intent next = Jobs.login("13812345678", "secret1", 5151);
        assertEquals(FrameworkUI.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(FrameworkUI.class, next).setup().get();
        shadowOf(home).clearNextStartedActivities();
        trigger.accept(home);
        Jobs.waitFor("joining dialog", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // the join for this room is under way (RoomHelper.joinRoom keeps it as a transaction until answered)
        Jobs.waitFor("join of room " + roomId, () -> TransactionManager.endTransaction("joinRoom_" + roomId, null));
        answerJoin(roomId);
        Jobs.waitFor("room screen", () -> {
            Intent room = shadowOf(home).peekNextStartedActivity();
            return room != null && MusicRoomNewFrameworkUI.class.getName().equals(room.getComponent().getClassName());
        });
        return shadowOf(home).getNextStartedActivity();
    }

    /** The server's join reply (the client stand-in only echoes the request) goes to the code's own parser. */
    private static void answerJoin(int roomId) {
        ChatRoomResponse.onSelfJoinChatRoom(0, "{\"_roomId\":" + roomId + ",\"_forbidTimeout\":0,\"_chatRoomName\":\"Tea\","
                + "\"_ownerUserId\":" + roomId + ",\"_memberNum\":2,\"_roomType\":1,\"_seatsNum\":9,\"_przcnt\":0,"
                + "\"_mapSeatMemberInfo\":[]}");
    }

    /** Room reconnect: a room shut by a fault (code 5) is left and joined again; the rejoin's answer ends the reconnect. */
    @Test
    public void aFaultShutRoomIsJoinedAgain() {
        join(5151, home -> MessageProxy.sendMessage(40120341, 5151));
        List<Message> got = Jobs.record(40120239, 40120241);
        ChatRoomResponse.onChatRoomShutDown(0, "{\"_timeOut\":0,\"_reason\":5}");
        Jobs.waitForMessage(got, 40120239);
        Jobs.waitFor("rejoin of room 5151", () -> TransactionManager.endTransaction("joinRoom_5151", null));
        answerJoin(5151);
        assertEquals(0, Jobs.waitForMessage(got, 40120241).arg1);
        assertTrue(ChatRoomReconnector.isIdle());
        assertEquals(5151, ChatRoomManager.getRoomData().getRoomId());
    }

    /** Refused joins: a room with a password (28) asks for it and joins again; a blacklisted person (22) is told so. */
    @Test
    public void aRefusedJoinAsksForThePasswordOrSaysWhy() {
        join(4242, home -> {
            MessageProxy.sendMessage(40120341, 4242);
            Jobs.waitFor("joining dialog", () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog);
            Jobs.waitFor("join of room 4242", () -> TransactionManager.endTransaction("joinRoom_4242", null));
            ChatRoomResponse.onSelfJoinChatRoom(28, "{\"_roomId\":4242,\"_forbidTimeout\":0}");
            Jobs.waitFor("password prompt", () -> ShadowDialog.getLatestDialog() instanceof EnterPwdDialog);
            EnterPwdDialog prompt = (EnterPwdDialog) ShadowDialog.getLatestDialog();
            prompt.getPasswordEdit().setText("1234");
            prompt.findViewById(R.id.chat_room_enter_pwd_ok).performClick();
            // the server's answer that the room is online (asked again before the join with the password)
            ChatRoomResponse.onGetRoomOnlineInfo(0, "{\"_roomID\":4242,\"_isOpen\":1,\"_isLock\":1,\"_memberCount\":2,\"_roomType\":1}");
        });
        MessageProxy.sendMessage(40120341, 4343);
        Jobs.waitFor("join of room 4343", () -> TransactionManager.endTransaction("joinRoom_4343", null));
        ChatRoomResponse.onSelfJoinChatRoom(22, "{\"_roomId\":4343,\"_forbidTimeout\":0}");
        Jobs.waitFor("blacklist tip", () -> home.getString(R.string.chat_room_join_failed_blacklist).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Create / open own room: "+" on the rooms tab joins the person's own room. */
    @Test
    public void thePlusOnTheRoomsTabOpensOnesOwnRoom() {
        join(5151, home -> {
            Jobs.waitFor("rooms tab", () -> home.findViewById(R.id.music_add_room) != null);
            home.findViewById(R.id.music_add_room).performClick();
        });
    }

    /** Accompany room transfer: an agreed transfer (msg 40120337) joins the transfer's room. */
    @Test
    public void anAgreedTransferJoinsItsRoom() {
        join(4444, home -> MessageProxy.sendMessage(40120337, new AccompanyTransfer(0,
                "{\"_roomID\":4444,\"_fromUserID\":5151,\"_toUserID\":77}")));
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
