/*
 * Receives result callbacks for music room operations and turns each one into updates of shared
 * static state in ChatRoomManager, MusicPlayController, MusicPlaylistManager and MusicCache,
 * followed by a numeric message posted through MessageProxy. The handler holds no fields of its
 * own, so every effect lands in those shared managers. Most callbacks change state only when the
 * result code is 0, but many still post their message on failure, carrying the code so listeners
 * can react. Several callbacks tell this room's music from another room's by comparing a room id
 * with ChatRoomManager.getRoomData().getRoomId().
 */
package chatroom.music.control;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.model.MusicBrief;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicPlayState;
import chatroom.music.model.MusicTag;

import api.cpp.request.ChatRoomApi;

import common.music.scan.MusicCache;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import java.util.List;

/**
 * 音乐房间事件处理
 */
public class MusicEventHandler implements MusicRoomSender {
    /**
     * Only when res is 0: mode becomes the speaker limit, the player is reset with buffer percent
     * 50, and the playlist is reloaded only for mode 3, then 40121002 is posted; a non-zero res
     * changes nothing and posts nothing.
     */
    @Override
    public void requestMusicChange(int res, int mode) {
        ChatRoomManager.logMessage("----------onSelfOpenMusicMode(), result:" + res + ", mode:" + mode);
        if (res == 0) {
            ChatRoomManager.setSpeakerLimit(mode);

            MusicPlayController.resetPlayer();
            MusicPlayController.setBufferPercent(50);

            if (mode == 3) {
                MusicPlaylistManager.loadMusicList();
            }

            MessageProxy.sendEmptyMessage(40121002);
        }
    }

    /**
     * The success path forces speaker limit 0 and clears all playlist state, unlike the handler
     * above; resumeMusicMode runs whatever res is, so it is reached on failure too.
     */
    @Override
    public void requestMusicRoomInfo(int res) {
        ChatRoomManager.logMessage("----------onSelfCloseMusicMode(), result:" + res);
        if (res == 0) {
            ChatRoomManager.setSpeakerLimit(0);

            MusicPlayController.resetPlayer();
            MusicPlayController.setBufferPercent(50);
            MusicPlaylistManager.resetAll();

            MessageProxy.sendEmptyMessage(40121002);
        }
        ChatRoomManager.resumeMusicMode();
    }

    /**
     * The url is only logged; listeners receive res alone as 40121009.
     */
    @Override
    public void sendMusicUrl(int res, String url) {
        ChatRoomManager.logMessage("----------onSelfDemandMusic(), result:" + res + ", musicId:" + url);

        MessageProxy.sendMessage(40121009, res);
    }

    /**
     * res is forwarded unchanged as 40121015 whether it succeeded or not, so listeners must check
     * it themselves.
     */
    @Override
    public void requestMusicRemove(int res) {
        ChatRoomManager.logMessage("----------onSelfNextMusic(), result:" + res);
        MessageProxy.sendMessage(40121015, res);
    }

    /**
     * The list is posted as 40121008 only when res is 0; on failure nothing is posted.
     */
    @Override
    public void sendMusicUpdateList(int res, List<MusicTag> tags) {
        ChatRoomManager.logMessage("----------onSelfGetDemandList(), result:" + res + ", demandList size:" + tags.size());
        if (res == 0) {
            MessageProxy.sendMessage(40121008, tags);
        }
    }

    /**
     * ChatRoomManager is told playback started only on success, but 40121005 carries res and
     * opType in every case.
     */
    @Override
    public void sendMusicTitleUpdate(int res, int opType, String musicId) {
        ChatRoomManager.logMessage("----------onSelfStartMusic(), result:" + res + ", opType:" + opType + ", musicId:" + musicId);
        if (res == 0) {
            ChatRoomManager.onSelfMusicStarted();
        }

        MessageProxy.sendMessage(40121005, res, opType);
    }

    @Override
    public void requestMusicPause(int res) {
        ChatRoomManager.logMessage("----------onSelfStopMusic(), result:" + res);
        MessageProxy.sendMessage(40121007, res);
    }

    @Override
    public void sendMusicPair(String musicId, String musicName) {

    }

