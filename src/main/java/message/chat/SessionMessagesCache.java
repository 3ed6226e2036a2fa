/*
 * Process-wide registry of SessionMessages keyed by session id, each held by the cache through an
 * ObjectRef. getOrCreate and create build an instance on first use, and the new instance starts
 * its own database load; later create calls reuse a live instance and reload it. Lookups by msgId
 * or seqId search every cached session, and release or setLoaded(false) drops an entry so that the
 * next use builds a fresh one.
 */
package message.chat;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import common.model.ObjectRef;
import message.content.ChatMessage;

/**
 * 该类用来缓存SessionMessages，含有一个SparseArray缓存字段
 */

public class SessionMessagesCache {

    /**
     * Entries are ObjectRef wrappers whose get() may return null, which the code checks before
     * using an instance.
     */
    private static SparseArray<ObjectRef<SessionMessages>> sessionCache = new SparseArray<>();

    /**
     * 获取SessionMessages，不存在时创建并缓存
     */
    public static SessionMessages getOrCreate(int sessionId) {
        // An entry whose get() is null is returned as null rather than recreated.
        if (sessionCache.get(sessionId) != null) {
            return sessionCache.get(sessionId).get();
        }
        return create(sessionId);
    }

    /**
     * 获取SessionMessages
     */
    public static SessionMessages get(int sessionId) {
        if (sessionCache.get(sessionId) != null) {
            return sessionCache.get(sessionId).get();
        }
        return null;
    }

    public static boolean isCached(int sessionId) {
        return sessionCache.get(sessionId) != null;
    }

    /**
     * A live entry is held again and reloaded instead of replaced, so callers keep sharing one
     * instance per session.
     */
    public static SessionMessages create(int sessionId) {
        ObjectRef<SessionMessages> ref = sessionCache.get(sessionId);
        if (ref != null && ref.get() != null) {
            SessionMessages messages = ref.hold();
            messages.refresh();
            return messages;
        }

        // The new instance starts loading in its constructor.
        SessionMessages messages = new SessionMessages(sessionId);
        ref = new ObjectRef<>(messages, true);
        ref.hold();
        sessionCache.put(sessionId, ref);
        return messages;
    }

    /**
     * 此时可以释放SparseArray的引用，但是如果 还有其他的地方强引用这个sessionMessages 则对象将不会被回收
     * int: session的id
     * boolean: 是否一定要删除，如果为false则仅当这个Strong引用在sparseArray中存在时进行回收
     */
    public static void release(int sessionId, boolean force) {
        ObjectRef<SessionMessages> rel = sessionCache.get(sessionId);
        if (force || rel != null && rel.isStrong()) {
            sessionCache.remove(sessionId);
        }
    }

    public static boolean isFinished(int sessionId) {
        SessionMessages messages = getOrCreate(sessionId);
        return messages == null || messages.isHasMore();
    }

    public static List<ChatMessage> getMessages(int sessionId) {
        SessionMessages messages = getOrCreate(sessionId);
        return null != messages ? messages.getMessages() : new ArrayList<>();
    }

    public static void refresh(int sessionId) {
        SessionMessages stub = getOrCreate(sessionId);
        if (stub != null) {
            stub.loadLatest();
        }
    }

    public static void loadMore(int sessionId) {
        SessionMessages stub = getOrCreate(sessionId);
        if (stub != null) {
            stub.loadMore();
        }
    }

    /**
     * Uses get rather than getOrCreate, so for a session that is not cached the message is not
     * kept in memory here; prependMessage follows the same rule.
     */
    public static void addMessage(int sessionId, ChatMessage message) {
        SessionMessages stub = get(sessionId);
        if (stub != null) {
            stub.addMessage(message);
        }
    }

    public static void prependMessage(int sessionId, ChatMessage message) {
        SessionMessages stub = get(sessionId);
        if (stub != null) {
            stub.prependMessage(message);
        }
    }

    public static ChatMessage findByMsgId(long msgId) {
        // Searches cached sessions in SparseArray order, which is ascending session id, and
        // returns the first hit.
        for (int i = 0; i < sessionCache.size(); i++) {
            ObjectRef<SessionMessages> ref = sessionCache.valueAt(i);
            if (ref != null && ref.get() != null) {
                ChatMessage message = ref.get().findByMsgId(msgId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    public static ChatMessage findBySeqId(int seqId) {
        for (int i = 0; i < sessionCache.size(); i++) {
            ObjectRef<SessionMessages> ref = sessionCache.valueAt(i);
            if (ref != null && ref.get() != null) {
                ChatMessage message = ref.get().findBySeqId(seqId);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    public static void replaceMessage(int sessionId, long oldMsgId, ChatMessage message) {
        // getOrCreate builds the session and starts its load if it is not cached yet;
        // removeMessage does the same.
        SessionMessages stub = getOrCreate(sessionId);
        if (stub != null) {
            stub.replaceMessage(oldMsgId, message);
        }
    }

    public static void removeMessage(int sessionId, ChatMessage message) {
        SessionMessages stub = getOrCreate(sessionId);
        if (stub != null) {
            stub.removeMessage(message);
        }
    }

    public static void reset(int groupId) {
        // Acts only on a cached session: it empties the list at once, then reloads the newest page
        // on the common thread.
        SessionMessages stub = get(groupId);
        if (stub != null) {
            stub.clear();
            stub.loadLatest();
        }
    }

    /** A session marked not loaded is dropped from the cache, so that its next use reads it again. */
    public static void setLoaded(int sessionId, boolean loaded) {
        if (!loaded) {
            release(sessionId, true);
        }
    }
}
