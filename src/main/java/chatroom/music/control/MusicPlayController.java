/*
 * Holds the room's local-music playback state in static fields: the current item, position,
 * duration, buffer percent, and the playing, paused and looping flags. playUrl uses canLoad and
 * lastRequestedUrl to block duplicate loads, then starts loadAndPlayMusic on a new thread. That
 * method resolves the path through MusicPlaylistManager.getMusicInfoForPath and either starts
 * local music through ChatRoomApi or resets the player and posts a message. pausePlayback and
 * resumePlayback act only while playing is set, and they switch paused and the progress timer
 * together. resetPlayer clears most of this state and runs first in startPlayMusic.
 */
package chatroom.music.control;

import android.text.TextUtils;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.model.PlayProgressTimer;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import api.cpp.request.ChatRoomApi;
import common.settings.UserSettings;

public class MusicPlayController {

    /**
     * Set to 0 by resetPlayer and to 1 by prepareStream.
     */
    private static int playStep;
    private static boolean paused;
    private static int currentPosition;
    private static PlayProgressTimer progressTimer;
    private static common.music.model.MusicItem currentMusic;
    private static int bufferPercent;
    private static int totalDuration;
    /**
     * Cleared while a load thread runs. loadAndPlayMusic sets it back when it finishes, and
     * playUrl sets it back when a different URL arrives.
     */
    private static boolean canLoad = true;                                      // 能否继续加载
    private static boolean looping;                                             // 是否循环播放
    private static boolean playing;                                 // 是否正在播放
    /**
     * Compared case-insensitively with each new URL, so a different URL allows a new load even
     * while an earlier one is still running.
     */
    private static String lastRequestedUrl = "";

    /**
     * resetPlayer runs first, so paused and looping are cleared. seekPos is applied only when
     * songChange is true; otherwise the position stays at the 0 set by stopProgressTimer.
     */
    public static void startPlayMusic(common.music.model.MusicItem musicPlayInfo, boolean songChange, int seekPos) {
        resetPlayer();
        currentMusic = musicPlayInfo;
        playing = songChange;
        if (playing) {
            currentPosition = seekPos;
        }
    }

    public static int getBufferPercent() {
        return bufferPercent;
    }

    public static void setBufferPercent(int bufferPercent) {
        MusicPlayController.bufferPercent = bufferPercent;
    }

    /**
     * Both values are stored as given, with no range check.
     */
    public static void setPlaybackProgress(int total, int current) {
        totalDuration = total;
        currentPosition = current;
    }

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * Example: two calls with the same URL before the first load ends: the second sees the same
     * URL with canLoad false and returns. A call with another URL sets canLoad again and starts a
     * second load.
     */
    public static void playUrl(String songUrl) {

        if (TextUtils.isEmpty(songUrl)) {
            return;
        }
        if (!songUrl.equalsIgnoreCase(lastRequestedUrl)) {
            lastRequestedUrl = songUrl;
            canLoad = true;
        }
        if (!canLoad) {
            return;
        }
        canLoad = false;                                              /*不可继续加载*/
        // Runs off the calling thread because getMusicInfoForPath checks the file and may update
        // the database.
        Dispatcher.runOnNewThread(() -> loadAndPlayMusic(songUrl));
    }

    private static void loadAndPlayMusic(String songUrl) {
        common.music.model.MusicItem info = MusicPlaylistManager.getMusicInfoForPath(songUrl);
        // getMusicInfoForPath sets a song id only when the file exists, so an empty id means the
        // file is gone.
        if (!TextUtils.isEmpty(info.getSongId())) {
            ChatRoomApi.startLocalMusic(info.getSongId(), info.getSongId(), info.getTitle(), info.getArtist());
            // Only the room owner records the last played path.
            if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId()))
                UserSettings.setChatRoomMusicLastPlayMusicPath(info.getSongId());//记录最后一次播放的音乐
        } else {
            MusicPlayController.resetPlayer();
            AppUtils.showToast(R.string.music_room_start_Local_music_result);
            MessageProxy.sendEmptyMessage(40121001);
        }
        // Both values are reset whatever the outcome, so the next playUrl call loads again, even
        // for the same URL.
        canLoad = true;
        lastRequestedUrl = "";
    }

    public static void setLooping(boolean looping) {
        MusicPlayController.looping = looping;
    }

    public static boolean isLooping() {
        return looping;
    }

    public static int getCurrentPosition() {
        return currentPosition;
    }

    public static int getTotalDuration() {
        return totalDuration;
    }

    public static void setVolume(int params) {
        UserSettings.setChatRoomMusicPlayOrder(params);
    }

    public static int getVolume() {
        return UserSettings.getChatRoomMusicPlayOrder();
    }

    public static void stopProgressTimer() {

        if (progressTimer != null) {
            progressTimer.reset();
            progressTimer = null;
        }
        currentPosition = 0;

    }

    /**
     * Leaves totalDuration and bufferPercent as they are; MusicPlaylistManager.resetAll resets
     * those separately.
     */
    public static void resetPlayer() {
        stopProgressTimer();
        currentMusic = null;
        playStep = 0;
        paused = false;
        playing = false;
        looping = false;
    }

    public static void prepareStream() {
        playStep = 1;
        ChatRoomApi.stopLocalMusic();
    }

    public static void resumePlayback() {

        // The guard turns repeated resume calls into no-ops, so the message is posted only on a
        // real state change.
        if (playing && paused) {
            ChatRoomApi.resumeBackgroundMusic();
            if (progressTimer != null) {
                progressTimer.resume();
            }
            paused = false;
            MessageProxy.sendEmptyMessage(40121027);
        }
    }

    public static void pausePlayback() {

        // The same guard as resumePlayback, in reverse: a second pause while already paused does
        // nothing.
        if (playing && !paused) {
            ChatRoomApi.pauseBackgroundMusic();
            if (progressTimer != null) {
                progressTimer.pause();
            }
            paused = true;
            MessageProxy.sendEmptyMessage(40121027);
        }
    }

}
