/*
 * Static holder of twelve rank-list tasks (types 1 to 12), the current rank key and rank type, and
 * one listener per type. Every task reports to the shared callback. The callback forwards a result
 * only to the listener registered for that task's type, so results for unregistered types are
 * dropped.
 */
package renlalia.manager;

import android.util.SparseArray;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

import renlalia.list.RenlaliaListTask;
import renlalia.model.RankItem;

public class RenlaliaRankManager {
    /**
     * At most one listener per type: SparseArray.append with an existing key replaces the entry.
     */
    private static SparseArray<RenlaliaListTask.OnLoadedListener> listeners = new SparseArray<>();
    private static RenlaliaListTask.OnLoadedListener callback = new RenlaliaListTask.OnLoadedListener() {
        @Override
        public void onLoaded(boolean success, boolean addMore, int type, List<RankItem> newItemList) {
            logDebug("type = " + type);
            if (listeners.get(type) != null) {
                listeners.get(type).onLoaded(success, addMore, type, newItemList);
            }
        }
    };

    private static String currentRankKey;

    private static int currentRankType;

    private static List<RenlaliaListTask> rankLists = new ArrayList<>();
    static {
        synchronized (RenlaliaRankManager.class) {
            currentRankType = 0;
            for (int type = 1; type <= 12; type++) {
                // The task for type t is stored at index t-1, which getRankList relies on. Type 0
                // or any type above 12 makes getRankList throw IndexOutOfBoundsException.
                rankLists.add(new RenlaliaListTask(type, callback));
            }
        }
    }

    public static void logDebug(String message) {
        AppLogger.d("RenlaliaRankManager", message, false);
    }

    public static void registerListener(RenlaliaListTask.OnLoadedListener listener, int type) {
        listeners.append(type, listener);
    }

    public static void unregisterListener(int type) {
        listeners.remove(type);
    }

    public static String getRankKey() {
        return currentRankKey;
    }

    public static boolean setRankKey(String key) {
        boolean result;
        // A null key is still stored but reported as no change. Setting "x" twice returns true,
        // then false.
        result = key != null && !key.equals(currentRankKey);
        currentRankKey = key;
        return result;
    }

    public static int getRankType() {
        return currentRankType;
    }

    public static boolean setRankType(int type) {
        // Reports whether the type differs from the stored one; the new value is stored either
        // way.
        boolean result = currentRankType != type;
        currentRankType = type;
        return result;
    }

    public static RenlaliaListTask getRankList(int type) {
        return rankLists.get(type - 1);
    }

    public static void release() {

    }
}
