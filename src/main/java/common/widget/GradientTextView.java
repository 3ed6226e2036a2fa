/*
 * Paints its text with a two-colour linear gradient sized to the view, rebuilding the shader when
 * layout changes its bounds.
 */
package common.widget;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.AppCompatTextView;

/**
 * 带渐变色的TextView
 * 
 */
public class GradientTextView extends AppCompatTextView {
	private LinearGradient gradient;
	private int startColor;
	private int endColor;
	private int orientation;

	protected GradientTextView() {
		super(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The gradient spans the full width or height, so it is rebuilt only when the bounds
		// change; CLAMP keeps the end colours beyond the gradient's ends.
		if(changed){
			// 2 表示竖直方向渐变
			if(orientation == 2){
				gradient = new LinearGradient(0, 0, 0, getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
			}else{
				gradient = new LinearGradient(0, 0, getWidth(), 0, startColor, endColor, Shader.TileMode.CLAMP);
			}
			getPaint().setShader(gradient);
		}
	}
}
