/*
 * Robolectric tests of the friend selector screen and of the friend sort. Before each test the app
 * boots and signs in, and each screen test then adds friends through FriendManager before opening
 * FriendSelectorUI with an intent built from SelectorParams. Rows are found and clicked by
 * tapFriend, which reads the friend held in each adapter item by reflection. Outcomes are read
 * from the shadow activity's result, the latest toast or the next started activity. The last test
 * sorts a plain list without any screen.
 */
package friend;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.velmeria.common.torvedor.base.model.Friend;
import com.torvedor.music.R;
import friend.sort.FriendSorter;
import friend.util.FriendManager;
import testing.Jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendSelectorUITest {

    @Before
    public void bootAndLogIn() {
        // Sign-in runs only after boot has finished, so the two calls must stay in this order.
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1"); // the login's friend list (the stand-in's holds nobody) is in before the test's friends
    }

    /**
     * The last-login value is the key that FriendSorter.sortByLastLogin orders by in the last
     * test.
     */
    private static Friend friend(int id, String name, int lastLogin) {
        Friend f = new Friend(id);
        f.setUserName(name);
        f.setLastLoginDT(lastLogin);
        return f;
    }

    /**
     * The count and the button title both show on the confirm button: with count 4 and two picks
     * it reads "Invite(2/4)". setup() drives the activity through create, start and resume before
     * it is returned.
     */
    private static FriendSelectorUI open(int count) {
        FriendSelectorUI.SelectorParams params = new FriendSelectorUI.SelectorParams();
        params.count = count;
        params.buttonTitle = "Invite";
        Intent intent = params.toIntent().setClass(RuntimeEnvironment.getApplication(), FriendSelectorUI.class);
        return Robolectric.buildActivity(FriendSelectorUI.class, intent).setup().get();
    }

    /** Taps the row of the friend with the given id. */
    private static void tapFriend(FriendSelectorUI ui, int userId) {
        // The list is read from the activity after setup, so its adapter already holds the friends
        // added before open.
        ListView list = ui.findViewById(R.id.list_friend);
        ListAdapter adapter = list.getAdapter();
        // Every adapter item must declare its own field named "friend", because getDeclaredField
        // skips inherited fields. An item without it makes the test fail through the
        // AssertionError below, and items whose friend is null are passed over.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            try {
                java.lang.reflect.Field f = item.getClass().getDeclaredField("friend");
                f.setAccessible(true);
                Friend friend = (Friend) f.get(item);
                if (friend != null && friend.getUserId() == userId) {
                    // A fresh row view is built for the click, and the position is passed as both
                    // position and id.
                    list.performItemClick(adapter.getView(i, null, list), i, i);
                    return;
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no row for " + userId);
    }

    @Test
    public void pickingTwoFriendsReturnsTheirIdsInOrderOfPicking() {
        // Friends are added before the screen opens so that its list is built with them.
        FriendManager.addFriend(friend(2001, "Ann", 100));
        FriendManager.addFriend(friend(2002, "Bob", 200));
        FriendSelectorUI ui = open(4);
        // 2002 is picked before 2001, and the result below keeps picking order, {2002, 2001},
        // rather than id order.
        tapFriend(ui, 2002);
        tapFriend(ui, 2001);
        assertEquals("Invite(2/4)", ((android.widget.Button) ui.findViewById(R.id.apply_friend_button)).getText().toString());
        ui.findViewById(R.id.apply_friend_button).performClick();
        // Confirming with picks returns RESULT_OK, and the ids travel under
        // SelectorParams.KEY_USER_IDS.
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        assertArrayEquals(new int[]{2002, 2001},
                shadowOf(ui).getResultIntent().getIntArrayExtra(FriendSelectorUI.SelectorParams.KEY_USER_IDS));
    }

    @Test
    public void confirmingWithNobodyPickedOnlyWarns() {
        FriendManager.addFriend(friend(2001, "Ann", 100));
        FriendSelectorUI ui = open(4);
        // With nothing picked, the confirm button shows the friends_no_choice toast and the
        // activity does not finish.
        ui.findViewById(R.id.apply_friend_button).performClick();
        assertEquals(ui.getString(R.string.friends_no_choice), ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());
    }

    @Test
    public void sharedTextGoesToTheChatOfTheOneFriendPicked() {
        FriendManager.addFriend(friend(2001, "Ann", 100));
        // Only the share-text extra is set, without SelectorParams. Confirming one pick then
        // starts ChatUI with that friend's id under "userId", instead of returning a result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendSelectorUI.class)
                .putExtra(FriendSelectorUI.SelectorParams.EXTRA_SHARE_TEXT, "look at this");
        FriendSelectorUI ui = Robolectric.buildActivity(FriendSelectorUI.class, intent).setup().get();
        tapFriend(ui, 2001);
        ui.findViewById(R.id.apply_friend_button).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(message.ChatUI.class.getName(), next.getComponent().getClassName());
        assertEquals(2001, next.getIntExtra("userId", 0));
    }

    @Test
    public void friendsSortByMostRecentLoginFirst() {
        // Last-login values are 10, 1_700_000_000 and 500 for ids 1, 2 and 3. Sorting most recent
        // first gives ids 2, 3 and then 1.
        List<Friend> list = new ArrayList<>(Arrays.asList(friend(1, "a", 10), friend(2, "b", 1_700_000_000), friend(3, "c", 500)));
        FriendSorter.sortByLastLogin(list);
        assertEquals(2, list.get(0).getUserId());
        assertEquals(3, list.get(1).getUserId());
        assertEquals(1, list.get(2).getUserId());
    }
}
