// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a queue that keeps at most a given number of items,
// dropping the oldest to make room for a new one.
package cn.velmeria.lmkit.model;

import java.util.concurrent.LinkedBlockingQueue;

public class LimitMessageQueue<E> extends LinkedBlockingQueue<E> {
    private final int limit;

    public LimitMessageQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public synchronized boolean offer(E e) {
        while (size() >= limit) {
            poll();
        }
        return super.offer(e);
    }
}
