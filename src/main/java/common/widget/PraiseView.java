/*
 * Floats short-lived praise icons up through the view. Each showPraise call adds an ImageView with
 * a random registered drawable at the bottom centre, grows and fades it in, then moves it along a
 * curve to the top edge while fading it out, and removes it at the end. Drawables are registered
 * with addResource, and the first one sets the item size used for path positions. clearAll, which
 * also runs on detach, drops the registered drawables, so nothing shows until addResource is
 * called again.
 */
package common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import chatroom.core.widget.BezierEvaluator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 赞
 */

public class PraiseView extends RelativeLayout {
    private Context context;
    private Random random;
    /**
     * Intrinsic size of the first registered drawable, used for every icon's path whatever
     * drawable it shows.
     */
    private int itemHeight, itemWidth;
    /**
     * Stays true after clearAll, so later registrations keep the size measured earlier.
     */
    private boolean sizeInitialized = false;
    private List<Integer> resIds;

    public PraiseView(Context context) {
        this(context, null);
    }

    public PraiseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PraiseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        random = new Random();
        resIds = new ArrayList<>();
    }

    public void addResource(int resId) {
        if (resIds == null) {
            resIds = new ArrayList<>();
        }
        resIds.add(resId);
        // Only the first drawable is measured; later ones are assumed to be the same size.
        if (!resIds.isEmpty() && !sizeInitialized) {
            Drawable drawable = ContextCompat.getDrawable(context, resIds.get(0));
            itemHeight = drawable.getIntrinsicHeight();
            itemWidth = drawable.getIntrinsicWidth();
            sizeInitialized = true;
        }
    }

    public void showPraise() {
        // With no registered drawable, including after clearAll, the call does nothing.
        if (this.resIds == null || this.resIds.isEmpty()) {
            return;
        }

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(this.resIds.get(random.nextInt(this.resIds.size())));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        imageView.setLayoutParams(params);
        addView(imageView);

        // Each icon removes itself when its animation ends, so repeated calls do not pile up child
        // views.
        AnimatorSet animatorSet = createAnimatorSet(imageView);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(imageView);
            }
        });
        animatorSet.start();
    }

    /**
     * Runs a 300 ms scale-and-fade-in from nothing, then the 4000 ms path animation.
     */
    private AnimatorSet createAnimatorSet(ImageView imageView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
        AnimatorSet tmpSet = new AnimatorSet();
        tmpSet.playTogether(scaleX, scaleY, alpha);
        tmpSet.setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(tmpSet, createPathAnimator(imageView));

        return animatorSet;
    }

    private ValueAnimator createPathAnimator(ImageView img) {
        // A size of 20 stands in before layout, which also keeps halfWidth and vHeight/2 above 0
        // for Random.nextInt.
        int vWidth = getWidth() <= 0 ? 20 : getWidth();
        int vHeight = getHeight() <= 0 ? 20 : getHeight();
        int halfWidth = vWidth / 2;
        // Starts centred at the bottom and ends at a random x on the top edge. Example: view
        // 600×800 and item 60×60 give a start of (270, 740) and an end x from −30 to 269.
        PointF point0 = new PointF(halfWidth - itemWidth / 2, vHeight - itemHeight);
        PointF point1 = getRandomPoint(1);
        PointF point2 = getRandomPoint(2);
        PointF point3 = new PointF(random.nextInt(halfWidth) - itemWidth / 2, 0);

        ValueAnimator valueAnimator = ObjectAnimator.ofObject(new BezierEvaluator(point1, point2), point0, point3);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(4000);
        // Every frame moves the icon to the point between start and end that the evaluator
        // computes from the two random points.
        valueAnimator.addUpdateListener(valueAnimator1 -> updatePosition(img, valueAnimator1));
        return valueAnimator;
    }

    /**
     * Setting alpha here replaces the fade-in value, so the icon fades from 1 toward 0 as the path
     * advances.
     */
    private static void updatePosition(ImageView img, ValueAnimator valueAnimator) {
        PointF pointf = (PointF) valueAnimator.getAnimatedValue();
        img.setX(pointf.x);
        img.setY(pointf.y);
        img.setAlpha(1 - valueAnimator.getAnimatedFraction());
    }

    /**
     * idx 1 picks y in the upper half and idx 2 in the lower half; x runs from −itemWidth up to
     * the width minus itemWidth. Example: height 800 gives y 0..399 for idx 1 and 400..799 for idx
     * 2.
     */
    private PointF getRandomPoint(int idx) {
        int vWidth = getWidth() <= 0 ? 20 : getWidth();
        int vHeight = getHeight() <= 0 ? 20 : getHeight();
        return new PointF(random.nextInt(vWidth) - itemWidth, random.nextInt(vHeight / 2) + (idx - 1) * vHeight / 2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops both the registered drawables and any icons still flying.
        clearAll();
    }

    /**
     * Sets the list to null, and addResource creates a new one on its next call.
     */
    public void clearAll() {
        if (resIds != null) {
            resIds.clear();
            resIds = null;
        }

        removeAllViews();
    }

}
