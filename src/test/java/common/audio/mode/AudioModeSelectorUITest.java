/*
 * Clicks each of the five mode rows and checks that every click starts AudioModeTestUI. It then
 * opens the test screen from the last intent and taps its right button three times. The expected
 * results are the "Works" tip, the speaker turned on and then off, and the loop stopped, all read
 * from the printed server log. Saving must then finish the screen with a "Mode saved" toast.
 */
package common.audio.mode;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioModeSelectorUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /** Each mode's raw config parses, so choosing it starts the mode's test; the last one's test turns the speaker on, off, ends the loop and saves. */
    @Test
    public void everyAudioModeStartsItsTest() {
        AudioModeSelectorUI ui = Robolectric.buildActivity(AudioModeSelectorUI.class, new Intent()).setup().get();
        int[] cases = {R.id.layout_case1, R.id.layout_case2, R.id.layout_case3, R.id.layout_case4, R.id.layout_case5};
        // A one-element array lets the polling lambda store the started intent; the last click's
        // intent is kept for the test screen.
        Intent[] next = new Intent[1];
        for (int id : cases) {
            ui.findViewById(id).performClick();
            // Robolectric's getNextStartedActivity takes the intent off the queue, so each click
            // is checked against its own intent and a stale one cannot satisfy the next poll.
            Jobs.waitFor("the mode's test screen", () -> (next[0] = shadowOf(ui).getNextStartedActivity()) != null);
            assertEquals(AudioModeTestUI.class.getName(), next[0].getComponent().getClassName());
        }
        // The printed output is read through this supplier, and the assertions below look for the
        // server lines that the test screen's taps produce.
        Supplier<String> printed = Jobs.readPrinted();
        AudioModeTestUI test = Robolectric.buildActivity(AudioModeTestUI.class, next[0]).setup().get();
        // Three taps on the right button walk the test through its steps: speaker on, then off,
        // then ending the loop.
        for (int tap = 0; tap < 3; tap++) {
            test.findViewById(R.id.right_btn).performClick();
        }
        assertEquals("Works", ((TextView) test.findViewById(R.id.center_tip)).getText().toString());
        Jobs.waitFor("the loop ended", () -> printed.get().contains("[server] stopLoop"));
        // The two speakerOn lines must be adjacent and in this order, on and then off. The printed
        // text is passed as the message so a failure shows it.
        assertTrue(printed.get(), printed.get().contains("[server] speakerOn {\"isOn\":true}\n[server] speakerOn {\"isOn\":false}\n"));
        test.findViewById(R.id.save_btn).performClick();
        Jobs.waitFor("saved", test::isFinishing);
        assertEquals("Mode saved", ShadowToast.getTextOfLatestToast());
    }
}
