// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a relative layout that tells when the soft keyboard
// shows or hides, judged by its height shrinking or growing by more than a quarter of the screen.
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InputMethodRelativeLayout extends RelativeLayout {
    public interface OnSizeSoftChangedListener {
        /** The keyboard became visible (or hidden); the layout's size before the change. */
        void onSizeChange(boolean visible, int oldW, int oldH);
    }

    private OnSizeSoftChangedListener listener;

    public InputMethodRelativeLayout(Context context) {
        super(context);
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeSoftChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0 || w != oldw) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            listener.onSizeChange(true, oldw, oldh);
        } else if (h - oldh > threshold) {
            listener.onSizeChange(false, oldw, oldh);
        }
    }
}
