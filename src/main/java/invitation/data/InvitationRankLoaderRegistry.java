/*
 * Keeps one InvitationRankLoader per rank type and routes their completions to screens. Every
 * loader is built with the shared relayListener, which looks up the listener registered for the
 * reported rank type and forwards the call. Listeners are held through WeakReference, so one that
 * only the registry refers to can be collected; after that, results for its type are dropped.
 */
package invitation.data;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.List;

public class InvitationRankLoaderRegistry {

    private static SparseArray<WeakReference<InvitationRankLoader.LoadCompleteListener>> listenerRefs = new SparseArray<>();
    private static SparseArray<InvitationRankLoader> loaders = new SparseArray<>();
    private static InvitationRankLoader.LoadCompleteListener relayListener = (success, finished, todayRankType, items) -> dispatchLoadComplete(success, finished,
            todayRankType,
            items);

    private static void dispatchLoadComplete(boolean success, boolean finished, int requestType, List items) {
        synchronized (listenerRefs) {
            if (listenerRefs.get(requestType) != null) {
                InvitationRankLoader.LoadCompleteListener listener;
                listener = listenerRefs.get(requestType).get();
                if (listener != null) {
                    listener.onLoadComplete(success, finished, requestType, items);
                }
            }
        }
    }

    public static void registerListener(InvitationRankLoader.LoadCompleteListener listener, int rankType) {
        WeakReference<InvitationRankLoader.LoadCompleteListener> loadCompleteListenerWeakReference = new WeakReference<>(
                listener);
        synchronized (listenerRefs) {
            // There is one listener per rank type; registering again replaces the previous one.
            listenerRefs.put(rankType, loadCompleteListenerWeakReference);
        }
    }

    public static InvitationRankLoader getLoader(int rankType) {
        synchronized (loaders) {
            InvitationRankLoader rankLoader = loaders.get(rankType);
            // Loaders are created on first request and never removed, so their loaded items
            // persist between screens.
            if (rankLoader == null) {
                rankLoader = new InvitationRankLoader(rankType, relayListener);
                loaders.put(rankType, rankLoader);
            }
            return rankLoader;
        }
    }

    public static void unregisterListener(int rankType) {
        synchronized (listenerRefs) {
            listenerRefs.remove(rankType);
        }
    }

}
