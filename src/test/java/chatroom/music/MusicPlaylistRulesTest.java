/*
 * Seeds the static playlist manager with three songs, then applies a ranked update, a status-0
 * update and an empty update from another source, checking the id order after each and the change
 * messages sent along the way.
 */
package chatroom.music;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicItem;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The room playlist's update rules: move, remove, wipe. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaylistRulesTest {

    private static MusicItem song(long id, int rank, int status) {
        MusicItem m = new MusicItem();
        m.setId(id);
        m.setRank(rank);
        m.setStatus(status);
        return m;
    }

    /**
     * Collects ids in list order from the manager's copy, so the asserts check order as well as
     * content.
     */
    private static List<Long> ids() {
        List<Long> out = new ArrayList<>();
        for (MusicItem m : MusicPlaylistManager.getPlayMusicListCopy()) out.add(m.getId());
        return out;
    }

    @Test
    public void aRankedUpdateMovesASongARemovalDropsItAndAnotherSourceWipesTheList() {
        List<Message> got = Jobs.record(40121039);
        MusicPlaylistManager.setPlayMusicList(0, Arrays.asList(song(1, 0, 1), song(2, 0, 1), song(3, 0, 1)));
        // Song 3 arrives with rank 3 while the others keep rank 0, and the expected order 3, 1, 2
        // puts it first with the rest unmoved.
        MusicPlaylistManager.updatePlayMusicList(0, new ArrayList<>(Arrays.asList(song(3, 3, 1))));
        assertEquals(Arrays.asList(3L, 1L, 2L), ids());
        // Song 1 comes back with status 0 and is expected to leave the list.
        MusicPlaylistManager.updatePlayMusicList(0, new ArrayList<>(Arrays.asList(song(1, 2, 0))));
        assertEquals(Arrays.asList(3L, 2L), ids());
        MusicPlaylistManager.setPlaylistOpen(true);
        MusicPlaylistManager.updatePlayMusicList(1, new ArrayList<>());
        assertTrue(ids().isEmpty());
        assertFalse(MusicPlaylistManager.isPlaylistOpen());
        Jobs.waitFor("three change messages", () -> got.size() == 3);
        // The third message's arg1 must equal 1, the source given to the wiping update.
        assertEquals(1, got.get(2).arg1);
    }
}
