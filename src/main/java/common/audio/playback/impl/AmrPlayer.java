/*
 * Plays one AMR file at a time through AudioStreamPlayer, creating a fresh decoder for each play
 * after stopping a running one. The decoder's start callback requests audio focus, logs to the
 * LogSink and starts a PeriodicTicker whose ticks report position and duration. Completion, error
 * and stop each abandon focus, stop the ticker, notify the sink and reset the per-playback fields.
 * Losing focus stops playback, and Uri playback is not supported.
 */
package common.audio.playback.impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.velmeria.lmkit.debug.AppLogger;
import com.calrovio.AudioStreamPlayer;
import common.audio.focus.AudioFocusController;
import common.audio.focus.FocusCallback;
import common.audio.callback.LogSink;
import common.audio.playback.contract.AudioPlayer;
import common.audio.ticker.PeriodicTicker;

/**
 * 基于 AMR解码的播放器实现
 */
public class AmrPlayer extends AudioFocusController implements AudioPlayer, PeriodicTicker.TickListener {

    private AudioStreamPlayer codecPlayer;

    private String currentPath;
    private Object currentTag;
    private int duration;

    private PeriodicTicker playbackHelper;

    private LogSink listener;

    public AmrPlayer(Context context, LogSink listener) {
        super(context);
        this.listener = listener;
        playbackHelper = new PeriodicTicker(this);
    }

    @Override
    public void play(String path, final int streamType, final Object tag) {
        // stop() only acts while the decoder reports playing, so an idle decoder left from an
        // earlier play is simply replaced.
        if (codecPlayer != null) {
            stop();
        }

        codecPlayer = new AudioStreamPlayer();
        codecPlayer.setPath(path);
        codecPlayer.setStreamType(streamType);
        codecPlayer.setListener(new AudioStreamPlayer.PlaybackListener() {
            @Override
            public void onStart(String path) {
                // Focus is requested once the decoder reports it has started, not when play is
                // called.
                requestFocus(streamType, focusListener);
                if (listener != null) {
                    listener.log(currentPath, tag);
                }
                playbackHelper.start();
            }

            @Override
            public void onComplete(String path) {
                abandonFocus(focusListener);
                playbackHelper.stop();
                if (listener != null) {
                    listener.warn(currentPath, tag);
                }
                reset();
            }

            @Override
            public void onError(String path) {
                abandonFocus(focusListener);
                playbackHelper.stop();
                if (listener != null) {
                    listener.error(currentPath, tag);
                }
                reset();
            }
        });
        // Duration is read from the file up front, and path and tag are stored before start2 so
        // callbacks and ticks report the new file.
        duration = AudioStreamPlayer.getDuration(path);
        currentPath = path;
        currentTag = tag;
        codecPlayer.start2();
    }

    @Override
    public void playUri(Uri uri, int streamType, boolean looping, Object tag) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        // The local copy keeps the null check and the later calls on one decoder reference even if
        // reset clears the field.
        AudioStreamPlayer codecPlayer = this.codecPlayer;
        if (codecPlayer != null && codecPlayer.isPlaying()) {
            abandonFocus(focusListener);
            playbackHelper.stop();
            codecPlayer.stop();
            if (listener != null) {
                // Stopping is reported through warn, the same call that completion uses.
                listener.warn(currentPath, currentTag);
            }
            reset();
        }
    }

    @Override
    public boolean isPlaying() {
        AudioStreamPlayer codecPlayer = this.codecPlayer;
        return codecPlayer != null
                ? codecPlayer.isPlaying()
                : false;
    }

    @Override
    public boolean isCurrentFile(String path) {
        // False when either path is empty; after reset currentPath is null, so every path compares
        // as not current.
        return !TextUtils.isEmpty(currentPath)
                && !TextUtils.isEmpty(path)
                && path.equals(currentPath);
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        AudioStreamPlayer codecPlayer = this.codecPlayer;
        return codecPlayer != null
                ? codecPlayer.getPlayedMs()
                : 0;
    }

    @Override
    public void release() {
        // Only drops the inherited phone listener; a running decoder keeps playing.
        releasePhoneListener();
    }

    @Override
    public void onTick() {
        if (listener != null) {
            // Position comes from the decoder's played milliseconds, and duration from the read
            // made at play time.
            listener.report(currentPath, getPosition(), getDuration(), currentTag);
        }
    }

    private void reset() {
        duration = 0;
        currentPath = null;
        currentTag = null;
        codecPlayer = null;
    }

    /**
     * Focus gain only logs, so playback stopped by a focus loss is not restarted.
     */
    private FocusCallback focusListener = new FocusCallback() {
        @Override
        public void onFocusGain() {
            AppLogger.d("dly", "AmrPlayer.onAudioFocusGain", false);
        }

        @Override
        public void onFocusLoss() {
            AppLogger.d("dly", "AmrPlayer.onAudioFocusLose", false);
            stop();
        }
    };
}
