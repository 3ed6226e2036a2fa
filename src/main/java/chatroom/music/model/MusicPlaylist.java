/*
 * Song collection kept both as an ordered list and as an id map; every method locks the instance,
 * so the two structures change together.
 */
package chatroom.music.model;

import common.music.model.MusicItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 歌单数据，按歌曲ID缓存歌曲。
 */
public class MusicPlaylist {
    private List<MusicItem> songs = new ArrayList<>();
    private Map<String, MusicItem> songById = new HashMap<>();

    public synchronized void clearAll() {
        songs.clear();
        songById.clear();
    }

    public synchronized MusicItem findSong(String songId) {
        return songById.get(songId);
    }

    public synchronized boolean removeSong(String songId) {
        MusicItem song = songById.get(songId);
        if (song != null) {
            songs.remove(song);
            // The map key comes from the song itself, not from the argument.
            songById.remove(song.getSongId());
            return true;
        }
        return false;
    }

    public synchronized int indexOfSong(String songId) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).matchesSongId(songId)) {
                return i;
            }
        }
        // -1 when no song matches.
        return -1;
    }
}
