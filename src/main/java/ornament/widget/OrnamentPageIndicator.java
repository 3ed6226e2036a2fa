/*
 * Tab indicator for ornament pages that customises how PageIndicatorImp builds each tab and the
 * separator between tabs. Each tab is an inflated item_ornament_indicator whose title is fixed at
 * 50 dp wide. Each divider is a light-grey vertical bar, 0.7 dp by 18 dp, centred vertically in
 * the container.
 */
package ornament.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import moment.widget.PageIndicatorImp;

/**
 * 饰品页标题指示器
 */
public class OrnamentPageIndicator extends PageIndicatorImp {
    private Context context;
    public OrnamentPageIndicator(Context context) {
        super(context);
        this.context=context;

    }

    public OrnamentPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

    }

    @Override
    protected View createTabView(String string, Drawable drawable) {
        // Inflated without a parent; only the title's width is changed, and it stays 50 dp
        // regardless of the text's length.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ornament_indicator, null);
        TextView textView = (TextView) view.findViewById(R.id.title);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        params.width= ViewHelper.dp2px(context,50);
        textView.setLayoutParams(params);
        textView.setText(string);
        return view;
    }

    @Override
    protected void addDivider(ViewGroup container) {
        View view = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewHelper.dp2px(context,0.7f),
                ViewHelper.dp2px(context,18));
        // These 10-unit margins are raw pixels, unlike the dp-converted width and height above.
        params.topMargin=10;
        params.bottomMargin=10;
        params.gravity= Gravity.CENTER_VERTICAL;

        view.setLayoutParams(params);
        view.setBackgroundColor(0xffebebeb);
        view.setEnabled(false);
        container.addView(view);
    }
}
