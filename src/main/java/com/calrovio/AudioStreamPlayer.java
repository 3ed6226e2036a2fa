package com.calrovio;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.io.File;

/**
 * Plays an AMR voice file: an AmrFileDecoder turns it into 20 ms frames of 8 kHz mono PCM, which
 * an AudioTrack on the chosen stream plays on a thread of its own. The listener hears the start,
 * the end, or an error (a file that does not open or decode).
 */
public class AudioStreamPlayer {

    public interface PlaybackListener {
        void onStart(String path);

        void onComplete(String path);

        void onError(String path);
    }

    private static final int SAMPLE_RATE = 8000;
    private static final int FRAME_MS = 20;

    private String path;
    private int streamType;
    private PlaybackListener listener;
    private volatile boolean playing = false;
    private volatile boolean stopped = false;
    private volatile int playedMs = 0;
    private volatile Thread playThread;

    /**
     * The length of an AMR file in ms, estimated as AmrFileDecoder does (6-byte header, 32-byte
     * frames of 20 ms); 0 when there is no such file.
     */
    public static int getDuration(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() <= 6) {
            return 0;
        }
        return (int) ((file.length() - 6) * 20f / 32);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getPlayedMs() {
        return playedMs;
    }

    /**
     * Starts playing on a new thread.
     */
    public void start2() {
        if (playing) {
            return;
        }
        playing = true;
        stopped = false;
        playedMs = 0;
        Thread thread = new Thread(this::play, "AudioStreamPlayer");
        playThread = thread;
        thread.start();
    }

    /**
     * Stops playing; the listener hears nothing more.
     */
    public void stop() {
        stopped = true;
        playing = false;
    }

    private void play() {
        final String playPath = path;
        final Thread self = Thread.currentThread();
        AmrFileDecoder decoder = null;
        AudioTrack track = null;
        boolean failed = false;
        try {
            decoder = new AmrFileDecoder();
            decoder.setFilePath(playPath);
            decoder.open();
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 320 * 4);
            track = new AudioTrack(streamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            if (listener != null && !stopped && self == playThread) {
                listener.onStart(playPath);
            }
            byte[] frame;
            while (!stopped && self == playThread && (frame = decoder.nextFrame()) != null) {
                track.write(frame, 0, frame.length);
                if (self == playThread) {
                    playedMs += FRAME_MS;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            failed = true;
        } finally {
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                track.release();
            }
            if (decoder != null) {
                try {
                    decoder.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        boolean superseded = self != playThread;
        boolean wasStopped = stopped || superseded;
        if (!superseded) {
            playing = false;
        }
        if (!wasStopped && listener != null) {
            if (failed) {
                listener.onError(playPath);
            } else {
                listener.onComplete(playPath);
            }
        }
    }
}
