/*
 * Paints the whole view with a vertical two-color linear gradient and animates both colors from
 * one pair to another. setColorModels must supply two start colors and two target colors before
 * startColorCycle is called. On each animator tick the listener interpolates the bottom and top
 * colors, rebuilds the gradient and invalidates; onDraw only applies the gradient last built. The
 * height recorded in onDraw feeds the next gradient, and a delayed task redraws the view once the
 * given duration has passed.
 */
package profile.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

import profile.data.RgbColor;

public class AutoChangeColorView extends View {

    private int startColor;
    private int endColor;
    /**
     * Null until the first animator update, rebuilt on every tick and read by onDraw.
     */
    private LinearGradient gradient;
    private Paint paint;
    /**
     * Set in each onDraw and read by the update listener, so every gradient uses the height of the
     * last draw, which is 0 before any draw.
     */
    private int height;

    /**
     * Index 0 holds the colors for the bottom of the gradient and index 1 those for the top;
     * startModels are the colors at progress 0 and endModels the colors at progress 100.
     */
    private RgbColor[] startModels, endModels;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    private Runnable refreshTask;

    private ValueAnimator animator;

    public AutoChangeColorView(Context context) {
        super(context);
        initView();
    }

    public AutoChangeColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AutoChangeColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        postInvalidate();
        paint = new Paint();
        // Animated values run over the integers 0 to 100, which the update listener uses as a
        // percentage of progress.
        animator = ValueAnimator.ofInt(0, 100);
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        height = getHeight();
        paint.setShader(gradient);
        canvas.drawRect(0, 0, w, height, paint);
    }

    public ValueAnimator getAnimator() {
        return animator;
    }

    public void startColorCycle(int duration) {
        // The previous listener is removed and a running animation ended first, so two listeners
        // never write the colors at once and a restart always begins at 0.
        animator.removeUpdateListener(updateListener);
        if (animator.isRunning()) {
            animator.end();
        }

        // 起始色与目标色各通道差值的百分之一，作为每一步的变化量
        double deltaStartR = (startModels[0].getRed() - endModels[0].getRed()) * 0.01;
        double deltaStartG = (startModels[0].getGreen() - endModels[0].getGreen()) * 0.01;
        double deltaStartB = (startModels[0].getBlue() - endModels[0].getBlue()) * 0.01;
        double deltaEndR = (startModels[1].getRed() - endModels[1].getRed()) * 0.01;
        double deltaEndG = (startModels[1].getGreen() - endModels[1].getGreen()) * 0.01;
        double deltaEndB = (startModels[1].getBlue() - endModels[1].getBlue()) * 0.01;
        // 每次动画按进度从起始色减去以上计算出的值

        updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // num is the percentage of progress, and each channel becomes start - (start -
                // target) * num / 100, truncated to int; a red going from 200 to 100 has a delta
                // of 1.0, giving 150 at num 50 and exactly 100 at num 100.
                int num = (Integer) animation.getAnimatedValue();

                double tempStartR = startModels[0].getRed() - (deltaStartR * num);
                double tempStartG = startModels[0].getGreen() - (deltaStartG * num);
                double tempStartB = startModels[0].getBlue() - (deltaStartB * num);
                double tempEndR = startModels[1].getRed() - (deltaEndR * num);
                double tempEndG = startModels[1].getGreen() - (deltaEndG * num);
                double tempEndB = startModels[1].getBlue() - (deltaEndB * num);

                startColor = Color.rgb((int) tempStartR, (int) tempStartG,
                        (int) tempStartB);
                endColor = Color.rgb((int) tempEndR, (int) tempEndG,
                        (int) tempEndB);

                // The gradient runs from y=height at the bottom to y=0 at the top, so startColor
                // fills the bottom edge and endColor the top; CLAMP extends the edge colors past
                // that span.
                gradient = new LinearGradient(0, height, 0, 0, new int[]{startColor,
                        endColor}, new float[]{0, 1f}, Shader.TileMode.CLAMP);
                invalidate();
            }
        };
        animator.addUpdateListener(updateListener);
        animator.start();
        // The duration argument only sets when this one-shot redraw runs; the animator's own
        // length comes from withDefaultDuration or from getAnimator(). The task holds the view
        // weakly, so a pending post does not keep the view reachable.
        refreshTask = new RefreshTask(this);
        postDelayed(refreshTask, duration);
    }

    public void startDefault() {
        startColorCycle(10 * 1000);
    }

    public AutoChangeColorView setColorModels(RgbColor[] startModels, RgbColor[] endModels) {
        // Both arrays must exist and hold exactly two entries, one per gradient end, because
        // startColorCycle reads indices 0 and 1; anything else throws NullPointerException. It
        // returns this, so it can be chained with withDefaultDuration.
        if (startModels == null || startModels.length != 2 || endModels == null || endModels.length != 2) {
            throw new NullPointerException("model为null，或length不为2");
        }
        this.startModels = startModels;
        this.endModels = endModels;
        return this;
    }

    public AutoChangeColorView withDefaultDuration() {
        animator.setDuration(10 * 1000);
        return this;
    }

    /**
     * Undoes startColorCycle: it detaches the listener so no more colors are computed, ends the
     * animator and cancels a pending redraw, while the last gradient stays in place.
     */
    public void stopAnimation() {
        if (animator != null) {
            animator.removeUpdateListener(updateListener);
            if (animator.isRunning()) {
                animator.end();
            }
        }
        if (refreshTask != null) {
            removeCallbacks(refreshTask);
        }
    }

    /**
     * Resume and pause act on the animator only and leave the listener and any pending redraw as
     * they are.
     */
    public void resumeAnimation() {
        if (animator != null) {
            animator.resume();
        }
    }

    public void pauseAnimation() {
        if (animator != null) {
            animator.pause();
        }
    }

    /**
     * Static and holding only a weak reference, so the queued task does not pin the view; if the
     * view has been collected, run does nothing.
     */
    private static class RefreshTask implements Runnable {

        private final WeakReference<AutoChangeColorView> viewRef;

        private RefreshTask(AutoChangeColorView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            AutoChangeColorView view = viewRef.get();
            if (view != null) {
                view.invalidate();
                view.requestLayout();
            }
        }
    }
}