    /**
     * On success the id is looked up in the play status playlist and started, with true and
     * playMode as the other arguments; on failure the id goes to addLocalMusic instead. Either way
     * 40121025 carries the result code.
     */
    @Override
    public void sendMusicUrlWithSize(int resultCode, String musicId, int playMode) {
        ChatRoomManager.logMessage("----------onSelfStartLocalMusic(), result:" + resultCode + ", musicPath:" + musicId + ", duration:" + playMode);
        if (resultCode == 0) {
            // 开始播放
            MusicPlayController.startPlayMusic(MusicPlaylistManager.getPlayStatus().findSong(musicId), true, playMode);
        } else {
            MusicPlaylistManager.addLocalMusic(musicId);
        }

        MessageProxy.sendMessage(40121025, resultCode);
    }

    /**
     * The progress timer is stopped regardless of res before res is forwarded as 40121026.
     */
    @Override
    public void requestMusicResume(int res) {
        ChatRoomManager.logMessage("----------onSelfStopLocalMusic(), result:" + res);
        MusicPlayController.stopProgressTimer();

        MessageProxy.sendMessage(40121026, res);
    }

    /**
     * Both positions go straight to setPlaybackProgress, then 40121003 is posted without a
     * payload.
     */
    @Override
    public void requestMusicMove(int oldPosition, int newPosition) {
        // 设置播放进度
        MusicPlayController.setPlaybackProgress(oldPosition, newPosition);

        MessageProxy.sendMessage(40121003);
    }

    @Override
    public void requestMusicStart(int res) {
        MessageProxy.sendMessage(40121050, res);
    }

    /**
     * Only reason 2 stops the progress timer and prepares the stream again; every reason, 2
     * included, then posts 40121014.
     */
    @Override
    public void requestMusicSeek(int res) {
        ChatRoomManager.logMessage("----------onMusicEnd(), reason:" + res);
        if (res == 2) {
            MusicPlayController.stopProgressTimer();
            MusicPlayController.prepareStream();
        }

        MessageProxy.sendEmptyMessage(40121014);
    }

    /**
     * The long argument is only logged and forwarded as the payload of 40121013.
     */
    @Override
    public void sendMusicTimestamp(long time) {
        ChatRoomManager.logMessage("----------onMusicPrepare(), musicId:" + time);
        MessageProxy.sendMessage(40121013, time);
    }

    /**
     * opType is stored as the room level first; opType 0 closes the playlist and clears the
     * playing music, any other value applies mode as the speaker limit. Example: mode 3 with
     * opType 1 sets speaker limit 3 and leaves the playlist untouched.
     */
    @Override
    public void sendMusicStartState(int mode, int opType) {
        ChatRoomManager.logMessage("----------onMusicModeChanged(), mode:" + mode + ", opType:" + opType);

        ChatRoomManager.setRoomLevel(opType);
        if (opType == 0) {

            MusicPlaylistManager.setPlaylistOpen(false);
            MusicPlaylistManager.setPlayingMusic((MusicPlayState) null);

        } else {

            ChatRoomManager.setSpeakerLimit(mode);
        }
        MessageProxy.sendEmptyMessage(40121002);
    }

    @Override
    public void sendMusicDetails(int uid, String musicId, String musicName, String musicArtist) {
        ChatRoomManager.logMessage("----------onMusicDemand(), uid:" + uid +
                ", musicId:" + musicId + ", musicName:" + musicName + ", musicArtist:" + musicArtist);

    }

    /**
     * Only logs the current and next entries; no state changes and no message follow.
     */
    @Override
    public void sendFullMusicDetails(int userId, String musicId, String musicName, String musicArtist, int nextuserId, String nextmusicId, String nextmusicName, String nextmusicArtist) {
        ChatRoomManager.logMessage("----------onMemberMusicBegin(), userId:" + userId + ", musicId:" + musicId + ", musicName:" + musicName + ", musicArtist:" + musicArtist
                + ", nextUserId:" + nextuserId + ", nextMusicId:" + nextmusicId + ", nextMusicName:" + nextmusicName + ", nextMusicArtist:" + nextmusicArtist);

    }

