/*
 * Shows one dot per page in a horizontal, centred row. setup, or its alias initIndicator, stores
 * the two image resources, replaces every child with count new ImageViews and then selects one of
 * them. setSelectedIndex, or setSelectedPosition, only swaps images on the existing children, so
 * it has no visible effect before setup. setImageParams must come before setup for its params to
 * reach the dots.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots under a pager: one image per page, the selected page's dot in the selected
 * image.
 */
public class YWViewPagerIndicatorLayout extends LinearLayout {
    private int selectedRes;
    private int unselectedRes;
    private int selectedIndex;
    private LinearLayout.LayoutParams imageParams;

    public YWViewPagerIndicatorLayout(Context context) {
        super(context);
        init();
    }

    public YWViewPagerIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setImageParams(LinearLayout.LayoutParams params) {
        this.imageParams = params;
    }

    /** Builds count dots from the two images, with the given one selected. */
    public void setup(int selectedRes, int unselectedRes, int count, int selected) {
        this.selectedRes = selectedRes;
        this.unselectedRes = unselectedRes;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            if (imageParams != null) {
                // Each dot gets its own copy of the params, so later changes to the given object
                // do not reach the dots.
                dot.setLayoutParams(new LinearLayout.LayoutParams(imageParams));
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The margins are raw pixels, not converted from dp.
                params.setMargins(6, 0, 6, 0);
                dot.setLayoutParams(params);
            }
            addView(dot);
        }
        setSelectedIndex(selected);
    }

    public void initIndicator(int selectedRes, int unselectedRes, int count, int selected) {
        setup(selectedRes, unselectedRes, count, selected);
    }

    public void setSelectedIndex(int index) {
        // Any index is stored, even one out of range. For example, index 5 with 3 dots matches no
        // child, so every dot shows the unselected image.
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Children that are not ImageViews are skipped.
            if (getChildAt(i) instanceof ImageView) {
                ((ImageView) getChildAt(i)).setImageResource(i == index ? selectedRes : unselectedRes);
            }
        }
    }

    public void setSelectedPosition(int position) {
        setSelectedIndex(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
