/*
 * A TextView that draws as usual, then gives its paint a horizontal four-colour LinearGradient
 * spanning the measured width. Because super.onDraw runs before the shader is set, the gradient
 * reaches the text drawn on later passes.
 */
package chatroom.roomlist.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

@SuppressLint("AppCompatCustomView")
public class GradientTextView extends TextView {
    private LinearGradient gradient;
    private Paint          paint;
    private int            viewWidth   = 0;
    private Rect           visibleRect = new Rect();//绘制矩形

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = this.getMeasuredWidth();
        paint = this.getPaint();
        //获得标签
        String text = this.getText().toString();
        //设置rect
        visibleRect = ViewHelper.getLocalVisibleRect(this);
        paint.getTextBounds(text, 0, text.length(), visibleRect);
        // With null positions the four colours are spread evenly from x = 0 to the view width, and
        // REPEAT tiles the gradient beyond that width.
        gradient = new LinearGradient(0, 0, viewWidth, 0,
                new int[]{0xff9a54fd, 0xfffa54a6, 0xfffb4552, 0xffff9464}, null,
                Shader.TileMode.REPEAT);

        paint.setShader(gradient);
        paint.setTextSize(this.getTextSize());
        // Re-setting the same text after the shader change makes the text go through TextView's
        // drawing again.
        this.setText(text);
        canvas.drawText("", 0, 0, paint);
    }


}
