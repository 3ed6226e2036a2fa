/*
 * Checks ornament selection against the running worker. useOrnament on an item not yet worn must
 * come back with a reply whose arg1 and arg2 are the item's first two constructor values, must
 * make it the first id for that type, mark it owned and toast success. A second use must reply
 * with 0 and clear it again. setSelectedOrnament is checked without any reply: a later item of the
 * same type replaces the earlier one and unmarks it, while an item of another type keeps its own
 * slot.
 */
package ornament;

import android.content.Intent;
import android.os.Message;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ornament.core.OrnamentManager;
import ornament.model.fly.OrnamentIconItem;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Ornament selection: wearing and taking off through the set-ornament reply, and the pending selection per type. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentRulesTest {

    @Before
    public void bootWorker() {
        // The boot wait comes first, so reload runs against a worker that is already up.
        Jobs.waitForBoot();
        OrnamentManager.reload();
    }

    @Test
    public void wearingAnOrnamentSelectsItAndWearingItAgainTakesItOff() {
        // The activity is built to give a context for getString when the expected toast text is
        // resolved.
        MyOrnamentUI mine = Robolectric.buildActivity(MyOrnamentUI.class, new Intent()).setup().get();
        // Recording starts before the first use, so the reply cannot arrive before anything is
        // listening for it.
        List<Message> got = Jobs.record(40300005);
        OrnamentIconItem headwear = new OrnamentIconItem(5, 1, 0, 0, 0);
        assertFalse(headwear.isOwned());
        OrnamentManager.useOrnament(headwear);
        Message worn = Jobs.waitForMessage(got, 40300005);
        assertEquals(5, worn.arg1);
        assertEquals(1, worn.arg2);
        assertEquals(5, OrnamentManager.getFirstOrnamentId(1));
        assertTrue(headwear.isOwned());
        assertEquals(mine.getString(R.string.bubble_use_success), ShadowToast.getTextOfLatestToast());
        // Cleared so that the next waitForMessage finds the second reply and not the first one
        // again.
        got.clear();
        OrnamentManager.useOrnament(headwear);
        // Using the item that is already worn toggles it off, so the reply's arg1 and the type's
        // first id both drop to 0.
        assertEquals(0, Jobs.waitForMessage(got, 40300005).arg1);
        assertEquals(0, OrnamentManager.getFirstOrnamentId(1));
        assertFalse(headwear.isOwned());
    }

    @Test
    public void aNewSelectionReplacesTheTypesOldOneOnly() {
        OrnamentIconItem first = new OrnamentIconItem(5, 1, 0, 0, 0);
        OrnamentIconItem second = new OrnamentIconItem(8, 1, 0, 0, 0);
        OrnamentIconItem fly = new OrnamentIconItem(2, 3, 0, 0, 0);
        OrnamentManager.setSelectedOrnament(first);
        // The type-3 item is set between the two type-1 items to show that replacing a type's
        // selection leaves other types alone.
        OrnamentManager.setSelectedOrnament(fly);
        OrnamentManager.setSelectedOrnament(second);
        assertEquals(8, OrnamentManager.getFirstOrnamentId(1));
        assertFalse(first.isOwned());
        // assertSame shows that the pending entry for type 1 and id 8 is the very object passed
        // in.
        assertSame(second, OrnamentManager.getPendingOrnament(1, 8));
        assertEquals(2, OrnamentManager.getFirstOrnamentId(3));
    }
}
