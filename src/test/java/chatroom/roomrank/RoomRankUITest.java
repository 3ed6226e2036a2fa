/*
 * Opens the room ranking screen with no server running and polls until four period pages exist and
 * each one shows the no-data tip that its failed request leaves. It then clicks the second header
 * tab and checks that the outer view pager has moved to page 1.
 */
package chatroom.roomrank;

import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvedor.music.R;

import java.util.List;

import testing.Jobs;

import static org.junit.Assert.assertEquals;

/** Room ranking lists: each period page asks for its own rank; the request fails here and the page says so. */
@RunWith(RobolectricTestRunner.class)
public class RoomRankUITest {

    @Test
    public void everyPeriodPageEndsItsFailedLoadWithTheNoDataTip() {
        RoomRankUI ui = Robolectric.buildActivity(RoomRankUI.class).setup().get();
        String tip = ui.getString(R.string.ptr_no_data_tips);
        Jobs.waitFor("failure tip on every period page", () -> {
            // The period pages are nested: the activity's first fragment hosts them in its child
            // fragment manager. Until all four exist and each has a view showing the tip, the
            // condition is false and the poll tries again.
            List<Fragment> pages = ui.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
            return pages.size() == 4 && pages.stream().allMatch(f -> RoomContributionUITest.shows(f.getView(), tip));
        });
        ui.getHeader().getTabContainer().getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) ui.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
