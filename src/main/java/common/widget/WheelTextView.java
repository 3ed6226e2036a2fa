/*
 * A TextView that draws its text rotated by a set angle about a pivot, offset from a fixed point
 * of the view by px and py.
 */
package common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatTextView;

/**
 * 按设置的角度和偏移绕点旋转绘制的TextView
 */

public class WheelTextView extends AppCompatTextView {

    //旋转角度
    private float degrees;

    //x坐标
    private float px;
    //y坐标
    private float py;

    @Override
    protected void onDraw(Canvas canvas) {
        // The pivot is a quarter of the width and half the height, by integer division, plus the
        // offsets; for example, width 201 gives 50 + px. The setters do not redraw, so a change
        // shows on the next draw.
        canvas.rotate(this.degrees, getMeasuredWidth()/4 + this.px, getMeasuredHeight()/2 + this.py);
        super.onDraw(canvas);
    }

    /**
     * @param degrees 旋转角度
     */
    public void setDegrees(float degrees) {
        this.degrees = degrees;
    }

    public float getDegrees() {
        return this.degrees;
    }

    /**
     * @param px x坐标
     */
    public void setmPx(float px) {
        this.px = px;
    }

    public float getPx() {
        return px;
    }

    /**
     * @param py y坐标
     */
    public void setmPy(float py) {
        this.py = py;
    }

    public float getPy() {
        return py;
    }

    protected WheelTextView() {
        super(null);
    }

    public WheelTextView(Context context) {
        super(context);
    }

    public WheelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
