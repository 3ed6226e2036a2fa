package common.audio;

import common.audio.session.AudioSession;

/**
 * Which audio session (room, call or group voice) is playing now.
 */
public class AudioState {

    /** The session that holds the audio focus, or null when none does. */
    public static AudioSession getActive() {
        return AudioSessions.findActive();
    }
}
