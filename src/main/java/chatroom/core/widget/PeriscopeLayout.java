/*
 * Flies a flower image from a start view to an end view along a random curve while it grows,
 * shrinks and fades. Callers set the views with setViews, then call sendFlower once per flower.
 * Each flower gets its own ImageView and an AnimatorSet of three 3000 ms animations. When a set
 * ends, the flower is removed and parked in a pool, and getFlowerView takes from that pool before
 * building a new view. Only the most recent set is kept in currentAnimator.
 */
package chatroom.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.model.LimitMessageQueue;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import java.util.Random;
import java.util.concurrent.BlockingQueue;

/**
 * 送礼物动画
 */
public class PeriscopeLayout extends RelativeLayout {

    private Interpolator linearInterpolator = new LinearInterpolator();
    private Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private Interpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Filled in init in a fixed order; createFlowerAnimator picks an entry with random.nextInt(4),
     * so each of the four is equally likely.
     */
    private Interpolator[] interpolators;

    private Random random = new Random();

    //是否绘制运动路径。
    private boolean showPath = false;
    /**
     * Used only to draw the debug path when showPath is true.
     */
    private Paint paint;
    private Path path;

    private Drawable flowerDrawable;
    //当前动画
    private Animator currentAnimator;

    /**
     * Cached in onMeasure and used for random points and the fallback start point; both stay 0
     * until the first measure pass.
     */
    private int measuredWidth;
    private int measuredHeight;

    private View startView;
    private View endView;

    /**
     * Holds removed flower views for reuse; 100 is the limit passed to LimitMessageQueue.
     */
    private BlockingQueue<View> flowerPool = new LimitMessageQueue<>(100);

    public PeriscopeLayout(Context context) {
        super(context);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // With showPath false the view skips onDraw, so the debug path costs nothing.
        setWillNotDraw(!showPath);
        initPaint();

        // setDrawable affects only flower views built after the call, not views already in the
        // pool.
        flowerDrawable = getResources().getDrawable(R.drawable.send_flower);
        setDrawable(flowerDrawable);
        interpolators = new Interpolator[4];
        interpolators[0] = linearInterpolator;
        interpolators[1] = accelerateInterpolator;
        interpolators[2] = decelerateInterpolator;
        interpolators[3] = accelerateDecelerateInterpolator;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        path = new Path();
    }

    /**
     * set the flower drawable.
     */
    public void setDrawable(Drawable drawable) {
        this.flowerDrawable = drawable;
    }

    /**
     * Must be called with a non-null startView before the first sendFlower, because a newly built
     * flower copies startView's size and padding.
     */
    public void setViews(View startView, View endView) {
        this.startView = startView;
        this.endView = endView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showPath) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * add one flower.
     */
    public void sendFlower() {
        //获取一个显示flower的ImageView。
        final ImageView flowerView = getFlowerView();
        // Each call adds one more child, which leaves again only through FlowerRecycleListener.
        addView(flowerView);
        //获取一个动画。
        currentAnimator = createFlowerAnimator(flowerView);
        //当前动画结束后从ViewGroup容器移除View，并且加入View池.
        currentAnimator.addListener(new FlowerRecycleListener(flowerView));
        //开始动画
        currentAnimator.start();
    }

