/*
 * Press-and-hold voice recording control. A touch down starts the shared AudioRecorder with an
 * AmrUploader that reports to a VoiceRecordCallback. Move events report a cancel or send hint
 * depending on whether the finger is inside the view's visible bounds, and release stops
 * recording. On release, the view sets the allowed flag, and the callback reads it when the upload
 * finishes to decide whether to keep the file or delete it. The callback also holds a screen wake
 * lock while recording, reports elapsed seconds once per second, and stops recording at the
 * maximum duration.
 */
package common.widget.inputbox;

import android.content.Context;
import android.graphics.Rect;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.audio.recorder.AudioRecorder;
import common.widget.RippleView;

import group.chat.GroupChatManager;

import java.lang.ref.WeakReference;

import message.chat.AmrUploader;
import message.chat.MessageManager;
import message.chat.VoiceUploadListener;

public class VoiceRecordView extends LinearLayout implements View.OnTouchListener {
    /**
     * Whole seconds the button must be held; after a 1900 ms hold the integer division gives 1,
     * which is less than 2, so the too-short toast is shown.
     */
    private static int minSeconds = 2;
    /**
     * Works out to 121; the callback stops recording once the elapsed whole seconds reach this
     * value.
     */
    private static int maxSeconds = 60 * 2 + 1;

    // 录音时波纹卡片
    private RippleView waveView;
    // 录音图标
    private ImageView iconView;
    /**
     * Read by VoiceRecordCallback when the upload finishes; if it is false, the recorded file is
     * deleted.
     */
    private boolean allowed; // 录音提交允许
    // 简易模式录音时显示的内容
    private ViewGroup simpleView;
    // 录音按下的时间
    private long recordStartTime;
    // 上次点击语音按钮的时间
    private long lastTouchTime;
    /**
     * May be null; every use below is guarded.
     */
    private RecordCallback recordListener;

