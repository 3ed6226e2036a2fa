/*
 * ViewPager whose touch handling can be switched on and off. While off, it never intercepts and it
 * consumes every touch without paging. While on, it intercepts a move once the summed movement on
 * both axes passes 5px, and otherwise leaves the decision to ViewPager.
 */
package common.widget.inputbox;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MessageViewPager extends ViewPager {

    /**
     * Defaults to false, so paging stays off until setOnTouchable(true) is called.
     */
    private boolean touchable;
    private float lastX;
    private float lastY;
    private float totalDx, totalDy;

    public void setOnTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchable) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture resets the sums so earlier gestures don't count.
                    totalDx = totalDy = 0;
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float curX = ev.getX();
                    float curY = ev.getY();
                    // Sums the absolute step on each axis: steps of (4,3) then (3,3) total 7 and
                    // 6, both above 5, so the gesture is intercepted.
                    totalDx += Math.abs(curX - lastX);
                    totalDy += Math.abs(curY - lastY);
                    lastX = curX;
                    lastY = curY;

                    // 横纵方向累计移动都超过阈值时拦截
                    if (totalDx > 5 && totalDy > 5) {
                        return true;
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchable) {
            return super.onTouchEvent(ev);
        }
        // Returning true consumes the touch, so a disabled pager doesn't pass it to its parents.
        return true;
    }

    protected MessageViewPager() {
        super(null);
    }

    public MessageViewPager(Context context) {
        super(context);
    }

    public MessageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
