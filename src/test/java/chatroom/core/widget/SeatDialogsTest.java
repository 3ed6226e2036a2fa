package chatroom.core.widget;

import android.content.Intent;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

import api.cpp.response.ChatRoomResponse;
import chatroom.core.RoomManagerUI;
import chatroom.core.lock.MaleOnlySeatLock;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomHelper;
import chatroom.musicroom.seat.SeatManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import common.ui.BaseActivity;
import gift.SendGiftUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs of one's own room, opened as BaseSeatView, RoomHelper and the room presenter open them. */
@RunWith(RobolectricTestRunner.class)
public class SeatDialogsTest {

    private BaseActivity host;

    @Before
    public void enterOwnRoom() {
        Jobs.waitForBoot();
        Jobs.enterRoom(MasterManager.getMasterId());
        host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
    }

    /** Seat lock: "men only" on a free seat goes to the server, and the answer locks the seat for men. */
    @Test
    public void lockingASeatForMenLocksIt() {
        SeatManager seats = ChatRoomManagers.getMusicManager();
        LockConditionDialog dialog = new LockConditionDialog(host, 4, seats.buildSeatMenu(host, false));
        dialog.show();
        ListView list = dialog.findViewById(R.id.list_view);
        shadowOf(list).performItemClick(1); // after "lock with a password": men only
        assertTrue(!dialog.isShowing());
        // the client stand-in answers the lock request with its own fields, read by the code's own parser
        Jobs.waitFor("seat 4 locked", () -> seats.getSeatLock(4) instanceof MaleOnlySeatLock);
    }

    /** Member action menu: a member's card sends a gift to that member in this room. */
    @Test
    public void aMembersCardSendsHimAGift() {
        RoomHelper.showRoomWidget(host, 77);
        UserActionDialog card = (UserActionDialog) ShadowDialog.getLatestDialog();
        card.findViewById(R.id.chat_room_user_menu_send_gift).performClick();
        Intent gift = shadowOf(host).getNextStartedActivity();
        assertEquals(SendGiftUI.class.getName(), gift.getComponent().getClassName());
        assertEquals(77, gift.getIntExtra("extra_user_id", 0));
        assertEquals(MasterManager.getMasterId(), gift.getLongExtra("extra_room_id", 0));
    }

    /** Member card: its invite button invites that member to this room. */
    @Test
    public void aMembersCardInvitesHimToTheRoom() {
        Supplier<String> printed = Jobs.readPrinted();
        UserActionDialog card = new UserActionDialog(host, 77);
        card.show();
        card.findViewById(R.id.chat_room_profile_dialog_invite_btn).performClick();
        Jobs.waitFor("invite sent", () -> printed.get().lines().anyMatch(line
                -> line.startsWith("[server] inviteFriendJoinRoom ") && line.contains("{\"user_id\":77}")));
    }

    /** Beckon: with a free beckon left, confirming sends it, and the answer closes the dialog with the success tip. */
    @Test
    public void aFreeBeckonIsSent() {
        List<Message> counts = Jobs.record(40120291);
        SummonDialog.showIfNotRecent(host, MasterManager.getMasterId());
        SummonDialog dialog = (SummonDialog) ShadowDialog.getLatestDialog();
        Jobs.waitForMessage(counts, 40120291); // the client stand-in's echo of the count query
        // the server's count reply: one free beckon left
        ChatRoomResponse.onQueryBeckonCnt(0, "{\"_peerID\":" + MasterManager.getMasterId()
                + ",\"_beckonCnt\":1,\"_beckonGold\":50,\"_beckonPerson\":30}");
        TextView button = dialog.findViewById(R.id.summon_go_back_on_user);
        Jobs.waitFor("free beckon", () -> host.getString(R.string.common_summon_free_beck_on).contentEquals(button.getText()));
        dialog.findViewById(R.id.summon_go_back_on_user_layout).performClick();
        Jobs.waitFor("success tip", () -> host.getString(R.string.common_summon_beck_on_success_tips)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
