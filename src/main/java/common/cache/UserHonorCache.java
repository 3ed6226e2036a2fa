/*
 * Caches per-user honor data in a synchronized SparseArray and fetches it from the server through
 * keyed transactions. getHonor never inserts: a missing user yields a fresh placeholder marked
 * dirty. requestHonor either answers from the cache or starts a query whose completion callback is
 * posted to the UI thread. fetchHonor wraps that request in a latch so a background thread can
 * block until the answer arrives. Among these methods only updateHonor writes to the cache,
 * copying honor fields into the stored entry and clearing its dirty mark.
 */
package common.cache;

import android.util.SparseArray;

import api.cpp.request.UserSettingRequest;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Cache of honor info of users.
 */
public class UserHonorCache {

    /**
     * Map from user id to user honor info.
     */
    private static final SparseArray<UserHonor> honorCache = new SparseArray<>(0);

    /**
     * The placeholder is returned but not stored, so repeated calls for an unknown user each get a
     * new dirty object.
     */
    public static UserHonor getHonor(int userId) {
        synchronized (honorCache) {
            UserHonor honor = honorCache.get(userId);
            if (honor == null) {
                honor = new UserHonor();
                honor.setUserId(userId);
                honor.setDirty(true);
            }

            return honor;
        }
    }

    /**
     * Returns the cached honor info of the user unless it is dirty or {@code force} is set,
     * in which case it waits up to 10 seconds for the server's answer.
     * Make sure not to invoke this method on UI thread.
     */
    public static UserHonor fetchHonor(int userId, boolean force) {
        UserHonor honor = getHonor(userId);
        // A clean cached entry is returned at once unless force is set.
        if (!force && !honor.isDirty()) {
            return honor;
        }

        // Reaching this line means either force or dirty holds, so force always ends up true and
        // requestHonor always queries the server.
        force = honor.isDirty() && !force ? true : force;

        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<UserHonor> result = new AtomicReference<>();
        // Seeding the result with the cached entry means that a timeout, a nonzero code or an
        // interrupt returns the stale or placeholder honor instead of null.
        result.set(honor);
        requestHonor(userId, new Callback<UserHonor>() {
            @Override
            public void onCallback(int tid, int code, UserHonor data) {
                try {
                    if (code == 0) {
                        result.set(data);
                    }
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onTimeout(int tid) {
                latch.countDown();
            }
        }, force, true);

        try {
            // Waits at most 10 seconds; the 3-second transaction timeout also counts the latch
            // down. The completion callback is posted to the UI thread, so waiting on that thread
            // would hold it until the 10-second limit.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result.get();
    }

    /**
     * If {@code refresh} is true, the honor info is queried from server,
     * otherwise the cached data is returned.
     */
    public static void requestHonor(int userId, Callback<UserHonor> callback, boolean refresh, boolean forceRefresh) {
        // Ids of zero or below return at once, and the callback is never invoked.
        if (userId <= 0) {
            return;
        }
        if (refresh) {
            queryHonorFromServer(userId, callback, forceRefresh);
        } else {
            UserHonor honor = getHonor(userId);
            if (callback != null) {
                // A cached answer is delivered synchronously on the caller's thread with code 0
                // and the user id as tid.
                callback.onCallback(userId, 0, honor);
            }
        }
    }

    private static void queryHonorFromServer(int userId, Callback<UserHonor> callback, boolean forceRefresh) {
        // The key combines the user id with a fixed suffix, so queries for the same user share one
        // transaction. Example: user 42 uses key 42_queryRoomGrade. The transaction times out
        // after 3 seconds.
        ClientTransaction transaction = TransactionManager.newTransaction(String.format("%s_queryRoomGrade", userId), forceRefresh, 3000L, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object key, boolean isRepeated) {
                AppLogger.d("GradeCard", String.format("Created.%s.%s", key, isRepeated));
            }

            @Override
            public void onTransactionCompleted(Object key, Object data) {
                // A completion with null data produces no callback at all.
                if (data != null) {
                    final UserHonor honor = (UserHonor) data;
                    AppLogger.d(key + "   onTransactionCompleted");

                    if (callback != null) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // The tid passed back is the user id from the returned honor.
                                    callback.onCallback(honor.getUserId(), 0, honor);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onTransactionTimeout(Object key) {
                AppLogger.d("GradeCard", String.format("Timeout.%s", key));

                if (callback != null) {
                    callback.onTimeout(userId);
                }
            }
        });
        // If a transaction with this key is already pending, no second server request is sent.
        if (transaction.isRepeated()) {
            return;
        }

        UserSettingRequest.queryUserHonorInfo(userId, 0L, 0, 0);
    }

    public static void updateHonor(UserHonor honor) {
        if (honor == null) {
            return;
        }

        synchronized (honorCache) {
            UserHonor cache = honorCache.get(honor.getUserId());
            // The first result for a user is stored as a copy, so later changes to the caller's
            // object do not reach the cache.
            if (cache == null) {
                cache = new UserHonor(honor);
                cache.setDirty(false);
                honorCache.put(honor.getUserId(), cache);
            }
            // Clearing the mark is what lets fetchHonor return this entry without another server
            // query.
            if (cache.isDirty()) {
                cache.setDirty(false);
            }

            AppLogger.d("uid:" + honor.getUserId());

            // Only these five fields are refreshed on an existing entry; any other field keeps its
            // earlier value.
            cache.setWealth(honor.getWealth());
            cache.setOnlineMinutes(honor.getOnlineMinutes());
            cache.setSuperAccount(honor.getSuperAccount());
            cache.setCharm(honor.getCharm());
            cache.setContribute(honor.getContribute());
        }
    }
}
