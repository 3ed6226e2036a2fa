/*
 * Mutable snapshot of a room's current track: room id, play mode, duration, name, artist, string
 * id, start time, op type and an int playing flag. The string fields start empty rather than null,
 * and getId turns the string id into a number.
 */
package chatroom.music.model;

/**
 * 音乐播放状态信息类，包含音乐播放状态和相关信息。
 */
public class MusicPlayState {
    private int roomId;
    private int playMode;
    private int duration;
    private String musicName = "";
    private String musicArtist = "";
    private String musicId = "";

    private long startTime = 0;
    private int opType = 0;
    private int playing = 0;

    /**
     * 获取音乐ID
     * @return 音乐ID
     */
    public String getMusicId() {
        return musicId;
    }

    /**
     * 设置音乐ID
     * @param musicId 音乐ID
     */
    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    /**
     * 获取开始时间
     * @return 开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 设置开始时间
     * @param startTime 开始时间
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public void setPlaying(int playing) {
        this.playing = playing;
    }

    /**
     * Only the value 1 counts as playing; 0, 2 or any other value reads as not playing.
     */
    public boolean isPlaying() {
        return playing == 1;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    /** The music id as a number, 0 when it is not one. */
    public long getId() {
        // A null, non-numeric or out-of-range id makes parseLong throw NumberFormatException, so
        // "42" gives 42 while "abc" gives 0.
        try {
            return Long.parseLong(musicId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
