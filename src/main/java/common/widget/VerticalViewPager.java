/*
 * Stacks its children vertically, one page per child, and moves between them with a vertical drag
 * that snaps to a page when the finger lifts. currentPage is 1-based, and at rest scrollY equals
 * (currentPage - 1) times the page height. dispatchTouchEvent keeps the parent from taking
 * vertical gestures, and onInterceptTouchEvent claims the gesture after a touch slop of vertical
 * travel. onTouchEvent then follows the finger and picks a page on release, and a Scroller driven
 * by computeScroll animates the snap. A page change calls the listener's onChange at once and
 * onClose when the animation ends.
 */
package common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import chatroom.core.manager.RoomUiManager;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * 垂直不可拖动关闭Viewpager
 */

public class VerticalViewPager extends ViewGroup {
    private Scroller scroller;
    private ViewHandler handler;

    /**
     * 1-based index of the shown page. onChange receives the old and new values of this field.
     */
    private int currentPage = 1;
    private int initialPage = currentPage;

    private int maxFlingVelocity;
    private float yVelocity;
    private int activePointerId;
    private VelocityTracker velocityTracker;
    private int touchSlop;
    /**
     * In pixels per second, matching the computeCurrentVelocity(1000) call in onTouchEvent.
     */
    private int minFlingVelocity = 2500;
    /**
     * The minimum vertical finger travel for a fast fling to change page. init replaces this
     * default with a fifth of the display height, for example 384 on a 1920-pixel display.
     */
    private int minSwipeDistance = 300;
    /**
     * Set in onLayout to the top of the first page and the bottom of the last page. Drags are
     * clamped so the view stays between them.
     */
    private int topBound;
    private int bottomBound;
    private boolean movingDown;
    private int pageHeight;
    private int childCount;
    //控制上下滑是否禁用
    private boolean banMove = false;

    /**
     * True while a drag is moving the pages. It freezes child measuring and layout so the pages
     * keep their positions under the finger.
     */
    private boolean dragging = false;
    private float xVelocity;

    /**
     * The message ids this view's handler is registered for with MessageProxy. handleViewMessage
     * switches on the same values, so the two lists must change together.
     */
    private int messageIds[] = {
            40120332,
            40120250,
            40120336
    };

