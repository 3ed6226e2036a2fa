/*
 * No-op RecordListener given to the engine as its amplitude listener when the recorder is built.
 */
package common.audio.recorder;

import com.calrovio.RecordListener;

/**
 * 空的录音器回调响应。
 */
public class EmptyRecordListener implements RecordListener {

    @Override
    public void onRecordStart() {
    }

    @Override
    public void onAmplitude(int amplitude) {
    }
}
