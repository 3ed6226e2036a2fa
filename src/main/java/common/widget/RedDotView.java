/*
 * Image view that sets the common_red_dot drawable in each constructor, so every instance starts
 * out showing the red dot.
 */
package common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.torvedor.music.R;

public class RedDotView extends AppCompatImageView{

    public RedDotView(Context context) {
        super(context);

        initView();
    }

    public RedDotView(Context context,AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public RedDotView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Runs after the superclass constructor, so it replaces any src set in XML.
     */
    private void initView() {
        setImageResource(R.drawable.common_red_dot);
    }

}
