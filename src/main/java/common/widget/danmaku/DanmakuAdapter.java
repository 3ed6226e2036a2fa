/*
 * Feeds data items to a DanmakuView as reusable views, keeping one view pool per value of
 * getViewType. Items added while the view is missing or not rendering go to a recycle queue. The
 * view's renderer later drains that queue through flushRecycled, which re-adds the items one at a
 * time on a timer. Items that find no free lane wait in a queue until the view reports a state
 * change; onItemStateChange then refills lanes, urgent items first. Pooled views carry an idle or
 * using tag that decides whether they can be handed back to obtainView.
 */
package common.widget.danmaku;

import android.view.View;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public abstract class DanmakuAdapter<T> {

    private DanmakuView view;

    private Queue<T> waitingQueue;
    private Queue<T> urgentQueue;
    private Queue<T> recycleQueue;

    private boolean recycleEnabled;

    /**
     * Indexed by the value of getViewType, so every type returned must have a list at that index.
     */
    private List<List<View>> viewPools;

    public abstract View obtainView(T item, View convertView);

    /**
     * 获取指定数据项类型值
     *
     * @param item 指定数据项
     * @return item对应的类型值
     */
    public int getViewType(T item) {
        // Every item maps to pool 0 unless a subclass overrides this.
        return 0;
    }

    /**
     * 取出指定数据项类型的闲置view
     *
     * @param item 指定的数据项
     * @return 对应数据项中的闲置view
     */
    private View findIdleView(T item) {

        View res = null;
        int type = getViewType(item);

        // Linear scan that returns the first view of this type tagged idle. It returns null when
        // all views are in use or the pool is empty, and obtainView then receives null as
        // convertView.
        for (View i : viewPools.get(type)) {
            if (i.getTag(R.id.tag_danmaku_item_view_state) instanceof String) {
                if (((String) i.getTag(R.id.tag_danmaku_item_view_state)).equals("idle")) {
                    res = i;
                    break;
                }
            }
        }

        return res;
    }

    private void addViewToPool(T item, View view) {

        int type = getViewType(item);
        viewPools.get(type).add(view);
    }

    /**
     * 添加一条弹幕数据
     *
     * @param item 数据
     */
    public void add(T item) {
        dispatch(item, false);
    }

    private void dispatch(T item, boolean urgent) {

        // With no view, or while the view is not rendering, the item is kept for later only if
        // recycling is enabled; otherwise it is dropped.
        if (view == null) {
            recycle(item);
            return;
        }

        if (!view.isRendering()) {
            recycle(item);
        } else {
            View idleView = findIdleView(item);
            View itemView = obtainView(item, idleView);
            if (itemView != null) {
                // A freshly built view joins the pool once; a reused view is already there.
                if (idleView == null) {
                    addViewToPool(item, itemView);
                }
                if (view.tryAddView(itemView)) {
                    itemView.setTag(R.id.tag_danmaku_item_view_state, "using");
                } else {
                    // No lane was free, so the item waits in a queue and its view goes back to
                    // idle for reuse.
                    enqueue(item, urgent);
                    itemView.setTag(R.id.tag_danmaku_item_view_state, "idle");
                    onViewRecycled(itemView);
                }
            }
        }
    }

    protected void onViewRecycled(View view){

    }

    private void markUsing(T item, View itemView, View idleView) {
        if (itemView != null) {
            if (idleView == null) {
                addViewToPool(item, itemView);
            }
            itemView.setTag(R.id.tag_danmaku_item_view_state, "using");
        }
    }

    private void enqueue(T item, boolean urgent) {
        if (urgent) {
            urgentQueue.offer(item);
        } else {
            waitingQueue.offer(item);
        }
    }

    /**
     * If the queue is bounded and full, the oldest entries are dropped until the new one fits.
     * Resetting the first-frame flag makes the renderer call flushRecycled on its next drawn
     * frame.
     */
    public void recycle(T arg) {
        if (recycleEnabled) {
            while (!recycleQueue.offer(arg)) {
                recycleQueue.poll();
            }
            if (view != null) {
                view.resetFirstFrame();
            }
        }
    }

    protected void onItemStateChange(final View view, int state) {
        switch (state) {
            case 0:
                if (view != null) {
                    view.setTag(R.id.tag_danmaku_item_view_state, "idle");
                    onViewRecycled(view);
                }
                break;
            case 3:
                // State 3 means a lane may have opened. Queued items are placed until tryAddView
                // refuses one, and the refused item stays at the head for the next change.
                Dispatcher.runOnCommonThread(new Runnable() {
                    @Override
                    public void run() {
                        if (urgentQueue.size() > 0) {
                            View idle = findIdleView(urgentQueue.peek());
                            View v = obtainView(urgentQueue.peek(), idle);
                            // In this loop a null view also counts as handled. markUsing skips it
                            // but the item is still polled, so an urgent item whose obtainView
                            // returns null leaves the queue.
                            while (v == null || DanmakuAdapter.this.view.tryAddView(v)) {
                                markUsing(urgentQueue.poll(), v, idle);
                                if (urgentQueue.isEmpty()) {
                                    break;
                                }
                                idle = findIdleView(urgentQueue.peek());
                                v = obtainView(urgentQueue.peek(), idle);
                            }
                        } else if (waitingQueue.size() > 0) {
                            View idle = findIdleView(waitingQueue.peek());
                            View v = obtainView(waitingQueue.peek(), idle);
                            // Unlike the urgent loop, a null view ends this loop, because
                            // tryAddView rejects null; the item stays queued.
                            while (DanmakuAdapter.this.view.tryAddView(v)) {
                                markUsing(waitingQueue.poll(), v, idle);
                                if (waitingQueue.isEmpty()) {
                                    break;
                                }
                                idle = findIdleView(waitingQueue.peek());
                                v = obtainView(waitingQueue.peek(), idle);
                            }
                        }
                    }
                });
                break;
        }
    }

    protected void flushRecycled() {
        if (recycleEnabled && recycleQueue != null && !recycleQueue.isEmpty()) {
            // The queue is copied and cleared first. Items recycled while the timer runs therefore
            // start a new flush instead of joining this one.
            Object[] items = new Object[recycleQueue.size()];
            recycleQueue.toArray(items);
            recycleQueue.clear();
            scheduleFlush(items);
        }
    }

    private void scheduleFlush(final Object[] items) {
        // Adds one item per tick, the first at once and then every 1500 ms. For example, 3 items
        // go out at 0, 1.5 and 3 s, and the timer is cancelled at 4.5 s.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null) {
                        @SuppressWarnings("unchecked")
                        T item = (T) items[i];
                        // add runs on the timer's own thread. The slot is nulled so the next tick
                        // finds the next item.
                        add(item);
                        items[i] = null;
                        return;
                    }
                }
                timer.cancel();
            }
        }, 0, 1500);
    }

    public void clearAll() {
        if (waitingQueue != null) {
            waitingQueue.clear();
        }
        if (urgentQueue != null) {
            urgentQueue.clear();
        }
        if (recycleQueue != null) {
            recycleQueue.clear();
        }
        if (viewPools != null) {
            // Each pool is emptied but the per-type lists are kept, so getViewType indexes stay
            // valid.
            for (int i = 0; i < viewPools.size(); i++) {
                viewPools.get(i).clear();
            }
        }
    }

    public void release() {
        clearAll();
    }
}
