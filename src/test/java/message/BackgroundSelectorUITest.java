/*
 * Drives the chat background selector under Robolectric. Each test boots the app and opens the
 * selector for one id through the "extra_friend" extra. One test checks that a grid pick stores
 * the colour for that friend and ends the screen. The other checks that an id which is not a
 * friend ends the screen at once.
 */
package message;

import android.content.Intent;
import android.os.Message;
import android.widget.GridView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import message.image.ChatImageManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSelectorUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /**
     * Runs the activity through its whole setup lifecycle, so its views exist before the test
     * touches them.
     */
    private static BackgroundSelectorUI open(int friendId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackgroundSelectorUI.class).putExtra("extra_friend", friendId);
        return Robolectric.buildActivity(BackgroundSelectorUI.class, intent).setup().get();
    }

    @Test
    public void aPickedColourBecomesTheBackgroundAndClosesTheSettings() {
        // Recording starts before the screen opens, so the message raised by the pick can be
        // awaited after the click.
        List<Message> got = Jobs.record(40500003);
        BackgroundSelectorUI ui = open(-1000000);
        GridView grid = (GridView) ui.findViewById(R.id.background_select_grid_view);
        // Position 1 of the grid is the colour later read back as the friend's stored background,
        // #f6bd97.
        grid.performItemClick(null, 1, 1);
        Jobs.waitForMessage(got, 40500003);
        assertTrue(ui.isFinishing());
        assertEquals("#f6bd97", ChatImageManager.getMessage(-1000000).getData());
    }

    @Test
    public void aUserWhoIsNotAFriendGetsNoSelector() {
        assertTrue(open(1010).isFinishing());
    }
}
