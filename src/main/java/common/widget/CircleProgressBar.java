/*
 * Draws a ring progress indicator sized to the smaller side of the view. The finished part runs
 * clockwise from 12 o'clock in the foreground color and the rest in the background color, with an
 * optional percentage label. Colors, maximum, progress, stroke width, label flag and mode come
 * from the CircleProgressBar styleable attributes, read by index. The setters change the fields
 * that onDraw reads.
 */
package common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

public class CircleProgressBar extends View {
    private int maxProgress;
    private int progress;
    private int circleBackground;
    private int circleForeground;
    private boolean showPercentage;
    private int mode;
    private float strokeWidth;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);

        // Mode is read before the try block; a value of 2 later suppresses both arcs, leaving at
        // most the label.
        mode = a.getInteger(5, 0);

        try {
            circleBackground = a.getInteger(0, Color.WHITE);
            circleForeground = a.getInteger(1, Color.BLUE);
            maxProgress = a.getInteger(4, 100);
            progress = a.getInteger(2, 0);
            // The default stroke is 3 dp converted to pixels.
            strokeWidth = a.getDimension(3, ViewHelper.dp2px(getContext(), 3.0F));
            showPercentage = a.getBoolean(6, false);
        } finally {
            a.recycle();
        }
    }

    RectF arcRect = new RectF();
    Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = this.getWidth();
        int h = this.getHeight();
        // Keeps the ring circular: a 200×120 view draws in a 120×120 square at its top-left
        // corner.
        if (h != w) {
            w = Math.min(w, h);
            h = w;
        }

        paint.setAntiAlias(true);
        paint.setColor(circleBackground);

        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Insets the arc box by half the stroke width so the whole stroke stays inside the square.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = w - strokeWidth / 2;
        arcRect.bottom = h - strokeWidth / 2;

        paint.setColor(circleForeground);
        if (mode != 2) {
            // Sweeps clockwise from the top in proportion to progress, e.g. 25 of 100 gives 90
            // degrees.
            canvas.drawArc(arcRect, -90, (float) progress / maxProgress * 360f, false, paint);
        }
        paint.setColor(circleBackground);
        if (mode != 2) {
            // A negative sweep draws counter-clockwise from the top over the remaining part, e.g.
            // -270 degrees for 25 of 100, so the two arcs meet and close the ring.
            canvas.drawArc(arcRect, -90, -((float) (maxProgress - progress) / maxProgress) * 360f, false, paint);
        }

        if (showPercentage) {
            paint.setStrokeWidth(1);
            // The int cast truncates, so 2 of 3 shows 66%.
            String text = (int) (100f * progress / maxProgress) + "%";
            int textHeight = h / 4;
            paint.setTextSize(textHeight);
            int textWidth = (int) (paint.measureText(text, 0, text.length()));
            paint.setStyle(Paint.Style.FILL);
            // Centers the text horizontally and puts its baseline half a text height below the
            // middle.
            canvas.drawText(text, w / 2 - textWidth / 2, h / 2 + textHeight / 2, paint);
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        // postInvalidate queues the redraw for the UI thread, so this setter can be called from a
        // worker thread.
        postInvalidate();
    }

    //圆环背景色
    public void setCircleBackground(int circleBackground) {
        this.circleBackground = circleBackground;
    }

    public int getCircleBackground() {
        return circleBackground;
    }

    //圆环前景色
    public void setCircleForeground(int circleForeground) {
        this.circleForeground = circleForeground;
    }

    public int getCircleForeground() {
        return circleForeground;
    }

    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }
}
