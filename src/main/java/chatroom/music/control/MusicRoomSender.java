package chatroom.music.control;

import chatroom.music.model.MusicPlayState;

import java.util.List;

/**
 * 音乐房 发送器接口
 */
public interface MusicRoomSender {
    /**
     * 获取音乐房信息
     */
    void requestMusicRoomInfo(int roomId);

    /**
     * 音乐切歌
     */
    void requestMusicChange(int roomId, int direction);

    /**
     * 修改音乐房播放顺序
     */
    void sendMusicOrderUpdate(int roomId, int index, int mode);

    /**
     * 推送音乐列表
     */
    void sendMusicListPage(int page, int totalPages, int currentCount, int totalCount, int pageIndex, int itemCount, List<chatroom.music.model.MusicItem> list);

    /**
     * 推送音乐标题
     */
    void sendMusicTitleUpdate(int index, int total, String title);

    /**
     * 推送音乐列表
     */
    void sendMusicInsertList(int total, int pageIndex, List<chatroom.music.model.MusicItem> list);

    /**
     * 推送音乐ID更新
     */
    void sendMusicIdUpdate(int currentTime, long duration);

    /**
     * 音乐播放状态变更
     */
    void sendMusicInfo(int musicId, MusicPlayState state);

    /**
     * 音乐 URL 就绪
     */
    void sendMusicUrl(int musicId, String url);

    /**
     * 音乐 URL + 缓冲区大小
     */
    void sendMusicUrlWithSize(int musicId, String url, int bufferSize);

    /**
     * 音乐详情推送
     */
    void sendMusicDetails(int index, String url, String title, String extra);

    /**
     * 完整音乐详情
     */
    void sendFullMusicDetails(int currentTime, String url, String coverUrl, String artist, int year, String album, String lyric, String extra);

    /**
     * 音乐更新列表
     */
    void sendMusicUpdateList(int total, List<chatroom.music.model.MusicTag> list);

    /**
     * 推送音乐时间戳
     */
    void sendMusicTimestamp(long offset);

    /**
     * 音乐配对
     */
    void sendMusicPair(String userA, String userB);

    /**
     * 请求移除歌曲
     */
    void requestMusicRemove(int index);

    /**
     * 请求移动歌曲
     */
    void requestMusicMove(int index, int targetIndex);

    /**
     * 通知客户端更新顺序
     */
    void sendMusicMoveOrder(int index, int newIndex, int count);

    /**
     * 移除房间音乐
     */
    void sendMusicRemoveId(int index, long musicId);

    /**
     * 移除房间音乐
     */
    void sendMusicRemoveUrl(int index, String url);

    /**
     * 房间音乐列表移除
     */
    void sendMusicRemoveList(int type, List<chatroom.music.model.MusicBrief> list);

    /**
     * 请求暂停播放
     */
    void requestMusicPause(int roomId);

    /**
     * 暂停播放
     */
    void sendMusicPauseState(int state, int reason);

    /**
     * 通知客户端暂停播放
     */
    void sendMusicPauseTime(int time, long musicId);

    /**
     * 请求继续播放
     */
    void requestMusicResume(int roomId);

    /**
     * 继续播放
     */
    void sendMusicResumeState(int state, int reason);

    /**
     * 通知客户端继续播放
     */
    void sendMusicResumeTime(int time, long musicId);

    /**
     * 请求开始播放
     */
    void requestMusicStart(int roomId);

    /**
     * 开始播放
     */
    void sendMusicStartState(int state, int reason);

    /**
     * 请求停止播放
     */
    void requestMusicStop(int roomId);

    /**
     * 停止播放
     */
    void sendMusicStopState(int state, int reason);

    /**
     * 请求定位播放位置
     */
    void requestMusicSeek(int roomId);

    /**
     * 定位播放位置
     */
    void sendMusicSeekState(int state, int reason);

    /**
     * 请求设置音量增益
     */
    void requestMusicVolume(int roomId);

    /**
     * 设置音量增益
     */
    void sendMusicVolumeState(int state, int reason);

    /**
     * 请求分享歌曲
     */
    void requestMusicShare(int roomId);

    /**
     * 分享歌曲
     */
    void sendMusicShareState(int state, int reason);

    /**
     * 请求锁定音乐
     */
    void requestMusicLock(int roomId);

    /**
     * 锁定音乐
     */
    void sendMusicLockState(int state, int reason);
}
