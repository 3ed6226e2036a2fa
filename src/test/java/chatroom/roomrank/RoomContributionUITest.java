/*
 * Opens the room contribution rank screen for room 5001 with no server running, waits until the
 * failed rank request leaves the no-data tip on screen, then clicks the second header tab and
 * checks that the pager and the tab's selected state follow it. A second test binds one
 * contribution entry to the top-three adapter without any screen and reads back its value label
 * and number. The recursive search `shows` is also used by RoomRankUITest to find the tip inside
 * each period page.
 */
package chatroom.roomrank;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import chatroom.roomrank.adapter2.RoomRankTopAdapter;
import chatroom.roomrank.model.RoomContributionInfo;
import com.torvedor.music.R;
import common.widget.RankTopView;

import java.util.Collections;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The room contribution / like rank screen: the rank requests fail (no server), the list says so, tabs switch pages. */
@RunWith(RobolectricTestRunner.class)
public class RoomContributionUITest {

    /**
     * Searches the view tree depth-first and returns true as soon as a TextView shows exactly this
     * text. isShown requires the view and every ancestor to be visible, so a tip that exists but
     * is hidden does not count. A null view, such as a fragment that has no view yet, gives false
     * because instanceof fails on null.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void failedRankRequestsShowTheNoDataTipAndTabsSwitchPages() {
        // The room id goes in as a long under "extra_room_id".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomContributionUI.class).putExtra("extra_room_id", 5001L);
        RoomContributionUI ui = Robolectric.buildActivity(RoomContributionUI.class, intent).setup().get();
        View root = ui.getWindow().getDecorView();
        // Polls until the rank request has failed and the empty list displays the tip.
        Jobs.waitFor("failure tip", () -> shows(root, ui.getString(R.string.ptr_no_data_tips)));
        ViewPager pager = ui.findViewById(R.id.room_contribution_viewpager);
        // Child 1 of the tab container is the second tab, so clicking it should move the pager to
        // page 1 and mark that tab selected.
        ui.getHeader().getTabContainer().getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(ui.getHeader().getTabContainer().getChildAt(1).isSelected());
    }

    /** The top three of the contribution list label their value as coins spent. */
    @Test
    public void theTopThreeOfTheContributionListLabelTheirValueAsCoins() {
        RoomRankTopAdapter top = new RoomRankTopAdapter(RuntimeEnvironment.getApplication());
        // The last constructor value, 320, is the one the view is expected to show.
        RoomContributionInfo first = new RoomContributionInfo(0, 77, 5001, 320);
        // List type 1 is the kind whose value title must read as coins spent, as the first
        // assertion checks.
        first.setListType(1);
        top.bindData(Collections.singletonList(first));
        // rank_top_first is the first-place slot, which is where the single bound entry lands.
        RankTopView view = top.findViewById(R.id.rank_top_first);
        assertEquals(top.getContext().getString(R.string.chat_room_consume_coin), view.getValueTitleView().getText().toString());
        assertEquals("320", view.getValueView().getText().toString());
    }
}
