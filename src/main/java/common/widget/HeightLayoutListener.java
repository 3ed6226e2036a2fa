/*
 * A one-shot layout listener that records the view's height, derives a baseline that centers the
 * text vertically, and then resets the scroll.
 */
package common.widget;

import android.view.ViewTreeObserver;

import cn.velmeria.lmkit.debug.AppLogger;

class HeightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    AutoScrollTextView view;
    int[] heights;

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs only once.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        heights[0] = view.getHeight();
        AppLogger.d(AutoScrollTextView.TAG, "height " + " " + heights[0]);
        // Ascent is negative: height 100, ascent -30 and descent 10 give 50 - (-20 / 2) = 60.
        view.textBaseline = heights[0] / 2.0f - (view.getPaint().descent() + view.getPaint().ascent()) / 2.0f;
        view.resetScroll();
    }
}
