/*
 * Shows a shared graffiti board and, when drawing is on, records the user's own strokes. Lines
 * from outside arrive through drawLine, drawLines and clear, which can run off the UI thread, so
 * they guard the line map and repaint with postInvalidate. A stroke in progress is kept apart from
 * the map and painted on top of it. When the finger lifts, the stroke is stored as a whole line
 * and passed to OnDrawLine. startTimer runs a self-reposting task that calls OnGetDrawData until
 * stopTimer.
 */
package com.yw.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The graffiti board: shows the lines it is given, and, while drawing is enabled, turns the
 * user's strokes into lines that it reports to its callback when the finger lifts. While its
 * timer runs it asks the callback for the lines to show twice a second.
 */
public class YWCanvasView extends View {
    /**
     * startTimer posts the first request at once; each later one follows this delay.
     */
    private static final long REFRESH_MS = 500;

    /**
     * Keyed by line id, with insertion order as paint order, so a later line covers an earlier
     * one; guarded by its own monitor.
     */
    private final LinkedHashMap<Long, YWLineEx> lines = new LinkedHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private YWCanvasViewCallback callback;
    private boolean enableDraw = false;
    private int lineColor = Color.RED;
    private float lineWidth = 12f;
    private long lineIDBase;
    /**
     * Incremented for each new stroke and combined into the low 32 bits of its line id.
     */
    private int lineCounter;
    private boolean timerRunning = false;
    /**
     * Holds the stroke being drawn; it only joins lines on ACTION_UP or ACTION_CANCEL.
     */
    private YWLineEx currentLine;
    private ArrayList<PointF> currentPoints;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while timerRunning; stopTimer clears the flag and removes the
            // pending post, so the chain ends.
            if (timerRunning) {
                if (callback != null) {
                    callback.OnGetDrawData();
                }
                postDelayed(this, REFRESH_MS);
            }
        }
    };

    public YWCanvasView(Context context) {
        super(context);
        init();
    }

    public YWCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setCallback(YWCanvasViewCallback callback) {
        this.callback = callback;
    }

    public void setEnableDraw(boolean enableDraw) {
        this.enableDraw = enableDraw;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /**
     * Line ids of this user's lines start from the user id (upper 32 bits), so no two users'
     * line ids meet.
     */
    public void setLineIDBase(int base) {
        this.lineIDBase = ((long) base) << 32;
    }

    public void startTimer() {
        // The guard stops a second call from starting a second chain of posts, which would double
        // the request rate.
        if (!timerRunning) {
            timerRunning = true;
            post(refreshTask);
        }
    }

    public void stopTimer() {
        timerRunning = false;
        removeCallbacks(refreshTask);
    }

    public void clear() {
        synchronized (lines) {
            lines.clear();
        }
        postInvalidate();
    }

    public void drawLine(long lineID, int color, float width, ArrayList<PointF> points) {
        synchronized (lines) {
            YWLineEx line = lines.get(lineID);
            if (line == null) {
                line = new YWLineEx(lineID, color, width);
                lines.put(lineID, line);
            }
            // Uses the line's current point count as the part's seq. For example, a first call
            // adds 5 points as seq 0 and the next call goes in as seq 5, so each part that brings
            // points gets a new seq and is appended.
            line.addPoints(line.getPoints().size(), points);
        }
        postInvalidate();
    }

    public void drawLines(ArrayList<YWLineEx> lineList) {
        synchronized (lines) {
            for (YWLineEx line : lineList) {
                // Replaces any stored line with the same id outright instead of merging points.
                lines.put(line.getLineID(), line);
            }
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDraw) {
            return super.onTouchEvent(event);
        }
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Masking keeps the counter in the low 32 bits. Without it, a counter that wrapped
                // negative would sign-extend over the base. Example: base 7 and the third stroke
                // give (7 << 32) | 3.
                currentLine = new YWLineEx(lineIDBase | (++lineCounter & 0xFFFFFFFFL), lineColor, lineWidth);
                currentPoints = new ArrayList<>();
                currentPoints.add(point);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // currentPoints is null when no ACTION_DOWN was seen with drawing on, for example
                // when drawing was enabled mid-gesture.
                if (currentPoints != null) {
                    currentPoints.add(point);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentPoints != null) {
                    currentPoints.add(point);
                    YWLineEx line = currentLine;
                    ArrayList<PointF> points = currentPoints;
                    // Clearing these before the line goes into the map keeps onDraw from painting
                    // the stroke twice.
                    currentLine = null;
                    currentPoints = null;
                    // The whole stroke is one part with seq 0, the same seq passed to the
                    // callback.
                    line.addPoints(0, points);
                    synchronized (lines) {
                        lines.put(line.getLineID(), line);
                    }
                    if (callback != null) {
                        callback.OnDrawLine(line.getLineID(), 0, line.getColor(), line.getWidth(), points);
                    }
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ArrayList<YWLineEx> toDraw;
        synchronized (lines) {
            // Copies the values under the lock so painting does not hold it while other threads
            // add lines.
            toDraw = new ArrayList<>(lines.values());
        }
        for (YWLineEx line : toDraw) {
            drawPath(canvas, line.getColor(), line.getWidth(), line.getPoints());
        }
        if (currentLine != null && currentPoints != null) {
            drawPath(canvas, currentLine.getColor(), currentLine.getWidth(), currentPoints);
        }
    }

    private void drawPath(Canvas canvas, int color, float width, ArrayList<PointF> points) {
        if (points.isEmpty()) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        // A tap leaves one point; this tiny segment gives the round cap a path to draw, so the tap
        // still shows as a dot.
        if (points.size() == 1) {
            path.lineTo(points.get(0).x + 0.1f, points.get(0).y);
        }
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawPath(path, paint);
    }
}
