/*
 * Screen that lists the five bundled audio modes for trial. Tapping a mode row sets that case on
 * the AudioModeManager singleton and calls applyAndStart, which opens the test screen. The no-case
 * row opens feedback, and the restore row reloads the default configuration on a new thread.
 * onInitData clears earlier results through init, and onDestroy stops any running test before
 * submitting the collected results.
 */
package common.audio.mode;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import setting.FeedbackUI;

public class AudioModeSelectorUI extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_audio_mode_selector);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.audio_mode_title));

        findViewById(R.id.layout_case1).setOnClickListener(this);
        findViewById(R.id.layout_case2).setOnClickListener(this);
        findViewById(R.id.layout_case3).setOnClickListener(this);
        findViewById(R.id.layout_case4).setOnClickListener(this);
        findViewById(R.id.layout_case5).setOnClickListener(this);

        findViewById(R.id.no_case).setOnClickListener(this);
        findViewById(R.id.restore_default_id).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // Resets all six result slots, so each visit to this screen reports only its own trials.
        AudioModeManager.getInstance().init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // reset runs before submitResults, so the voice loop is stopped even when nothing is
        // reported.
        AudioModeManager.getInstance().reset(this);
        AudioModeManager.getInstance().submitResults(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_case1:
                AudioModeManager.getInstance().setCurrentCase(1);
                break;
            case R.id.layout_case2:
                AudioModeManager.getInstance().setCurrentCase(2);
                break;
            case R.id.layout_case3:
                AudioModeManager.getInstance().setCurrentCase(3);
                break;
            case R.id.layout_case4:
                AudioModeManager.getInstance().setCurrentCase(4);
                break;
            case R.id.layout_case5:
                AudioModeManager.getInstance().setCurrentCase(5);
                break;

            // These two rows return early and never reach applyAndStart.
            case R.id.no_case:
                FeedbackUI.start(this);
                return;

            case R.id.restore_default_id:
                final BaseActivity activity = this;
                Dispatcher.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadDefault stores mode 0 and reloads through loadConfig, here on a
                        // worker thread.
                        AudioModeLoader.loadDefault();

                        AudioModeManager.getInstance().reset(activity);
                        // The same message the test screen sends after saving a mode.
                        MessageProxy.sendEmptyMessage(40000015);

                        // The toast is posted to the UI thread because this code runs on a worker
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.audio_mode_restore_success);
                            }
                        });
                    }
                });
                return;
        }

        // Reached only from the five mode rows.
        AudioModeManager.getInstance().applyAndStart(this);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No messages are handled here.
        return false;
    }
}
