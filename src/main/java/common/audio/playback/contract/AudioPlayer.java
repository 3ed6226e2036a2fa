/*
 * Playback contract shared by the manager and both players: play a path or Uri, stop, query state,
 * release.
 */
package common.audio.playback.contract;

import android.net.Uri;

public interface AudioPlayer {
    void play(String audio, int stream, Object tag);

    void playUri(Uri uri, int streamType, boolean looping, Object tag);

    void stop();

    boolean isPlaying();

    boolean isCurrentFile(String path);

    void release();
}
