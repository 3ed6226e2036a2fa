package common.audio.mode;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioModeSelectorUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /** Each mode's raw config parses, so choosing it starts the mode's test screen. */
    @Test
    public void everyAudioModeStartsItsTest() {
        AudioModeSelectorUI ui = Robolectric.buildActivity(AudioModeSelectorUI.class, new Intent()).setup().get();
        int[] cases = {R.id.layout_case1, R.id.layout_case2, R.id.layout_case3, R.id.layout_case4, R.id.layout_case5};
        for (int id : cases) {
            ui.findViewById(id).performClick();
            Intent[] next = new Intent[1];
            Jobs.waitFor("the mode's test screen", () -> (next[0] = shadowOf(ui).getNextStartedActivity()) != null);
            assertEquals(AudioModeTestUI.class.getName(), next[0].getComponent().getClassName());
        }
    }
}
