package chatroom.musicroom;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import api.cpp.response.ChatRoomResponse;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import com.torvedor.music.R;
import home.FrameworkUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as the runner draws it
public class RoomScreenTest {

    /** Enter one's own room: the room screen shows its header, seats, message list, text bar and tools. */
    @Test
    public void ownRoomScreenShowsHeaderSeatsMessagesAndTools() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA);
        Jobs.waitForBoot();
        FrameworkUI home = Robolectric.buildActivity(FrameworkUI.class, Jobs.login("13812345678", "secret1", 5151))
                .setup().get();
        shadowOf(home).clearNextStartedActivities();
        MessageProxy.sendMessage(40120341, 5151);
        Jobs.waitFor("joining dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // the server's join reply (the client stand-in only echoes the request) goes to the code's own parser
        ChatRoomResponse.onSelfJoinChatRoom(0, "{\"_roomId\":5151,\"_forbidTimeout\":0,\"_chatRoomName\":\"Tea\","
                + "\"_ownerUserId\":5151,\"_memberNum\":1,\"_roomType\":1,\"_seatsNum\":9,\"_przcnt\":0,"
                + "\"_mapSeatMemberInfo\":[]}");
        Jobs.waitFor("room screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicRoomNewFrameworkUI.class.getName(), intent.getComponent().getClassName());
        ActivityController<MusicRoomNewFrameworkUI> room = Robolectric.buildActivity(MusicRoomNewFrameworkUI.class, intent).setup();
        room.windowFocusChanged(true);
        Jobs.waitFor("room drawn", () -> room.get().findViewById(R.id.music_room_room_name) != null);
        MusicRoomNewFrameworkUI ui = room.get();

        assertEquals("Tea", ((TextView) inView(ui, R.id.music_room_room_name)).getText().toString());
        inView(ui, R.id.chat_room_minimize);
        ViewGroup seats = (ViewGroup) inView(ui, R.id.music_room_seat_layout);
        assertTrue(seats.getChildCount() > 1);
        for (int i = 0; i < seats.getChildCount(); i++) {
            assertTrue("seat " + i, seats.getChildAt(i).getGlobalVisibleRect(new Rect()));
        }
        inView(ui, R.id.msg_recycler_view);
        inView(ui, R.id.chat_room_main_danmaku);
        inView(ui, R.id.chat_room_main_more_tools);
    }

    /** The view is shown and at least partly on the screen, not covered by its parents' bounds. */
    private static View inView(MusicRoomNewFrameworkUI ui, int id) {
        View view = ui.findViewById(id);
        Rect rect = new Rect();
        assertTrue(view.getResources().getResourceEntryName(id), view.isShown() && view.getGlobalVisibleRect(rect)
                && rect.height() > 0 && rect.bottom <= ui.getWindow().getDecorView().getHeight());
        return view;
    }
}
