/*
 * Submits padded feedback text through the header's right button when the send cannot succeed. It
 * checks that the failure toast appears, the screen stays open, and the text, spaces included, is
 * left untouched for another try.
 */
package setting;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedbackUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void feedbackThatCannotBeSentKeepsTheText() {
        FeedbackUI ui = Robolectric.buildActivity(FeedbackUI.class, new Intent()).setup().get();
        EditText content = ui.findViewById(R.id.et_content);
        content.setText("  no sound in rooms  ");
        ui.findViewById(R.id.common_header_right_text_btn).performClick();
        String failed = ui.getString(R.string.setting_feedback_commit_fail_tips);
        // Polls because the failure is reported after the send attempt returns.
        Jobs.waitFor("failure toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ui.isFinishing());
        assertEquals("  no sound in rooms  ", content.getText().toString());
    }
}
