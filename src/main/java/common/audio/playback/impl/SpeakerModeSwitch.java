/*
 * Routes speaker on and off through the adapter from AudioModeLoader, passing the mode names
 * "speakerOn" and "speakerOff" instead of calling AudioManager.
 */
package common.audio.playback.impl;

import common.audio.mode.AudioModeLoader;
import common.audio.playback.contract.SpeakerSwitch;

/**
 * 扬声器模式开关
 */
public class SpeakerModeSwitch implements SpeakerSwitch {

    @Override
    public void turnOn() {
        AudioModeLoader.getAdapter().setRightMode("speakerOn");
    }

    @Override
    public void turnOff() {
        AudioModeLoader.getAdapter().setRightMode("speakerOff");
    }
}
