package common.audio.playback.contract;

/**
 * Checked before each play request. True drops the request.
 */
public interface PlaybackGuard {
    /**
     * @return true 时阻止播放
     */
    boolean isBlocked();
}
