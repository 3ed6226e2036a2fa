/*
 * Drives an Android MediaPlayer through a state field (IDLE, PREPARING, PLAYING, PAUSED) that
 * gates pause, resume and isPlaying. Each play releases any non-idle player, builds a new
 * MediaPlayer with this object as its listeners and prepares it asynchronously. onPrepared then
 * starts it, starts the PeriodicTicker that reports position, and requests audio focus. Stop and
 * non-looping completion go through releaseWithCallback, which sends onPause, while errors release
 * after onBeginRange without it. Focus loss pauses and focus gain resumes.
 */
package common.audio.playback.impl;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import cn.velmeria.lmkit.debug.AppLogger;
import common.audio.focus.AudioFocusController;
import common.audio.focus.FocusCallback;
import common.audio.callback.PlayerListener;
import common.audio.playback.contract.AudioPlayer;
import common.audio.ticker.PeriodicTicker;

/**
 * 基于 Android SDK 提供的播放器实现
 */
public class SystemMediaPlayer extends AudioFocusController implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, AudioPlayer, PeriodicTicker.TickListener {

    // 播放器状态
    private static final class MediaPlayerState {
        static final int IDLE = 1;
        static final int PREPARING = 2;
        static final int PLAYING = 3;
        static final int PAUSED = 5;
    }

    private MediaPlayer mediaPlayer;
    private PeriodicTicker playbackHelper;

    private String path;
    private Uri uri;
    private PlayerListener listener;

    private Object playTag;
    /**
     * Whenever this is not IDLE, mediaPlayer is non-null, because each path that nulls the player
     * also sets IDLE; pause and resume rely on this after their state checks.
     */
    private int playerState;
    private int streamType;
    private boolean looping;    // 是否循环播放

    public SystemMediaPlayer(Context context, PlayerListener listener) {
        super(context);
        this.listener = listener;
        playbackHelper = new PeriodicTicker(this);
        playerState = MediaPlayerState.IDLE;
    }

    @Override
    public void play(String path, int streamType, Object tag) {
        playWithLoop(path, streamType, false, tag);
    }

    public void playWithLoop(String path, int streamType, boolean looping, Object tag) {
        // An empty path returns early without stopping whatever is playing.
        if (TextUtils.isEmpty(path)) {
            return;
        }


        // Releasing first sends onPause with the previous tag before playTag is overwritten below.
        if (playerState != MediaPlayerState.IDLE) {
            releaseWithCallback(false);
        }

        AppLogger.d("Play, before try, uri:" + path);

        try {
            this.path = path;
            this.streamType = streamType;
            this.playTag = tag;
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(streamType);

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setDataSource(path);
            playerState = MediaPlayerState.PREPARING;

            if (listener != null) {
                // onBegin fires when preparation starts; the audible start is reported later as
                // onEnd from onPrepared.
                listener.onBegin(playTag);
            }

            AppLogger.d("Play, before prepare");
            mediaPlayer.prepareAsync();
            this.looping = looping;
        } catch (Exception e) {
            // This failure path releases without sending onPause, unlike the Uri path, which uses
            // releaseWithCallback.
            e.printStackTrace();
            playerState = MediaPlayerState.IDLE;
            releasePlayer();
        }
    }

    @Override
    public void playUri(Uri uri, int streamType, boolean looping, Object tag) {
        // Unlike playWithLoop, this does not change path, so isCurrentFile still compares
        // against the last file path.
        if (uri == null) {
            return;
        }

        if (playerState != MediaPlayerState.IDLE) {
            releaseWithCallback(false);
        }

        try {
            this.uri = uri;
            this.streamType = streamType;
            this.playTag = tag;
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(streamType);

            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(looping);
            // The Uri form of setDataSource needs the context held by the base class.
            mediaPlayer.setDataSource(getContext(), uri);
            playerState = MediaPlayerState.PREPARING;

            if (listener != null) {
                listener.onBegin(playTag);
            }

            mediaPlayer.prepareAsync();
            this.looping = looping;
        } catch (Exception e) {
            e.printStackTrace();
            releaseWithCallback(false);
        }
    }

