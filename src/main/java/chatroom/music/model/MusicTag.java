/*
 * Mutable holder for a requested song's mode, index, name and artist, with setters only.
 */
package chatroom.music.model;

/**
 * 点歌请求信息
 */
public class MusicTag {

    private int mode;
    private int index;
    private String name;
    private String artist;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
