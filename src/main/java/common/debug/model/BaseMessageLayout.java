package common.debug.model;

/**
 * The alarm and audio settings that the worker reports for the debug screen (message 40000022).
 */
public class BaseMessageLayout {
    public int configAlarmType;
    public int alarmType;
    public int alarmInterval;
    public int heartbeatInterval;
    public int alarmTypeTest;
    public int recordSourceType;
    public int streamType;
}
