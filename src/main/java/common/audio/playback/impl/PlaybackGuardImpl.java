/*
 * Allows playback only when OperationGuard.checkSystemCalling() returns false, first calling
 * stopRecord on the AudioRecorder singleton; otherwise blocks it.
 */
package common.audio.playback.impl;

import common.audio.playback.contract.PlaybackGuard;
import common.audio.recorder.AudioRecorder;
import common.cache.OperationGuard;

public class PlaybackGuardImpl implements PlaybackGuard {

    @Override
    public boolean isBlocked() {
        if (!OperationGuard.checkSystemCalling()) {
            AudioRecorder.getInstance().stopRecord();
            return false;
        }
        return true;
    }
}
