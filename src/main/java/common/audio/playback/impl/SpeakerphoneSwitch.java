/*
 * Toggles the platform speakerphone flag through AudioManager; AudioPlaybackManager installs this
 * switch by default in both constructors.
 */
package common.audio.playback.impl;

import android.content.Context;
import android.media.AudioManager;

import common.audio.playback.contract.SpeakerSwitch;

/**
 * 扬声器 Speaker开关
 */
public class SpeakerphoneSwitch implements SpeakerSwitch {

    private AudioManager audioManager;

    public SpeakerphoneSwitch(Context context){
        // The service is fetched once here and reused by every turnOn and turnOff.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void turnOn() {
        audioManager.setSpeakerphoneOn(true);
    }

    @Override
    public void turnOff() {
        audioManager.setSpeakerphoneOn(false);
    }
}
