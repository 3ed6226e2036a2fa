/*
 * SurfaceView that moves danmaku item views across a fixed number of horizontal lanes, drawn by a
 * background renderer thread. The constructor builds a fixed pool of DanmakuItem objects, and
 * tryAddView takes a free lane and a pooled item for each view. Items call back onStateChanged,
 * which frees lanes, lowers the active count and tells the adapter so it can fill freed lanes.
 * Touches lock the pressed item's lane and become click or long-click callbacks. The surface
 * callbacks set the lane height and the readiness that isRendering and the renderer depend on.
 */
package common.widget.danmaku;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.velmeria.pengpeng.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可重用的SurfaceView作为弹幕显示控件
 */
public class DanmakuView extends SurfaceView implements SurfaceHolder.Callback, DanmakuItem.OnStateChangedListener {

    /**
     * 弹幕可见弹道的数量
     */
    private int laneCount;

    /**
     * 弹幕重用池大小
     */
    private int poolSize;

    /**
     * 弹幕持续时长
     */
    private long duration;

    /**
     * 当前正在使用中的可见弹幕数量
     */
    private int activeCount;

    /**
     * 当前弹幕显示区域
     */
    private RectF bounds;

    /**
     * 每条弹道的高度
     */
    private int laneHeight;

    /**
     * 外边距
     */
    private float itemSize;

    /**
     * 弹幕View重用池
     */
    private List<DanmakuItem> pool;

    /**
     * After the constructor this holds every pooled item. Drawing, touch tests and resets go
     * through this list, while obtainIdleItem scans pool.
     */
    private List<DanmakuItem> items = new ArrayList<DanmakuItem>();

    /**
     * 弹道管理数组，存贮每条弹道的占用状态（0 空闲，1 占用，2 锁定）
     */
    private int[] laneState;

    private SurfaceHolder holder;

    private long startTime;

    private boolean surfaceReady = false;

    private boolean firstFrame = true;

    private DanmakuRenderer renderer;

    private DanmakuItem pressedItem;
    private DanmakuItem lastClicked;

    private OnDanmakuClickListener clickListener;
    private OnDanmakuLongClickListener longClickListener;

    private DanmakuAdapter adapter;

    private Timer longPressTimer;

