/*
 * Holds one lazily created room, call and group session for the process. Each getter uses
 * double-checked locking on the class, so a session is built at most once even when first calls
 * race. findActive scans only the sessions already created, in room, call, group order, and
 * returns the first that holds focus.
 */
package common.audio;

import common.audio.session.AudioSession;
import common.audio.session.CallAudioSession;
import common.audio.session.GroupAudioSession;
import common.audio.session.RoomAudioSession;

/**
 * Owns the process-wide lazy singletons for the three audio session types.
 */
public class AudioSessions {

    /**
     * volatile lets the unlocked first null check see a fully constructed session published by
     * another thread.
     */
    private static volatile RoomAudioSession roomAudio;
    private static volatile CallAudioSession callAudio;
    private static volatile GroupAudioSession groupAudio;

    public static RoomAudioSession getRoomAudio() {
        if (roomAudio == null) {
            synchronized (AudioSessions.class) {
                if (roomAudio == null) {
                    roomAudio = new RoomAudioSession();
                }
            }
        }
        return roomAudio;
    }

    public static CallAudioSession getCallAudio() {
        if (callAudio == null) {
            synchronized (AudioSessions.class) {
                if (callAudio == null) {
                    callAudio = new CallAudioSession();
                }
            }
        }
        return callAudio;
    }

    public static GroupAudioSession getGroupAudio() {
        if (groupAudio == null) {
            synchronized (AudioSessions.class) {
                if (groupAudio == null) {
                    groupAudio = new GroupAudioSession();
                }
            }
        }
        return groupAudio;
    }

    /** The session that holds the audio focus, among those created; null when none does. */
    static AudioSession findActive() {
        // Reads the fields directly, so sessions that were never requested are not created. If
        // more than one session holds focus, the first in this order wins.
        AudioSession[] sessions = {roomAudio, callAudio, groupAudio};
        for (AudioSession session : sessions) {
            if (session != null && session.hasFocus())
                return session;
        }
        return null;
    }
}
