/*
 * Adds spacing between RecyclerView grid cells and paints it with a solid color. getItemOffsets
 * gives each item left and right insets based on its column, a top inset on the first row only,
 * and a full spacing below it. onDraw then fills a strip of that size under and to the right of
 * every attached child. The span count and the first- and last-row checks depend on the type of
 * layout manager, and a LinearLayoutManager is treated as a single column.
 */
package common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * {@link android.support.v7.widget.RecyclerView.ItemDecoration} 的实现，适用
 * 于{@link GridLayoutManager} and {@link StaggeredGridLayoutManager}
 * 支持格间填充间隔
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;//右侧和底部间隔填充画笔
    private int spacing;  //格间间隔

    public GridSpacingDecoration(int spacing, int color) {
        this.spacing = spacing;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Uses the layout position, which matches the item's current place in the laid-out grid.
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        int spanCount = getSpanCount(parent);
        // The adapter must be set, since its item count is used to work out the rows.
        int childCount = parent.getAdapter().getItemCount();
        boolean isLastRow = isLastRow(parent, position, spanCount, childCount);
        boolean isFirstRow = isFirstRow(parent, position, spanCount, childCount);
        // Worked example with spacing 30 and 3 columns: spaceSize is 30*2/3 = 20 and left is 10.
        // Column 0 gets (0, 20), column 1 gets (10, 10) and column 2 gets (20, 0). Every gap
        // between neighbours is therefore 30, and the outer edges get 0. This only holds when each
        // item fills one span, so that position % spanCount is its column.
        int spaceSize = (spacing * (spanCount - 1)) / spanCount;
        int left = spacing - spaceSize;
        int itemLeft = ((position % spanCount) * (left));
        int top = 0;
        if(isFirstRow){
            // With the example numbers above, the first row gets a top inset of 20.
            top = (spacing * (spanCount - 1)) / spanCount;
        }
        // Every row, the last one included, gets the full spacing underneath.
        int bottom = spacing;
        //设置该item的left，top，right，bottom
        outRect.set(itemLeft, top, spaceSize - itemLeft, bottom);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawSpacing(c, parent);
    }

    /**
     * Loops over the attached children only, not over every adapter item. The bottom strip is as
     * wide as the item. The right strip runs from the item's top to its bottom plus spacing, so it
     * also fills the corner where the two strips meet. Because this runs in onDraw, the strips are
     * drawn beneath the items.
     */
    private void drawSpacing(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View item = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();
            //底部间隙
            int startX = item.getLeft();
            int endX = item.getRight();
            int startY = item.getBottom() + params.bottomMargin;
            int endY = startY + spacing;
            if (paint != null) {
                c.drawRect(startX, startY, endX, endY, paint);
            }
            //右侧间隙
            startY = item.getTop();
            startX = item.getRight() + params.rightMargin;
            endX = startX + spacing;
            endY = item.getBottom() + spacing;
            if (paint != null) {
                c.drawRect(startX, startY, endX, endY, paint);
            }
        }
    }

    /**
     * 判定是否是最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // The row total is the item count divided by the span count, rounded up. For example,
            // 7 items in 3 columns gives 3 rows, so position 6 (6/3+1 = 3) is on the last row.
            int totalRow = childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1;
            return totalRow == pos / spanCount + 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // For a vertical staggered grid, the count is rounded down to a whole number of
                // rows, and any position at or past that point counts as last. For 7 items in 3
                // columns, that point is 6.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount) {
                    return true;
                }
            } else {
                // For a horizontal staggered grid, the last position in each span group counts as
                // last.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判定是否是第一行
     */
    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int lastlaycount = childCount % spanCount;
            int totalrow = childCount / spanCount;
            // For a grid, this is true only for positions 0 to spanCount-1.
            if (pos / spanCount + 1 == 1) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
                if (pos < spanCount) {
                    return true;
                }
            } else {
                // For a horizontal staggered grid, the first position of each span group counts as
                // first. Any other layout manager never counts as first or last.
                if (pos % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it has to be tested before the linear
        // case, or every grid would report 1. With no layout manager, or one of another type, the
        // result is -1.
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            return 1;
        }
        return spanCount;
    }
}
