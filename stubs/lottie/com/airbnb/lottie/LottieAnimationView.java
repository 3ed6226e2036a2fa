package com.airbnb.lottie;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Lottie's LottieAnimationView (lottie is not served here): an ImageView that keeps
 * the animator listeners given to it. Lottie's renderer is not rebuilt, so it plays nothing and
 * its listeners hear no animation.
 */
public class LottieAnimationView extends ImageView {
    private final List<Animator.AnimatorListener> animatorListeners = new ArrayList<>();

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animatorListeners.add(listener);
    }

    public void removeAnimatorListener(Animator.AnimatorListener listener) {
        animatorListeners.remove(listener);
    }
}
