/*
 * Mutable record for one song in a play list: numeric id, duration, start time, title, artist,
 * rank, status, room id and position, set and read through plain accessors.
 */
package chatroom.music.model;

/**
 * 音乐信息类，包含歌曲的基本信息和状态。
 */
public class MusicItem {
    private long id;
    private int duration;
    private long startTime;
    private String title;
    private String artist;
    private int rank;
    private int status;
    private int roomId;
    private int position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The long is narrowed to int before storing, so values outside the int range wrap, e.g.
     * 4294967297 stores 1.
     */
    public void setPosition(long position) {
        setPosition((int) position);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
