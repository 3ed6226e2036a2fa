/*
 * Draws two expanding, fading circles over an optional filled oval to signal activity. Sizes
 * arrive through onSizeChanged, and each RippleLayer needs bounds before its animation can start.
 * A startRipple call made before that sets pendingStart, and the next size change tries again. The
 * second layer starts after a delay set by the duration attribute, which staggers the two rings,
 * and the layers redraw the view through their drawable callback. stopRipple, which also runs on
 * detach, ends both animations and puts back the oval's own color.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.pengpeng.R;

import com.transitionseverywhere.a.a_2;

public class RippleView extends View{

    private int rippleColor;
    private float maxScale;
    /**
     * Used only as the second layer's start delay in milliseconds; each ring cycle lasts a fixed
     * 1000 ms.
     */
    private int duration;
    private boolean hasOval;
    private int ovalColor;

    private RippleLayer primaryRipple;
    private RippleLayer secondaryRipple;
    private ShapeDrawable ovalDrawable;

    /**
     * Set when startRipple ran before the layers had bounds; onSizeChanged then calls startRipple
     * again.
     */
    private boolean pendingStart;
    private boolean running;

    public RippleView(Context context) {
        super(context);

        initStyle(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initStyle(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initStyle(context, attrs);
    }

    private void initStyle(Context context, AttributeSet attrs){
        // Defaults are the theme color for the ripple, a scale of 1.2, a 500 ms delay and no oval.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RippleView, 0, 0);
        rippleColor = typedArray.getColor(2, getResources().getColor(com.torvedor.music.R.color.v5_theme_color));
        maxScale = typedArray.getFloat(4, 1.2F);
        duration = typedArray.getInt(3, 500);
        hasOval = typedArray.getBoolean(1, false);
        ovalColor = typedArray.getColor(0, Color.parseColor("#33000000"));
        typedArray.recycle();

        primaryRipple = new RippleLayer(rippleColor, maxScale);
        secondaryRipple = new RippleLayer(rippleColor, maxScale);

        if(hasOval){
            ovalDrawable = new ShapeDrawable(new OvalShape());
            ovalDrawable.setAlpha(0XFF);
            ovalDrawable.getPaint().setColor(ovalColor);
        }

        // With the view as callback, each setBounds or setAlpha on a layer invalidates this view,
        // and verifyDrawable accepts it.
        primaryRipple.setCallback(this);
        secondaryRipple.setCallback(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Each layer gets the full view rect as its resting bounds, and the animation grows its
        // draw bounds outward from there.
        primaryRipple.setLayerBounds(new Rect(0, 0, w, h));
        secondaryRipple.setLayerBounds(new Rect(0, 0, w, h));

        if(hasOval){
            ovalDrawable.setBounds(new Rect(0, 0, w, h));
        }

        if (pendingStart) {
            startRipple();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rings are drawn only while running; the oval is drawn after them, on top, whenever
        // hasOval is set.
        if(running){
            primaryRipple.draw(canvas);
            secondaryRipple.draw(canvas);
        }

        if(hasOval){
            ovalDrawable.draw(canvas);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable drawable) {
        // Without these matches, invalidations coming from the layers and the oval would not
        // redraw the view.
        return super.verifyDrawable(drawable)
                || (drawable == primaryRipple) || (drawable == secondaryRipple) || (drawable == ovalDrawable);
    }

    public void startRipple(){
        // The && skips the second layer if the first had no bounds; both get bounds in the same
        // onSizeChanged, so they start together or not at all.
        boolean started = primaryRipple.startAnimation(0);
        started = started && secondaryRipple.startAnimation(duration);

        if (started) {
            running = true;
        } else {
            pendingStart = true;
        }

        // While the ripple runs the oval takes the ripple color, and stopRipple puts back
        // ovalColor.
        if(hasOval){
            ovalDrawable.getPaint().setColor(rippleColor);
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it can't parse; the oval picks
     * up the new color only at the next startRipple.
     */
    public void setColor(String color) {
        rippleColor = Color.parseColor(color);
        primaryRipple.setLayerColor(rippleColor);
        secondaryRipple.setLayerColor(rippleColor);
    }

    public int getRippleColor(){
        return rippleColor;
    }

    public void stopRipple() {
        if(hasOval){
            ovalDrawable.getPaint().setColor(ovalColor);
        }

        pendingStart = false;
        running = false;
        primaryRipple.stopAnimation();
        secondaryRipple.stopAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stopRipple();
    }

    /**
     * Oval drawable that animates its own scale and alpha around a fixed resting rect.
     */
    private static class RippleLayer extends ShapeDrawable {

        private ObjectAnimator animator;
        private Rect bounds;
        private Rect drawBounds;

        private float maxScale;
        private float scale;
        private float alpha;

        public RippleLayer(int color, float maxScale) {
            super(new OvalShape());

            getPaint().setColor(color);
            alpha = 1.0F;
            this.maxScale = maxScale;
        }

        public void setLayerColor(int color) {
            getPaint().setColor(color);
        }

        public void setLayerBounds(Rect bounds) {
            setBounds(bounds);
            this.bounds = bounds;
            this.drawBounds = new Rect(bounds);
        }

        /**
         * Returns false while no bounds are set, which tells startRipple to wait for a size.
         */
        public boolean startAnimation(int startDelay) {
            if (bounds == null) {
                return false;
            }
            if (animator == null) {
                a_2<RippleLayer> property = new a_2<RippleLayer>() {

                    @Override
                    public void a(RippleLayer rippleLayer, float value) {
                        scale = value;
                        // For each value, drawBounds grows on every side by half the extra size,
                        // and alpha falls linearly to 0 at maxScale. Example with a 100x100 rect,
                        // maxScale 1.2 and value 1.1: dWidth = (int)(100 * 0.1 / 2) = 5, the draw
                        // rect is -5,-5,105,105, and alpha = 1 - 0.1 / 0.2 = 0.5, so
                        // setAlpha(127).
                        int dWidth = (int) (bounds.width() * (scale - 1.0F) / 2.0F);
                        int dHeight = (int) (bounds.height() * (scale - 1.0F) / 2.0F);
                        drawBounds.left = bounds.left - dWidth;
                        drawBounds.top = bounds.top - dHeight;
                        drawBounds.right = bounds.right + dWidth;
                        drawBounds.bottom = bounds.bottom + dHeight;
                        setBounds(drawBounds);

                        alpha = 1.0F - (scale - 1.0F) / (maxScale - 1.0F);
                        setAlpha((int) (alpha * 255.0F));
                    }
                };

                // The animator has a null target, because the property writes this layer's own
                // fields. It runs from 1 to maxScale over 1000 ms and repeats until it is ended.
                animator = ObjectAnimator.ofFloat(null, property, new float[]{1.0F, maxScale});
                animator.setDuration(1000L);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setRepeatCount(ValueAnimator.INFINITE);
            }
            // isRunning is false during a start delay, so a call made then cancels the pending
            // start and starts again with the new delay; a call made while the animator is running
            // does nothing.
            if (!animator.isRunning()) {
                animator.setStartDelay(startDelay);
                animator.cancel();
                animator.start();
            }
            return true;
        }

        public void stopAnimation() {
            if (animator != null) {
                // end() jumps to the final value, so afterwards the resting bounds are restored
                // and the layer is made fully transparent.
                animator.end();
            }
            if (bounds != null) {
                setBounds(bounds);
            }
            setAlpha(0);
        }

    }
}
