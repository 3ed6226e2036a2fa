/*
 * Tab view that inflates its layout into itself and keeps references to three children: the label,
 * the indicator and the dot. Callers style the tab through the text and indicator setters, or
 * reach the TextView and RedCompoundView directly through the getters. The view holds no other
 * state.
 */
package common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvedor.music.R;

public class CustomTabView extends RelativeLayout {
    private TextView textView;
    private View indicator;

    private RedCompoundView redDot;

    public CustomTabView(Context context) {
        super(context);
        // Passing this view as parent with attachToRoot true makes the inflated views its
        // children, which the findViewById calls below rely on.
        LayoutInflater.from(this.getContext()).inflate(R.layout.custom_tab_view, this, true);

        textView = (TextView) findViewById(R.id.custom_tab_text);
        indicator = findViewById(R.id.custom_tab_indicator);
        redDot = (RedCompoundView) findViewById(R.id.custom_tab_red_dot);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setTextColor(ColorStateList colors) {
        textView.setTextColor(colors);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setIndicatorBackgroundResource(int resId) {
        indicator.setBackgroundResource(resId);
    }

    public RedCompoundView getRedDot() {
        return redDot;
    }
}
