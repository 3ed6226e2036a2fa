package cn.velmeria.phoneplus.audioadapter.model;

import android.content.Context;
import android.media.AudioManager;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the audio config of this phone (read from an audio mode file) and switches the system
 * audio route for each phase of a call or room ("speakerOn", "speakerOff", "processIncall",
 * "ringBack", "afterVoice", "reset").
 * <p>
 * An audio mode file is XML whose elements carry the config as attributes: token, equalizer,
 * samplingRates, recordSourceType, streamType, ringStreamType, alarmType, alarmInterval. Missing
 * attributes keep their current values.
 */
public class AudioAdapter {
    private final AudioManager audioManager;
    private final int mode;
    private AudioConfig audioConfig = new AudioConfig();

    /**
     * mode is the audio mode the config comes from (below 1 for the downloaded or default one).
     */
    public AudioAdapter(Context context, int mode) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.mode = mode;
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }

    public boolean initData(InputStream stream) {
        return initData(stream, null);
    }

    /**
     * Reads a config; on failure the current one stays. The key names the account the file was
     * fetched for and is not needed to read it.
     */
    public boolean initData(InputStream stream, String key) {
        if (stream == null) {
            return false;
        }
        AudioConfig config = new AudioConfig();
        config.token = audioConfig.token;
        config.equalizerValue = audioConfig.equalizerValue;
        config.samplingRates = audioConfig.samplingRates;
        config.recordSourceType = audioConfig.recordSourceType;
        config.streamType = audioConfig.streamType;
        config.ringStreamType = audioConfig.ringStreamType;
        config.alarmType = audioConfig.alarmType;
        config.alarmInterval = audioConfig.alarmInterval;
        boolean found = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    found |= apply(config, parser.getAttributeName(i), parser.getAttributeValue(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (found) {
            audioConfig = config;
        }
        return found;
    }

    private static boolean apply(AudioConfig config, String name, String value) {
        try {
            switch (name) {
                case "token":
                    config.token = Integer.parseInt(value.trim());
                    return true;
                case "equalizer":
                    config.equalizerValue = value;
                    return true;
                case "samplingRates":
                    config.samplingRates = value;
                    return true;
                case "recordSourceType":
                    config.recordSourceType = Integer.parseInt(value.trim());
                    return true;
                case "streamType":
                    config.streamType = Integer.parseInt(value.trim());
                    return true;
                case "ringStreamType":
                    config.ringStreamType = Integer.parseInt(value.trim());
                    return true;
                case "alarmType":
                    config.alarmType = Integer.parseInt(value.trim());
                    return true;
                case "alarmInterval":
                    config.alarmInterval = Integer.parseInt(value.trim());
                    return true;
                default:
                    return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Sets the system audio route for a phase; unknown phases change nothing.
     */
    public void setRightMode(String phase) {
        if (audioManager == null || phase == null) {
            return;
        }
        switch (phase) {
            case "speakerOn":
                audioManager.setSpeakerphoneOn(true);
                break;
            case "speakerOff":
                audioManager.setSpeakerphoneOn(false);
                break;
            case "processIncall":
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                break;
            case "ringBack":
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                break;
            case "afterVoice":
            case "reset":
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
                break;
        }
    }
}
