/*
 * Exercises TransactionManager's static registry of pending transactions keyed by an object. A
 * second newTransaction on a key that is still pending is marked repeated and joins the first.
 * endTransaction delivers the response to every attached listener in the order they were attached.
 * doLoop expires transactions whose time limit has passed. The listener helper writes each
 * callback to a shared text log, so the tests can compare the full order of events in one
 * assertion.
 */
package cn.velmeria.common.support.transmgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransactionManagerTest {

    @Before
    public void boot() {
        // Lets the app's own boot finish, so that it isn't cut off when the test ends.
        Jobs.waitForBoot();
    }

    /**
     * Logs "created" or "joined" depending on the repeated flag, then "got" plus the response, or
     * "timed out", each entry prefixed with the listener's name.
     */
    private static ClientTransaction.TransactionListener listener(List<String> log, String name) {
        return new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object key, boolean repeated) {
                log.add(name + (repeated ? " joined" : " created"));
            }

            @Override
            public void onTransactionCompleted(Object key, Object response) {
                log.add(name + " got " + response);
            }

            @Override
            public void onTransactionTimeout(Object key) {
                log.add(name + " timed out");
            }
        };
    }

    @Test
    public void aRepeatWithinTheCheckJoinsThePendingOneAndBothGetTheReply() {
        List<String> log = new ArrayList<>();
        // Keys are compared by value across calls: the second "k1" request finds the first one
        // still pending.
        assertFalse(TransactionManager.newTransaction("k1", null, 15000, listener(log, "a")).isRepeated());
        assertTrue(TransactionManager.newTransaction("k1", null, 15000, listener(log, "b")).isRepeated());
        // Ending a pending key returns true. The second end on "k1" returns false because the
        // first end removed it, and it adds nothing to the log.
        assertTrue(TransactionManager.endTransaction("k1", "reply"));
        assertFalse(TransactionManager.endTransaction("k1", "again"));
        assertEquals(List.of("a created", "b joined", "a got reply", "b got reply"), log);
    }

    @Test
    public void onlyExpiredTransactionsTimeOutAndARequestAfterTheCheckIsNewButKeepsTheWaitingListeners() {
        List<String> log = new ArrayList<>();
        TransactionManager.newTransaction("k2", null, 1, listener(log, "a"));
        // With the extra 0 argument, a later request on "k3" is not marked repeated, yet c stays
        // attached and still receives the reply after d's listener is added.
        TransactionManager.newTransaction("k3", null, 60000, 0, listener(log, "c"));
        Jobs.waitFor("a timed out", () -> {
            // Each poll runs one loop, which is what checks for expiry. Only "k2", with a limit of
            // 1, expires; "k3", with 60000, does not.
            TransactionManager.doLoop(0);
            return log.contains("a timed out");
        });
        assertFalse(log.contains("c timed out"));

        assertFalse(TransactionManager.newTransaction("k3", null, 60000, 0, listener(log, "d")).isRepeated());
        assertTrue(TransactionManager.endTransaction("k3", "late"));
        // The order of events shows that the late reply reaches c, attached first, before d.
        assertEquals(List.of("a created", "c created", "a timed out", "d created", "c got late", "d got late"), log);
    }
}
