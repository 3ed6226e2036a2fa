package common.captchalib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * A swipe captcha over a picture: a square gap sits at a random place on the picture's row, and
 * the user slides a square piece along the row (setCurrentSwipeValue) to cover it. On release
 * (matchCaptcha) the piece matches when it lies within a few pixels of the gap; the listener is
 * told of success (matchSuccess) or failure (matchFailed), and a failure can be retried after a
 * reset (resetCaptcha).
 */
public class SwipeCaptchaView extends ImageView {

    /** Told whether the piece matched the gap. */
    public interface OnCaptchaMatchCallback {
        void matchSuccess(SwipeCaptchaView view);

        void matchFailed(SwipeCaptchaView view);
    }

    private static final float TOLERANCE_DP = 6;

    private final Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private OnCaptchaMatchCallback listener;
    private int pieceSize;
    private int gapLeft = -1;
    private int pieceLeft;
    private boolean matched;

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gapPaint.setColor(0x99000000);
        piecePaint.setColor(Color.WHITE);
        piecePaint.setStyle(Paint.Style.STROKE);
        piecePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Sets the listener; null removes it. */
    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback listener) {
        this.listener = listener;
    }

    public int getMaxSwipeValue() {
        return Math.max(getWidth() - pieceSize, 0);
    }

    public void setCurrentSwipeValue(int value) {
        if (matched)
            return;
        pieceLeft = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /** Checks the piece against the gap. */
    public void matchCaptcha() {
        if (gapLeft < 0 || listener == null)
            return;
        float tolerance = TOLERANCE_DP * getResources().getDisplayMetrics().density;
        if (Math.abs(pieceLeft - gapLeft) <= tolerance) {
            matched = true;
            invalidate();
            listener.matchSuccess(this);
        } else {
            listener.matchFailed(this);
        }
    }

    /** Puts the piece back at the start. */
    public void resetCaptcha() {
        matched = false;
        pieceLeft = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pieceSize = Math.min(w, h) / 3;
        int range = w - 2 * pieceSize;
        gapLeft = range > 0 ? pieceSize + random.nextInt(range) : 0;
        resetCaptcha();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gapLeft < 0 || pieceSize <= 0)
            return;
        int top = (getHeight() - pieceSize) / 2;
        if (!matched)
            canvas.drawRect(gapLeft, top, gapLeft + pieceSize, top + pieceSize, gapPaint);
        canvas.drawRect(pieceLeft, top, pieceLeft + pieceSize, top + pieceSize, piecePaint);
    }
}
