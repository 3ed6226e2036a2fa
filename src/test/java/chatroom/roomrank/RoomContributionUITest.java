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

import com.torvedor.music.R;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The room contribution / like rank screen: the rank requests fail (no server), the list says so, tabs switch pages. */
@RunWith(RobolectricTestRunner.class)
public class RoomContributionUITest {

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomContributionUI.class).putExtra("extra_room_id", 5001L);
        RoomContributionUI ui = Robolectric.buildActivity(RoomContributionUI.class, intent).setup().get();
        View root = ui.getWindow().getDecorView();
        Jobs.waitFor("failure tip", () -> shows(root, ui.getString(R.string.ptr_no_data_tips)));
        ViewPager pager = ui.findViewById(R.id.room_contribution_viewpager);
        ui.getHeader().getTabContainer().getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(ui.getHeader().getTabContainer().getChildAt(1).isSelected());
    }
}
