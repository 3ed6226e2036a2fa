/*
 * Grid layout manager that measures its children itself so a RecyclerView can wrap its height
 * around its content. onMeasure takes each adapter position from the recycler and measures it with
 * an unbounded height through measureChild, which writes width and height plus margins into the
 * shared childSize array and hands the view back to the recycler. Heights of row-starting items
 * are summed into the measured height unless the parent fixes it, and the measured width is always
 * taken from the parent's width spec.
 */
package ornament.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义LayoutManager，在onMeasure中逐项测量子view，使RecyclerView支持高度为wrap_content
 */
public class MyLayout extends GridLayoutManager {
    /**
     * Scratch output of measureChild, reused for every position: index 0 is the width and index 1
     * the height, both including margins.
     */
    private int[] childSize = new int[2]; //子view的宽度和高度

    public MyLayout(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyLayout(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation,reverseLayout);
    }

    public MyLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int modeHeight = View.MeasureSpec.getMode(heightSpec);

        int sizeWidth = View.MeasureSpec.getSize(widthSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightSpec);
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            try
            {
                // Height is measured in UNSPECIFIED mode so the child is not capped by the
                // RecyclerView's own height.
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            } catch (IndexOutOfBoundsException e)
            {
                // If measuring throws, this position is skipped and adds nothing to the size.
                e.printStackTrace();
                continue;
            }
            // When h() is 0, width follows the last child and height the first; otherwise the
            // heights of the items that start a row are summed and width follows the first. For
            // example, rows starting with heights 40, 50 and 60 sum to 150.
            if (getOrientation() == 0)
            {
                maxWidth = childSize[0];
                if (i == 0)
                {
                    maxHeight = childSize[1];
                }
            } else
            {
                // getSpanIndex is 0 only for the first item of a row, so each row adds one child's
                // height; with one span per item in a 3-span grid of 7 items, positions 0, 3 and 6
                // contribute.
                if (getSpanSizeLookup().getSpanIndex(i, getSpanCount()) == 0)
                {
                    maxHeight = maxHeight + childSize[1];
                }
                if (i == 0)
                {
                    maxWidth = childSize[0];
                }
            }
        }
        // EXACTLY replaces the summed height with the parent's size; AT_MOST and UNSPECIFIED keep
        // the summed height.
        switch (modeHeight) {
            case View.MeasureSpec.EXACTLY: // 如果match_parent或者具体的值，直接赋值
                maxHeight = sizeHeight;
                break;
            case View.MeasureSpec.AT_MOST: // 如果为wrap_content，此时用UNSPECIFIED的宽/高和
            case View.MeasureSpec.UNSPECIFIED: // 未指定，手动赋值
            default:
                break;
        }
        setMeasuredDimension(sizeWidth, maxHeight); // 设置宽高
    }

    /**
     * 测量指定位置的子view，宽高（含margin）保存到measuredDimension数组中
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        // The view is obtained from the recycler and returned to it with recycleView once
        // measured, so measuring borrows views without keeping them.
        final View view = recycler.getViewForPosition(position);
        if (view != null) {
            final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Width uses the RecyclerView's own width spec unchanged; the height spec is combined
            // with the vertical padding and the child's layout height by getChildMeasureSpec.
            view.measure(widthSpec, ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height));
            measuredDimension[0] =
                    view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] =
                    view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
            recycler.recycleView(view);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // Layout itself is the stock grid behaviour; only measuring is customised.
        super.onLayoutChildren(recycler,state);
    }
}
