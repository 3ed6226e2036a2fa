/*
 * Holds a named playlist with play and like counters and a list of songs that stays unique by song
 * id. Its natural order puts playlists with more songs first.
 */
package common.music.model;

import java.util.ArrayList;
import java.util.List;

public class MusicPlaylist implements Comparable {
    private String name;
    private String coverUrl;
    private List<MusicItem> songs = new ArrayList<>();
    private int plays;
    private int likes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getPlays() {
        return plays;
    }

    public void incrementPlays() {
        plays++;
    }

    public int getLikes() {
        return likes;
    }

    public void incrementLikes() {
        likes++;
    }

    public void decrementLikes() {
        likes--;
    }

    /**
     * Returns the live list, so changes made through it skip the duplicate check in addSong.
     */
    public List<MusicItem> getSongs() {
        return songs;
    }

    /**
     * Scans linearly with MusicItem.equals, so a song whose id is already present is silently
     * ignored.
     */
    public void addSong(MusicItem song) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).equals(song))
                return;
        }
        songs.add(song);
    }

    /**
     * Sorts in descending order: 5 songs against 3 gives 3 - 5 = -2, so the larger playlist comes
     * first.
     */
    public int compareBySongCount(MusicPlaylist o) {
        return o.songs.size() - songs.size();
    }

    @Override
    public int compareTo(Object o) {
        return compareBySongCount((MusicPlaylist) o);
    }
}
