/*
 * Passes a count of "12" to the praise page's start from a ban-page host, then builds the page and
 * checks the count text, the two tabs, that today's list is asked for with arg1 0, and that the
 * rank row starts the rank screen.
 */
package profile;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilePraiseUITest {

    @Test
    public void praisePageShowsTheCountBothTabsAndOpensTheRank() {
        List<Message> got = Jobs.record(40030056);
        // The page is then built without any intent, yet it is expected to show the count given to
        // start.
        ProfilePraiseUI.start(Robolectric.buildActivity(ProfileBanUI.class).setup().get(), "12");
        ProfilePraiseUI ui = Robolectric.buildActivity(ProfilePraiseUI.class).setup().get();
        assertEquals("12", ((TextView) ui.findViewById(R.id.tv_achieve_zan_sun)).getText().toString());
        assertEquals(2, ((ViewPager) ui.findViewById(R.id.profile_praise_viewpager)).getAdapter().getCount());
        // Not praised today: today's list is asked for, and its answer refreshes the tabs.
        assertEquals(0, Jobs.waitForMessage(got, 40030056).arg1);

        ui.findViewById(R.id.ll_zan_rank).performClick();
        assertEquals(EulogyRankUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
