/*
 * Holds process-wide state for the room ranking screens: the selected key and type, listeners by
 * key, and loader lookup. Every loader built here reports to relayListener, which logs the key and
 * forwards the result to the listener registered under that key. Screens must therefore register
 * with the value the loader computes as mode * 10 + rankType.
 */
package chatroom.roomrank.manager;

import android.util.SparseArray;

import chatroom.roomrank.loader.RoomRankPageLoader;

import cn.velmeria.lmkit.debug.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class RoomRankManager {
    private static String currentKey;
    private static int currentType;

    public static void logMessage(String msg){
        AppLogger.d("RoomRankManager", msg, false);
    }

    private static final SparseArray<RoomRankPageLoader.RoomRankPageListener> listeners = new SparseArray<>();

    private static final List<RoomRankPageLoader> consumeLoaders = new ArrayList<>();
    private static final List<RoomRankPageLoader> likeLoaders = new ArrayList<>();

    private static RoomRankPageLoader.RoomRankPageListener relayListener = (isSuccess, isFinished, key, items) -> dispatchResult(isSuccess, isFinished, key, items);

    public static void registerListener(RoomRankPageLoader.RoomRankPageListener listener, int type){
        // Registering twice under one type replaces the earlier listener.
        listeners.append(type, listener);
    }

    public static void unregisterListener(int type){
        listeners.remove(type);
    }

    public static String getCurrentKey() {
        return currentKey;
    }
    public static boolean setCurrentKey(String currentKey) {
        // Returns true only for a non-null key that differs from the stored one, but stores the
        // new value either way, including null.
        boolean result = currentKey != null && !currentKey.equals(RoomRankManager.currentKey);
        RoomRankManager.currentKey = currentKey;
        return result;
    }

    public static int getCurrentType() {
        return currentType;
    }

    public static boolean setCurrentType(int currentType) {
        // Returns true when the type changes; the value is stored either way.
        boolean result = RoomRankManager.currentType != currentType;
        RoomRankManager.currentType = currentType;
        return result;
    }

    public static RoomRankPageLoader getConsumeLoader(int rankType){
        // rankType is 1-based into the list. While the list is empty, every call builds a new
        // mode-1 loader of that rankType, so no state carries between calls.
        return (consumeLoaders != null && consumeLoaders.size() > 0) ? consumeLoaders.get(rankType - 1) : new RoomRankPageLoader(1,rankType, relayListener);
    }

    public static RoomRankPageLoader getLikeLoader(int rankType){
        // Mode-2 counterpart of getConsumeLoader. Its results arrive under key 20 + rankType, for
        // example 23 for rank type 3.
        return (likeLoaders != null && likeLoaders.size() > 0) ? likeLoaders.get(rankType - 1) : new RoomRankPageLoader(2, rankType,relayListener);
    }

    private static void dispatchResult(boolean isSuccess, boolean isFinished, int key, List items){
        logMessage("type = " + key);
        // Results for a key with no registered listener are dropped after logging.
        if(listeners.get(key) != null){
            listeners.get(key).onLoadComplete(isSuccess, isFinished, key, items);
        }
    }
}
