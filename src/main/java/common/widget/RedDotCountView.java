/*
 * White count text on a badge background whose visibility and background follow the count: it is
 * hidden at zero or below, shows the digits from 1 to 99, and shows a separate image without
 * digits above 99. The constructors style the view and set the count to 0, so a new badge stays
 * hidden until setCount gets a positive value. All count handling happens only while text is
 * enabled.
 */
package common.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

public class RedDotCountView extends AppCompatTextView {

    private int count;
    private boolean textEnabled;
    private boolean strokeEnabled = true;

    public RedDotCountView(Context context) {
        super(context);

        initView();
    }

    public RedDotCountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public RedDotCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Padding of 4dp at the sides and 2dp at top and bottom, plus a 19dp minimum width, give
        // the badge room around one or two digits.
        this.setPadding(ViewHelper.dp2px(getContext(), 4), ViewHelper.dp2px(getContext(), 2)
                , ViewHelper.dp2px(getContext(), 4), ViewHelper.dp2px(getContext(), 2));
        setMinWidth(ViewHelper.dp2px(getContext(), 19));
        setGravity(Gravity.CENTER);

        setAlpha(1f);
        setSingleLine(true);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);

        setTextEnabled(true);
        setCount(0);
    }

    /**
     * Disabling clears the text but leaves visibility and background as they are; later setCount
     * calls then only store the count.
     */
    public void setTextEnabled(boolean textEnabled) {
        this.textEnabled = textEnabled;

        if (!this.textEnabled) {
            setText("");
        }
    }

    /**
     * Takes effect at the next setCount, which picks the stroked or the plain background.
     */
    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
    }

    /**
     * Examples: -2 or 0 hides the view with the text "0"; 42 shows "42"; 150 shows red_dot_more
     * with empty text and keeps the previous text size.
     */
    public void setCount(int count) {
        this.count = count;

        if (textEnabled) {
            if (this.count <= 0) {
                setText("0");
                setVisibility(GONE);

                setTextSize(12F);

                if(this.strokeEnabled){
                    setBackgroundResource(R.drawable.common_red_dot_count_with_stroke);
                }else{
                    setBackgroundResource(R.drawable.common_red_dot_count);
                }
            } else if (this.count > 99) {
                setText("");
                setVisibility(VISIBLE);
                setBackgroundResource(R.drawable.red_dot_more);
            } else {
                setText(String.valueOf(this.count));

                setTextSize(12F);

                setVisibility(VISIBLE);
                if(this.strokeEnabled){
                    setBackgroundResource(R.drawable.common_red_dot_count_with_stroke);
                }else{
                    setBackgroundResource(R.drawable.common_red_dot_count);
                }

                requestLayout();
            }
        }
    }

    public int getCount() {
        return count;
    }

}
