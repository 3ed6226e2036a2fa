/*
 * Runs the user's trial of the bundled audio modes and collects one verdict per mode. The selector
 * screen calls init, setCurrentCase and applyAndStart; applyAndStart loads the chosen mode into a
 * separate AudioAdapter on a new thread, opens the test screen and starts a VoiceCallApi loop with
 * the speaker off. The test screen toggles the speaker, records a result for the current case and
 * calls reset, which stops the loop only while testing is set. submitResults sends all six slots
 * in one HTTP report when at least one slot holds a result and the network is available.
 */
package common.audio.mode;

import android.content.Intent;

import api.cpp.request.VoiceCallApi;
import api.net.AudioModeApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import java.io.InputStream;

public class AudioModeManager {
    /**
     * Lazily created with double-checked locking; the constructor is public, so other instances
     * can still be made.
     */
    private static AudioModeManager instance = null;

    /**
     * Index into caseIds and caseLabels, 0 to 5; it starts at 0 until setCurrentCase is called.
     */
    private int currentCase;
    /**
     * Result per case, with -1 meaning none recorded; recordResult writes the slot at currentCase.
     */
    private int[] caseIds;
    private String[] caseLabels;

    private AudioAdapter adapter;
    /**
     * True between a successful applyAndStart and the next reset, so the loop is stopped at most
     * once per start.
     */
    private boolean testing;

    public static AudioModeManager getInstance() {
        if (instance == null) {
            synchronized (AudioModeManager.class) {
                if (instance == null) {
                    instance = new AudioModeManager();
                }
            }
        }
        return instance;
    }

    public AudioModeManager() {
        caseIds = new int[6];
        caseLabels = new String[]{"", "", "", "", "", ""};
        testing = false;
        currentCase = 0;
    }

    public void init(BaseActivity activity) {
        // Six is passed as the adapter mode; this adapter is a new instance, separate from the one
        // AudioModeLoader holds.
        adapter = new AudioAdapter(activity.getApplicationContext(), 6);

        // Clearing every slot to -1 makes submitResults skip the report unless a case is rated
        // after this init.
        caseIds[0] = -1;
        caseIds[1] = -1;
        caseIds[2] = -1;
        caseIds[3] = -1;
        caseIds[4] = -1;
        caseIds[5] = -1;

        caseLabels[0] = "";
        caseLabels[1] = "";
        caseLabels[2] = "";
        caseLabels[3] = "";
        caseLabels[4] = "";
        caseLabels[5] = "";
    }

    public void setCurrentCase(int mCase) {
        currentCase = mCase;
    }

    public int getCurrentCase() {
        return currentCase;
    }

    /**
     * A second call for the same case overwrites the earlier result and label.
     */
    public void recordResult(int result, String label) {
        caseIds[currentCase] = result;
        caseLabels[currentCase] = label;
    }

    public void applyAndStart(final BaseActivity activity) {
        // Opened on the calling thread with the current case; the worker thread below consumes it.
        final InputStream stream = AudioModeLoader.ModeResources.getRawStream(activity, currentCase);

        Dispatcher.runOnNewThread(new Runnable() {
            @Override
            public void run() {
                // A test still running from an earlier start is stopped and reset before the new
                // configuration loads.
                if (testing) {
                    VoiceCallApi.stopLoop();

                    adapter.setRightMode("reset");
                    testing = false;
                }

                if (adapter.initData(stream)) {
                    activity.startActivity(new Intent(activity, AudioModeTestUI.class));

                    // The setRightMode calls run in this order: processIncall before startLoop,
                    // then afterVoice, then speakerOff before the speaker is switched off, so the
                    // test begins with the speaker off.
                    adapter.setRightMode("processIncall");
                    VoiceCallApi.startLoop(adapter.getAudioConfig().getRecordSourceType(), adapter.getAudioConfig().getStreamType(), adapter.getAudioConfig().getSamplingRates());

                    adapter.setRightMode("afterVoice");

                    adapter.setRightMode("speakerOff");
                    VoiceCallApi.speakerOn(false);

                    testing = true;
                } else {
                    // testing stays false here, so a later reset does nothing.
                    activity.showToast(R.string.audio_mode_set_failed);
                }
            }
        });
    }

    /**
     * The mode name is set on the adapter before the speaker itself is switched.
     */
    public void speakerOn(boolean on) {
        if (on)
            adapter.setRightMode("speakerOn");
        else
            adapter.setRightMode("speakerOff");

        VoiceCallApi.speakerOn(on);
    }

    public void reset(BaseActivity activity) {
        if (testing) {
            VoiceCallApi.stopLoop();

            adapter.setRightMode("reset");
            testing = false;
        }
    }

    public void submitResults(BaseActivity activity) {
        boolean flag = false;
        // Example: all slots at -1 gives flag false and no report; a 0 in slot 3 alone is enough
        // to send all six slots.
        for (int i = 0; i < caseIds.length; ++i) {
            if (caseIds[i] != -1) {
                flag = true;
                break;
            }
        }

        if (!flag)
            return;

        if (!NetworkHelper.isAvailable(activity))
            return;

        // The arrays are read on the HTTP thread, after this method has returned.
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                AudioModeApi.reportAudioModeResult(caseIds[0], caseLabels[0], caseIds[1], caseLabels[1], caseIds[2], caseLabels[2], caseIds[3], caseLabels[3], caseIds[4], caseLabels[4], caseIds[5], caseLabels[5]);
            }
        });
    }

    /**
     * Modes 1 to 5 get their own names; 0 and any other value keep the default string.
     */
    public String getCaseName(BaseActivity activity, int mode) {
        String name = activity.getString(R.string.audio_mode_case_default);
        switch (mode) {
            case 1:
                name = activity.getString(R.string.audio_mode_case_1);
                break;
            case 2:
                name = activity.getString(R.string.audio_mode_case_2);
                break;
            case 3:
                name = activity.getString(R.string.audio_mode_case_3);
                break;
            case 4:
                name = activity.getString(R.string.audio_mode_case_4);
                break;
            case 5:
                name = activity.getString(R.string.audio_mode_case_5);
                break;
        }
        return name;
    }
}
