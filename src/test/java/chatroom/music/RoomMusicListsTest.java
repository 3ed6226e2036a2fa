package chatroom.music;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.support.v7.widget.RecyclerView;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import api.cpp.response.MusicResponse;
import chatroom.music.model.MusicItem;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The room's song lists: each asks the server for its room's songs and lists the ones the reply brings. */
@RunWith(RobolectricTestRunner.class)
public class RoomMusicListsTest {

    /** What went to the server: the client stand-in echoes each request under "on" + its action. */
    public static class Sent {
        static final AtomicReference<String> list = new AtomicReference<>();

        public static void onGetMusicList(int result, String json) {
            list.set(json);
        }
    }

    @Before
    public void enterARoom() {
        Jobs.waitForBoot();
        Jobs.enterRoom(4242);
        PpcpResponseMapper.register(Sent.class, Executors.newSingleThreadExecutor());
    }

    /** Room playlist: the music screen (as the room's music button starts it) lists the room's songs. */
    @Test
    public void theRoomsPlaylistIsAskedForAndListed() {
        ActivityController<MusicUI> music = Robolectric.buildActivity(MusicUI.class, new Intent(RuntimeEnvironment.getApplication(),
                MusicUI.class).putExtra("MUSIC_FROM_TYPE", 101)).setup();
        Jobs.waitFor("list asked for", () -> Sent.list.get() != null);
        assertTrue(Sent.list.get(), Sent.list.get().contains("\"_roomID\":4242"));
        MusicResponse.onSelfGetMusicList(0, "{\"_roomID\":4242,\"_list\":[{\"music_id\":6,\"music_name\":\"Blue Moon\"}]}");
        RecyclerView list = music.get().findViewById(R.id.music_main_play_list);
        Jobs.waitFor("the song row", () -> Jobs.findText(list, "Blue Moon") != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Other room's shared list: opened from one's room, it asks for that room's songs. */
    @Test
    public void theOtherRoomsSongsAreAskedForAndListed() {
        OtherRoomMusicListUI ui = Robolectric.buildActivity(OtherRoomMusicListUI.class, new Intent(RuntimeEnvironment.getApplication(),
                OtherRoomMusicListUI.class).putExtra("extra_room_id", 77)).setup().get();
        Jobs.waitFor("list asked for", () -> Sent.list.get() != null);
        assertTrue(Sent.list.get(), Sent.list.get().contains("\"_roomID\":77"));
        // the server's reply (the stand-in only echoes the request) goes to the code's own parser
        MusicResponse.onSelfGetMusicList(0, "{\"_roomID\":77,\"_list\":[{\"music_id\":5,\"music_name\":\"Moon River\"}]}");
        ListView list = ui.findViewById(R.id.music_main_container_list);
        Jobs.waitFor("the song row", () -> list.getAdapter().getCount() == 1);
        assertEquals("Moon River", ((MusicItem) list.getAdapter().getItem(0)).getTitle());
    }
}
