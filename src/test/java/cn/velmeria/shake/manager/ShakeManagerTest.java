/*
 * Starts a shake from a settings activity with no room server available. It takes the dialog that
 * ShakeManager just showed, polls until its tip reads the timed-out text, and then checks that the
 * progress bar and the recommended-room view are both hidden.
 */
package cn.velmeria.shake.manager;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.torvedor.music.R;
import setting.SoundSettingUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

/** Shake for a room (nothing starts it yet): the dialog loads, and without the room server it says it timed out. */
@RunWith(RobolectricTestRunner.class)
public class ShakeManagerTest {

    @Test
    public void aShakeLoadsThenSaysItTimedOutWithoutTheServer() {
        Jobs.waitForBoot();
        ShakeManager.shake(Robolectric.buildActivity(SoundSettingUI.class).setup().get());
        // Takes the most recently shown dialog, so the shake must have put up its dialog during
        // the call above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog.findViewById(R.id.shake_tips);
        Jobs.waitFor("the answer", () -> dialog.getContext().getString(R.string.shake_time_out).equals(tip.getText().toString()));
        assertEquals(View.GONE, dialog.findViewById(R.id.waiting_progressbar).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.recommend_room).getVisibility());
    }
}