    /**
     * 布局构造方法
     *
     * @param context 上下文
     * @param attrs   view的布局样式属性
     */
    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode())
            return;

        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
        setWillNotDraw(true);
        setZOrderOnTop(true);

        // Attributes are read by index from the styleable array. Lane count defaults to 1,
        // duration to 4000, item size to 40 px and pool size to 15.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DanmukuView);
        laneCount = a.getInt(0, 1);
        duration = a.getInt(1, 4000);
        poolSize = a.getInt(3, 15);
        itemSize = a.getDimensionPixelSize(2, 40);
        a.recycle();

        holder = getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSPARENT);

        pool = new ArrayList<DanmakuItem>(poolSize);
        for (int i = 0; i < poolSize; i++) {
            pool.add(new DanmakuItem());
        }
        DanmakuItem item;
        // Moves every pool item into items, each leaving with state 1. They are set back to state
        // 0 just below, so both lists end up holding the same items.
        while ((item = obtainIdleItem()) != null) {
            items.add(item);
        }

        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // The value passed to setAlpha is densityDpi divided by DENSITY_HIGH (240); a 480 dpi
        // screen gives 2.0.
        float density = dpi / (float) DisplayMetrics.DENSITY_HIGH;
        for (DanmakuItem i : items) {
            i.setMargin(itemSize);
            i.setDuration(duration);
            i.setAlpha(density);
            i.setDirection(1);
            i.setState(0);
            i.setListener(this);
        }

        // 初始化弹幕池，所有项都被标志为空闲状态
        activeCount = 0;
        // laneCount must be at least 1, because surfaceCreated divides the height by it.
        laneState = new int[laneCount];

        pressedItem = null;
    }

    /**
     * 从弹幕池中获取空闲的弹幕View
     *
     * @return 可用的弹幕View
     */
    public DanmakuItem obtainIdleItem() {

        // Returns the first item with state 0 after marking it 1, so the same item is not handed
        // out twice; returns null when none is left.
        for (int i = 0; i < pool.size(); i++) {
            if (pool.get(i).getState() == 0) {
                DanmakuItem danmakuView = pool.get(i);
                danmakuView.setState(1);
                return danmakuView;
            }
        }

        return null;
    }

    public boolean isRendering() {
        // All four conditions must hold. pauseRenderer clears active, so a paused view rejects new
        // items and the adapter recycles them instead.
        return getVisibility() == VISIBLE && surfaceReady && renderer != null && renderer.active;
    }

    /**
     * 新建弹幕渲染线程，开始弹幕框架的渲染
     */
    public void startRenderer() {
        // Only one renderer thread is started until stopRenderer clears the reference.
        if (renderer == null) {
            renderer = new DanmakuRenderer();
            new Thread(renderer).start();
        }
    }

    public void pauseRenderer() {
        if (renderer != null) {
            renderer.active = false;
        }
    }

    public void resumeRenderer() {
        if (renderer != null) {
            renderer.active = true;
        }
    }

    /**
     * 停止弹幕框架渲染，终止线程并重置状态
     */
    public void stopRenderer() {

        // The thread is not joined. It sees running false on its next check, leaves its loop and
        // resets the items itself.
        if (renderer != null) {
            renderer.active = false;
            renderer.running = false;
            renderer = null;
        }
        resetItems();
        if (adapter != null) {
            adapter.clearAll();
        }
    }

    public void release() {
        stopRenderer();
        if (adapter != null) {
            adapter.release();
        }
        resetItems();
        // After this the pool is empty, so obtainIdleItem returns null and tryAddView rejects
        // every view.
        pool.clear();
    }

    public void setDanmakuDuration(long duration) {
        this.duration = duration;
        for (DanmakuItem i : items) {
            i.setDuration(this.duration);
        }
    }

    public long getDanmakuDuration() {
        return duration;
    }

    /**
     * 清除弹幕View
     */
    public void clearDisplay() {

        resetItems();
        if (adapter != null) {
            adapter.clearAll();
        }
        if (renderer != null) {
            // The renderer wipes the surface only after its inner loop has stopped, that is, after
            // pauseRenderer or stopRenderer.
            renderer.clearPending = true;
        }
    }

    private void attachItem(DanmakuItem item, View danmaku, int i) {
        item.setView(danmaku);
        item.setBounds(bounds);
        item.setIndex(i);
        // Lane i starts i lane heights from the top; with a 300 px surface and 3 lanes, lane 2
        // starts at 200.
        item.setTop(i * laneHeight);
        item.start();
    }

    /**
     * 发射弹幕
     *
     * @param itemView 弹幕View
     * @return 是否成功发射弹幕
     */
    protected boolean tryAddView(View itemView) {

        if (!isRendering() || itemView == null) {
            return false;
        }

        // Lanes are tried from the top, and only one still at 0 takes the view. Without a spare
        // pooled item the view is refused even when lanes are free.
        for (int i = 0; i < laneCount; i++) {
            if (laneState[i] == 0) {
                DanmakuItem item = obtainIdleItem();
                if (item == null) {
                    return false;
                }
                // The lane was just seen at 0, so it always becomes 1 here.
                setLaneStateIfFree(i, 1);
                activeCount++;
                attachItem(item, itemView, i);
                item.setState(2);
                return true;
            }
        }

        return false;
    }

    private void resetItems() {
        for (int i = 0; i < items.size(); i++) {
            DanmakuItem danmakuView = items.get(i);
            if (danmakuView != null) {
                danmakuView.setState(0);
                danmakuView.releaseRecycled();
            }
        }
        activeCount = 0;
        for (int i = 0; i < laneCount; i++) {
            laneState[i] = 0;
        }
    }

    private void lockLane(int lane) {
        laneState[lane] = 2;
    }

    private void setLaneState(int index, int free) {
        laneState[index] = free;
    }

    private void setLaneStateIfFree(int i, int busy) {
        // A lane locked by a press keeps state 2, so items leaving it cannot free it until the
        // touch ends.
        if (laneState[i] != 2) {
            laneState[i] = busy;
        }
    }

    /**
     * 计划长按事件分发
     */
    private void scheduleLongPress() {
        cancelLongPressTimer();
        if (longClickListener != null) {
            longPressTimer = new Timer();
            // Fires after 600 ms on the timer thread and posts the callback to the view's handler.
            // pressedItem is checked again there, because the touch may have ended in the
            // meantime.
            longPressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cancelLongPressTimer();
                    if (longClickListener != null && pressedItem != null) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (longClickListener != null && pressedItem != null) {
                                    // A true result records the item as last clicked and clears
                                    // the press, so the later ACTION_UP leaves the item and its
                                    // lane as they are.
                                    if (longClickListener.onItemLongClick(pressedItem.getView(), adapter)) {
                                        lastClicked = pressedItem;
                                        pressedItem = null;
                                    }
                                }
                            }
                        });
                    }
                }
            }, 600L);
        }
    }

    /**
     * 取消长按事件分发。
     */
    private void cancelLongPressTimer() {
        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    public void setOnDanmakuLongClickListener(OnDanmakuLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scans from the last item back, so the latest listed item that hitTest accepts
                // wins. The press gives it state 4 and locks its lane.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i).hitTest(event.getX(), event.getY())) {
                        pressedItem = items.get(i);
                        pressedItem.setState(4);
                        lockLane(pressedItem.getIndex());
                        scheduleLongPress();
                        return true;
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPressTimer();
                if (pressedItem != null) {
                    DanmakuItem item = pressedItem;
                    // A press counts as a click when it is shorter than 400 ms and the listener
                    // returns true; for example, down at 1000 and up at 1300 gives 300. Otherwise
                    // the item and its lane go back to states 2 and 1.
                    if (event.getEventTime() - event.getDownTime() < 400L &&
                            clickListener != null && clickListener.onItemClick(item.getView(), adapter)) {
                        lastClicked = item;
                    } else {
                        setLaneState(item.getIndex(), 1);
                        item.setState(2);
                    }
                    pressedItem = null;
                }
                // Returns false even after handling a press, so only ACTION_DOWN reports the event
                // as consumed.
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onStateChanged(DanmakuItem view, int lane) {

        switch (view.getState()) {
            case 0:
                // Clamped at 0 so that a count already zeroed by resetItems never goes negative.
                activeCount--;
                if (activeCount < 0) {
                    activeCount = 0;
                }
                if (adapter != null) {
                    adapter.onItemStateChange(view.getView(), view.getState());
                }
                // The adapter sees the view before it is detached, so it can tag the view idle for
                // reuse.
                view.setView(null);
                break;

            case 3:
                // A locked lane stays locked; otherwise the lane becomes free for tryAddView, and
                // the adapter is told so it can place a queued item.
                setLaneStateIfFree(lane, 0);
                if (adapter != null) {
                    adapter.onItemStateChange(view.getView(), view.getState());
                }
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        bounds = new RectF(0, 0, getWidth(), getHeight());
        // Integer division: a 310 px surface with 3 lanes gives 103 px lanes.
        laneHeight = getHeight() / laneCount;
        surfaceReady = true;
        // Starts the two-second delay that the renderer waits out before drawing.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // isRendering turns false, so the adapter stops placing views until a new surface is
        // created.
        surfaceReady = false;
    }

    protected void resetFirstFrame() {
        firstFrame = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * 弹幕渲染线程
     */
    private class DanmakuRenderer implements Runnable {

        public boolean running = true;
        public boolean active = true;
        public boolean clearPending = false;
        public Paint paint = new Paint();

        DanmakuRenderer() {
            paint.setStyle(Paint.Style.FILL);
            // CLEAR mode makes drawPaint wipe the whole surface to transparent before each frame.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        public void run() {

            long last;
            long now;

            while (running) {
                last = System.currentTimeMillis();

                while (active) {
                    now = System.currentTimeMillis();
                    // Seconds since the previous pass, so 16 ms gives 0.016. A gap of a second or
                    // more is replaced by 0.16.
                    double deltaTime = (double) (now - last) / 1000;
                    if (deltaTime >= 1.0) {
                        deltaTime = 0.16;
                    }

                    if (!surfaceReady || now - startTime < 2000) {
                        // 在Surface创建完毕后的前两秒延迟渲染
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Runs once per reset of firstFrame: on the first frame drawn after start,
                        // and again after each recycle in the adapter.
                        if (firstFrame && adapter != null) {
                            adapter.flushRecycled();
                            firstFrame = false;
                        }
                        if (activeCount > 0) {
                            // Frames are drawn only while some item is active; otherwise the
                            // thread polls every 100 ms.
                            Canvas canvas = holder.lockCanvas();
                            if (canvas != null) {
                                canvas.drawPaint(paint);
                                try {
                                    for (DanmakuItem i : items) {
                                        if (i.isMoving()) {
                                            i.advance(0, deltaTime);
                                        }
                                        if (i.isActive()) {
                                            i.draw(canvas);
                                        }
                                        i.releaseRecycled();
                                    }
                                } catch (Exception ignored) {
                                }
                                try {
                                    holder.unlockCanvasAndPost(canvas);
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    last = now;
                }
                if (clearPending) {
                    clearPending = false;
                    Canvas canvas = holder.lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
                        try {
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Exception ignore) {
                        }
                    }
                }
                try {
                    // While the renderer is paused, the outer loop rechecks running and
                    // clearPending every 100 ms.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs on the renderer thread once running is false.
            resetItems();
        }
    }

    /**
     * 弹幕长按监听器
     */
    public interface OnDanmakuLongClickListener {
        /**
         * Return true to record the item as clicked. It then keeps state 4 and its lane stays
         * locked, because the release no longer touches it.
         */
        boolean onItemLongClick(View item, DanmakuAdapter adapter);
    }

    /**
     * 弹幕点击监听器
     */
    public interface OnDanmakuClickListener {
        /**
         * Same contract as the long-click listener, checked when a press shorter than 400 ms is
         * released.
         */
        boolean onItemClick(View item, DanmakuAdapter adapter);
    }

}
