package common.audio.callback;

/**
 * 多媒体播放监听。
 */
public interface PlayerListener {

    /**
     * 资源预备就绪
     */
    void onBegin(Object obj);

    /**
     * 指定位置开始时返回。
     */
    void onBeginAt(Object obj, int position);

    /**
     * 播放语音范围起始位置。
     */
    void onBeginRange(Object obj, int start, int end);

    /**
     * 播放结束回调
     */
    void onEnd(Object obj);

    /**
     * 播放语音范围结束位置。
     */
    void onEndRange(Object obj, int start, int end);

    /**
     * 资源暂停播放回调
     */
    void onPause(Object obj);

    /**
     * 资源恢复播放时回调
     */
    void onResume(Object obj);

    /**
     * 资源被回收时回调。
     */
    void onRelease(Object obj);
}