    @Override
    public void sendMusicRemoveUrl(int uid, String musicId) {
        ChatRoomManager.logMessage("----------onMemberMusicEnd(), uid:" + uid + ", musicId:" + musicId);

    }

    /**
     * On success the second argument becomes the buffer percent and 40121060 is posted; a failure
     * does nothing. Example: res 0 with 80 sets the buffer to 80.
     */
    @Override
    public void sendMusicStopState(int res, int musicId) {
        if (res == 0) {
            MusicPlayController.setBufferPercent(musicId);
            MessageProxy.sendEmptyMessage(40121060);
        }
    }

    /**
     * The room mode and list are applied without looking at res.
     */
    @Override
    public void sendMusicInsertList(int res, int roomMode, List<MusicItem> playMusicList) {
        MusicPlaylistManager.updatePlayMusicList(roomMode, playMusicList);
    }

    /**
     * On success the int passed as musicId is applied as the player volume; 40121043 is posted
     * either way.
     */
    @Override
    public void sendMusicSeekState(int res, int musicId) {
        if (res == 0) {
            MusicPlayController.setVolume(musicId);
        }
        MessageProxy.sendEmptyMessage(40121043);
    }

    /**
     * res is not checked: the timer is stopped and the player reset before the cached path for
     * musicId is played, so the previous playback is torn down before the new one starts.
     */
    @Override
    public void sendMusicIdUpdate(int res, long musicId) {
        MusicPlayController.stopProgressTimer();
        MusicPlayController.resetPlayer();
        MusicPlayController.playUrl(MusicCache.getPathById(musicId));
    }

    @Override
    public void sendMusicInfo(int resultCode, MusicPlayState playState) {
        if (resultCode == 0) {
            // Another room's track: name and artist are copied from each pending-submit entry with
            // the same room id, so with several matches the last one wins.
            if (playState.getRoomId() != ChatRoomManager.getRoomData().getRoomId()) {//其他房间的音乐
                boolean bool = false;
                for (MusicBrief bean : MusicPlaylistManager.getPendingSubmitList()) {
                    AppLogger.i("leetag", "onMemberMusicStart bean roomId  = " + bean.getRoomId());
                    if (bean.getRoomId() == playState.getRoomId()) {
                        playState.setMusicArtist(bean.getMusicArtist());
                        playState.setMusicName(bean.getMusicName());
                        bool = true;
                    }
                }
                //没有缓存该音乐信息，重新获取共享音乐列表
                if (!bool) {
                    ChatRoomApi.getMusicShareList(ChatRoomManager.getRoomData().getHallId(), (int) ChatRoomManager.getRoomData().getRoomId());
                }
                // The other room's state becomes the loaded music while this room's playing music
                // is cleared; sendMusicListPage fills the recent list only for a room id matching
                // this loaded music.
                MusicPlaylistManager.setLoadedMusic(playState);
                MusicPlaylistManager.setPlayingMusic((MusicPlayState) null);

                //获取其他房间音乐列表信息
                ChatRoomApi.getMusicList(playState.getRoomId());
            } else {//该房间的音乐
                // This room's track: the recent list and any loaded music are dropped before the
                // state is stored as playing, and 40121057 is posted.
                MusicPlaylistManager.getRecentMusicList().clear();
                MusicPlaylistManager.setLoadedMusic((MusicPlayState) null);
                MusicPlaylistManager.setPlayingMusic(playState);

                MessageProxy.sendEmptyMessage(40121057);
            }
            // In both branches the playlist open flag follows isPlaying (playing equal to 1), and
            // every item returned by getPlayMusicListCopy gets start time 0.
            MusicPlaylistManager.setPlaylistOpen(playState.isPlaying());
            for (MusicItem item : MusicPlaylistManager.getPlayMusicListCopy()) {
                item.setStartTime(0);
            }
        }
        // 40121040 is posted even when resultCode is not 0.
        MessageProxy.sendEmptyMessage(40121040);
    }

