/*
 * Moves one danmaku view horizontally across a bounds rectangle and draws it from a bitmap
 * snapshot when one exists. start captures the view on the calling thread, sizes position from the
 * measured view, places it just outside the entry edge and derives speed from duration. Each
 * frame, advance checks state transitions, records a clipped rectangle into one of two slots and
 * moves position, while draw paints at position.left and top. When the view or a descendant is
 * dirty, draw queues a new capture on Dispatcher's common thread. Replaced or dropped bitmaps
 * collect in recycled until releaseRecycled clears them, and lock keeps setView from swapping the
 * view during a capture.
 */
package common.widget.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.util.ArrayList;
import java.util.List;

public class DanmakuItem {
    /**
     * State codes: updateState moves ACTIVE to ENTER to IDLE, and setState(IDLE_STATUS) also drops
     * the cached bitmap. ENDING counts as active but not as moving.
     */
    public static final int ACTIVE_STATUS = 2;
    public static final int ENDING_STATUS = 4;
    public static final int ENTER_STATUS = 3;
    public static final int IDLE_STATUS = 0;
    public static final int LTR = 0;
    public static final int RTL = 1;
    private View view;
    private int index;
    private RectF bounds;
    private RectF position;
    private Bitmap cache;
    /**
     * Holds exactly two rectangles, filled by advance at the slot index it is given, so that index
     * must be 0 or 1.
     */
    private List<RectF> copies;

    /**
     * Signed horizontal speed, negative for RTL; set by updateSpeed.
     */
    private float speed;
    private long duration = 1000L;
    private int state;
    private int direction;
    private float margin;
    private float top;
    private float alpha;

    /**
     * Bitmaps replaced by capture or dropped by setState(IDLE_STATUS) wait here instead of being
     * discarded at once; access is synchronized on the list itself.
     */
    private final List<Bitmap> recycled = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * True from the moment a capture is queued until it returns or throws.
     */
    private boolean rendering;
    private OnStateChangedListener listener;

    public DanmakuItem() {
        init();
    }

    private void init() {
        position = new RectF();
        copies = new ArrayList<>(2);
        copies.add(new RectF());
        copies.add(new RectF());
        state = IDLE_STATUS;
    }