    private int downX;
    private int downY;
    /**
     * Set when a page change is reported; computeScroll then calls onClose once the snap animation
     * finishes. Snap-backs to the same page clear it.
     */
    private boolean scrollEndPending=false;
    /**
     * Starts true because init registers the handler during construction.
     */
    private boolean handlerRegistered = true;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        handler = new ViewHandler(this);
        // This registration is undone in onDetachedFromWindow and repeated in onAttachedToWindow.
        MessageProxy.register(messageIds, handler);
        // 初始化Scroller
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        ViewConfiguration.get(context);
        maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        minSwipeDistance = ViewHelper.getDefaulDisplayHeight(getContext()) / 5;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cached count drives onLayout and also limits the next-page fling in onTouchEvent.
        childCount = getChildCount();
        // Children are measured with this view's own specs, so a page that matches its parent gets
        // this view's size. Measuring is skipped during a drag.
        if (!dragging) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }


    /**
     * The window shrinks and grows with the soft keyboard; the current page is kept in view at the
     * new page height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setToScreen(currentPage);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //子视图布局,只有在停止拖动的情况下才进行
        if (!dragging) {
            // Pages sit one below another; for example, three pages 1920 high get tops 0, 1920 and
            // 3840 and a bottomBound of 5760. At least one child is needed, because the bounds
            // read the first and last child.
            int childTop = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (i == 0) {
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                } else {
                    child.layout(0, childTop, child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
                childTop += child.getMeasuredHeight();
            }
            topBound = getChildAt(0).getTop();
            bottomBound = getChildAt(getChildCount() - 1).getBottom();
            // All page arithmetic uses the first child's height, so the pages are expected to
            // share that height.
            pageHeight = getChildAt(0).getMeasuredHeight();

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Asking on DOWN stops the parent from intercepting before the direction of the
                // gesture is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) ev.getX();
                int moveY = (int) ev.getY();
                int offsetX = Math.abs(moveX - downX);
                int offsetY = Math.abs(moveY - downY);
                // Mostly vertical moves keep the parent out. A mostly horizontal move, for example
                // dx 40 and dy 10, lets the parent take the gesture.
                if (offsetY >= offsetX) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private float initialRawY;
    private float moveY;
    private float lastY;
    private float startX;
    private float startY;
    private float upX;
    private float upY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In full-screen video, or while RoomUiManager.isScrawlOpen reports true, every intercept
        // check sends an empty message through MessageProxy and leaves the touches to the
        // children.
        if (fullVideo || RoomUiManager.isScrawlOpen()) {
            MessageProxy.sendEmptyMessage(40122005);
            return false;
        }
        if (banMove || banScroll) {
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The start values are recorded here, and onTouchEvent later uses startX, startY
                // and initialRawY.
                activePointerId = ev.getPointerId(0);
                initialRawY = ev.getRawY();
                startX = ev.getX();
                startY = ev.getY();
                lastY = initialRawY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moveY = ev.getRawY();
                float moveVariable = Math.abs(moveY - initialRawY);
//              初始竖直方向移动的距离
                lastY = moveY;
                if (moveVariable > touchSlop) {
//                  超过滑动阈值则拦截
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A tap, or a gesture a child kept, ends here, so the drag state is cleared and
                // the pages are laid out again.
                dragging = false;
                requestLayout();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean banScroll;

    private boolean fullVideo;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fullVideo) {
            return false;
        }
        //若禁止滑动,则返回
        if (banMove || banScroll) {
            return false;
        }
        // Every event is added to the tracker so that the MOVE steps can read a velocity.
        trackVelocity(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                requestLayout();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                dragging = true;
                // Velocity is in pixels per second, capped at the system's maximum fling speed.
                // yVelocity follows the pointer recorded on DOWN, and xVelocity follows the first
                // pointer.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                yVelocity = velocityTracker.getYVelocity(activePointerId);
                xVelocity = velocityTracker.getXVelocity();
                moveY = ev.getRawY();
                // A finger moving up gives a positive step, which scrolls toward later pages; for
                // example, lastY 900 and moveY 860 scroll by 40.
                int variable = (int) (lastY - moveY);
                // A step past either bound pins the view at that bound and returns before lastY
                // and the direction are updated.
                if (getScrollY() + variable < topBound) {
                    scrollTo(0, topBound);
                    return true;
                }
                if (getScrollY() + getHeight() + variable > bottomBound) {
                    scrollTo(0, bottomBound - getHeight());
                    return true;
                }
                scrollBy(0, variable);
                // Direction is judged against the start of the gesture, not the previous move, so
                // a finger that wanders back still counts by its net travel.
                if (initialRawY <= moveY) {
                    movingDown = true;
                } else {
                    movingDown = false;
                }
                lastY = moveY;
                break;
            }
            case MotionEvent.ACTION_UP: {
                dragging = false;
                upX = ev.getX();
                upY = ev.getY();
                // Released before the checks below, which use the velocities captured on the last
                // MOVE.
                releaseVelocityTracker();
                // A fast sideways swipe, over 4000 px/s and 200 px, snaps back to the current page
                // without a page change.
                if (Math.abs(xVelocity) > 4000 && Math.abs(upX - startX) > 200) {
                    //横向快速滑动时回滚到当前页
                        scrollEndPending = false;
                    smoothScrollBy(pageHeight * (currentPage - 1) - getScrollY(), false);
                    requestLayout();
                } else if (Math.abs(yVelocity) > minFlingVelocity && movingDown && startY < upY && Math.abs(upY - startY) > minSwipeDistance && currentPage > 1) {
                    smoothScrollBy(pageHeight * (currentPage - 2) - getScrollY(), true);
                    // Arguments are evaluated left to right, so onChange receives the old page and
                    // then the new one, for example 3 then 2.
                    notifyPageChanged(currentPage, --currentPage);
                } else if (Math.abs(yVelocity) > minFlingVelocity && !movingDown && startY > upY && Math.abs(upY - startY) > minSwipeDistance && currentPage < childCount) {
                    smoothScrollBy(pageHeight * currentPage - getScrollY(), true);
                    notifyPageChanged(currentPage, ++currentPage);
                } else if (getScrollY() >= pageHeight * (currentPage - 1) + pageHeight / 2 && !movingDown) {
                    smoothScrollBy(pageHeight * currentPage - getScrollY(), true);
                    notifyPageChanged(currentPage, ++currentPage);
                } else if (getScrollY() < pageHeight * (currentPage - 1) + pageHeight / 2 && !movingDown) {
                    smoothScrollBy(pageHeight * (currentPage - 1) - getScrollY(), false);
                    scrollEndPending = false;
                    requestLayout();
                } else if (getScrollY() <= pageHeight * (currentPage - 2) + pageHeight / 2 && movingDown) {
                    smoothScrollBy(pageHeight * (currentPage - 2) - getScrollY(), true);
                    notifyPageChanged(currentPage, --currentPage);
                } else if (getScrollY() > pageHeight * (currentPage - 2) + pageHeight / 2 && movingDown) {
                    smoothScrollBy(pageHeight * (currentPage - 1) - getScrollY(), false);
                    scrollEndPending = false;
                    requestLayout();
                }
                // Starts the frame loop in which computeScroll advances the Scroller.
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int scrollDuration = 0;

    /**
     * 滑动一定距离
     */
    private void smoothScrollBy(int y, boolean needClose) {
        // Page changes move at 5 px per ms and snap-backs at 2 px per ms; for example, 940 px
        // takes 188 ms versus 470 ms. Integer division gives a page change under 5 px a duration
        // of 0.
        if (needClose) {
            scrollDuration = Math.abs(y) / 5;
        } else {
            scrollDuration = Math.abs(y) / 2;
        }
        scroller.startScroll(0, getScrollY(), 0, y, scrollDuration);
    }
    @Override
    public void computeScroll() {
        //判断滑动是否完成
        if (scroller.computeScrollOffset()) {
            //滚动到Scroller的当前位置
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Asking for another frame keeps computeScroll running until the Scroller finishes.
            invalidate();
        } else if (scrollEndPending && scroller.isFinished()) {
            // Cleared before calling onClose, so onClose fires once per page change.
            scrollEndPending = false;
            if (pageChangeListener != null) {
                pageChangeListener.onClose();
            }
        }
    }

    private void notifyPageChanged(int currentPage, int indexPage) {
        if (pageChangeListener != null) {
            // Without a listener nothing waits for the animation, so no onClose is pending.
            scrollEndPending = true;
            AppLogger.i("VerticalViewPager : ", "currentPage=" + currentPage + "   indexPage=" + indexPage);
            pageChangeListener.onChange(currentPage, indexPage, 0);
        } else {
            scrollEndPending = false;
        }
    }

    /**
     * @param screen 屏幕索引
     */
    public void setToScreen(int screen) {
        // 获取显示区域索引
        currentPage = Math.max(1, Math.min(screen, getChildCount()));
        // Jumps with no animation and no listener call, using the view's height instead of
        // pageHeight. The screen is clamped to the range 1 to child count, so 5 with three
        // children shows page 3, and with no children page 1 is used.
        int dh = getHeight();
        scrollTo(0, (currentPage - 1) * dh);
    }

    private void trackVelocity(MotionEvent ev) {
        // The tracker is obtained lazily and released on UP or CANCEL, so each gesture starts with
        // a fresh one.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 是否禁用滑动
     */
    public void setIsBanMoveView(boolean isBanMoveView) {
        banMove = isBanMoveView;
    }

    /**
     * banMove is also changed by messages and by attach and detach, while banScroll is changed
     * only by this setter and by detach.
     */
    public void setIsBanScroll(boolean isBanScroll) {
        banScroll = isBanScroll;
    }

    /**
     * 是否是全屏视频
     */
    public void setIsFullVideo(boolean isFullVideo) {
        fullVideo = isFullVideo;
    }

    private ChangeListener pageChangeListener;

    public void setOnPageChangeListener(ChangeListener l) {
        pageChangeListener = l;
    }

    private static class ViewHandler extends Handler {
        /**
         * A weak reference lets the view be collected while MessageProxy still holds the handler.
         * Messages that arrive after that are dropped.
         */
        private WeakReference<VerticalViewPager> gameUIViewWeakReference;

        public ViewHandler(VerticalViewPager game) {
            gameUIViewWeakReference = new WeakReference<>(game);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VerticalViewPager viewPage = gameUIViewWeakReference.get();
            if (viewPage != null) {
                viewPage.handleViewMessage(msg);
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only after a detach has unregistered. The first attach relies on the
        // registration made in the constructor.
        if (!handlerRegistered) {
            MessageProxy.register(messageIds, handler);
            handlerRegistered = true;
            banMove = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach and must be set again after re-attaching.
        if (pageChangeListener != null) {
            pageChangeListener = null;
        }
        // While detached, vertical moves stay banned; they are allowed again on re-attach.
        banMove = true;
        dragging = false;
        // The ban-scroll and full-video flags set through the setters are cleared here, so they
        // must be set again after re-attaching.
        banScroll = false;
        fullVideo = false;
        MessageProxy.unregister(messageIds, handler);
        handlerRegistered = false;
    }

    /**处理注册的消息：重新请求布局，或设置是否禁止上下滑动*/
    private void handleViewMessage(Message msg) {
        switch (msg.what) {
            case 40120332:
                // Both of these ids end any drag state and lay the pages out again.
                dragging = false;
                requestLayout();
                break;
            case 40120250:
                dragging = false;
                requestLayout();
                break;
            case 40120336:
                // msg.obj must hold a Boolean. This message overrides any banMove value set
                // through setIsBanMoveView.
                banMove = (boolean)msg.obj;
                break;

        }
    }

}
