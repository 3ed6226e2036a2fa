/*
 * Static helpers that read the ringer mode, bounce or drop the Bluetooth SCO link, react to
 * headset connection broadcasts, and read media metadata from a file. The Context overloads fetch
 * the AudioManager and hand it to the AudioManager overloads, which do the work.
 * handleBluetoothScoIntent ties the SCO helpers together: a headset connect restarts SCO and a
 * disconnect stops it. Stopping SCO also switches the room adapter back to speaker mode while a
 * chat room is connected.
 */
package common.audio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import chatroom.core.manager.ChatRoomManager;

import common.audio.mode.AudioModeLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless audio-device helpers (ringer mode, Bluetooth SCO, media metadata).
 */
public class AudioDeviceUtils {

    public static boolean isVibrateMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isRingerNormal(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * True for both the normal and the vibrate ringer modes, so only silent mode returns false.
     */
    public static boolean isRingerAudible(Context context) {
        return isRingerNormal(context) || isVibrateMode(context);
    }

    public static void restartBluetoothSco(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            restartBluetoothSco(audioManager);
        }
    }

    public static void restartBluetoothSco(AudioManager audioManager) {
        // SCO is touched only when the platform reports it usable outside a call. Stopping before
        // starting gives a fresh link even if one was already up.
        if (audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
            audioManager.stopBluetoothSco();
            try {
                audioManager.startBluetoothSco();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopBluetoothSco(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            stopBluetoothSco(audioManager);
        }
    }

    public static void stopBluetoothSco(AudioManager audioManager) {
        if (audioManager != null) {
            // setBluetoothScoOn(false) and stopBluetoothSco run only when SCO is currently on.
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }

        // Runs even when audioManager is null, so a connected room always falls back to speaker
        // mode after this call.
        if (ChatRoomManager.isRoomConnected()) {
            AudioModeLoader.getAdapter().setRightMode("speakerOn");
        }
    }

    /**
     * Puts the audio back as it is outside a room or call: normal mode, speaker off, no SCO link.
     */
    public static void restore(AudioManager audioManager) {
        if (audioManager == null)
            return;
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    @TargetApi(11)
    public static void addBluetoothScoActions(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            filter.addAction(BluetoothHeadset.EXTRA_STATE);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        }
    }

    @TargetApi(11)
    public static boolean handleBluetoothScoIntent(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Returns true for any connection-state broadcast, even for states other than
            // connected or disconnected, so callers stop handling it. Every other action, or an
            // older SDK, returns false.
            if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // A missing extra reads as -1, which matches neither branch and changes nothing.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    restartBluetoothSco(audioManager);
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    stopBluetoothSco(audioManager);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Returns a map from each requested key to its value, which is null when the file lacks that
     * key. Duplicate keys collapse into one entry.
     */
    public static Map<Integer, String> extractMetadata(String path, int keyCodes[]) {
        Map<Integer, String> metadataMap = null;
        MediaMetadataRetriever retriever = null;
        try {
            metadataMap = new HashMap<>();
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            for (int index = 0; index < keyCodes.length; index++) {
                String metadata = retriever.extractMetadata(keyCodes[index]);
                metadataMap.put(keyCodes[index], metadata);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();

            metadataMap = null;
        } finally {
            // Release runs on both success and failure, so the retriever is freed whenever it was
            // created.
            if (retriever != null) {
                try {
                    retriever.release(); // throws IOException from SDK 29 on
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return metadataMap;
    }
}
