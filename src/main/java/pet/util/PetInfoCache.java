/*
 * Keeps an in-memory map of PetInfo records and fetches missing ones from the server. loadPetInfo
 * answers from the map unless a refresh is requested; otherwise requestPetInfo opens a transaction
 * named after the owner id, stores any valid result, and hands the result or a timeout back on the
 * UI thread. Each access to the map is synchronized on the map itself.
 */
package pet.util;

import android.util.SparseArray;

import api.cpp.request.PetApi;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;

import pet.model.PetInfo;

public class PetInfoCache {

    /**
     * Keyed by the pet id from the response; only responses whose pet id passes isPetId are
     * stored.
     */
    private static final SparseArray<PetInfo> petInfoCache = new SparseArray<>();

    public static String getPetName(int ownerId) {
        synchronized (petInfoCache) {
            PetInfo info = petInfoCache.get(ownerId);
            if (info != null) {
                return info.getPetName();
            }
            return "";
        }
    }

    public static void getPetInfo(int ownerId, PetInfoCallback callback) {
        loadPetInfo(ownerId, false, callback);
    }

    public static void loadPetInfo(int ownerId, boolean refresh, PetInfoCallback callback) {
        // With refresh false, a cached record goes straight to the callback with no network call;
        // with refresh true the cache is skipped for reading but still updated by the response.
        if (!refresh) {
            synchronized (petInfoCache) {
                PetInfo info = petInfoCache.get(ownerId);
                if (info != null) {
                    if (callback != null) {
                        callback.onCompleted(info);
                    }
                    return;
                }
            }
        }
        requestPetInfo(ownerId, new Callback<PetInfo>() {
            @Override
            public void onCallback(int sequence, int status, PetInfo info) {
                notifyCompleted(sequence, status, info);
            }

            @Override
            public void onTimeout(int sequence) {
                // A timeout reaches the caller as onCompleted(null), the same as an empty
                // response, so callers must treat null as failure.
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            public void notifyCompleted(int sequence, int state, PetInfo info) {
                if (callback != null) {
                    callback.onCompleted(info);
                }
            }
        });
    }

    private static void requestPetInfo(int ownerId, Callback<PetInfo> callback) {
        // The transaction key is "getPetInfo_" plus the owner id, with a 15 * 1000 = 15000 ms
        // timeout; PetApi.queryPetInfo is sent only when isRepeated() returns false.
        boolean repeated = TransactionManager.newTransaction("getPetInfo_" + ownerId, ownerId, 15 * 1000, new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object sender, boolean success) {

            }

            @Override
            public void onTransactionCompleted(Object sender, Object obj) {
                PetInfo info = (PetInfo) obj;
                AppLogger.d("queryPetInfo", "onTransactionCompleted getPetInfo_" + info);
                if (info != null && isPetId(info.getPetId())) {
                    synchronized (petInfoCache) {
                        petInfoCache.put(info.getPetId(), info);
                    }
                }
                if (callback != null) {
                    // The cache is updated before the result is posted, and delivery happens on
                    // the UI thread so the callback can touch views.
                    Dispatcher.runOnUiThread(() -> dispatchResult(callback, ownerId, info));
                }
            }

            @Override
            public void onTransactionTimeout(Object sender) {
                AppLogger.d("queryPetInfo", "onTransactionTimeout petId" + ownerId);
                if (callback != null) {
                    Dispatcher.runOnUiThread(() -> dispatchTimeout(callback, ownerId));
                }
            }
        }).isRepeated();
        if (!repeated) {
            PetApi.queryPetInfo(ownerId);
        }
    }

    private static void dispatchResult(Callback<PetInfo> callback, int ownerId, PetInfo result) {
        callback.onCallback(ownerId, 0, result);
    }

    private static void dispatchTimeout(Callback<PetInfo> callback, int ownerId) {
        callback.onTimeout(ownerId);
    }

    public static boolean isPetId(int ownerId) {
        // Half-open range check: 2000000000 and 2099999999 pass, while 2100000000 and anything
        // below 2000000000 fail.
        return ownerId >= 2000000000 && ownerId < 2100000000;
    }

    public interface PetInfoCallback {
        void onCompleted(PetInfo info);
    }
}
