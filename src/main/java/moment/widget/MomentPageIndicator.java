/*
 * Supplies the tab views for a page indicator: each tab is inflated from item_moment_indicator and
 * its title text is set, while the base class lays the tabs out and tracks selection. The selector
 * drawable is not used here.
 */
package moment.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torvedor.music.R;

public class MomentPageIndicator extends PageIndicatorImp {
    public MomentPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTabView(String title, Drawable selector) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_moment_indicator, null);
        TextView text = (TextView) view.findViewById(R.id.title);
        text.setText(title);
        return view;
    }
}
