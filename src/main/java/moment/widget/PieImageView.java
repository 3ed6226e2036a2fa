/*
 * Draws a progress pie over the image. setProgress stores a value from 0 to 100 and schedules a
 * redraw, onSizeChanged fixes a centred square, and onDraw fills a wedge from the top plus a
 * circle inside that square.
 */
package moment.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;

public class PieImageView extends AppCompatImageView {
    private int progress;

    private RectF arcBounds = new RectF();

    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected PieImageView() {
        super(null);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int len = Math.min(w, h);
        int circle = len/3;
        // The arc box is a square of side 2 * (len / 3), centred at (w / 2, h / 2).
        // With w 300 and h 200: len 200, circle 66, box 84, 34, 216, 166.
        arcBounds.set(w/2 - circle, h/2 - circle, w/2 + circle, h/2 + circle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // At 0 only the circle is drawn; at 100 nothing is added over the image.
        if (progress == 100 || progress == 0) {
            if (progress == 0) {
                canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.height()/2, circlePaint);
            }
            return;
        }

        // Progress 25 gives 90 degrees; the wedge starts at 270, the top of the circle, and sweeps
        // clockwise to the right side.
        float degree = (float)progress*360/100;

        canvas.drawArc(arcBounds, 270, degree, true, arcPaint);
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.height()/2, circlePaint);
    }
}
