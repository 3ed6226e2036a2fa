/*
 * Opens the group selector as a forward picker, taps its button with no group picked, and expects
 * the no-choice toast with the screen still open.
 */
package group;

import android.content.Intent;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GroupSelectorUITest {

    @Test
    public void confirmingWithNoGroupChosenIsRefused() {
        Jobs.waitForBoot();
        // The extras give the picker its title, its button label and a count of 1. No group is
        // picked before the button is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSelectorUI.class)
                .putExtra("friend_selector_top_title", "Forward").putExtra("friend_selector_button_title", "OK")
                .putExtra("friend_selector_count", 1);
        GroupSelectorUI ui = Robolectric.buildActivity(GroupSelectorUI.class, intent).setup().get();
        ui.findViewById(R.id.group_button).performClick();
        assertEquals(ui.getString(R.string.group_share_no_choice), ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());
    }
}
