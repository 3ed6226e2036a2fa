/*
 * Deprecated pulse animation in which two inflated shape views share one oval drawable. Each shape
 * grows from 1 to the configured scale while fading out, once a second, without end. start creates
 * fresh animators only when the view is not already running and delays the second by 500 ms, so
 * the pulses alternate. stop, which also runs on detach, cancels them and resets both shapes to
 * full size and opacity.
 */
package common.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.velmeria.pengpeng.R;

@Deprecated
public class SoundWaveView extends RelativeLayout{

    private View shape1, shape2;

    private ObjectAnimator leftAnimator;
    private ObjectAnimator rightAnimator;

    private float scale;
    private boolean running;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initStyle(context, attrs);
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        initStyle(context, attrs);
    }

    public void  initStyle(Context context, AttributeSet attrs){
        // Defaults are the theme color and a scale of 1.2; the local scale is stored through
        // setScale.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SoundWaveView, 0, 0);
        int color = typedArray.getColor(0, getResources().getColor(com.torvedor.music.R.color.v5_theme_color));
        float scale = typedArray.getFloat(1, 1.2F);
        typedArray.recycle();

        LayoutInflater.from(getContext()).inflate(com.torvedor.music.R.layout.custom_voice_anim_view, this, true);
        shape1 = findViewById(com.torvedor.music.R.id.voice_anim_view_shape_1);
        shape2 = findViewById(com.torvedor.music.R.id.voice_anim_view_shape_2);

        // setColor needs the shape views, which is why inflation comes first.
        setColor(color);
        setScale(scale);

        // With child clipping off, shapes scaled above 1 can draw past their own bounds within
        // this layout.
        setClipChildren(false);
        setAnimationCacheEnabled(false);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        setChildrenDrawingCacheEnabled(false);
    }

    public void setColor(int color) {
        // One drawable instance backs both shapes, so they always show the same color.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(color);
        shape1.setBackgroundDrawable(shapeDrawable);
        shape2.setBackgroundDrawable(shapeDrawable);
    }

    /**
     * Only animators created by a later start use the new scale.
     */
    public void setScale(float scale){
        this.scale = scale;
    }

    public void start() {
        // A repeated start while running is ignored; after stop, start builds new animators.
        if (!running) {
            leftAnimator = createAnimator(shape1);
            rightAnimator = createAnimator(shape2);
            rightAnimator.setStartDelay(500L);

            leftAnimator.start();
            rightAnimator.start();
            running = true;
        }
    }

    public void stop(){
        if(leftAnimator != null){
            leftAnimator.cancel();
            leftAnimator = null;
        }
        if(rightAnimator != null){
            rightAnimator.cancel();
            rightAnimator = null;
        }
        // Cancelling leaves the shapes partway through a pulse, so scale and alpha are set back
        // explicitly.
        shape1.setScaleX(1F);
        shape1.setScaleY(1F);
        shape1.setAlpha(1F);
        shape2.setScaleX(1F);
        shape2.setScaleY(1F);
        shape2.setAlpha(1F);
        running = false;
    }

    private ObjectAnimator createAnimator(View target) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0F, scale);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0F, scale);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0F, 0F);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY, alpha);
        animator.setDuration(1000L);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);

        return animator;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stop();
    }
}
