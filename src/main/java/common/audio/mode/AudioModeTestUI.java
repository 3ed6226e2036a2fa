/*
 * Guides the user through testing the mode that AudioModeManager started. The right button
 * switches the speaker on, then off, then ends the test, updating the icon, texts and title for
 * steps 2 to 4. The left button asks for a reason and records a result; the save button keeps the
 * mode as the local one. Leaving by the header button, the back key or the reason dialog goes
 * through exitTest, which stops the loop and reloads the configuration AudioModeLoader would
 * normally use.
 */
package common.audio.mode;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.DialogUtil;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import setting.FeedbackUI;

public class AudioModeTestUI extends BaseActivity implements View.OnClickListener {

    /**
     * Right-button presses so far; counts 1 and 2 toggle the speaker and 3 ends the test.
     */
    private int toggleCount;
    /**
     * Speaker state last sent to the manager; it starts false to match the speaker-off start.
     */
    private boolean speakerToggled;
    /**
     * Six localized reasons shown in the dialog; the index the dialog returns indexes this array.
     */
    private String[] reasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_audio_mode_test);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getCurrentCase()) + getString(R.string.audio_mode_test_step1));
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        speakerToggled = false;
        toggleCount = 0;
        reasons = new String[]{getString(R.string.audio_mode_reason_1), getString(R.string.audio_mode_reason_2), getString(R.string.audio_mode_reason_3),
                getString(R.string.audio_mode_reason_4), getString(R.string.audio_mode_reason_5), getString(R.string.audio_mode_reason_6)};
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        exitTest();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitTest finishes the activity, and the key event still goes on to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            exitTest();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                final BaseActivity activity = this;
                DialogUtil.showSelectDialog(this, getString(R.string.audio_mode_submit_result_please_select), reasons, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The result is 0 when the picked reason equals the reason_0 string, and 1
                        // otherwise.
                        int result = getString(R.string.audio_mode_reason_0).equals(reasons[i]) ? 0 : 1;
                        // The feedback text joins the current title, which names the case and
                        // step, with the chosen reason.
                        String feedback = String.format(activity.getString(R.string.audio_mode_feedback_fmt), getHeader().getTitleView().getText(), reasons[i]);
                        AudioModeManager.getInstance().recordResult(result, feedback);
                        // Reason 6 also opens the feedback screen with the same text.
                        if (getString(R.string.audio_mode_reason_6).equals(reasons[i])) {
                            FeedbackUI.start(activity, feedback);
                        }
                        // exitTest reloads the normal configuration; the recorded result stays for
                        // submitResults.
                        exitTest();
                        dialog.dismiss();
                    }
                }, getString(R.string.common_cancel));
                break;

            case R.id.right_btn:
                // Example: the first press gives count 1 and speaker on, the second gives 2 and
                // speaker off, the third stops the loop through reset; any later press only calls
                // reset and shows no new step.
                toggleCount++;
                if (toggleCount < 3) {
                    speakerToggled = !speakerToggled;
                    AudioModeManager.getInstance().speakerOn(speakerToggled);
                } else {
                    AudioModeManager.getInstance().reset(this);
                }

                showStep(toggleCount);
                break;

            case R.id.save_btn:
                final BaseActivity activity1 = this;
                Dispatcher.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadAdapter stores this case as the local mode, so later loadConfig
                        // calls keep using it.
                        AudioModeLoader.loadAdapter(activity1, AudioModeManager.getInstance().getCurrentCase());

                        // The loop stops after the new mode is in the shared adapter; result 0
                        // marks this case as accepted.
                        AudioModeManager.getInstance().reset(activity1);
                        AudioModeManager.getInstance().recordResult(0, getString(R.string.audio_mode_reason_0));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same message the selector screen sends after restoring the
                                // default.
                                MessageProxy.sendEmptyMessage(40000015);
                                showToast(R.string.audio_mode_save_success);

                                // Finishing here skips exitTest, so loadConfig is not run again
                                // after the save.
                                finish();
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Step 1 is the title set in onInitView; this handles counts 1 to 3 and ignores others.
     */
    private void showStep(int toggleCount) {
        if (toggleCount == 1) {
            ((ImageView) findViewById(R.id.center_icon)).setImageResource(R.drawable.audio_mode_speakeron);
            ((TextView) findViewById(R.id.center_tip)).setText(R.string.audio_mode_speakeron_state);
            ((TextView) findViewById(R.id.center_guide)).setText(R.string.audio_mode_center_guide_2);

            getHeader().getTitleView().setText(AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getCurrentCase()) + getString(R.string.audio_mode_test_step2));
        } else if (toggleCount == 2) {
            ((ImageView) findViewById(R.id.center_icon)).setImageResource(R.drawable.audio_mode_speakeroff);
            ((TextView) findViewById(R.id.center_tip)).setText(R.string.audio_mode_speakeroff_state);
            ((TextView) findViewById(R.id.center_guide)).setText(R.string.audio_mode_center_guide_1);

            getHeader().getTitleView().setText(AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getCurrentCase()) + getString(R.string.audio_mode_test_step3));
        } else if (toggleCount == 3) {
            ((ImageView) findViewById(R.id.center_icon)).setImageResource(R.drawable.audio_mode_success);
            ((TextView) findViewById(R.id.center_tip)).setText(R.string.audio_mode_success_state);
            // At step 3 the guide is hidden and the first bottom layout is replaced by the second.
            findViewById(R.id.center_guide).setVisibility(View.INVISIBLE);

            findViewById(R.id.layout_bottom_1).setVisibility(View.GONE);
            findViewById(R.id.layout_bottom_2).setVisibility(View.VISIBLE);

            getHeader().getTitleView().setText(AudioModeManager.getInstance().getCaseName(this, AudioModeManager.getInstance().getCurrentCase()) + getString(R.string.audio_mode_test_step4));
        }
    }

    /**
     * reset does nothing if the test has already stopped; loadConfig then restores the local
     * mode's resource, or the downloaded file when the mode is 0.
     */
    private void exitTest() {
        AudioModeManager.getInstance().reset(AudioModeTestUI.this);
        AudioModeLoader.loadConfig();

        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
