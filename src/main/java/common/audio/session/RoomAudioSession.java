/*
 * Room session that adds three things to the shared focus and headset handling: an AudioManager
 * from initAudio used to check for Bluetooth A2DP output, a music mix flag, and a room
 * interruption flag. requestRoomFocus picks the focus stream from the room type, sends a resume if
 * the room was interrupted, then routes output to Bluetooth, earpiece or speaker. Focus loss
 * interrupts the room and resets the audio mode. Focus gain resumes it and restarts looping music,
 * except while a phone call is ringing or off-hook. releaseRoomAudio clears the session state,
 * including the manager, so the A2DP checks do nothing until initAudio runs again.
 */
package common.audio.session;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import chatroom.core.manager.ChatRoomManager;

import chatroom.music.control.MusicPlayController;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.VoiceCallApi;

import common.audio.AudioDeviceUtils;
import common.audio.focus.FocusCallback;
import common.audio.mode.AudioModeLoader;

/**
 * Audio session for in-room playback: tracks interruptions, headset state, and music.
 */
public class RoomAudioSession extends AudioSession {

    private boolean roomInterrupted;
    /**
     * Null before initAudio and after releaseRoomAudio. While it is null, the routing code never
     * tries Bluetooth SCO.
     */
    private AudioManager roomAudioManager;
    private boolean speakerRestorePending;
    private boolean audioMixEnabled;

    /**
     * Resets both flags and stores the manager. setSpeakerWasOn also sends the pause value to the
     * voice API.
     */
    public void initAudio(boolean speakerWasOn, AudioManager audioManager) {
        this.roomInterrupted = false;
        this.speakerRestorePending = false;
        this.roomAudioManager = audioManager;

        setSpeakerWasOn(speakerWasOn);
    }

    public void releaseRoomAudio() {
        super.releaseFocus();

        unregisterHeadsetReceiver();

        roomInterrupted = false;
        // Forced false even if unregistering threw, so the next registerHeadsetReceiver registers
        // again.
        receiverRegistered = false;
        speakerRestorePending = false;
        roomAudioManager = null;
    }

    @Override
    public void setSpeakerOn(boolean speakerOn) {
        super.setSpeakerOn(speakerOn);
        VoiceCallApi.speakerOn(speakerOn);
    }

    @Override
    public void setSpeakerWasOn(boolean speakerWasOn) {
        super.setSpeakerWasOn(speakerWasOn);
        // true sends 1 and false sends 0, the same mapping setMuted uses.
        VoiceCallApi.pausePlay(speakerWasOn ? 1 : 0);
    }

    /** Pauses or resumes the room's sound output (1 or 0 to pausePlay, as setSpeakerWasOn sends). */
    public void setMuted(boolean muted) {
        VoiceCallApi.pausePlay(muted ? 1 : 0);
    }

    /** Whether the music is mixed into what the room hears. */
    public boolean isAudioMixEnabled() {
        return audioMixEnabled;
    }

    /**
     * Reads the same field as isAudioMixEnabled, so the two getters always agree.
     */
    public boolean isMixEnabled() {
        return audioMixEnabled;
    }

    public void toggleAudioMix() {
        audioMixEnabled = !audioMixEnabled;
    }

    public boolean isRoomInterrupted() {
        return roomInterrupted;
    }

