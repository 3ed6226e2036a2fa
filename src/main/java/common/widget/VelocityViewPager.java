/*
 * A ViewPager whose page-change animation runs for a fixed, settable time along a strong ease-out
 * curve, and whose touch paging can be switched off. The constructors use reflection to replace
 * ViewPager's private scroller with a DurationScroller. After that, each scroll the pager starts
 * uses the scroller's own duration.
 */
package common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 滑动页面加载动画
 *
 */

public class VelocityViewPager extends ViewPager {
    private Field scrollerField = null;
    private DurationScroller scroller = null;
    private boolean canScroll = true;

    public VelocityViewPager(Context context) {
        super(context);
        initScroller();
    }

    public VelocityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            scroller = new DurationScroller(getContext());
            // If the field is missing or cannot be set, the stack trace is printed and ViewPager
            // keeps its own scroller. setDuration then has no visible effect.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setDuration(int duration) {
        scroller.setDuration(duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With canScroll false, touches are neither handled nor intercepted, so swipes reach the
        // children and pages change only through code.
        if (canScroll) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Returning false also tells parents and nested views that this pager cannot scroll
        // sideways.
        if (canScroll)
            return super.canScrollHorizontally(direction);
        else
            return false;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public static class DurationScroller extends Scroller {
        /**
         * Every page scroll takes 5000 ms unless setDuration has been called.
         */
        private int duration = 5000;
        private static final Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float v) {
                // Quintic ease-out: (v-1)^5+1 gives 0 at 0, about 0.969 at 0.5 and 1 at 1, so most
                // of the distance is covered early in the animation.
                float t = v - 1.0F;
                return t * t * t * t * t + 1.0F;
            }
        };

        public DurationScroller(Context context) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration that ViewPager passes in is ignored in favour of the field.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }
}
