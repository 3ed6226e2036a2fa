/*
 * Exercises the people-search screen, opened each time with from set to 2, and two screens that
 * nothing else opens: the discovery pager and the rankings pager. Before each test the app must
 * finish booting and sign in with a fixed number, so searches run as a signed-in user. Search
 * tests type into the search field, click the search button and then poll, since results land
 * asynchronously. They check the no-data tip, the list adapter's single row, or the toast for
 * one's own id.
 */
package renlalia;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RenlaliaSearchUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
    }

    @Test
    public void aNameSearchPassesTheWordCheckThenShowsNoOneWhenTheUserServiceCannotBeReached() {
        RenlaliaSearchUI ui = Robolectric.buildActivity(RenlaliaSearchUI.class,
                new Intent(RuntimeEnvironment.getApplication(), RenlaliaSearchUI.class).putExtra("from", 2)).setup().get();
        View tip = ui.findViewById(R.id.search_friend_no_data_tip);
        // Waits for the tip to be hidden first, so that the later switch to VISIBLE can only come
        // from the search click.
        Jobs.waitFor("the label panel", () -> tip.getVisibility() == View.GONE);
        ((EditText) ui.findViewById(R.id.et_search_new)).setText("alice");
        ui.findViewById(R.id.friend_search_new).performClick();
        Jobs.waitFor("the no-result tip", () -> tip.getVisibility() == View.VISIBLE);
    }

    /** A mobile number is looked up as the "+86" account that the sign-up screen registers, and its card is listed. */
    @Test
    public void aPhoneSearchListsTheAccountOfThatNumber() {
        // The id returned here is kept to identify the one row the search must list.
        int carol = Jobs.register("+8613800000021", "secret1");
        // Signs in again as the searcher, so the search is made from the other account rather than
        // from the one just registered.
        Jobs.signIn("13800000000", "secret1");
        RenlaliaSearchUI ui = Robolectric.buildActivity(RenlaliaSearchUI.class,
                new Intent(RuntimeEnvironment.getApplication(), RenlaliaSearchUI.class).putExtra("from", 2)).setup().get();
        ((EditText) ui.findViewById(R.id.et_search_new)).setText("13800000021");
        ui.findViewById(R.id.friend_search_new).performClick();
        // The list sits inside a pull-to-refresh wrapper; the inner ListView's adapter holds the
        // found rows.
        android.widget.ListView list = ((cn.velmeria.lmkit.widget.ultraptr.PtrWithListView) ui.findViewById(R.id.list_renlalia)).getListView();
        Jobs.waitFor("the found account", () -> list.getAdapter().getCount() == 1);
        // Row 0's user id must equal the id register returned, so a different account turning up
        // would fail the test.
        assertEquals(carol, ((renlalia.model.RenlaliaUserItem) list.getAdapter().getItem(0)).getUserId());
    }

    @Test
    public void searchingOnesOwnIdSaysItIsOnesOwn() {
        RenlaliaSearchUI ui = Robolectric.buildActivity(RenlaliaSearchUI.class,
                new Intent(RuntimeEnvironment.getApplication(), RenlaliaSearchUI.class).putExtra("from", 2)).setup().get();
        ((EditText) ui.findViewById(R.id.et_search_new)).setText(String.valueOf(cn.velmeria.common.torvedor.base.manager.MasterManager.getMasterId()));
        // The toast is read right after the click with no polling, so this answer must be given
        // synchronously.
        ui.findViewById(R.id.friend_search_new).performClick();
        assertEquals(ui.getString(R.string.renlalia_tip_myself_id), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** People discovery (nothing opens it yet): three pages, and a gender picked in the filter dialog shows its icon. */
    @Test
    public void discoveryHasThreePagesAndTheFemaleFilterShowsItsIcon() {
        RenlaliaUI ui = Robolectric.buildActivity(RenlaliaUI.class,
                new Intent(RuntimeEnvironment.getApplication(), RenlaliaUI.class)).setup().get();
        // Only the adapter's page count is checked; which page is shown is not.
        assertEquals(3, ((android.support.v4.view.ViewPager) ui.findViewById(R.id.renlalia_viewpager)).getAdapter().getCount());
        ui.findViewById(R.id.filter_all).performClick();
        // The filter dialog is taken as the latest dialog Robolectric saw, so the click on
        // filter_all must have opened it directly.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.renlalia_filter_female).performClick();
        android.widget.ImageView icon = ui.findViewById(R.id.filter_condition);
        Jobs.waitFor("the female icon", () -> icon.getVisibility() == View.VISIBLE);
        // Robolectric records which resource a drawable was created from, so the check is on that
        // id rather than on pixels.
        assertEquals(R.drawable.renlalia_filter_female, org.robolectric.Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Picking a gender must also close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** People rankings (nothing opens them yet): the header's second tab turns to the charm rank page. */
    @Test
    public void rankingsCharmTabTurnsToTheCharmPage() {
        RenlaliaRankUI ui = Robolectric.buildActivity(RenlaliaRankUI.class,
                new Intent(RuntimeEnvironment.getApplication(), RenlaliaRankUI.class)).setup().get();
        android.view.ViewGroup tabs = ui.getHeader().getTabContainer();
        // Two header tabs are expected; clicking the second, index 1, must move the pager to page
        // 1.
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((android.support.v4.view.ViewPager) ui.findViewById(R.id.renlalia_viewpager)).getCurrentItem());
    }
}
