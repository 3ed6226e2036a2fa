package common.audio.playback.contract;

/**
 * 扬声器控制器
 */
public interface SpeakerSwitch {

    /**
     * 打开扬声器
     */
    void turnOn();

    /**
     * 关闭扬声器
     */
    void turnOff();
}
