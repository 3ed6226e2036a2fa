/*
 * Tests the friend list on the second page of the Messages tab. After login, a friend with id 2001
 * is added, the Messages tab is opened and its pager is moved to page one. The test then waits for
 * the friend list fragment's view. It checks that the footer counts one friend, that tapping the
 * friend row starts that friend's home with userId 2001, and that the new-friends row starts the
 * applications screen.
 */
package home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.common.torvedor.base.model.Friend;
import com.torvedor.music.R;
import friend.FriendHomeUI;
import friend.NewFriendUI;
import friend.util.FriendManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The friend list, page two of the Messages tab. */
@RunWith(RobolectricTestRunner.class)
public class CircleUITest {

    @Test
    public void friendsAreCountedAndOpenTheirHomeAndTheNewFriendsRowOpensApplications() {
        Jobs.waitForBoot();
        FrameworkUI ui = Robolectric.buildActivity(FrameworkUI.class, Jobs.login("alice", "secret1")).setup().get();
        Friend ann = new Friend(2001);
        ann.setUserName("Ann");
        FriendManager.addFriend(ann);
        ((ViewGroup) ui.findViewById(R.id.framework_bottom_layout)).getChildAt(1).performClick();
        Jobs.waitFor("messages tab", () -> ui.getSupportFragmentManager().findFragmentByTag(CircleMessageUI.class.getName()) != null);
        Fragment messages = ui.getSupportFragmentManager().findFragmentByTag(CircleMessageUI.class.getName());
        ((android.support.v4.view.ViewPager) messages.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        Jobs.waitFor("friend list", () -> messages.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CircleUI && f.getView() != null));
        ListView list = messages.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof CircleUI)
                .findFirst().get().getView().findViewById(R.id.list_friend);
        TextView footer = list.findViewById(R.id.empty_view_text);
        // The footer must read friend_num formatted with "1", which shows the added friend has
        // been loaded.
        Jobs.waitFor("friend count", () -> ui.getString(R.string.friend_num, "1").equals(footer.getText().toString()));
        while (shadowOf(ui).getNextStartedActivity() != null) ;
        // Rows are scanned instead of assuming a position, because the list mixes other items with
        // friend rows. Only items carrying a friend are clicked.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof friend.adapter.FriendListAdapter.FriendListItem
                    && ((friend.adapter.FriendListAdapter.FriendListItem) item).friend != null) {
                list.performItemClick(null, i, i);
            }
        }
        // Only one friend was added, so the first activity started after the drain is that
        // friend's home.
        Intent home = shadowOf(ui).getNextStartedActivity();
        assertEquals(FriendHomeUI.class.getName(), home.getComponent().getClassName());
        assertEquals(2001, home.getIntExtra("userId", 0));
        // The new-friends row is found inside the list and clicked directly.
        list.findViewById(R.id.view_circle_new_friend_item).performClick();
        assertEquals(NewFriendUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
