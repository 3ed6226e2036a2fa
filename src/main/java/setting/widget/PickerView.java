/*
 * Draws a vertical, wrap-around list of strings with the selected one centred, larger and more
 * opaque, and lets the user drag it. Dragging adds to a pixel offset. Once the offset passes half
 * a row step, the backing list is rotated by one entry and the offset pulled back, so
 * selectedIndex stays fixed while the strings move under it. On release a Timer task posts a
 * message every 10 ms to a Handler. The Handler eases the offset to zero on its own thread and
 * then reports the centred string to the OnSelectListener. Row sizes come from onMeasure, and
 * nothing is drawn before it has run.
 */
package setting.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PickerView extends View {
    private Paint paint;
    private List<String> items;
    /**
     * Index into items of the centred entry. It stays put while drags rotate the list, so what
     * changes is the string found at this index.
     */
    private int selectedIndex;

    /**
     * Row height and spacing start at 80 and 40, but onMeasure replaces them with a quarter and an
     * eighth of the view height.
     */
    private float rowHeight = 80.0F;
    private int viewHeight;
    private int viewWidth;
    private float spacing = 40.0F;
    /**
     * Alpha and text size are interpolated between these bounds by computeScale's result: a scale
     * of 1 gives maxAlpha and 0 gives minAlpha.
     */
    private float maxAlpha = 255.0F;
    private float minAlpha = 120.0F;
    private int textColor = 3355443;

    /**
     * Pixel shift of every row from its rest position; a positive value moves rows down. Drags
     * keep it near half a row step (spacing * 2.8) or less, and the settle task returns it to
     * zero.
     */
    private float offset = 0.0F;
    private float lastTouchY;
    /**
     * Guards onDraw, because the row sizes mean nothing until onMeasure has run.
     */
    private boolean measured = false;

    /**
     * Created with no Looper argument, so its messages run on the thread that constructed the
     * view; this moves timer ticks off the Timer thread.
     */
    Handler handler = new PickerView.ScrollHandler(this);

    /**
     * Non-null while a settle is pending or running. onPressDown, handleScroll and onRelease
     * cancel and clear it, while onDetachedFromWindow cancels it but leaves it set so a reattach
     * can resume.
     */
    private ScrollTask scrollTask;
    private Timer timer;
    private PickerView.OnSelectListener selectListener;

    // Called on every timer tick: moves the offset two pixels back toward zero and reports the selection once settled.
    private void handleScroll(Message msg) {
        // Snapping below 2 pixels stops the 2-pixel step from overshooting; for example, an offset
        // of 1.5 becomes 0 instead of -0.5.
        if (Math.abs(this.offset) < 2.0F) {
            this.offset = 0.0F;
            // Ticks already queued keep arriving after the task is cancelled, and this null check
            // makes each settle report only once.
            if (this.scrollTask != null) {
                this.scrollTask.cancel();
                this.scrollTask = null;
                notifySelected();
            }
        } else {
            // offset / |offset| is the sign, so 65 becomes 63 and -65 becomes -63. At one step per
            // 10 ms tick, that is 200 pixels per second.
            this.offset -= this.offset / Math.abs(this.offset) * 2.0F;
        }
        invalidate();
    }

    public void setOnSelectListener(PickerView.OnSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Only the settle path in handleScroll calls this, so a release that leaves the offset at zero
     * reports nothing.
     */
    private void notifySelected() {
        if (this.selectListener != null) {
            this.selectListener.onSelect(this.items.get(selectedIndex));
        }
    }

    /**
     * Keeps the caller's list itself, so drags rotate that list in place. The middle entry starts
     * selected, for example index 12 of 24.
     */
    public void setData(List<String> list) {
        this.items = list;
        selectedIndex = list.size() / 2;
        invalidate();
    }

    /**
     * Does not redraw; the index must be valid for items by the next draw.
     */
    public void setSelected(int index) {
        selectedIndex = index;
    }

    /**
     * Rotates left by one, so the entry after the selected one moves into selectedIndex; used when
     * a drag passes half a step upward.
     */
    private void moveFirstToEnd() {
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    /**
     * Rotates right by one, so the entry before the selected one moves into selectedIndex; used
     * when a drag passes half a step downward.
     */
    private void moveLastToFront() {
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a measured height of 400, rowHeight becomes 100, spacing becomes 50 and the row
        // step spacing * 2.8 becomes 140.
        this.viewHeight = this.getMeasuredHeight();
        this.viewWidth = this.getMeasuredWidth();
        this.rowHeight = (float) this.viewHeight / 4.0F;
        this.spacing = this.rowHeight / 2.0F;
        this.measured = true;
        invalidate();
    }

    private void initPaint() {
        // The Timer is made here, so onAttachedToWindow only has to rebuild it after a detach has
        // cancelled and cleared it.
        this.timer = new Timer();
        this.items = new ArrayList();
        // Flag 1 is Paint.ANTI_ALIAS_FLAG. Centre alignment makes the x passed to drawText the
        // middle of the text.
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setColor(this.textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null timer means a detach has run; on the first attach the timer from initPaint is
        // still there and nothing happens.
        if (this.timer == null) {
            this.timer = new Timer();
            // A settle interrupted by detaching continues from the current offset.
            if (this.scrollTask != null) {
                this.scrollTask = new ScrollTask(this.handler);
                this.timer.schedule(this.scrollTask, 0L, 10L);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
        }
        if (this.timer != null) {
            // Timer.cancel ends the timer's thread, so the field is cleared and a new Timer is
            // built on reattach.
            this.timer.cancel();
            this.timer = null;
        }
        super.onDetachedFromWindow();
    }

    public PickerView(Context context) {
        super(context);
        this.initPaint();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.measured) {
            this.drawItems(canvas);
        }
    }

    private void drawItems(Canvas canvas) {
        // The centre row uses the offset itself as its distance. With rowHeight 100 and offset 50
        // the scale is 0.75, giving text size 87.5 and alpha 221.
        float scale = this.computeScale((float) this.viewHeight / 4.0F, this.offset);
        float size = (this.rowHeight - this.spacing) * scale + this.spacing;
        this.paint.setTextSize(size);
        this.paint.setAlpha((int) ((this.maxAlpha - this.minAlpha) * scale + this.minAlpha));
        double width = (double) this.viewWidth;
        Double.isNaN(width);
        double height = (double) this.viewHeight;
        Double.isNaN(height);
        double offset = (double) this.offset;
        Double.isNaN(offset);
        Paint.FontMetricsInt fmi = this.paint.getFontMetricsInt();
        double centerY = (double) ((float) (height / 2.0D + offset));
        double fontBottom = (double) fmi.bottom;
        Double.isNaN(fontBottom);
        double fontTop = (double) fmi.top;
        Double.isNaN(fontTop);
        Double.isNaN(centerY);
        float baseX = (float) (width / 2.0D);
        // Subtracting the average of the font's top and bottom centres the glyphs vertically on
        // height/2 + offset instead of sitting them on the baseline.
        float baseY = (float) (centerY - (fontBottom / 2.0D + fontTop / 2.0D));
        canvas.drawText(this.items.get(this.selectedIndex), baseX, baseY, this.paint);

        int i;
        // Every entry above and below the selection is drawn, not only the visible ones; rows far
        // from the centre land outside the canvas.
        for (i = 1; this.selectedIndex - i >= 0; ++i) {
            this.drawItem(canvas, i, -1);
        }

        for (i = 1; this.selectedIndex + i < this.items.size(); ++i) {
            this.drawItem(canvas, i, 1);
        }

    }

    private void drawItem(Canvas canvas, int step, int direction) {
        // distance is how far this row sits from the centre: one step of spacing * 2.8 per row,
        // shortened or lengthened by the offset depending on the side. At rest with rowHeight 100
        // the nearest rows are 140 away, past computeScale's limit of 100, so they draw at size 50
        // and alpha 120.
        float distance = this.spacing * 2.8F * (float) step + this.offset * (float) direction;
        float scale = this.computeScale((float) this.viewHeight / 4.0F, distance);
        float size = (this.rowHeight - this.spacing) * scale + this.spacing;
        this.paint.setTextSize(size);
        this.paint.setAlpha((int) ((this.maxAlpha - this.minAlpha) * scale + this.minAlpha));
        double height = (double) this.viewHeight;
        Double.isNaN(height);
        // Multiplying back by direction puts earlier rows above the centre and later rows below
        // it, so every row ends up shifted by the same offset.
        double itemOffset = (double) ((float) direction * distance);
        Double.isNaN(itemOffset);
        Paint.FontMetricsInt fmi = this.paint.getFontMetricsInt();
        double centerY = (double) ((float) (height / 2.0D + itemOffset));
        double fontBottom = (double) fmi.bottom;
        Double.isNaN(fontBottom);
        double fontTop = (double) fmi.top;
        Double.isNaN(fontTop);
        Double.isNaN(centerY);
        float baseY = (float) (centerY - (fontBottom / 2.0D + fontTop / 2.0D));

        String text = this.items.get(this.selectedIndex + direction * step);
        double width = (double) this.viewWidth;
        Double.isNaN(width);
        float baseX = (float) (width / 2.0D);
        canvas.drawText(text, baseX, baseY, this.paint);
    }

    // Parabolic falloff: 1 at the center, 0 at or beyond the given distance.
    private float computeScale(float center, float offset) {
        // Half the limit gives 1 - 0.25 = 0.75. Because the ratio is squared, the sign of offset
        // does not matter.
        float ratio = offset / center;
        float scale = (float) (1.0D - Math.pow(ratio, 2.0D));
        return scale < 0.0F ? 0.0F : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Codes 0, 1, 2 and 3 are ACTION_DOWN, ACTION_UP, ACTION_MOVE and ACTION_CANCEL. Returning true keeps the
        // rest of the gesture coming to this view.
        switch (event.getActionMasked()) {
            case 0:
                this.onPressDown(event);
                break;
            case 1:
            case 3:
                this.onRelease(event);
                break;
            case 2:
                this.onDrag(event);
        }
        return true;
    }

    /**
     * Stopping the settle lets the finger pick up from wherever the offset is; lastTouchY becomes
     * the reference for the first move.
     */
    private void onPressDown(MotionEvent event) {
        if (this.scrollTask != null) {
            this.scrollTask.cancel();
            this.scrollTask = null;
        }

        this.lastTouchY = event.getY();
    }

    private void onDrag(MotionEvent event) {
        // Adds only the movement since the previous event.
        this.offset += event.getY() - this.lastTouchY;
        // With a step of 140, an offset of 75 rotates the last entry to the front and becomes -65.
        // At most one row moves per event.
        if (this.offset > this.spacing * 2.8F / 2.0F) {
            this.moveLastToFront();
            this.offset -= this.spacing * 2.8F;
        } else if (this.offset < this.spacing * -2.8F / 2.0F) {
            this.moveFirstToEnd();
            this.offset += this.spacing * 2.8F;
        }

        this.lastTouchY = event.getY();
        this.invalidate();
    }

    private void onRelease(MotionEvent event) {
        // A release with practically no offset just zeroes it and starts no timer.
        if (Math.abs(this.offset) < 1.0E-4D) {
            this.offset = 0.0F;
        } else {
            if (this.scrollTask != null) {
                this.scrollTask.cancel();
                this.scrollTask = null;
            }

            // Replacing any earlier task keeps two tasks from stepping the offset at once. Ticks
            // start immediately and repeat every 10 ms.
            this.scrollTask = new ScrollTask(this.handler);
            this.timer.schedule(this.scrollTask, 0L, 10L);
        }
    }

    /**
     * Receives the string at selectedIndex once a settle finishes.
     */
    public interface OnSelectListener {
        void onSelect(String value);
    }

    public static class ScrollHandler extends Handler {
        /**
         * Weak, so queued messages do not keep a discarded view alive; a cleared reference just
         * drops the tick.
         */
        private WeakReference<PickerView> pickerRef;

        public ScrollHandler(PickerView view) {
            pickerRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PickerView view = pickerRef.get();
            if (view != null) {
                view.handleScroll(msg);
            }
        }
    }

    class ScrollTask extends TimerTask {
        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts an empty message, leaving offset changes to
            // the handler's thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

}
