package chatroom.invite;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import chatroom.core.RoomManagerUI;
import chatroom.invite.search.FriendSearchAdapter;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import com.torvedor.music.R;
import common.ui.BaseActivity;
import testing.Jobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite to a room: the room's share sheet, its "my friends" target opens the friend picker for the room, which has no friends to offer here. */
@RunWith(RobolectricTestRunner.class)
public class RoomInviteTest {

    @Test
    public void theFriendsTargetOfTheShareSheetOpensTheFriendPickerForTheRoom() {
        tapShareTarget(R.string.friends_mine);
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals(RoomInviteFriendUI.class.getName(), picker.getComponent().getClassName());
        assertEquals(4343, picker.getIntExtra("GROUP_ROOM_ID", 0));
        assertEquals(3, picker.getIntExtra("key_type", 0));

        RoomInviteFriendUI ui = Robolectric.buildActivity(RoomInviteFriendUI.class, picker).setup().get();
        assertFalse(ui.findViewById(R.id.layout_button).isShown());
    }

    /** The friend picker closes when the room it invites to closes. */
    @Test
    public void theFriendPickerClosesWhenTheRoomCloses() {
        Jobs.waitForBoot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomInviteFriendUI.class).putExtra("GROUP_ROOM_ID", 4343);
        RoomInviteFriendUI ui = Robolectric.buildActivity(RoomInviteFriendUI.class, intent).setup().get();
        MessageProxy.sendEmptyMessage(40120033);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ui.isFinishing());
    }

    /** Invite from the friend search list: the invitation names the friend whose invite button was tapped. */
    @Test
    public void theInviteButtonOfAFoundFriendInvitesThatFriend() {
        Jobs.waitForBoot();
        BaseActivity host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        FriendSearchAdapter adapter = new FriendSearchAdapter(host, new ArrayList<>(Arrays.asList(new Friend(4345))));
        adapter.setRoomInfo(4343, 0L, 0);
        Supplier<String> printed = Jobs.readPrinted();
        adapter.getView(0, null, new FrameLayout(host)).findViewById(R.id.invite_btn).performClick();
        assertTrue(printed.get(), Arrays.stream(printed.get().split("\n"))
                .anyMatch(line -> line.startsWith("[server] inviteFriendJoinRoom") && line.contains("\"user_id\":4345")));
    }

    /** Invite by SMS from the share sheet of a normal room: the SMS app is opened with the room's share link. */
    @Test
    @Config(qualifiers = "w960dp") // wide enough that the sheet shows the SMS target without scrolling
    public void theSmsTargetOfTheShareSheetOpensTheSmsAppWithTheShareLink() {
        BaseActivity host = tapShareTarget(R.string.share_invite_sms);
        Jobs.waitFor("the sms app", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
    }

    /** Opens the share sheet of room 4343 on a room screen and taps the target labelled {@code label}; returns the screen. */
    private static BaseActivity tapShareTarget(int label) {
        Jobs.waitForBoot();
        BaseActivity host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        new RoomInviteShareHelper(host, 4343, 0, 0L, 0).show();
        Jobs.waitFor("share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        View target = Jobs.findText(sheet.getWindow().getDecorView(), host.getString(label));
        while (!target.hasOnClickListeners()) target = (View) target.getParent();
        target.performClick();
        return host;
    }
}
