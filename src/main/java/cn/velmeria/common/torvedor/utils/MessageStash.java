/*
 * Buffers copies of Messages while the stash is open, so they can later be delivered to a Handler
 * or discarded. Callers call open, stash, then unstashMessages to deliver. suspend stops accepting
 * without losing what is held, and close stops accepting and recycles everything held. All methods
 * synchronize on the instance.
 */
package cn.velmeria.common.torvedor.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageStash {
    private boolean mIsOpen = false;
    private List<Message> mMessageList;

    public MessageStash() {
        mMessageList = new ArrayList<>();
    }

    public synchronized void open() {
        mIsOpen = true;
    }

    public synchronized void suspend() {
        mIsOpen = false;
    }

    public synchronized void close() {
        mIsOpen = false;
        unstashMessages(null);
    }

    public synchronized boolean willStash() {
        return mIsOpen;
    }

    /**
     * Returns false and keeps nothing when not open; the caller then still owns the message.
     */
    public synchronized boolean stashMessage(Message message, boolean removeSame) {
        if (!mIsOpen) {
            return false;
        }
        // With removeSame, earlier messages with the same what are recycled and dropped, so only
        // the newest of that kind stays.
        if (removeSame) {
            Iterator<Message> iterator = mMessageList.iterator();
            while (iterator.hasNext()) {
                Message next = iterator.next();
                if (next.what == message.what) {
                    next.recycle();
                    iterator.remove();
                }
            }
        }
        // A copy is stored, so the caller keeps and may recycle its own message.
        mMessageList.add(Message.obtain(message));
        return true;
    }

    /**
     * Returns the number of messages delivered or, when handler is null, recycled. The open state
     * is restored afterwards, so a drain does not change whether stashing continues.
     */
    public synchronized int unstashMessages(Handler handler) {
        final boolean isOpen = mIsOpen;
        suspend();

        final int length = mMessageList.size();
        Iterator<Message> iterator = mMessageList.iterator();
        while (iterator.hasNext()) {
            if (handler != null) {
                handler.sendMessage(iterator.next());
            } else {
                iterator.next().recycle();
            }
            iterator.remove();
        }

        if (isOpen) {
            open();
        }
        return length;
    }
}
