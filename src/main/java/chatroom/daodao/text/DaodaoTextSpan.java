/*
 * Replacement span that redraws its own character range in a fixed colour, with underline switched
 * off.
 */
package chatroom.daodao.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class DaodaoTextSpan extends ReplacementSpan {

    private int color;
    private String text;
    private int width;

    public DaodaoTextSpan(int width, String text, int color) {
        this.width = width;
        this.color = color;
        this.text = text;
    }

    public int getSpanWidth() {
        return width;
    }

    public String getText() {
        return text;
    }

    /**
     * The width comes from measuring the covered characters with the given paint, not from the
     * stored width, which only getSpanWidth returns. Copying the paint's font metrics keeps the
     * line height the same as for unspanned text.
     */
    @Override
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        if (fontMetricsInt != null) {
            paint.getFontMetricsInt(fontMetricsInt);
        }

        float textWidth = paint.measureText(charSequence, start, end);
        return (int) textWidth;
    }

    /**
     * Draws the span's underlying characters, not the stored text field, at baseline y. The colour
     * and underline flag are set on the paint passed in.
     */
    @Override
    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setUnderlineText(false);
        paint.setColor(color);
        canvas.drawText(charSequence, start, end, x, y, paint);
    }
}
