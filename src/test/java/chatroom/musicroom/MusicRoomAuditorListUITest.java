/*
 * Checks that the audience screen lists the members from a member-list reply fed straight to the
 * chat-room response parser. A member object that carries only a user id is left out.
 */
package chatroom.musicroom;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.cpp.response.ChatRoomResponse;
import chatroom.core.model.RoomMember;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicRoomAuditorListUITest {

    @Before
    public void enterARoom() {
        // Each test waits for boot and enters room 4242, so the screen opens inside a room.
        Jobs.waitForBoot();
        Jobs.enterRoom(4242);
    }

    /** Audience list: the server's member list fills the screen; a member with a missing field is left out. */
    @Test
    public void theListenersTheServerSendsAreListed() {
        MusicRoomAuditorListUI ui = Robolectric.buildActivity(MusicRoomAuditorListUI.class).setup().get();
        // The reply is delivered only once the list view exists.
        Jobs.waitFor("audience list", () -> ui.findViewById(R.id.ptr_listview) != null);
        // the server's reply (the client stand-in only echoes the request) goes to the code's own parser
        ChatRoomResponse.onSelfGetMemberList(0, "{\"_memberType\":1,\"_opType\":0,\"_finished\":1,\"_mapMemberInfo\":["
                + member(51, "Bo") + "," + member(52, "Cy") + ",{\"_userId\":53}]}");
        // The pull-to-refresh wrapper holds the actual ListView.
        ListView list = ((PtrWithListView) ui.findViewById(R.id.ptr_listview)).getListView();
        // Waits for at least two rows, not exactly two. The loop counts only users 51 and 52, so
        // other rows don't fail the test.
        Jobs.waitFor("two listeners", () -> list.getAdapter().getCount() >= 2);
        long listed = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int uid = ((RoomMember) list.getAdapter().getItem(i)).getUserId();
            if (uid == 51 || uid == 52) listed++;
            // User 53, sent with no other field, must not appear.
            assertEquals(false, uid == 53);
        }
        assertEquals(2, listed);
    }

    /**
     * Builds one full member object. User 53's object leaves out every field after _userId.
     */
    private static String member(int id, String name) {
        return "{\"_userId\":" + id + ",\"_userName\":\"" + name + "\",\"_joinDT\":1700000000,\"_status\":0,"
                + "\"_userSeat\":0,\"_forbidSpeak\":0}";
    }
}
