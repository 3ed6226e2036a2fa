/*
 * Draws a verification-code image: a background colour, then the text one character at a time with
 * a random horizontal skew, then randomly coloured noise dots and lines on top. Sizes and counts
 * come from XML attributes. Any left at zero are filled in once, on the first onDraw, from the
 * view's laid-out size. A single shared Paint and Random serve every draw after that. Because the
 * skew and noise are re-randomised in each onDraw, every invalidate produces a different picture.
 */
package login.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

import java.util.Random;

public class VerifyCodeView extends View {

    private String verifyText;

    private int textSize;//文字大小
    private int textColor;//文字颜色
    private int noiseDotCount;//干扰点个数
    private int noiseDotRadius;//干扰点半径
    private int lineCount;//干扰线条数
    private int strokeWidth;//干扰线线宽
    private int backgroundColor;//背景颜色

    private Paint paint;
    private Random random;
    /**
     * Set by initDefaults, so the size-based defaults are computed only once; later size or text
     * changes don't recompute them.
     */
    private boolean initialized = false;

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes are read by fixed index into the styleable array, so the indices must match
        // that styleable's attribute order. Unset sizes and counts stay 0 for initDefaults to
        // fill.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerifyCodeView);
        textSize = typedArray.getDimensionPixelSize(7, 0);
        textColor = typedArray.getColor(6, Color.BLACK);
        noiseDotCount = typedArray.getInt(3, 0);
        noiseDotRadius = typedArray.getDimensionPixelSize(4, 0);
        lineCount = typedArray.getInt(1, 0);
        strokeWidth = typedArray.getDimensionPixelSize(2, 0);
        backgroundColor = typedArray.getColor(0, Color.WHITE);
        verifyText = typedArray.getString(5);
        typedArray.recycle();
        if (verifyText == null) {
            verifyText = "";
        }
    }

    /**
     * Runs from onDraw because getWidth and getHeight hold real values only after layout. For
     * example, width 300 and text "ab12" give a text size of 300 × 0.6 / 4 = 45 px plus sp2px(1).
     * For a 300×100 view, if dp2px(5) is 10 px, the dot count is 30000 / 100 + 1 = 301.
     */
    private void initDefaults() {
        initialized = true;
        if (textSize == 0) {
            if (TextUtils.isEmpty(verifyText)) {
                textSize = (int) (getWidth() * 0.6) + ViewHelper.sp2px(getContext(), 1f);
            } else {
                textSize = (int) (getWidth() * 0.6 / verifyText.length()) + ViewHelper.sp2px(getContext(), 1f);
            }
        }

        if (noiseDotCount == 0) {
            noiseDotCount = (int) (getWidth() * getHeight() / Math.pow(ViewHelper.dp2px(getContext(), 5f), 2)) + 1;
        }

        if (noiseDotRadius == 0) {
            noiseDotRadius = ViewHelper.dp2px(getContext(), 1f);
        }

        if (lineCount == 0) {
            lineCount = 5;
        }

        if (strokeWidth == 0) {
            strokeWidth = ViewHelper.dp2px(getContext(), 1f);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(strokeWidth);
        random = new Random();
    }

    public String getVerifyText() {
        return verifyText;
    }

    /**
     * Only the string changes; the text size already computed from the earlier length is kept. A
     * null text draws nothing because drawVerifyText checks isEmpty.
     */
    public void setVerifyText(String text) {
        verifyText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            initDefaults();
        }
        canvas.drawColor(backgroundColor);
        drawVerifyText(canvas);
        drawNoiseDots(canvas);
        drawNoiseLines(canvas);
    }

    private void drawVerifyText(Canvas canvas) {
        if (TextUtils.isEmpty(verifyText)) {
            return;
        }

        paint.setColor(textColor);
        Point charPoint = new Point();
        // drawText with the range i..i+1 draws only character i, and a fresh skew before each one
        // makes the characters lean independently.
        for (int i = 0; i < verifyText.length(); i++) {
            applyRandomSkew(paint);
            computeCharPosition(i, verifyText.length(), charPoint);
            canvas.drawText(verifyText, i, i + 1, charPoint.x, charPoint.y, paint);
        }
        resetSkew(paint);
    }

    /**
     * Splits 90% of the width into equal slots, centres each character in its slot and shifts the
     * row right by width/20. With width 300 and 4 characters the slot is 67 px, so character 0
     * sits at 33 + 15 = 48 and character 3 at 201 + 33 + 15 = 249.
     */
    private void computeCharPosition(int index, int charCount, Point charPoint) {
        int charSpace = (int) (getWidth() * 0.9 / charCount);
        charPoint.x = index * charSpace + charSpace / 2 + getWidth() / 20;
        charPoint.y = getHeight() / 2 + textSize / 2;
    }

    private void applyRandomSkew(Paint paint) {
        // nextInt(7) gives 0 to 6, so the skew is 0.0 to 0.6, negated half the time.
        float skew = random.nextInt(7) / 10f;
        skew = random.nextBoolean() ? skew : -skew;
        paint.setTextSkewX(skew);
    }

    private void resetSkew(Paint paint) {
        paint.setTextSkewX(0);
    }

    private void drawNoiseDots(Canvas canvas) {
        Point point = new Point();
        for (int i = 0; i < noiseDotCount; i++) {
            randomDotPoint(point);
            paint.setColor(getNoisyColor());
            canvas.drawCircle(point.x, point.y, noiseDotRadius, paint);
        }
    }

    /**
     * Random.nextInt needs a positive bound, so the view must have non-zero width and height when
     * drawn.
     */
    private void randomDotPoint(Point point) {
        point.x = random.nextInt(getWidth());
        point.y = random.nextInt(getHeight());
    }

    private int getNoisyColor() {
        return Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    private void drawNoiseLines(Canvas canvas) {
        Point start = new Point();
        Point end = new Point();
        for (int i = 0; i < lineCount; i++) {
            randomLineStart(start);
            randomLineEnd(end);
            paint.setColor(getNoisyColor());
            canvas.drawLine(start.x, start.y, end.x, end.y, paint);
        }
    }

    private void randomLineStart(Point point) {
        point.x = random.nextInt(getWidth());
        point.y = random.nextInt(getHeight());
    }

    private void randomLineEnd(Point point) {
        point.x = random.nextInt(getWidth());
        point.y = random.nextInt(getHeight());
    }
}