    public VoiceRecordView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_input_voice_record, this);

        waveView = (RippleView) findViewById(R.id.input_record_wave);
        iconView = (ImageView) findViewById(R.id.input_record_icon);
        simpleView = (ViewGroup) findViewById(R.id.input_record_simple);

        // Both touch targets share onTouch, so simple and normal modes record the same way.
        iconView.setOnTouchListener(this);
        simpleView.setOnTouchListener(this);
    }

    public void setOnRecordListener(RecordCallback listener) {
        this.recordListener = listener;
    }

    public void setSimpleMode(boolean simpleMode) {
        if (simpleMode) {
            waveView.setVisibility(GONE);
            iconView.setVisibility(GONE);
            simpleView.setVisibility(VISIBLE);
            // Only simple mode sets the layout params, to full width and 52 dp high.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 52f)));
        } else {
            waveView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);
            simpleView.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        AppLogger.v("onTouch", "touch, x = " + view.getX() + ",y = " + view.getY() + ",action = " + event.getAction());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long touchTime = System.currentTimeMillis();
            // Ignores a press within 1000 ms of the last accepted one, and returning false leaves
            // that event unconsumed.
            if (touchTime - lastTouchTime < 1000) {
                return false;
            }
            // Updated only for accepted presses, so rejected presses do not extend the 1000 ms
            // window.
            lastTouchTime = touchTime;

            // The recorder is a shared instance, so any recording already in progress blocks a new
            // one.
            if (AudioRecorder.getInstance().isRecording()) {
                AppUtils.showToast(R.string.chat_room_recording_tips);
                return false;
            }

            // Cleared on each new gesture so an earlier gesture's permission does not carry over.
            allowed = false;
            recordStartTime = System.currentTimeMillis();
            startRecording();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A hint is sent on every move event, not only when the finger crosses the edge.
            if (recordListener != null && isTouchOutside((int) event.getRawX(), (int) event.getRawY())) {
                recordListener.onCancelHint();
            } else if (recordListener != null) {
                recordListener.onSendHint();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A release inside the bounds decides allowed from the hold time, while a release
            // outside calls onSend and leaves allowed false; recording stops in both cases.
            if (!isTouchOutside((int) event.getRawX(), (int) event.getRawY())) {
                // A 2500 ms hold gives 2, which meets the minimum, so allowed becomes true.
                int seconds = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
                if (seconds < minSeconds) {
                    AppUtils.showToast(R.string.message_record_toast_time_short);
                } else {
                    allowed = true;
                }
            } else if (recordListener != null) {
                recordListener.onSend();
            }
            AppLogger.d(" ACTION_UP  stopRecord ");
            stopRecording();
        }

        return true;
    }

    public boolean isAllowed() {
        return allowed;
    }

    /**
     * Returns true only when a visible rect is found and the point lies outside it; a view with no
     * visible area counts as inside.
     */
    private boolean isTouchOutside(int x, int y) {
        Rect rect = new Rect();
        return getGlobalVisibleRect(rect) && !rect.contains(x, y);
    }

    private void startRecording() {
        waveView.startRipple();

        if (recordListener != null) {
            recordListener.onRecordPrepare();
        }

        // The name joins the master id, the current milliseconds and .amr; without a listener, the
        // path and URL are left as empty strings.
        final String fileName = MasterManager.getMasterId() + "_" + System.currentTimeMillis() + ".amr";
        String filePath = "";
        String uploadUrl = "";
        if (recordListener != null) {
            filePath = recordListener.getFilePath(fileName);
            uploadUrl = recordListener.getUploadUrl(fileName);
        }

        // The callback holds this view only weakly.
        AudioRecorder.getInstance().startRecord(filePath, new AmrUploader(uploadUrl, new VoiceRecordCallback(recordListener, this)));
    }

    public void setIsAllow(boolean b) {
        this.allowed = b;
    }

    public void setAllow(boolean allowed) {
        this.allowed = allowed;
    }

    /**
     * Called on release and also by the callback when the maximum duration is reached;
     * onRecordReset runs after each stop.
     */
    public void stopRecording() {
        waveView.stopRipple();
        AudioRecorder.getInstance().stopRecord();
        if (recordListener != null) {
            recordListener.onRecordReset();
        }
    }

    /**
     * Receives upload events from AmrUploader, possibly while the view is gone. It reaches the
     * view through a weak reference and posts UI work onto the view.
     */
    static class VoiceRecordCallback implements VoiceUploadListener {
        private PowerManager.WakeLock wakeLock;
        private RecordCallback listener;
        private WeakReference<VoiceRecordView> viewRef;
        /**
         * The last whole second reported, used to throttle ticks to one per second.
         */
        private int lastSecond;
        private long startTime;
        private boolean cancelled;

        private boolean isViewAllowed() {
            // When the view is gone, the recording counts as allowed.
            return viewRef.get() != null ? viewRef.get().isAllowed() : true;
        }

        private void setViewAllowed(boolean allow) {
            if(viewRef.get() != null) {
                viewRef.get().setAllow(allow);
            }
        }

        public VoiceRecordCallback(RecordCallback listener, VoiceRecordView view) {
            this.listener = listener;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onUploadStart(String filePath) {
            AppLogger.d("dly", "onRecordStart", false);
            // A wake lock keeps the screen on while recording; it is released in onUploadFinished
            // or onUploadError.
            wakeLock = PowerHelper.screenOn(AppUtils.getContext(), "group_screen_on");
            lastSecond = 0;
            // Elapsed time is measured from here, not from the view's recordStartTime.
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onUploadDataSent(String filePath) {
            final int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            // Data arrives in many chunks; for example, all chunks between 2000 and 2999 ms give
            // 2, and only the first of them passes this check.
            if (seconds == lastSecond) {
                return;
            }
            AppLogger.d("dly", "onRecording", false);
            lastSecond = seconds;
            if (viewRef.get() != null) {
                viewRef.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // At 121 s, allowed is set to true so the file is kept, recording stops
                        // and a toast is shown; before that, each new second is reported as a
                        // tick.
                        if (seconds >= maxSeconds) {
                            setViewAllowed(true);
                            viewRef.get().stopRecording();
                            Toast.makeText(AppUtils.getContext(), R.string.message_record_toast_time_limit, Toast.LENGTH_LONG)
                                .show();
                        }
                        else if (listener != null) {
                            listener.onRecordTick(seconds);
                        }
                    }
                });
            }
        }

        @Override
        public void onUploadFinished(String filePath, int recordSeconds, boolean success) {
            AppLogger.d("dly", "onRecordStop", false);
            PowerHelper.screenOff(wakeLock);
            wakeLock = null;
            // Returns early if the view is gone, leaving the file in place.
            if (viewRef.get() == null) {
                return;
            }

            if (isViewAllowed() && !cancelled) {
                // A zero duration counts as a failed recording and the file is deleted. Otherwise,
                // the duration is divided by 1000 before it is passed on, so 5300 becomes 5.
                if (recordSeconds == 0) {
                    AppUtils.showToast(R.string.message_record_failed);
                    StorageUtil.deleteFile(filePath);
                } else if (listener != null) {
                    String fileName = StorageUtil.getFileNameSuffix(filePath);
                    listener.onRecordStopped(fileName, filePath, recordSeconds / 1000);
                }
            } else {
                // Recordings that are not allowed or are cancelled are deleted.
                StorageUtil.deleteFile(filePath);
            }
        }

        @Override
        public void onUploadError(String filePath, int errorCode) {
            AppLogger.d("dly", "onError", false);
            if (listener != null) {
                listener.onRecordError(filePath);
            }
            // Messages stored under this file path are removed from both chat managers.
            MessageManager.deleteMessageByKey(filePath);
            GroupChatManager.removeMessageByKey(filePath);
            PowerHelper.screenOff(wakeLock);
            wakeLock = null;
        }

        @Override
        public void onUploadSuccess(String filePath, int index, String url) {
            AppLogger.d("dly", "onFinish", false);
            if (listener != null) {
                listener.onRecordFinished(filePath, url);
            }
        }
    }

    public interface RecordCallback {

        /**
         * 开始录音回调
         */
        void onRecordPrepare();

        /**
         * 录音数据传输中每秒回调
         *
         * @param seconds 已经录了的秒数
         */
        void onRecordTick(int seconds);

        /**
         * 录音出错回调
         *
         * @param filePath 录音文件地址
         */
        void onRecordError(String filePath);

        /**
         * 录音结束数据传输回调
         *
         * @param filePath 录音文件地址
         * @param url      录音网络地址
         */
        void onRecordFinished(String filePath, String url);

        /**
         * 录音结束回调
         *
         * @param url      录音文件名后缀
         * @param filePath 录音文件地址
         * @param seconds  录音秒数
         */
        void onRecordStopped(String url, String filePath, int seconds);

        /**
         * Called from stopRecording after each stop.
         */
        void onRecordReset();

        /**
         * 获取本次录音在本地存放地址
         *
         * @param fileName 新生成的文件名
         * @return 本地地址路径
         */
        String getFilePath(String fileName);

        /**
         * Called when the finger is released outside the view's visible bounds, just before
         * recording stops.
         */
        void onSend();

        /**
         * 获取本次录音的网络地址
         *
         * @param fileName 新生成的文件名
         * @return 本次录音的网络地址
         */
        String getUploadUrl(String fileName);

        /**
         * Called on each move event while the finger is outside the visible bounds.
         */
        void onCancelHint();
        /**
         * Called on each move event while the finger is inside the bounds.
         */
        void onSendHint();
    }
}