    /**
     * Pauses only while isPlaying reports true; neither argument is read.
     */
    @Override
    public void sendMusicRemoveId(int resultCode, long musicId) {
        if (MusicPlayController.isPlaying()) {
            MusicPlayController.pausePlayback();
        }
    }

    /**
     * On success the playlist is closed and the active music, if there is one, gets playing flag
     * 0; 40121042 is posted either way, the same steps requestMusicStop takes.
     */
    @Override
    public void requestMusicVolume(int resultCode) {
        ChatRoomManager.logMessage("----------onMemberMusicResume() ");
        if (resultCode == 0) {
            MusicPlaylistManager.setPlaylistOpen(false);
            MusicPlayState currentBean = MusicPlaylistManager.getActiveMusic();
            if (currentBean != null) {
                currentBean.setPlaying(0);
            }
        }
        MessageProxy.sendEmptyMessage(40121042);
    }

    /**
     * resumePlayback is reached only when isPlaying already returns true.
     */
    @Override
    public void sendMusicPauseTime(int resultCode, long musicId) {
        if (MusicPlayController.isPlaying()) {
            MusicPlayController.resumePlayback();
        }
    }

    /**
     * Success marks the playlist open; 40121041 is posted for any result.
     */
    @Override
    public void requestMusicShare(int resultCode) {
        ChatRoomManager.logMessage("----------onMemberMusicPause() ");
        if (resultCode == 0) {
            MusicPlaylistManager.setPlaylistOpen(true);
        }
        MessageProxy.sendEmptyMessage(40121041);
    }

    @Override
    public void sendMusicResumeTime(int musicId, long roomId) {
        ChatRoomManager.logMessage("----------onSelfTopMusic(), musicID:" + musicId);
    }

    /**
     * On success the volume is applied, and a non-zero volume also resets every list item's start
     * time to 0; volume 0 only updates the player.
     */
    @Override
    public void sendMusicVolumeState(int resultCode, int volume) {
        if (resultCode == 0) {
            MusicPlayController.setVolume(volume);
            if (volume != 0) {
                for (MusicItem bean : MusicPlaylistManager.getPlayMusicListCopy()) {
                    bean.setStartTime(0);
                }
            }
        }
        MessageProxy.sendEmptyMessage(40121043);
    }

