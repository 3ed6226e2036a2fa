package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.e.a_2;
import com.scwang.smartrefresh.layout.e.c_2;

/**
 * Stand-in for SmartRefreshLayout (the library is not served here): a layout around one
 * scrolling content view. Pulling down while the content is at its top, far enough, asks the
 * refresh listener to refresh; pulling up while it is at its bottom asks the load-more listener
 * to load more. Until g() (refresh finished) or h() (load-more finished) no new request starts.
 * a(refreshListener) and a(loadMoreListener) set the listeners. No header or footer art is drawn.
 */
public class SmartRefreshLayout extends FrameLayout implements j {
    private c_2 refreshListener;
    private a_2 loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean dragging;
    private final int pullDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public SmartRefreshLayout a(c_2 listener) {
        refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout a(a_2 listener) {
        loadMoreListener = listener;
        return this;
    }

    public SmartRefreshLayout g() {
        refreshing = false;
        return this;
    }

    public SmartRefreshLayout h() {
        loadingMore = false;
        return this;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (content != null && Math.abs(dy) > pullDistance / 4f
                        && ((dy > 0 && !content.canScrollVertically(-1)) || (dy < 0 && !content.canScrollVertically(1)))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dragging || Math.abs(dy) >= pullDistance) {
                    onPulled(dy);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void onPulled(float dy) {
        if (dy >= pullDistance && !refreshing && !loadingMore && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        } else if (dy <= -pullDistance && !refreshing && !loadingMore && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.onLoadMore(this);
        }
    }
}
