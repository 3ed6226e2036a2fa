/*
 * Text bubble that bobs up and down while shown and can hide itself after a delay.
 */
package chatroom.core.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import cn.velmeria.common.torvedor.thread.Dispatcher;

/**
 * 设置提示气泡
 */
public class HintBubbleView extends AppCompatTextView {

    /**
     * Built on the first show and reused afterwards; set to null on detach so the next show builds
     * a fresh one.
     */
    private ObjectAnimator animator;

    /**
     * Counts show calls; a pending delayed hide runs only if no later show has come after it.
     */
    private int hideToken;

    public HintBubbleView(Context context) {
        super(context);
    }

    public HintBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(int delay) {
        setVisibility(VISIBLE);
        if (animator == null) {
            // Moves between 0 and -10 pixels on the y axis, 500 ms each way, and reverses forever
            // until hide or detach cancels it.
            PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -10);
            animator = ObjectAnimator.ofPropertyValuesHolder(this, valuesHolder);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.start();
        } else {
            animator.start();
        }

        // Example: show(3000) at 0 ms takes token 1 and show(3000) at 1000 ms takes token 2. The
        // first callback at 3000 ms sees 1 ≠ 2 and does nothing, so the bubble hides at 4000 ms. A
        // delay of 0 or less keeps it up until hide is called.
        final int token = ++hideToken;
        if (delay > 0) {
            Dispatcher.delayRunOnUiThread(() -> {
                if (token == hideToken) {
                    hideDelayed();
                }
            }, delay);
        }
    }

    private void hideDelayed() {
        hide();
    }

    public void hide() {
        // Does nothing when the bubble is already hidden.
        if (getVisibility() == VISIBLE) {
            if (animator != null) {
                animator.cancel();
            }

            setVisibility(GONE);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
