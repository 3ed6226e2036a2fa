/*
 * Supplies tab views for the gift shop's page indicator. It overrides the inherited createTabView
 * hook to build each tab from a layout with a title and an optional leading icon.
 */
package gift.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import moment.widget.PageIndicatorImp;

/**
 * 礼物商店的滑动页面指示器
 */
public class GiftShopPageIndicator extends PageIndicatorImp {

    public GiftShopPageIndicator(Context context) {
        super(context);
    }

    public GiftShopPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftShopPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createTabView(String text, Drawable img) {
        View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_gift_shop_page_indicator, null);
        TextView textView = (TextView) tabView.findViewById(R.id.title);
        if (img != null) {
            int imageSize = ViewHelper.dp2px(getContext(), 20);
            // setCompoundDrawables draws using the drawable's current bounds, so they are set to a
            // 20 dp square first. With empty bounds the icon would draw nothing.
            img.setBounds(0, 0, imageSize, imageSize);
            textView.setCompoundDrawables(img, null, null, null);
        }
        textView.setText(text);
        return tabView;
    }
}