    public void draw(Canvas canvas) {
        if (view == null) {
            return;
        }
        canvas.save();
        // Translates to top rather than position.top; resetPosition puts position.top at top, so
        // the two agree after start.
        canvas.translate(position.left, top);
        // A dirty descendant, found by hasDirtyChild, also triggers a new snapshot;
        // scheduleCapture ignores the call while one is already pending.
        if (cache == null || view.isDirty() || view instanceof ViewGroup && hasDirtyChild((ViewGroup) view)) {
            scheduleCapture();
        }
        try {
            // Until the first background capture finishes, or after setState(IDLE_STATUS) drops
            // the cache, the live view is drawn directly.
            if (cache == null || cache.isRecycled()) {
                view.draw(canvas);
            } else {
                canvas.drawBitmap(cache, 0, 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();
    }

    public void advance(int index, double factor) {
        // Transitions are judged on the position from the previous call, before this step's offset
        // is applied.
        updateState();
        RectF rect = copies.get(index);
        rect.top = position.top;
        rect.bottom = position.bottom;
        // Clips the stored rectangle horizontally to bounds; for example position 900..1100 inside
        // bounds 0..1000 stores 900..1000.
        rect.left = position.left > bounds.left ? position.left : bounds.left;
        rect.right = position.right < bounds.right ? position.right : bounds.right;
        // Moves by speed times factor; with speed 250 and factor 0.5 the item shifts 125 to the
        // right, or to the left when speed is negative.
        position.offset((float) (speed * factor), 0);
    }

    public void releaseRecycled() {
        synchronized (recycled) {
            if (!recycled.isEmpty()) {
                recycled.clear();
            }
        }
    }

    /**
     * Depth-first search that tests isDirty only on non-group views; the root's own flag is tested
     * separately in draw.
     */
    private boolean hasDirtyChild(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                if (hasDirtyChild((ViewGroup) child)) {
                    return true;
                }
            } else {
                if (child.isDirty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateState() {
        // With no listener attached no transition happens at all, so the state stays wherever
        // setState left it.
        if (null == listener) {
            return;
        }
        switch (direction) {
            case LTR: {
                // Both checks run in the same call, so one large step can take the item from
                // ACTIVE straight to IDLE.
                if (state == ACTIVE_STATUS && position.left > margin) {
                    setState(ENTER_STATUS);
                }
                if (state == ENTER_STATUS && position.left > bounds.right) {
                    setState(IDLE_STATUS);
                }
            }
            break;
            case RTL: {
                // Measured against bounds.width() rather than bounds.right, so this is the gap to
                // the right edge only when bounds.left is 0; width 1000, right 930 and margin 50
                // give 70, which passes.
                if (state == ACTIVE_STATUS && (bounds.width() - position.right) > margin) {
                    setState(ENTER_STATUS);
                }
                if (state == ENTER_STATUS && position.right < bounds.left) {
                    setState(IDLE_STATUS);
                }
            }
            break;
        }
    }

    public boolean isActive() {
        if (null == view) {
            return false;
        }
        // An item with no view is never active, whatever its state.
        return state == ACTIVE_STATUS || state == ENTER_STATUS || state == ENDING_STATUS;
   }

    public boolean isMoving() {
        return state == ACTIVE_STATUS || state == ENTER_STATUS;
   }

    public boolean hitTest(float x,float y){
        return isActive() && position.contains(x,y);
    }

    /**
     * The rendering flag keeps at most one capture queued. It is cleared once capture finishes,
     * whether it returns or throws.
     */
    private void scheduleCapture() {
        if (rendering) {
            return;
        }
        rendering = true;
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                try {
                    capture();
                } finally {
                    rendering = false;
                }
            }
        });
    }

    private void capture() {
        synchronized (lock) {
            if (null == view) {
                return;
            }
            // measure and lay out the view by hand before drawing it into the bitmap
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            // notify the global layout listeners of the view and all its children
            dispatchLayout(view);

            // The previous snapshot is parked in recycled rather than dropped.
            Bitmap old = cache;
            cache = bitmap;
            if (old != null) {
                synchronized (recycled) {
                    recycled.add(old);
                }
            }
        }
        // Runs outside the lock and resizes position to the new measured size, keeping its left
        // and top.
        updateBounds();
    }

    /**
     * Post-order walk: children dispatch before their parent.
     */
    private void dispatchLayout(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                dispatchLayout(viewGroup.getChildAt(i));
            }
        }
        view.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    public void start() {
        // Captures on the calling thread, unlike the queued capture in draw, so position and speed
        // come from a fresh measurement. Bounds and direction must be set first, because
        // resetPosition and updateSpeed read them.
        if (tryCapture()) {
            updateBounds();
            resetPosition();
            updateSpeed();
        }
    }

    public void setState(int state) {
        // Moving to IDLE parks the cached bitmap in recycled, so the next draw paints the live
        // view and queues a new capture.
        if (state == IDLE_STATUS && cache != null) {
            Bitmap old = cache;
            cache = null;
            if (old != null) {
                synchronized (recycled) {
                    recycled.add(old);
                }
            }
        }
        this.state = state;
        // The listener is called on every setState, including repeats of the same state.
        if (null != listener) {
            listener.onStateChanged(this, index);
        }
    }

    public int getState() {
        return state;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setView(View view) {
        synchronized (lock) {
            this.view = view;
        }
    }

    public View getView() {
        return view;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setBounds(RectF bounds) {
        // Keeps the caller's instance, not a copy; an equal rectangle leaves the earlier instance
        // in place.
        if (this.bounds == null || !this.bounds.equals(bounds)) {
            this.bounds = bounds;
        }
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setTop(float top) {
        this.top = top;
    }

    private float getViewWidth() {
        return view != null ? view.getMeasuredWidth() : 0;
    }
    private float getViewHeight() {
        return view != null ? view.getMeasuredHeight() : 0;
    }
    public float getWidth(){
        // Before updateBounds has sized position, falls back to the view's measured width.
        return position.width() == 0 ? getViewWidth() : position.width();
    }

    private boolean tryCapture() {
        if (view == null) {
            return false;
        }
        capture();
        return true;
    }

    private void updateBounds() {
        position.right = position.left + getViewWidth();
        position.bottom = position.top + getViewHeight();
    }

    private void updateSpeed() {
        // A direction other than LTR or RTL leaves speed at 1. Example: bounds width 1000, margin
        // 50, item width 200 and duration 5000 give 1250 / 5000 * 1000 = 250, negated for RTL.
        speed = 1.0f;
        switch (direction) {
            case RTL: {
                speed *= -1;
            }
            // falls through: right-to-left moves with a negative speed
            case LTR: {
                speed *= (bounds.width() + margin + getWidth()) / (float) duration * 1000.0f;
            }
            break;
        }
    }

    private void resetPosition() {
        switch (direction) {
            case LTR: {
                // LTR starts with its right edge on bounds.left, fully outside; RTL starts with
                // its left edge on bounds.right. Leaving the far side takes bounds width plus item
                // width, and updateSpeed adds margin to that distance.
                position.offsetTo(bounds.left - getWidth(), top);
            }
            break;
            case RTL: {
                position.offsetTo(bounds.right, top);
            }
            break;
        }
    }


    public void setListener(OnStateChangedListener listener) {
        this.listener = listener;
    }


    public interface OnStateChangedListener {
        void onStateChanged(DanmakuItem item, int index);
    }
}
