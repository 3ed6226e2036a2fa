/*
 * Group voice session with the call session's shape: voice-call focus plus the headset receiver.
 * Interruption codes go to the chat room API only while a room is connected, and a pending flag
 * brings back the speaker after a headset is unplugged. Pause and resume are synchronized on the
 * instance, as are the focus hooks that call them.
 */
package common.audio.session;

import android.media.AudioManager;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.VoiceCallApi;

import common.audio.focus.FocusCallback;
import common.audio.mode.AudioModeLoader;

import group.chat.GroupVoiceManager;

/**
 * Audio session for group voice chat: tracks interruptions and headset state.
 */
public class GroupAudioSession extends AudioSession {

    private boolean groupInterrupted;
    private boolean speakerRestorePending;

    /**
     * Releases focus before unregistering, then clears both flags so the next session starts
     * uninterrupted.
     */
    public void releaseGroupAudio() {
        super.releaseFocus();

        unregisterHeadsetReceiver();

        groupInterrupted = false;
        speakerRestorePending = false;
    }

    @Override
    public void setSpeakerOn(boolean speakerOn) {
        super.setSpeakerOn(speakerOn);
        VoiceCallApi.speakerOn(speakerOn);
    }

    public void requestGroupFocus() {
        super.requestDefaultFocus(AudioManager.STREAM_VOICE_CALL);

        // The adapter mode is set after the focus request whatever the request returned.
        AudioModeLoader.getAdapter().setRightMode("afterVoice");
        registerHeadsetReceiver();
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
    public void onFocusGain() {
        synchronized (this) {
            AppLogger.d("dly", "GroupVoiceChatAudio.onAudioFocusGain()", false);
            resumeGroupVoice();
        }
    }

    @Override
    public void onFocusLoss() {
        synchronized (this) {
            AppLogger.d("dly", "GroupVoiceChatAudio.onAudioFocusLose()", false);
            pauseGroupVoice();
        }
    }

    public synchronized void pauseGroupVoice() {
        // The first loss while connected sends code 1. Repeats are ignored until a resume clears
        // the flag.
        if (!groupInterrupted && ChatRoomManager.isRoomConnected()) {
            groupInterrupted = true;
            ChatRoomApi.selfInterrupted(1);
        }
    }

    public synchronized void resumeGroupVoice() {
        if (groupInterrupted && ChatRoomManager.isRoomConnected()) {
            // The order is: switch to the in-call mode, send resume code 2, then reapply the
            // speaker or earpiece mode from the stored speaker flag.
            AudioModeLoader.getAdapter().setRightMode("processIncall");
            ChatRoomApi.selfInterrupted(2);
            AudioModeLoader.getAdapter().setRightMode(isSpeakerOn() ? "speakerOn" : "speakerOff");
        }
        // Cleared even when the room is no longer connected, so an old interruption is not
        // replayed.
        groupInterrupted = false;
    }

    @Override
    protected void onHeadsetPlugged() {
        if (isSpeakerOn()) {
            speakerRestorePending = true;
        }
        // Output is switched through GroupVoiceManager rather than setSpeakerOn, so the stored
        // speaker flag keeps its value across a plug and unplug.
        GroupVoiceManager.applyVoiceOutput(false);
        MessageProxy.sendEmptyMessage(40130045);
    }

    @Override
    protected void onHeadsetUnplugged() {
        if (speakerRestorePending) {
            speakerRestorePending = false;
            GroupVoiceManager.applyVoiceOutput(true);
        }
        MessageProxy.sendEmptyMessage(40130045);
    }

}
