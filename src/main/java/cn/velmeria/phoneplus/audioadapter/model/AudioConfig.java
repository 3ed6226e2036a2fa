package cn.velmeria.phoneplus.audioadapter.model;

/**
 * The audio settings a phone model needs: how to record and play voice, the equalizer and
 * sampling setup sent to the voice engines, and the heartbeat alarm that keeps the worker awake.
 * The token identifies the config version.
 */
public class AudioConfig {
    int token = 0;
    String equalizerValue = "";
    String samplingRates = "";
    /** MediaRecorder.AudioSource.VOICE_COMMUNICATION */
    int recordSourceType = 7;
    /** AudioManager.STREAM_VOICE_CALL */
    int streamType = 0;
    /** AudioManager.STREAM_RING */
    int ringStreamType = 2;
    /** 0 is RTC_WAKEUP (see AlarmScheduler.getDefaultAlarmType). */
    int alarmType = 0;
    /** Heartbeat interval in seconds. */
    int alarmInterval = 60;

    public int getToken() {
        return token;
    }

    public String getEqualizerValue() {
        return equalizerValue;
    }

    public String getSamplingRates() {
        return samplingRates;
    }

    public int getRecordSourceType() {
        return recordSourceType;
    }

    public int getStreamType() {
        return streamType;
    }

    public int getRingStreamType() {
        return ringStreamType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getAlarmInterval() {
        return alarmInterval;
    }
}
