/*
 * A ViewPager for the expression grids that remembers a page count set by the caller and keeps
 * that many pages alive offscreen.
 */
package chatroom.expression.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;

import chatroom.expression.adapter.ViewPagerAdapter;

/**
 * The pager of the expression grids.
 */
public class ExpressionViewPager extends ViewPager {
    private int pageCount;

    public ExpressionViewPager(Context context) {
        super(context);
    }

    public ExpressionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // ViewPager needs a limit of at least 1. With 3 pages the limit is 3, so every page stays
        // attached while swiping. The count comes from the caller, not from the list given to
        // setViewPagerAdapter.
        setOffscreenPageLimit(Math.max(1, pageCount));
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setViewPagerAdapter(List<GridView> pages) {
        setAdapter(new ViewPagerAdapter<>(pages));
    }
}
