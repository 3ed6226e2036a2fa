package common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.torvedor.music.R;

/**
 * A red badge that shows either a count or a plain dot.
 */
public class RedCompoundView extends RedDotCountView {

    public RedCompoundView(Context context) {
        super(context);
        startAsDot();
    }

    public RedCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startAsDot();
    }

    /** Hidden, as a dot: a badge that is only made visible shows a dot, and setCount turns it into a number. */
    private void startAsDot() {
        setTextEnabled(false);
        setBackgroundResource(R.drawable.common_red_dot);
    }

    @Override
    public void setCount(int count) {
        setTextEnabled(true);
        super.setCount(count);
    }

    /** A dot without a number. */
    public void showDot() {
        setTextEnabled(false);
        setBackgroundResource(R.drawable.common_red_dot);
        setVisibility(VISIBLE);
    }

    public void clearCount() {
        setCount(0);
    }
}
