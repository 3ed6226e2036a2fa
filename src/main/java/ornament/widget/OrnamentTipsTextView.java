/*
 * Text view that draws its own text, centred, with a horizontal two-colour gradient spanning the
 * view's measured width.
 */
package ornament.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 定义渐变色文字
 */
public class OrnamentTipsTextView extends AppCompatTextView {
    private int textWidth;
    private LinearGradient gradient;
    private Paint paint;
    private Rect textBounds = new Rect();

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this single centred line is drawn; the shader is set
        // on the view's own paint and stays on it.
        textWidth = getMeasuredWidth();
        paint = getPaint();
        String text = getText().toString();
        paint.getTextBounds(text,0,text.length(),textBounds);
        gradient = new LinearGradient(0,0,textWidth,0,
                new int[]{0xfffca991, 0xffff7a9b},null, Shader.TileMode.REPEAT);
        paint.setShader(gradient);
        // x centres the text bounds horizontally and y puts the baseline half the text height
        // below the middle; for example, a 300 px wide view with text bounds 100 px wide gives x =
        // 150 - 50 = 100.
        canvas.drawText(text,getMeasuredWidth()/2-textBounds.width() / 2,
                getMeasuredHeight() / 2 + textBounds.height() / 2,paint);
    }

    protected OrnamentTipsTextView() {
        super(null);
    }

    public OrnamentTipsTextView(Context context) {
        super(context);
    }

    public OrnamentTipsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
