/*
 * Static registry of pending ClientTransactions kept in insertion order, guarded by synchronizing
 * on the map. newTransaction either joins a live pending request under the same key or replaces
 * it. endTransaction removes one and completes it. doLoop, run once a second by run or called from
 * outside, removes and times out the expired ones. Listener callbacks run only after the lock is
 * released, and a full map evicts its oldest entry as timed out.
 */
package cn.velmeria.common.support.transmgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the pending ClientTransactions by key and times them out. Run as a Runnable it loops on
 * its own thread; otherwise doLoop is called periodically.
 */
public class TransactionManager implements Runnable {

    public static class Config {
        /**
         * Whether the manager runs its own loop thread.
         */
        public boolean UserLocalThread = false;
        /**
         * A new transaction under a pending key created less than this long ago is a repeat.
         */
        public long DefaultRepeatedCheckMs = 5000;
        /**
         * Used when a new, non-repeated transaction is given a timeout of zero or less.
         */
        public long DefaultTimeoutMs = 15000;
        /**
         * Once the map holds this many entries, a new key evicts the oldest one.
         */
        public int SessionPoolCapacity = 1000;
    }

    private static Config sConfig = new Config();
    private static final Map<Object, ClientTransaction> sTransactions = new LinkedHashMap<>();

    public static void init(Config config) {
        if (config != null) {
            // A null config keeps the current one.
            sConfig = config;
        }
    }

    public static ClientTransaction newTransaction(Object key, Object param, long timeoutMs,
                                                   ClientTransaction.TransactionListener listener) {
        return newTransaction(key, param, timeoutMs, sConfig.DefaultRepeatedCheckMs, listener);
    }

    public static ClientTransaction newTransaction(Object key, Object param, long timeoutMs, long repeatedCheckMs,
                                                   ClientTransaction.TransactionListener listener) {
        long now = System.currentTimeMillis();
        ClientTransaction transaction;
        boolean repeated;
        ClientTransaction evicted = null;
        synchronized (sTransactions) {
            ClientTransaction pending = sTransactions.get(key);
            // A pending entry is joined only while it is inside both its timeout and its repeat
            // window. With the defaults of 5000 and 15000 ms, a second call at 4 s joins it and
            // one at 6 s replaces it.
            if (pending != null && !pending.isTimedOut(now) && pending.isWithinRepeatedCheck(now)) {
                repeated = true;
                if (listener != null) {
                    pending.getListeners().add(listener);
                }
                // The repeat is not stored in the map and keeps the pending key. Its timeoutMs is
                // used as given, and it shares the pending listener list, so completing the stored
                // transaction reaches this listener too.
                transaction = new ClientTransaction(pending.getKey(), param, timeoutMs, repeatedCheckMs, true,
                        pending.getListeners());
            } else {
                repeated = false;
                transaction = new ClientTransaction(key, param, timeoutMs > 0 ? timeoutMs : sConfig.DefaultTimeoutMs,
                        repeatedCheckMs, false, pending != null && !pending.isTimedOut(now) ? pending.getListeners() : null);
                if (listener != null) {
                    transaction.getListeners().add(listener);
                }
                // Eviction happens only for a key not already present, since replacing an existing
                // key does not grow the map.
                if (pending == null && sTransactions.size() >= sConfig.SessionPoolCapacity) {
                    Iterator<ClientTransaction> oldest = sTransactions.values().iterator();
                    // LinkedHashMap iterates in insertion order, and put on an existing key keeps
                    // its place, so the first entry is the oldest key inserted.
                    evicted = oldest.next();
                    oldest.remove();
                }
                sTransactions.put(key, transaction);
            }
        }
        // Timed out after leaving the synchronized block, so listener code never runs while the
        // map's lock is held.
        if (evicted != null) {
            evicted.timeout();
        }
        if (listener != null) {
            // Only the caller's own listener hears about the creation, together with the repeated
            // flag.
            listener.onTransactionCreated(transaction.getKey(), repeated);
        }
        return transaction;
    }

    /**
     * Ends the pending transaction of this key; every listener that joined it gets the response.
     * Returns false when none is pending.
     */
    public static boolean endTransaction(Object key, Object response) {
        ClientTransaction transaction;
        synchronized (sTransactions) {
            // Removal under the lock means a response and a timeout for the same key cannot both
            // fire; whichever removes the entry first wins.
            transaction = sTransactions.remove(key);
        }
        if (transaction == null) {
            return false;
        }
        transaction.complete(response);
        return true;
    }

    /**
     * Times out the transactions whose time is up.
     */
    public static void doLoop(long startMillis) {
        long now = System.currentTimeMillis();
        List<ClientTransaction> expired = new ArrayList<>();
        synchronized (sTransactions) {
            Iterator<ClientTransaction> iterator = sTransactions.values().iterator();
            while (iterator.hasNext()) {
                ClientTransaction transaction = iterator.next();
                if (transaction.isTimedOut(now)) {
                    iterator.remove();
                    expired.add(transaction);
                }
            }
        }
        for (ClientTransaction transaction : expired) {
            transaction.timeout();
        }
    }

    @Override
    public void run() {
        long startMillis = System.currentTimeMillis();
        // An interrupt ends the loop, whether it comes between passes or during the one-second
        // sleep.
        while (!Thread.currentThread().isInterrupted()) {
            doLoop(startMillis);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
