/*
 * A Lottie animation view for a pet that reports taps and the end of playback. Every touch goes to
 * a GestureDetector, whose listener forwards single taps, double taps and long presses to the
 * click listener set through setOnPetClickListener, if one is set. When an animation ends, the
 * view posts message 40320008 with the pet id through MessageProxy. The end listener is added on
 * attach and removed on detach, so a detached view posts nothing.
 */
package pet.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.airbnb.lottie.LottieAnimationView;

import pet.model.PetInfo;

/**
 * 宠物view
 */
public class PetView extends LottieAnimationView {
    private final String tag = "PetView";

    private GestureDetector gestureDetector;

    private PetInfo petInfo;

    /**
     * Stays -1 until setPetInfo, so an end message sent before that carries -1.
     */
    private int petId = -1;

    private PetClickListener clickListener;
    private Animator.AnimatorListener animatorListener;
    private PetGestureListener gestureListener;

    public PetView(Context context) {
        this(context, null);
    }

    public PetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initListeners(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow so the listener is registered only while attached.
        if (animatorListener != null) {
            removeAnimatorListener(animatorListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animatorListener != null) {
            addAnimatorListener(animatorListener);
        }
    }

    private void initListeners(Context context) {
        animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AppLogger.d(tag, "anim play end");
                MessageProxy.sendMessage(40320008, petId);
            }
        };

        // This wrapper reads clickListener at call time, so a listener can be set or replaced
        // after construction. PetGestureListener calls the wrapper without a null check, which is
        // fine because the wrapper is never null.
        gestureListener = new PetGestureListener(new PetClickListener() {
            @Override
            public void onSingleTap() {
                if (clickListener != null) {
                    clickListener.onSingleTap();
                }
            }

            @Override
            public void onDoubleTap() {
                if (clickListener != null) {
                    clickListener.onDoubleTap();
                }
            }

            @Override
            public void onLongPress() {
                if (clickListener != null) {
                    clickListener.onLongPress();
                }
            }
        });

        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setPetInfo(PetInfo petInfo) {
        this.petInfo = petInfo;
        // petInfo must not be null; the id is read from it at once.
        this.petId = petInfo.getPetId();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, and returning true below also claims ACTION_DOWN, so the
        // rest of the gesture is delivered here.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Runs on every ACTION_UP, including ones that end a long press or a double tap.
                performClick();
                break;
        }
        return true;
    }

    public interface PetClickListener {
        void onSingleTap();

        void onDoubleTap();

        void onLongPress();
    }

    public void setOnPetClickListener(PetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class PetGestureListener extends GestureDetector.SimpleOnGestureListener {

        private PetClickListener clickListener;

        public PetGestureListener(PetClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            clickListener.onLongPress();
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            clickListener.onDoubleTap();
            // The return value is unused because onTouchEvent ignores the detector's result.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector calls this only after ruling out a double tap, so a double tap does not
            // also report a single tap.
            clickListener.onSingleTap();
            return false;
        }
    }

}
