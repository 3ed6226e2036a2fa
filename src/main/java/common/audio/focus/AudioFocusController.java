/*
 * Wraps AudioManager focus requests for one controller and registers a phone-state listener, so
 * that system focus changes and phone call state both reach the callback last granted focus.
 * requestFocus stores the caller's callback only when the request is granted, abandonFocus always
 * clears it, and hasFocus reports whether one is stored. A forwarding callback built in the
 * constructor sits between the phone listener and the stored callback, so replacing the stored
 * callback needs no new listener. releasePhoneListener unregisters the listener on the UI thread
 * and drops the forwarding callback.
 */
package common.audio.focus;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import call.core.CallManager;

import cn.velmeria.common.torvedor.thread.Dispatcher;

/**
 * Requests and abandons audio focus, and listens for phone-call state so
 * focus callbacks can be dispatched to the active client.
 */
public abstract class AudioFocusController {

    /**
     * Built lazily by getTag from the class name and hash code, and used as the prefix of focus
     * log lines.
     */
    private String tag;

    private FocusCallback callback;
    private PhoneStateListener phoneListener;

    protected Context context;
    protected AudioManager audioManager;

    public AudioFocusController(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Reads focusCallback at call time, so once abandonFocus clears it, phone-state changes
        // are silently dropped.
        callback = new FocusCallback() {
            @Override
            public void onFocusGain() {
                if (focusCallback != null) {
                    focusCallback.onFocusGain();
                }
            }

            @Override
            public void onFocusLoss() {
                if (focusCallback != null) {
                    focusCallback.onFocusLoss();
                }
            }
        };

        // The phone listener is built on the UI thread, where PhoneStateListener takes its Looper.
        // It holds the forwarding callback, so call-state changes reach the latest granted callback.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                phoneListener = new PhoneCallListener(callback);
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        });
    }

    public Context getContext() {
        return context;
    }

    private FocusCallback focusCallback;

    public int requestFocus(int client, FocusCallback callback) {
        // The caller's callback is also the listener given to AudioManager. System focus changes
        // therefore go to it directly, while phone state reaches it through the forwarding
        // callback.
        int status = audioManager.requestAudioFocus(callback, client, AudioManager.AUDIOFOCUS_GAIN);
        if (status == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusCallback = callback;
        }

        CallManager.log(getTag() + " requestFocus state = " + status);
        return status;
    }

    /** Whether this controller holds the audio focus. */
    public boolean hasFocus() {
        return focusCallback != null;
    }

    public void abandonFocus(FocusCallback callback) {
        int status = audioManager.abandonAudioFocus(callback);
        // Cleared whatever status abandonAudioFocus returns, so hasFocus turns false even when the
        // system does not report success.
        focusCallback = null;

        CallManager.log(getTag() + " abandonFocus state = " + status);
    }

    public void releasePhoneListener() {
        // Always posted, so it runs after a registration that is still pending on the UI thread.
        Dispatcher.runOnUiThread(this::unlistenPhoneState);
    }

    private void unlistenPhoneState() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // phoneListener is still null if the registration runnable has not run, and then there is
        // nothing to unregister.
        if (telephonyManager != null && phoneListener != null) {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneListener = null;
        callback = null;
    }

    public String getTag() {
        // Computed on first use and cached. The hash code gives two instances of the same subclass
        // different tags.
        if (TextUtils.isEmpty(tag)) {
            tag = getClass().getSimpleName() + "@" + hashCode();
        }

        return tag;
    }

    /**
     * Maps call state to focus events: idle counts as a gain, and ringing or off-hook counts as a
     * loss.
     */
    static class PhoneCallListener extends PhoneStateListener {

        FocusCallback callback;
        public PhoneCallListener(FocusCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (callback == null) return;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callback.onFocusGain();
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callback.onFocusLoss();
                    break;
            }
        }
    }
}
