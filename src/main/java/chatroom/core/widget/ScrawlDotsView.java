/*
 * Draws a filled dot centred in the view, optionally surrounded by a thin outline ring, for a
 * drawing board. Paints are created with default colours, then the XML attributes are read for dot
 * colour and radius. setDotsColor updates both the stored colour and the paint, then redraws.
 */
package chatroom.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.pengpeng.R;

/**
 * 画板页面画笔实体
 */

public class ScrawlDotsView extends View {

    private int dotColor = Color.RED;
    private int ringColor = 0xff323232;
    /**
     * Radius in pixels. It is used for the dot and, plus half a pixel, for the ring.
     */
    private int dotRadius = 8;

    private Paint dotPaint;
    private Paint ringPaint;

    /**
     * When true, draw adds the outline ring; it starts false.
     */
    private boolean showRing;

    public ScrawlDotsView(Context context) {
        this(context, null);
        initPaints();
    }

    public ScrawlDotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public ScrawlDotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        loadAttributes(context, attrs, defStyleAttr);
    }

    private void initPaints() {
        dotPaint = new Paint();
        dotPaint.setColor(dotColor);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setTextSize(1);

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setTextSize(0.1f);
    }

    //get xml params
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by index, 0 for colour and 1 for radius, so the styleable must keep
        // those positions. Missing values fall back to red and 8.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ScrawlDotsView, defStyleAttr, 0);
        dotColor = ta.getColor(0, Color.parseColor("#FFFF0000"));
        dotRadius = ta.getInt(1, 8);
        ta.recycle();

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The centre uses integer division, so a view 25 px wide puts it at x=12. The ring is
        // stroked 0.5 px outside the dot's edge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, dotRadius, dotPaint);
        if (showRing) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, dotRadius + 0.5f, ringPaint);
        }
    }

    public void setDotsColor(int dotsColor) {
        // The paint must be updated as well as the field because draw reads only the paint's
        // colour.
        dotColor = dotsColor;
        dotPaint.setColor(dotColor);
        invalidate();
    }
}
