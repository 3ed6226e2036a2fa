/*
 * Base for the room, call and group sessions, adding speaker and interruption flags, a headset
 * broadcast receiver and one fixed focus callback to the focus controller. requestDefaultFocus and
 * releaseFocus always pass that same callback, which routes gains and losses to the overridable
 * onFocusGain and onFocusLoss hooks. The receiver routes wired headset plug events to
 * onHeadsetPlugged and onHeadsetUnplugged. Subclasses fill in these hooks and pair
 * registerHeadsetReceiver with unregisterHeadsetReceiver around each session.
 */
package common.audio.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import common.audio.AudioDeviceUtils;
import common.audio.focus.AudioFocusController;
import common.audio.focus.FocusCallback;
import common.audio.mode.AudioModeLoader;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * Base audio session: owns focus and headset state.
 */
public abstract class AudioSession extends AudioFocusController {
    private boolean speakerOn;
    private boolean speakerWasOn;

    /**
     * Guards both receiver methods, so registration and unregistration each happen once per cycle.
     * Subclasses may also reset it directly.
     */
    protected boolean receiverRegistered;
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bluetooth headset connection broadcasts are consumed here and never reach the
            // wired-headset branch.
            if (AudioDeviceUtils.handleBluetoothScoIntent(AppUtils.getContext(), intent)) return;

            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing state extra reads as 0 and is handled as an unplug.
                int state = intent.getIntExtra("state", 0);
                if (state == 1) {
                    onHeadsetPlugged();
                } else {
                    onHeadsetUnplugged();
                }
            }
        }
    };

    public AudioSession() {
        super(AppUtils.getContext());
    }

    public void setSpeakerOn(boolean speakerOn) {
        // The flag is stored before the mode is applied, so isSpeakerOn reflects the request even
        // if the adapter call throws.
        this.speakerOn = speakerOn;

        String mode = speakerOn ? "speakerOn" : "speakerOff";
        AudioModeLoader.getAdapter().setRightMode(mode);
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    public void setSpeakerWasOn(boolean speakerWasOn) {
        this.speakerWasOn = speakerWasOn;
    }

    public boolean isInterrupted() {
        return interrupted;
    }


    private boolean interrupted;

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;

        // Setting the flag to true also runs onFocusGain once right away. Setting it to false runs
        // nothing.
        if (interrupted) onFocusGain();
    }

    public void toggleInterrupted() {
        setInterrupted(!interrupted);
    }


    /**
     * Requests and releases both pass sessionFocusCallback, so abandon removes the same listener
     * that was registered. super.requestFocus calls the base method directly and is never blocked
     * by subclass overrides.
     */
    public int requestDefaultFocus(int client) {
        return super.requestFocus(client, sessionFocusCallback);
    }

    public void releaseFocus() {
        super.abandonFocus(sessionFocusCallback);
    }

    public void registerHeadsetReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            AudioDeviceUtils.addBluetoothScoActions(filter);

            // Registered on the application context passed to the constructor, and unregistered
            // through the same getContext().
            getContext().registerReceiver(headsetReceiver, filter);
            receiverRegistered = true;
        }
    }

    public void unregisterHeadsetReceiver() {
        try {
            if (receiverRegistered) {
                // If unregisterReceiver throws, the flag stays true and the exception is only
                // logged.
                getContext().unregisterReceiver(headsetReceiver);

                receiverRegistered = false;
            }
        } catch (Exception e) {
            AppLogger.i("audio", "audio Headset unRegister exception");
            e.printStackTrace();
        }
    }

    protected void onHeadsetPlugged() {

    }

    protected void onHeadsetUnplugged() {

    }

    protected void onFocusGain() {

    }

    protected void onFocusLoss() {

    }

    /**
     * Assigned in a field initializer, which runs after the superclass constructor, so it is set
     * before any focus request can use it.
     */
    private FocusCallback sessionFocusCallback = new FocusCallback() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // While interrupted, system focus changes are ignored, including the bus message the
            // base class posts. Phone-state events call onFocusGain and onFocusLoss directly and
            // are not filtered here.
            if (isInterrupted()) return;

            super.onAudioFocusChange(focusChange);
        }

        @Override
        public void onFocusGain() {
            AudioSession.this.onFocusGain();
        }

        @Override
        public void onFocusLoss() {
            AudioSession.this.onFocusLoss();
        }
    };
}
