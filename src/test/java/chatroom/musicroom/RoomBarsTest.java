package chatroom.musicroom;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import chatroom.music.MusicUI;
import chatroom.music.control.MusicEventHandler;
import chatroom.music.model.MusicPlayState;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's now-playing bar and its function bar, in one's own room opened as RoomScreenTest opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoomBarsTest {

    /** Now-playing bar: it names the room's song; a tap asks the server for the room's list, whose answer opens the playlist. */
    @Test
    public void theBarNamesTheSongAndATapOpensTheRoomsPlaylist() {
        MusicRoomNewFrameworkUI ui = RoomScreenTest.open();
        TextView name = ui.findViewById(R.id.music_room_music_name);
        assertEquals("No song playing", name.getText().toString());
        ShadowChoreographer.setPaused(true); // the avatar turns without end: frames come only as time passes
        MusicPlayState song = new MusicPlayState(); // the room's song, as its push reaches the music handler
        song.setRoomId(MasterManager.getMasterId());
        song.setMusicId("Moon River");
        song.setOpType(MasterManager.getMasterId()); // the one who put it on
        song.setPlaying(1);
        new MusicEventHandler().sendMusicInfo(0, song);
        Jobs.waitFor("the song's name", () -> name.getText().toString().equals("Moon River"));
        Supplier<String> printed = Jobs.readPrinted();
        shadowOf(ui).clearNextStartedActivities();
        ui.findViewById(R.id.music_room_share_layout).performClick();
        Jobs.waitFor("the playlist", () -> shadowOf(ui).peekNextStartedActivity() != null);
        assertTrue(printed.get(), printed.get().contains("[server] getMusicList {\"_roomID\":" + MasterManager.getMasterId() + "}"));
        Intent playlist = shadowOf(ui).getNextStartedActivity();
        assertEquals(MusicUI.class.getName(), playlist.getComponent().getClassName());
        assertEquals(101, playlist.getIntExtra("MUSIC_FROM_TYPE", 0)); // the owner's playlist
    }

    /** Function bar: the owner on his seat turns his microphone off, then the room's sound; each goes to the voice engine. */
    @Test
    public void theMicrophoneAndTheRoomSoundAreTurnedOff() {
        MusicRoomNewFrameworkUI ui = RoomScreenTest.open();
        Supplier<String> printed = Jobs.readPrinted();
        View mic = ui.findViewById(R.id.chat_room_main_microphone);
        assertTrue(mic.isShown());
        mic.performClick();
        Jobs.waitFor("mic off", () -> printed.get().contains("[server] pauseMic {\"isPause\":true}"));
        assertEquals("Microphone off", ShadowToast.getTextOfLatestToast());
        assertTrue(mic.isActivated());
        ui.findViewById(R.id.chat_room_main_hands_free_pa).performClick();
        Jobs.waitFor("sound off", () -> printed.get().contains("[server] pausePlay {\"isPause\":1}"));
        assertEquals("Room sound off", ShadowToast.getTextOfLatestToast());
    }
}
