/*
 * Drives RoomRankLoader and RoomRankManager by handing pages straight to onCompleted, with no
 * network involved. The helper `page` builds an ApiResult from a success flag, a cursor string and
 * a list of items. The loader test checks that pages accumulate and are renumbered, and that a
 * failed page keeps the list. The manager test checks which registered listener each loader's page
 * reaches.
 */
package chatroom.roomrank;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.net.ApiResult;
import chatroom.roomrank.loader.RoomRankLoader;
import chatroom.roomrank.manager.RoomRankManager;
import chatroom.roomrank.model.RoomContributionInfo;
import chatroom.roomrank.model.RoomRankEntry;

import static org.junit.Assert.assertEquals;

/** The rank loaders' paging rules and the manager's dispatch by key. */
@RunWith(RobolectricTestRunner.class)
public class RoomRankLoadersTest {

    /**
     * The cursor string is stored as the result's extra and the items as its data; a failed page
     * may carry null for both.
     */
    private static <T> ApiResult<List<T>> page(boolean ok, String cursor, List<T> items) {
        ApiResult<List<T>> r = new ApiResult<>(ok);
        r.setData(items);
        r.setExtra(cursor);
        return r;
    }

    @Test
    public void contributionPagesAreRenumberedInOrderAndAFailureKeepsThem() {
        List<List<RoomContributionInfo>> seen = new ArrayList<>();
        // The callback copies the items on every call, so each entry in `seen` is a snapshot and
        // later pages cannot change earlier ones.
        RoomRankLoader loader = new RoomRankLoader(7, (ok, finished, items) -> seen.add(new ArrayList<>(items)));
        loader.onCompleted(page(true, "a", new ArrayList<>(Arrays.asList(new RoomContributionInfo(9, 1, 7, 50), new RoomContributionInfo(9, 2, 7, 40)))));
        loader.onCompleted(page(true, "b", new ArrayList<>(Arrays.asList(new RoomContributionInfo(1, 3, 7, 30)))));
        // After the second page the list holds 2 + 1 = 3 items. Their order ids become 1 to 3 even
        // though they were built with 9, 9 and 1, while the third keeps user id 3.
        List<RoomContributionInfo> all = seen.get(1);
        assertEquals(3, all.size());
        assertEquals(1, all.get(0).getOrderId());
        assertEquals(3, all.get(2).getOrderId());
        assertEquals(3, all.get(2).getUserId());
        // A failed page with null data still calls back, and the list handed over remains the
        // three items already loaded.
        loader.onCompleted(page(false, null, null));
        assertEquals(3, seen.get(2).size());
    }

    @Test
    public void managerHandsEachPageToTheListenerOfItsModeAndType() {
        List<Integer> keys = new ArrayList<>();
        // The key-23 listener records key * 100 + size, so one item arriving under key 23 is
        // recorded as 2301. The key-21 listener records -key, so any page reaching it would add a
        // negative entry.
        RoomRankManager.registerListener((ok, finished, key, items) -> keys.add(key * 100 + items.size()), 23);
        RoomRankManager.registerListener((ok, finished, key, items) -> keys.add(-key), 21);
        RoomRankManager.getLikeLoader(3).onCompleted(page(true, "c", new ArrayList<>(Arrays.asList(new RoomRankEntry(1, 7, 3, 3)))));
        RoomRankManager.getConsumeLoader(3).onCompleted(page(true, "d", new ArrayList<>(Arrays.asList(new RoomRankEntry(1, 8, 3, 3)))));
        // Only 2301 is expected: the like loader's page arrives under key 23 with one item, and
        // the consume loader's page reaches neither listener.
        assertEquals(Arrays.asList(2301), keys);
    }
}