    /**
     * isSwitchOn counts as on only when it is exactly 1; the on toast text depends on room type 1
     * versus any other, while the off toast is shared. 40121046 is posted for any result.
     */
    @Override
    public void sendMusicShareState(int resultCode, int isSwitchOn) {
        if (resultCode == 0) {
            MusicPlaylistManager.setShareOpen(isSwitchOn == 1);
            if (isSwitchOn == 1) {
                if (ChatRoomManager.getRoomData().getRoomType() == 1) {
                    AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.music_room_music_share_on_toast));
                } else {
                    AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_music_share_on_toast));
                }
            } else {
                AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_music_share_off_toast));
            }
        }
        MessageProxy.sendMessage(40121046);
    }

    /**
     * Same share flag update as above but with no toast.
     */
    @Override
    public void sendMusicLockState(int resultCode, int isSwitchOn) {
        if (resultCode == 0) {
            MusicPlaylistManager.setShareOpen(isSwitchOn == 1);
        }
        MessageProxy.sendMessage(40121046);
    }

    /**
     * On success a paused state takes priority: sharing is enabled, the pause flag is cleared and
     * 40121049 is posted; otherwise a non-zero musicId shows an add-success toast chosen by
     * whether the master id equals the room owner id. Code 1020005 shows its own toast. Both
     * values always go out with 40121044.
     */
    @Override
    public void sendMusicPauseState(int resultCode, int musicId) {
        if (resultCode == 0) {
            if (MusicPlaylistManager.isPlayingPaused()) {
                MusicPlaylistManager.setShareEnabled(true);
                MusicPlaylistManager.setPlayingPaused(false);
                MessageProxy.sendEmptyMessage(40121049);
            } else if (musicId != 0) {
                if (MasterManager.getMasterId() == ChatRoomManager.getRoomData().getOwnerId()) {
                    AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_playlist_add_music_success_tip));
                } else {
                    AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_playlist_member_add_music_success_tip));
                }
            }
        } else if (resultCode == 1020005) {
            AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_music_version_low));
        }
        MessageProxy.sendMessage(40121044, resultCode, musicId);
    }

    @Override
    public void sendMusicResumeState(int resultCode, int musicId) {
        ChatRoomManager.logMessage("----------onSelfAddMusic(), result:" + resultCode + ", musicId:" + musicId);
    }

    /**
     * Success with isRemoveAll 2 clears every cached path, other success values change nothing,
     * and any failure shows the delete-failed toast.
     */
    @Override
    public void sendMusicOrderUpdate(int resultCode, int isRemoveAll, int roomId) {
        if (resultCode == 0) {
            if (isRemoveAll == 2) {
                MusicCache.clearPaths();
            }
        } else {
            AppUtils.showToast(AppUtils.getContext().getResources().getString(R.string.chat_room_record_delete_failed));
        }
    }

    /**
     * Every item gets roomId before the list is stored or forwarded.
     */
    @Override
    public void sendMusicListPage(int resultCode, int volume, int isSwitchOn, int normalNum, int vipNum, int roomId, List<MusicItem> playMusicList) {
        AppLogger.i("leetag", "onSelfGetMusicList roomId = " + roomId + " playMusicList size  = " + playMusicList.size());
        if (resultCode == 0) {
            for (MusicItem bean : playMusicList) {
                bean.setRoomId(roomId);
            }
            // This room's list: the list, both size limits, the volume and the share flag are
            // stored, then 40121038 is posted without a payload.
            if (roomId == ChatRoomManager.getRoomData().getRoomId()) {//该房间列表信息
                MusicPlaylistManager.setPlayMusicList(volume, playMusicList);
                MusicPlaylistManager.setNormalMaxSize(normalNum);
                MusicPlaylistManager.setVipMaxSize(vipNum);

                MusicPlayController.setVolume(volume);
                MusicPlaylistManager.setShareOpen(isSwitchOn == 1);
                MessageProxy.sendMessage(40121038);
            } else {//获取的是其他房间列表信息
                // Another room's list replaces the recent list only when it belongs to the loaded
                // music's room; 40121057 carries the list in both cases.
                if (roomId == MusicPlaylistManager.getLoadedMusic().getRoomId()) {
                    MusicPlaylistManager.getRecentMusicList().clear();
                    MusicPlaylistManager.getRecentMusicList().addAll(playMusicList);
                }
                MessageProxy.sendMessage(40121057, playMusicList);
            }
        } else {
            AppUtils.showToast("音乐列表获取失败");
        }
    }

    /**
     * Only failure is reported, as a toast; success posts nothing.
     */
    @Override
    public void sendMusicMoveOrder(int resultCode, int oldIndex, int newIndex) {
        if (resultCode != 0) {
            AppUtils.showToast(R.string.chat_room_music_share_of_stop);
        }
    }

    /**
     * resultCode is stored as the playing music's play mode, then 40121058 is posted.
     */
    @Override
    public void requestMusicLock(int resultCode) {
        MusicPlaylistManager.getPlayingMusic().setPlayMode(resultCode);
        MessageProxy.sendMessage(40121058);
    }

    /**
     * On success the list returned by getPendingSubmitList is emptied and refilled in place rather
     * than swapped, which is the list sendMusicInfo searches, then 40121054 is posted.
     */
    @Override
    public void sendMusicRemoveList(int resultCode, List<MusicBrief> pendingsublist) {
        if (resultCode == 0) {
            List<MusicBrief> recordList = MusicPlaylistManager.getPendingSubmitList();
            recordList.clear();
            recordList.addAll(pendingsublist);
            MessageProxy.sendMessage(40121054);
        }
    }

    @Override
    public void requestMusicStop(int resultCode) {
        if (resultCode == 0) {
            MusicPlaylistManager.setPlaylistOpen(false);
            MusicPlayState currentBean = MusicPlaylistManager.getActiveMusic();
            if (currentBean != null) {
                currentBean.setPlaying(0);
            }

        }
        MessageProxy.sendEmptyMessage(40121042);
    }
}
