/*
 * Call session that takes voice-call focus and the headset receiver together. On focus loss or
 * gain it tells the call layer it was interrupted or resumed, but only while a call is active.
 * callInterrupted keeps pause and resume paired, so repeated losses send a single interruption.
 * Speaker changes also go to the voice call API. A headset plug remembers a speaker that was on,
 * so the unplug can turn it back on.
 */
package common.audio.session;

import android.media.AudioManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;

import api.cpp.request.VoiceCallApi;

import call.core.CallManager;

import common.audio.focus.FocusCallback;
import common.audio.mode.AudioModeLoader;

/**
 * Audio session for one-on-one calls: tracks interruptions and headset state.
 */
public class CallAudioSession extends AudioSession {

    private boolean callInterrupted;
    /**
     * Set when a headset is plugged in while the speaker is on, and consumed on the next unplug.
     */
    private boolean speakerRestorePending;

    public void releaseCallAudio() {
        callInterrupted = false;
        speakerRestorePending = false;
        setSpeakerOn(false);
    }

    /**
     * Unlike releaseCallAudio, keeps speakerRestorePending, so a later unplug can still turn the
     * speaker on.
     */
    public void resetCallAudio() {
        callInterrupted = false;
        setSpeakerOn(false);
    }

    @Override
    public void setSpeakerOn(boolean speakerOn) {
        super.setSpeakerOn(speakerOn);
        VoiceCallApi.speakerOn(speakerOn);
    }


    public void requestCallFocus() {
        CallManager.log("------CallAudio.requestFocus()");
        super.requestDefaultFocus(AudioManager.STREAM_VOICE_CALL);

        registerHeadsetReceiver();
    }

    @Override
    public void releaseFocus() {
        CallManager.log("------CallAudio.abandonFocus()");
        super.releaseFocus();

        unregisterHeadsetReceiver();
    }

    @Override
    public int requestFocus(int client, FocusCallback callback) {
        // Both direct focus entry points throw. Focus goes through requestCallFocus and
        // releaseFocus instead, whose base methods reach the controller through super and never
        // land here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void abandonFocus(FocusCallback callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onFocusGain() {
        synchronized (this) {
            resumeCall();
        }
    }

    @Override
    public void onFocusLoss() {
        synchronized (this) {
            pauseCall();
        }
    }

    public void pauseCall() {
        CallManager.log("-----CallAudio.pause() mIsInterrupted = " + callInterrupted + ", isCalling = " + CallManager.isCallActive());
        // Only the first loss during an active call sends interruption code 1. Later losses do
        // nothing until a resume.
        if (!callInterrupted && CallManager.isCallActive()) {
            callInterrupted = true;
            CallMgrInterfaceConvert.getInstance().selfInterrupted(1);
        }

    }

    public void resumeCall() {
        CallManager.log("-----CallAudio.hideFunctionLayer() mIsInterrupted = " + callInterrupted + ", isCalling = " + CallManager.isCallActive());
        // Sends code 2 and reapplies the speaker mode only after a recorded interruption. The flag
        // is then cleared even when no call is active, so an old interruption does not carry into
        // the next call.
        if (callInterrupted && CallManager.isCallActive()) {
            CallMgrInterfaceConvert.getInstance().selfInterrupted(2);
            AudioModeLoader.getAdapter().setRightMode(isSpeakerOn() ? "speakerOn" : "speakerOff");
        }
        callInterrupted = false;
    }

    @Override
    protected void onHeadsetPlugged() {
        if (isSpeakerOn()) {
            speakerRestorePending = true;
        }
        // Example: with the speaker on, a plug sets pending true and turns the speaker off, and
        // the unplug sets pending false and turns the speaker back on. If the speaker was off at
        // plug-in, the unplug leaves it off.
        setSpeakerOn(false);
        MessageProxy.sendEmptyMessage(40110015);
    }

    @Override
    protected void onHeadsetUnplugged() {
        if (speakerRestorePending) {
            speakerRestorePending = false;
            setSpeakerOn(true);
        }
        MessageProxy.sendEmptyMessage(40110015);
    }
}