    /**
     * cancel current animation.
     */
    public void cancelAnimation() {
        // Only the latest set is cancelled, and earlier flowers still in flight keep running.
        // Cancelling an Animator also calls onAnimationEnd, so the flower is still removed and
        // pooled.
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    /**
     * A pooled view keeps the drawable, size and padding it was built with, even if setDrawable or
     * the start view has changed since.
     */
    private ImageView getFlowerView() {
        //索要ImageView
        final ImageView flowerView = (ImageView) flowerPool.poll();
        //有的话直接使用
        if (flowerView != null) {
            return flowerView;
        }
        //创建一个ImageView允许直接显示资源
        ImageView imageView = new ImageView(getContext());
        //为它设置布局参数，宽高与起始View一致。
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(startView.getWidth(), startView.getHeight());
        //设置显示的flower。
        imageView.setImageDrawable(flowerDrawable);
        //设置Padding参数
        imageView.setPadding(startView.getPaddingLeft(), startView.getPaddingTop(), startView.getPaddingRight(), startView.getPaddingBottom());
        imageView.setLayoutParams(params);
        return imageView;
    }

    /**
     * The three animators run in parallel for 3000 ms each, so the set ends when all of them end.
     */
    private Animator createFlowerAnimator(View target) {
        //AnimatorSet可以设置多个动画的执行关系，串行、并行、延迟等。
        AnimatorSet set = new AnimatorSet();
        //移动、缩放、透明度动画同时执行
        set.play(createMoveAnimator(target)).with(createScaleAnimator(target)).with(createAlphaAnimator(target));
        //随机的加速器。
        set.setInterpolator(interpolators[random.nextInt(4)]);
        //为动画设置目标View。
        set.setTarget(target);
        //返回最终设置好的AnimatorSet
        return set;
    }

    private Animator createScaleAnimator(View target) {
        //第一帧的特征，设置时间占比，以及缩放的大小为，1
        Keyframe kf0 = Keyframe.ofFloat(0f, 1f);
        //第二帧的特征，设置时间占比，以及缩放的大小为1.5
        Keyframe kf1 = Keyframe.ofFloat(.5f, 1.5f);
        //第三帧的特征，设置时间占比，以及缩放的大小为1
        Keyframe kf2 = Keyframe.ofFloat(.7f, 1);
        //第四帧的特征，设置时间占比，以及缩放的大小为0.5
        Keyframe kf3 = Keyframe.ofFloat(1f, 0.5f);
        //组合起来应用到X轴，组合起来应该到Y轴。以此达到放大再缩小花朵的效果。
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3);
        //设置给View的动画
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY);
        // With the linear interpolator the flower peaks at 1.5× at 1500 ms, is back to 1× at 2100
        // ms and ends at 0.5× at 3000 ms.
        scaleAnimator.setDuration(3000);
        return scaleAnimator;
    }

    private Animator createAlphaAnimator(View target) {
        //设置从1到0的ObjectAnimator
        ObjectAnimator scaleAnimator = ObjectAnimator.ofFloat(target, View.ALPHA, 1f, 0f);
        scaleAnimator.setDuration(3000);
        return scaleAnimator;
    }

    private ValueAnimator createMoveAnimator(View target) {
        //创建动画，需要一个开始的点和结束的点。
        PointF control1 = randomPoint(2);
        PointF control2 = randomPoint(1);
        BezierEvaluator evaluator = new BezierEvaluator(control1, control2);
        // 设置起始点
        PointF startPoint;
        if (startView != null && startView.isShown()) {
            // Starts at the top-left of the start view's bounds from ViewHelper, moved up by the
            // status bar height. A hidden or unset start view falls back to the bottom-right
            // corner, inset by the flower drawable's intrinsic size.
            RectF rectF = ViewHelper.getViewBounds(startView);
            rectF.offset(0, -ViewHelper.getStatusBarHeight(getContext()));
            startPoint = new PointF(rectF.left, rectF.top);
        } else {
            startPoint = new PointF(measuredWidth - flowerDrawable.getIntrinsicWidth(), measuredHeight - flowerDrawable.getIntrinsicHeight());
        }
        PointF endPoint;
        // Without an end view the flower ends at a random x on the top edge; otherwise it ends at
        // the centre of the end view's bounds.
        if (endView == null) {
            endPoint = new PointF(random.nextInt(measuredWidth), 0);
        } else {
            // 设置结束点
            RectF rectF = ViewHelper.getViewBounds(endView);
            endPoint = new PointF(rectF.centerX(), rectF.centerY());
        }

        // The evaluator turns each animation fraction into a point between start and end, shaped
        // by the two control points; FlowerMoveListener applies that point.
        ValueAnimator bezierAnimator = ValueAnimator.ofObject(evaluator, startPoint, endPoint);
        bezierAnimator.addUpdateListener(new FlowerMoveListener(target));
        bezierAnimator.setTarget(target);
        bezierAnimator.setDuration(3000);
        // Traces the same start, control and end points as a cubic curve; only the latest flower's
        // path is kept.
        if (showPath) {
            path.reset();
            path.moveTo(startPoint.x, startPoint.y);
            path.cubicTo(control1.x, control1.y, control2.x, control2.y, endPoint.x, endPoint.y);//实现三阶贝赛尔曲线绘制
        }
        return bezierAnimator;
    }

    private PointF randomPoint(int part) {
        //对一个点，设置为随机的横坐标，以及总体1/part的纵坐标，这里是2和1
        PointF randomPoint = new PointF();
        // Random.nextInt throws IllegalArgumentException for a bound of 0 or less, so this needs a
        // measured, non-empty layout.
        randomPoint.x = random.nextInt(measuredWidth);
        randomPoint.y = random.nextInt(measuredHeight) / part;
        return randomPoint;
    }


    private class FlowerMoveListener implements ValueAnimator.AnimatorUpdateListener {
        private View flowerView;

        public FlowerMoveListener(View flowerView) {
            this.flowerView = flowerView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            // setX and setY place the flower at the evaluated point regardless of its layout
            // position.
            flowerView.setX(pointF.x);
            flowerView.setY(pointF.y);
        }
    }

    private class FlowerRecycleListener extends AnimatorListenerAdapter {
        private View flowerView;

        public FlowerRecycleListener(View flowerView) {
            this.flowerView = flowerView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Checks the parent first so that a view already removed is not pooled twice.
            if (flowerView.getParent() != null) {
                removeView(flowerView);
                flowerPool.add(flowerView);
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // Drops the pooled views and cancels the latest flower when the layout leaves the window.
        flowerPool.clear();
        cancelAnimation();
        super.onDetachedFromWindow();
    }

}
