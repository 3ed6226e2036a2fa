/*
 * Single recorder that wraps a com.calrovio.AudioRecorder engine and ties recording to audio focus
 * and Bluetooth SCO. The engine's source type comes from the AudioModeLoader adapter, so
 * initAdapter must have run before the first getInstance. startRecord stops any running recording,
 * skips while a system call is active, takes focus, deletes an old file and starts the engine on a
 * new thread after a 100 ms pause. stopRecord, also reached on focus loss, releases focus and SCO;
 * the lock serializes engine start, stop and state queries.
 */
package common.audio.recorder;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.calrovio.RecordCallbacks;
import com.torvedor.music.R;

import common.audio.AudioDeviceUtils;
import common.audio.focus.AudioFocusController;
import common.audio.focus.FocusCallback;
import common.audio.mode.AudioModeLoader;
import common.cache.OperationGuard;

import java.io.File;

/**
 * AudioRecorder.录音器。
 */
public class AudioRecorder extends AudioFocusController {

    private com.calrovio.AudioRecorder engine;
    private static AudioRecorder instance;
    /**
     * Guards the engine across the start thread, stopRecord and isRecording.
     */
    private static Object lock = new Object();

    /**
     * Losing focus stops the recording, which also gives focus back.
     */
    private FocusCallback focusListener = new FocusCallback() {
        @Override
        public void onFocusLoss() {
            AppLogger.d("", "Recorder.onAudioFocusLose", false);
            AudioRecorder.this.stopRecord();
        }

        @Override
        public void onFocusGain() {
            AppLogger.d("", "Recorder.onAudioFocusGain", false);
        }
    };


    private AudioRecorder() {
        super(AppUtils.getContext());

        int sourceType = AudioModeLoader.getAdapter().getAudioConfig().getRecordSourceType();
        engine = new com.calrovio.AudioRecorder(sourceType);

        // Called once per instance, at construction, before any recording.
        engine.onAudioStart();
        engine.setAmplitudeListener(new EmptyRecordListener(), 100L);
    }

    public static AudioRecorder getInstance() {
        if (instance == null)
            instance = new AudioRecorder();
        return instance;
    }

    /**
     * 开始录制。
     *
     * @param path     录音文件路径。
     * @param listener 录音时的回调接口。
     */
    public void startRecord(String path, final RecordCallbacks.Listener listener) {
        // This stops the engine directly, so focus and SCO are not released here before they are
        // requested again below.
        if (engine.isRecording()) {
            engine.stopRecording();
        }
        // Returns before focus is requested while a system call is active, so no focus listener is
        // left registered.
        if (OperationGuard.checkSystemCalling())
            return;

        requestFocus(0, focusListener);

        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        final String fileName = file.getName();
        // The engine takes the directory, ending in a slash, and the file name separately; for
        // example /sdcard/a/rec.amr becomes /sdcard/a/ and rec.amr.
        final String dir = file.getParent() + "/";

        AudioDeviceUtils.restartBluetoothSco(AppUtils.getCurrentActivity());

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        // The pause runs inside the lock, so stopRecord and isRecording wait until
                        // it ends.
                        Thread.sleep(100);
                        int ret = 0;

                        try {
                            ret = engine.startRecording(dir, fileName, listener);
                            AppLogger.d("", "Recorder start record.ret = " + ret, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only -2 and -4 show a toast; other codes, including 0, show nothing.
                        switch (ret) {
                            case -2:
                                AppUtils.showToast(R.string.common_recorder_no_sdcard);
                                break;
                            case -4:
                                AppUtils.showToast(R.string.common_recorder_initialized_failed);
                                break;
                            case 0:
                                break;
                        }
                        // A recording that failed to start (-2 to -5) gives back what startRecord
                        // took, since stopRecord releases only a running one; -1 means one runs.
                        if (ret < -1) {
                            abandonFocus(focusListener);
                            AudioDeviceUtils.stopBluetoothSco(AppUtils.getCurrentActivity());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 停止录制。
     */
    public void stopRecord() {
        AppLogger.d("", "");
        if (isRecording()) {
            AppLogger.d("", "Recorder stop and abandonFocus.", false);

            // isRecording takes the lock on its own, so the recording can end between that check
            // and this block.
            synchronized (lock) {
                engine.stopRecording();

                abandonFocus(focusListener);

                AudioDeviceUtils.stopBluetoothSco(AppUtils.getCurrentActivity());
            }
        }
    }

    /**
     * 是否正在录制。
     */
    public boolean isRecording() {
        synchronized (lock) {
            return engine.isRecording();
        }
    }
}
