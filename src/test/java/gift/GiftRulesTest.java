/*
 * Tests of the two data paths beneath the gift screens. One is the user-bag reply, which
 * GiftResponse turns into a message and stores in GiftBagCache. The other is GiftDetailsLoader,
 * which reports a page of gift records through its callback. Each test waits for boot and then
 * drives these classes directly, without a screen.
 */
package gift;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import api.cpp.response.GiftResponse;
import gift.manager.GiftBagCache;
import gift.manager.loader.GiftDetailsLoader;
import gift.model.GiftRecord;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The gift bag reply and the gift record loader that the gift screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GiftRulesTest {

    @Before
    public void bootWorker() {
        Jobs.waitForBoot();
    }

    @Test
    public void bagReplyFillsTheUsersBagAndAFailedOneKeepsIt() {
        List<Message> got = Jobs.record(40150009);
        // The reply holds gift 3 ×5 and gift 9 ×2. The cache then totals 7 for user 77 and lists 2
        // other gifts, and arg2 carries the queried id 77.
        GiftResponse.onQueryUserGift(0, "{\"_beQueryID\":77,\"_giftList\":[{\"gid\":3,\"gcnt\":5},{\"gid\":9,\"gcnt\":2}]}");
        Message ok = Jobs.waitForMessage(got, 40150009);
        assertEquals(0, ok.arg1);
        assertEquals(77, ok.arg2);
        assertEquals(7, GiftBagCache.getUserGiftCount(77));
        assertEquals(2, GiftBagCache.getUserOtherGifts(77, true).size());
        got.clear();
        // A reply with result 5 and an empty list posts arg1 5 but leaves the stored total at 7.
        GiftResponse.onQueryUserGift(5, "{\"_beQueryID\":77,\"_giftList\":[]}");
        assertEquals(5, Jobs.waitForMessage(got, 40150009).arg1);
        assertEquals(7, GiftBagCache.getUserGiftCount(77));
    }

    @Test
    public void recordLoaderReportsAFailedFirstPageWithNoRecords() {
        AtomicReference<List<GiftRecord>> loaded = new AtomicReference<>();
        // The cached records are copied before loading, so the comparison at the end sees the
        // state from before the load.
        List<GiftRecord> cached = new ArrayList<>(GiftBagCache.getGiftRecords(1));
        // The callback checks that a refresh was reported and hands the page's records to the test
        // thread.
        new GiftDetailsLoader(1, (refresh, morePage, records) -> {
            assertTrue(refresh);
            loaded.set(records);
        }).load(true, true);
        Jobs.waitFor("the record page", () -> loaded.get() != null);
        assertTrue(loaded.get().isEmpty());
        // An empty page leaves GiftBagCache's record list as it was.
        assertEquals(cached, new ArrayList<>(GiftBagCache.getGiftRecords(1)));
    }
}