    public void pause() {
        // Pausing notifies onRelease but leaves the ticker running and focus held, so ticks keep
        // reporting the frozen position.
        if (playerState == MediaPlayerState.PLAYING && mediaPlayer.isPlaying()) {
            playerState = MediaPlayerState.PAUSED;
            mediaPlayer.pause();
            if (listener != null) {
                listener.onRelease(playTag);
            }
        }
    }

    public void resume() {
        if (playerState == MediaPlayerState.PAUSED && !mediaPlayer.isPlaying()) {
            playerState = MediaPlayerState.PLAYING;
            mediaPlayer.start();
            playbackHelper.start();
            // Focus is requested again because resume is also how a focus gain restarts playback.
            requestFocus(streamType, focusListener);
            if (listener != null) {
                listener.onResume(playTag);
            }
        }
    }

    @Override
    public void stop() {
        // The release runs even when idle, so onPause fires with the current tag, which may be
        // null.
        releaseWithCallback(false);
    }

    private void releaseWithCallback(boolean isEndPlaying) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The player is released before the callback so the listener already sees
                // isPlaying false, and playTag is cleared only after the listener has received it.
                releasePlayer();
                if (listener != null) {
                    listener.onPause(playTag);
                }
                playTag = null;
                abandonFocus(focusListener);
            }
        };

        runnable.run();
    }

    private void releasePlayer() {
        playbackHelper.stop();

        // Per-playback fields return to defaults, but path is left as is, so isCurrentFile still
        // matches the last file after playback ends.
        uri = null;
        streamType = -1;
        playerState = MediaPlayerState.IDLE;
        looping = false;
        if (mediaPlayer != null) {
            // stop or release may throw in some player states; the exception is logged and the
            // reference is dropped either way.
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    @Override
    public void release() {
        releasePhoneListener();
    }

    @Override
    public boolean isPlaying() {
        // PREPARING and PAUSED both count as not playing.
        return playerState == MediaPlayerState.PLAYING;
    }

    @Override
    public boolean isCurrentFile(String path) {
        return !(TextUtils.isEmpty(path) || TextUtils.isEmpty(this.path)) && path.equals(this.path);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Does nothing if the player was released, leaving the field null, before preparation
        // finished.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                playbackHelper.start();
                playerState = MediaPlayerState.PLAYING;

                requestFocus(streamType, focusListener);

                if (listener != null) {
                    listener.onEnd(playTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failed start drops to IDLE without releasing the player.
                playerState = MediaPlayerState.IDLE;
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            // The buffering percent, 0 to 100, is forwarded as onBeginAt.
            listener.onBeginAt(playTag, percent);
        }
    }

    @Override
    public void onTick() {

        // getCurrentPosition and getDuration throw IllegalStateException in invalid player states;
        // such a tick is logged and skipped.
        final MediaPlayer mediaPlayer = this.mediaPlayer;
        if (listener != null && mediaPlayer != null) {
            try {
                listener.onEndRange(playTag, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A looping player needs no handling here.
        if (!looping) {
            abandonFocus(focusListener);
            playbackHelper.stop();
            if (listener != null) {
                try {
                    int duration = mediaPlayer.getDuration();
                    // Reporting the duration as both position and total lets progress end at full:
                    // for example, 5000 ms gives (5000, 5000).
                    listener.onEndRange(playTag, duration, duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            releaseWithCallback(playerState != MediaPlayerState.PREPARING);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        abandonFocus(focusListener);
        if (listener != null) {
            listener.onBeginRange(playTag, what, extra);
        }
        releasePlayer();
        playTag = null;
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not also
        // called.
        return true;
    }

    /**
     * resume and pause check the state themselves, so a focus gain only acts while PAUSED,
     * including a pause the caller made.
     */
    private FocusCallback focusListener = new FocusCallback() {
        @Override
        public void onFocusGain() {
            resume();
            AppLogger.d("dly", "SysMediaPlayer.onAudioFocusGain", false);
        }

        @Override
        public void onFocusLoss() {
            AppLogger.d("dly", "SysMediaPlayer.onAudioFocusLose", false);
            pause();
        }
    };
}
