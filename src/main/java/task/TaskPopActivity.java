/*
 * Hosts a pop-up whose content is built by a caller-supplied callback. start() closes any running
 * instance, stores the callback in a static field and launches the activity with no transition
 * animation. onCreate publishes the instance, registers a coin-message handler and loads the coin
 * sound, then hands itself to the callback, which is expected to set a TaskPopView as content.
 * Shared static state (instance, visible flag, pending callback) is cleared in finish(), while the
 * handler registration and sound pool are released in onDestroy.
 */
package task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import common.audio.AudioState;

import task.detail.TaskPopView;

public class TaskPopActivity extends Activity {

    /**
     * Set in onCreate and onResume and cleared in finish(), so it is null as soon as a finish
     * starts, before onDestroy runs.
     */
    private static TaskPopActivity instance;
    private static boolean visible;
    /**
     * Carries the callback from start() to onCreate; if it is null when onCreate runs, for example
     * after finish() cleared it, the activity finishes itself immediately.
     */
    private static OnCreatedListener pendingCallback;

    private CoinHandler coinHandler;
    private int coinSoundId;
    private SoundPool soundPool;
    private TaskPopView taskView;

    public static TaskPopActivity getInstance() {
        return instance;
    }

    public static void start(Context context, OnCreatedListener callback) {
        if (instance != null) {
            // finish() nulls pendingCallback, so the new callback must be stored after this call
            // or it would be wiped.
            instance.finish();
        }

        pendingCallback = callback;
        // The cast below requires the context to be an Activity; any other Context throws
        // ClassCastException after the launch has been requested.
        context.startActivity(new Intent(context, TaskPopActivity.class));
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Only a TaskPopView is remembered; any other content view leaves taskView as it was.
        if (view instanceof TaskPopView) {
            this.taskView = (TaskPopView) view;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        visible = true;
        super.onCreate(savedInstanceState);
        coinHandler = new CoinHandler();
        // Paired with the unregister in onDestroy using the same id and handler instance.
        MessageProxy.register(40140043, coinHandler);
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        coinSoundId = soundPool.load(this, R.raw.task_receive_coin, 1);
        // The callback is responsible for filling in the content; without one the screen would
        // stay empty, so it is closed.
        if (pendingCallback != null) {
            pendingCallback.onReady(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        AppLogger.v("leetag", "TaskPopActivity onResume())");
        instance = this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void finish() {
        instance = null;
        visible = false;
        pendingCallback = null;
        taskView = null;
        super.finish();
    }

    private void playTaskCoinSound() {
        AppLogger.i("leetag", "playTaskCoinSound()");
        // Plays only when no audio session is active and the pool has not yet been released in
        // onDestroy.
        if (AudioState.getActive() == null && soundPool != null) {
            soundPool.play(coinSoundId, 1, 1, 1, 0, 1);

        }
    }

    public TaskPopView getTaskView() {
        return taskView;
    }

    @Override
    protected void onDestroy() {
        if (taskView != null) {
            taskView.dismiss();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        MessageProxy.unregister(40140043, coinHandler);
        super.onDestroy();
    }

    /**
     * Runs on the thread that created it and reacts only to the coin message id it was registered
     * for, playing the coin sound.
     */
    class CoinHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 40140043:
                    playTaskCoinSound();
                    break;
            }
        }
    }

    public interface OnCreatedListener {
        void onReady(TaskPopActivity activity);
    }
}
