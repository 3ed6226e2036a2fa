/*
 * A RelativeLayout that, when the flag is set, intercepts every touch event so none reaches its
 * children; by default it intercepts nothing and children get touches as usual.
 */
package common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DoNothingLayout extends RelativeLayout {

	private boolean doNothing = false;

	public DoNothingLayout(Context context) {
		super(context);
	}

	public DoNothingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DoNothingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return doNothing;
	}

	public void setDoNothing(boolean doNothing) {
		this.doNothing = doNothing;
	}
}
