// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a ListView that tells of its size changes, lets a
// listener take touches before it, and lets several scroll listeners observe it.
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ObservableListView extends ListView {
    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    public interface OnInterceptTouchListener {
        /** True takes the touch from the list. */
        boolean onInterceptTouch(MotionEvent event);
    }

    private OnSizeChangedListener sizeChangedListener;
    private OnInterceptTouchListener interceptTouchListener;
    private OnScrollListener scrollListener;
    private final List<OnScrollListener> scrollObservers = new ArrayList<>();

    public ObservableListView(Context context) {
        this(context, null);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                for (OnScrollListener observer : scrollObservers) {
                    observer.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
                for (OnScrollListener observer : scrollObservers) {
                    observer.onScroll(view, first, visible, total);
                }
            }
        });
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        interceptTouchListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Adds a scroll listener beside the one set by setOnScrollListener. */
    public void addScrollObserver(OnScrollListener observer) {
        scrollObservers.add(observer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptTouchListener != null && interceptTouchListener.onInterceptTouch(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
