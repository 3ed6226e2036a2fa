/*
 * Root LinearLayout that reacts when its height changes while its width stays the same. It lets
 * the input box absorb the height change through onSwipe and, when the box accepts it, measures
 * again with the saved specs. It then refreshes the box's soft input height and reports every size
 * change to an optional listener.
 */
package common.widget.inputbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import common.widget.inputbox.view.InputBoxView;

/**
 * 监听root尺寸变化，如果output边框还有空间，则继续把output边框高度缩小
 */
public class InputSmoothSwitchRoot extends LinearLayout {

    /**
     * Either given through setInputBox or found once by searching the view tree, then cached.
     */
    InputBoxView inputBox;
    private int lastWidthSpec;
    private int lastHeightSpec;
    private OnSizeChangedListener sizeChangedListener;

    public InputSmoothSwitchRoot(Context context) {
        super(context);
    }

    public InputSmoothSwitchRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputSmoothSwitchRoot(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInputBox(InputBoxView inputBox) {
        this.inputBox = inputBox;
    }

    /**
     * Depth-first search that returns the first InputBoxView found and caches it, so later calls
     * return at once.
     */
    private InputBoxView findInputBox(ViewGroup parent) {
        if (inputBox != null) {
            return inputBox;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof InputBoxView) {
                inputBox = (InputBoxView) child;
                return inputBox;
            } else if (child instanceof ViewGroup) {
                inputBox = findInputBox((ViewGroup) child);
                if (inputBox != null) {
                    return inputBox;
                }
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Saved so that onSizeChanged can run a second measure pass with the same specs.
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Equal width and a nonzero old size limit this to height changes of a view that has
        // already been laid out, so the first layout is skipped.
        if (w == oldw && oldw != 0 && oldh != 0) {
            // Positive when the root shrinks: an old height of 1800 and a new one of 1100 give
            // 700.
            int delta = oldh - h;
            if (delta != 0 && findInputBox(this) != null && inputBox.onSwipe(delta)) {
                // Adds the difference between the current size and the new size to each saved
                // spec; when they match, the saved specs are reused unchanged.
                measure(lastWidthSpec - w + getWidth(), lastHeightSpec - h + getHeight());
            }
            if (delta != 0 && findInputBox(this) != null) {
                // Any height change refreshes the keyboard height held by the input box, whether
                // or not onSwipe accepted it.
                inputBox.setSoftInputHeight(ViewHelper.getKeyBoardHeight(getContext()));
            }
        }
        // Fires on every size change, including the first layout, which skips the block above.
        if(sizeChangedListener != null) {
            this.sizeChangedListener.notifySizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public interface OnSizeChangedListener {
        void notifySizeChanged(int w, int h, int oldw, int oldh);
    }
}
