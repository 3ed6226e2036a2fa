package chatroom.music.model;

/**
 * 音乐简要信息类，包含音乐的ID、艺术家、名称、房间ID和操作类型。
 */
public class MusicBrief {
    /**
     * musicArtist defaults to an empty string here, and the no-arg constructor empties musicId and
     * musicName, so all three start non-null.
     */
    private String musicArtist = "";
    private String musicId;
    private String musicName;
    private int roomId;
    private int opType;

    /**
     * 构造函数，初始化音乐简要信息对象
     */
    public MusicBrief() {
        this.musicId = "";
        this.musicName = "";

    }

    /**
     * 构造函数，初始化音乐简要信息对象
     * @param bean 音乐播放状态对象
     */
    public MusicBrief(MusicPlayState bean) {
        // Fields are copied one by one. Later changes to bean do not reach this object.
        musicId = bean.getMusicId();
        musicName = bean.getMusicName();
        musicArtist = bean.getMusicArtist();
        // roomId is the key the event handler matches against a play state's room.
        roomId = bean.getRoomId();
        opType = bean.getOpType();
    }

    /**
     * 获取房间ID
     * @return 房间ID
     */
    public int getRoomId() {
        return roomId;
    }

    /**
     * 设置房间ID
     * @param roomId 房间ID
     */
    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    /**
     * 设置操作类型
     * @param opType 操作类型
     */
    public void setOpType(int opType) {
        this.opType = opType;
    }

    /**
     * 获取音乐艺术家
     * @return 音乐艺术家
     */
    public String getMusicArtist() {
        return musicArtist;
    }

    /**
     * 设置音乐艺术家
     * @param musicArtist 音乐艺术家
     */
    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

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
     * 设置音乐名称
     * @param musicName 音乐名称
     */
    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * 获取音乐名称
     * @return 音乐名称
     */
    public String getMusicName() {
        return musicName;
    }
}
