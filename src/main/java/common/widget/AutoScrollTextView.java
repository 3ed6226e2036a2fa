/*
 * Draws a single line of text at a horizontal offset. When the measured text is wider than the
 * view, it animates that offset from 0 to minus the text width, over and over, so the text slides
 * left. An ObjectAnimator drives the offset through getViewX and setViewX, and each set triggers a
 * redraw. onDraw paints the text at that offset, on a baseline that HeightLayoutListener computes
 * and stores before it calls resetScroll. The offset also survives an instance-state save and
 * restore.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.view.animation.LinearInterpolator;

public class AutoScrollTextView extends AppCompatTextView {

    public static final String TAG = "AutoScrollTextView";
    private float textWidth;
    private float viewX;
    private float viewWidth;
    float textBaseline;
    Paint paint;
    private ObjectAnimator animator;
    private String text;
    private long costTime;

    /**
     * Carries the scroll offset along with the parent view state; the float is written after the
     * super state and must be read back in the same order.
     */
    public static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return createState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return createArray(size);
            }

            public SavedState[] createArray(int size) {
                return new SavedState[size];
            }

            public SavedState createState(Parcel in) {
                return new SavedState(in);
            }
        };

        public float viewX = 0;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            viewX = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(viewX);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState ss = new SavedState(p);
        ss.viewX = this.viewX;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that this class did not save is passed to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.viewX = ss.viewX;
    }

    /**
     * Cancels any running scroll, returns to offset 0 and remeasures the text; scrolling starts
     * only when the text is wider than the view, e.g. text of 300 px in a 200 px view scrolls, and
     * 150 px does not.
     */
    final void resetScroll() {
        if (animator != null) {
            animator.cancel();
        }
        viewX = 0;
        invalidate();
        textWidth = getPaint().measureText(getText().toString());
        viewWidth = getWidth();
        if (textWidth > viewWidth) {
            startScroll();
        }
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public float getViewX() {
        return viewX;
    }

    public void setViewX(float viewX) {
        this.viewX = viewX;
        invalidate();
    }

    private void startScroll() {
        // The "viewX" property name makes the animator call setViewX on each frame, which
        // invalidates the view and moves the text.
        animator = ObjectAnimator.ofFloat(AutoScrollTextView.this, "viewX", 0f, -textWidth);
        animator.setDuration(costTime);
        // The offset stays at 0 for 2000 ms before the slide starts, and costTime sets how long
        // one full pass from 0 to minus the text width takes.
        animator.setStartDelay(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        text = getText().toString();
        paint = getPaint();
        // Replaces the TextView's own drawing without calling super, so only this one line is
        // painted, at viewX and textBaseline.
        canvas.drawText(text, viewX, textBaseline, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        clearAnimation();
        super.onDetachedFromWindow();
    }

    protected AutoScrollTextView() {
        super(null);
    }
}
