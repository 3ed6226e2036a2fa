package common.audio.focus;

import android.media.AudioManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;

/**
 * Wraps AudioManager focus changes, forwarding gain/loss to abstract callbacks
 * and posting an event on the message bus.
 */
public abstract class FocusCallback implements AudioManager.OnAudioFocusChangeListener {

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Every loss kind, including transient and duckable loss, maps to onFocusLoss.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                onFocusGain();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                onFocusLoss();
                break;
        }

        // Posted for every change, including ones matching neither case.
        MessageProxy.sendMessage(40000034, focusChange);
    }

    public abstract void onFocusGain();

    public abstract void onFocusLoss();
}
