/*
 * Detects a long vertical swipe across the layout and reports its direction to a listener.
 * onInterceptTouchEvent records the Y position where a gesture starts and the latest Y while it
 * moves. On release, if the net travel exceeds a fifth of the display height, it claims the event
 * and calls onGlideDown or onGlideUp. Setting the ban flag turns detection off, so touches go
 * straight to the children.
 */
package chatroom.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

/**
 * 手势拖动View
 */

public class GlideRelativeLayout extends RelativeLayout {
    private float touchDownY;
    private float lastY;
    private int glideThreshold;
    private boolean banMove;
    private GestureGlideListener glideListener;

    public GlideRelativeLayout(Context context) {
        this(context, null);
    }

    public GlideRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlideRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGlideThreshold();
    }

    private void initGlideThreshold() {
        // The threshold is computed once at construction as a fifth of the display height, so 1920
        // px gives 384 px.
        glideThreshold = ViewHelper.getDefaulDisplayHeight(getContext()) / 5;
    }

    public void setOnGestureGlideListener(GestureGlideListener glideListener) {
        this.glideListener = glideListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (banMove) { //禁止滑动时不拦截
            return false;
        }
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both positions start at the down point, so a tap with no MOVE event yields zero
                // travel and triggers nothing.
                touchDownY = event.getY();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A positive difference means the finger ended lower than it started. With a
                // threshold of 384, a drag from 200 to 650 gives 450 and fires onGlideDown, while
                // a 300 px drag fires nothing. Travel exactly equal to the threshold also fires
                // nothing because the test is strict.
                if (lastY - touchDownY > 0 && Math.abs(lastY - touchDownY) > glideThreshold) {//向下滑动了一定距离
                    result = true;
                    if (glideListener != null) {
                        glideListener.onGlideDown();
                    }
                } else if (lastY - touchDownY < 0 && Math.abs(lastY - touchDownY) > glideThreshold) {
                    result = true;
                    if (glideListener != null) {
                        glideListener.onGlideUp();
                    }
                }
                break;
        }
        // Returning true on UP takes the gesture away from the children, so they get a cancel
        // instead of the release. Otherwise the default interception decision applies.
        return result || super.onInterceptTouchEvent(event);
    }

    public void setBanMoveView(boolean banMoveView) {
        this.banMove = banMoveView;
    }

    public interface GestureGlideListener {
        void onGlideUp();
        void onGlideDown();
    }
}
