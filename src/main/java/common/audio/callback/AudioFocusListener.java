package common.audio.callback;

/**
 * 音频的焦点监听。
 */
public interface AudioFocusListener {
    /**
     * 焦点回到自己手里时
     */
    void onFocusGain();

    /**
     * 焦点已经没有了。
     */
    void onFocusLoss();
}