    public void requestRoomFocus() {
        // After an interruption, nothing is done while a phone call is ringing or off-hook, so the
        // room stays interrupted until a later request.
        if (roomInterrupted && isTelephonyCalling()) {
            AppLogger.e("selfInterrupted", "requestFocus isTelephonyCalling=true");
            return;
        }

        // Unregistering first makes the guarded register call run again, giving a fresh
        // registration each time focus is requested.
        unregisterHeadsetReceiver();
        registerHeadsetReceiver();

        // Normal and party rooms use the voice-call stream and sync the paused state to mini mode.
        // A room mode of 1 uses the music stream. Any other room type requests no focus but still
        // runs the steps below.
        if (ChatRoomManager.isNormalRoom() || ChatRoomManager.isPartyRoom()) {
            super.requestDefaultFocus(AudioManager.STREAM_VOICE_CALL);
            setSpeakerWasOn(ChatRoomManager.isMiniMode());

        } else if (ChatRoomManager.getRoomData().getRoomMode() == 1) {
            super.requestDefaultFocus(AudioManager.STREAM_MUSIC);
        }

        // Sends the resume code directly instead of calling resumeRoom, so the in-call mode switch
        // that resumeRoom makes is not applied here.
        if (roomInterrupted) {
            ChatRoomApi.selfInterrupted(2);
            roomInterrupted = false;
            MessageProxy.sendEmptyMessage(40120263);
        }

        // Routing priority: A2DP output restarts SCO, a plugged headset turns the speaker off, and
        // otherwise speaker mode is applied, with any exception printed and ignored.
        if (roomAudioManager != null && roomAudioManager.isBluetoothA2dpOn()) {
            AudioDeviceUtils.restartBluetoothSco(AppUtils.getCurrentActivity());
        } else if (speakerRestorePending) {
            setSpeakerOn(false);
        } else {
            try {
                AudioModeLoader.getAdapter().setRightMode("speakerOn");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isTelephonyCalling() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook or ringing counts as a call in progress; idle returns false.
        return TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState() || TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState();
    }

    @Override
    public int requestFocus(int client, FocusCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void abandonFocus(FocusCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onFocusGain() {
        synchronized (this) {
            AppLogger.d("dly", "RoomAudio.onAudioFocusGain()", false);

            // Gains are dropped during a phone call, so the room stays interrupted until a gain
            // arrives after the call.
            if (isTelephonyCalling()) {
                return;
            }

            resumeRoom();

            // When the music controller reports looping, looping is turned off and playback
            // resumed.
            if (MusicPlayController.isLooping()) {
                MusicPlayController.setLooping(false);
                MusicPlayController.resumePlayback();
            }
        }
    }

    @Override
    protected void onFocusLoss() {
        synchronized (this) {
            AppLogger.d("dly", "RoomAudio.onAudioFocusLose()", false);
            interruptRoom();
        }
    }

    public synchronized void interruptRoom() {
        // Only the first loss while connected does the work: interruption code 1, the reset mode
        // and a bus notice. Later losses wait for a resume.
        if (!roomInterrupted && ChatRoomManager.isRoomConnected()) {
            roomInterrupted = true;
            ChatRoomApi.selfInterrupted(1);
            AudioModeLoader.getAdapter().setRightMode("reset");
            MessageProxy.sendEmptyMessage(40120263);
        }
    }

    public synchronized void resumeRoom() {
        if (roomInterrupted && ChatRoomManager.isRoomConnected()) {
            // Uses the same routing order as requestRoomFocus. It is preceded by the in-call mode
            // switch and resume code 2, and followed by the mini-mode pause sync.
            AudioModeLoader.getAdapter().setRightMode("processIncall");
            ChatRoomApi.selfInterrupted(2);

            if (roomAudioManager != null && roomAudioManager.isBluetoothA2dpOn()) {
                AudioDeviceUtils.restartBluetoothSco(AppUtils.getCurrentActivity());
            } else if (speakerRestorePending) {
                setSpeakerOn(false);
            } else {
                AudioModeLoader.getAdapter().setRightMode("speakerOn");
            }
            setSpeakerWasOn(ChatRoomManager.isMiniMode());

            MessageProxy.sendEmptyMessage(40120263);
        }
        // Cleared even when the room has disconnected.
        roomInterrupted = false;
    }

    @Override
    protected void onHeadsetPlugged() {
        // Unlike the call and group sessions, the flag is set whether or not the speaker was on.
        speakerRestorePending = true;
        setSpeakerOn(false);
        MessageProxy.sendEmptyMessage(40120046);
    }

    @Override
    protected void onHeadsetUnplugged() {
        // The flag is cleared, and the route below is always reapplied rather than a prior speaker
        // state being restored.
        if (speakerRestorePending) {
            speakerRestorePending = false;
        }

        setSpeakerWasOn(ChatRoomManager.isMiniMode());
        // A null manager takes the speaker branch, not the SCO branch.
        if (roomAudioManager == null || !roomAudioManager.isBluetoothA2dpOn()) {
            AudioModeLoader.getAdapter().setRightMode("speakerOn");
        } else {
            AudioDeviceUtils.restartBluetoothSco(AppUtils.getCurrentActivity());
        }
        MessageProxy.sendEmptyMessage(40120046);
    }
}
