/*
 * Keeps a list of Android Handlers for each message id and fans each send out to them.
 * Registration goes through handlersOf, which creates the list on demand. Sends and removals look
 * the list up without creating one, and do nothing if no handler ever registered for that id. Each
 * handler gets its own Message, queued on that handler's looper, so the handler runs it later even
 * when the sender is on the same thread.
 */
package cn.velmeria.common.torvedor.utils;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide message bus: handlers register for message ids, and each message sent is delivered
 * to every handler registered for its id (a copy each, through the handler's own looper).
 */
public class MessageProxy {
    /**
     * SparseArray is not thread-safe, so every access goes through handlersOf under its lock. A
     * list, once created, is never removed, even when it is emptied.
     */
    private static final SparseArray<List<Handler>> sHandlers = new SparseArray<>();

    private static List<Handler> handlersOf(int what, boolean create) {
        synchronized (sHandlers) {
            List<Handler> list = sHandlers.get(what);
            if (list == null && create) {
                list = new CopyOnWriteArrayList<>();
                sHandlers.put(what, list);
            }
            return list;
        }
    }

    public static void register(int what, Handler handler) {
        register(what, handler, false);
    }

    /**
     * With exclusive, the handler replaces every other handler of this id.
     */
    public static void register(int what, Handler handler, boolean exclusive) {
        if (handler == null) return;
        List<Handler> list = handlersOf(what, true);
        // Locking the list makes clear, contains and add one step against other registers, so a
        // handler is never added twice.
        synchronized (list) {
            if (exclusive) {
                list.clear();
            }
            if (!list.contains(handler)) {
                list.add(handler);
            }
        }
    }

    public static void register(int[] whats, Handler handler) {
        if (whats == null) return;
        for (int what : whats) {
            register(what, handler);
        }
    }

    public static void unregister(int what, Handler handler) {
        List<Handler> list = handlersOf(what, false);
        if (list != null) {
            // A handler never registered for this id is simply not found, and no error is raised.
            list.remove(handler);
        }
    }

    public static void unregister(int[] whats, Handler handler) {
        if (whats == null) return;
        for (int what : whats) {
            unregister(what, handler);
        }
    }

    private static void dispatch(int what, int arg1, int arg2, Object obj, long delayMillis) {
        List<Handler> list = handlersOf(what, false);
        if (list == null) return;
        // Iterating a copy-on-write list walks a snapshot, so a handler added or removed during a
        // send does not affect that send.
        for (Handler handler : list) {
            // A Message can be queued only once, so each handler gets its own, with that handler
            // set as its target.
            Message message = Message.obtain(handler, what, arg1, arg2, obj);
            // Zero or negative delays send at once.
            if (delayMillis > 0) {
                handler.sendMessageDelayed(message, delayMillis);
            } else {
                handler.sendMessage(message);
            }
        }
    }

    public static void sendEmptyMessage(int what) {
        dispatch(what, 0, 0, null, 0);
    }

    public static void sendEmptyMessageDelay(int what, long delayMillis) {
        dispatch(what, 0, 0, null, delayMillis);
    }

    public static void sendMessage(int what) {
        dispatch(what, 0, 0, null, 0);
    }

    public static void sendMessage(int what, int arg1) {
        dispatch(what, arg1, 0, null, 0);
    }

    public static void sendMessage(int what, Object obj) {
        dispatch(what, 0, 0, obj, 0);
    }

    public static void sendMessage(int what, int arg1, int arg2) {
        dispatch(what, arg1, arg2, null, 0);
    }

    public static void sendMessage(int what, int arg1, Object obj) {
        dispatch(what, arg1, 0, obj, 0);
    }

    public static void sendMessage(int what, int arg1, int arg2, Object obj) {
        dispatch(what, arg1, arg2, obj, 0);
    }

    public static void sendMessageDelay(int what, int arg1, Object obj, long delayMillis) {
        dispatch(what, arg1, 0, obj, delayMillis);
    }

    /**
     * Drops the pending (delayed) messages of this id from every registered handler.
     */
    public static void removeMessage(int what) {
        List<Handler> list = handlersOf(what, false);
        if (list == null) return;
        for (Handler handler : list) {
            // Clears every pending message with this id on the handler, including ones not sent
            // through this class.
            handler.removeMessages(what);
        }
    }
}
