/*
 * Helpers that drive a HeaderViewHolder's views. One switches the visibility of the left, title
 * and right slots by HeaderMode. Two others fill the tab container, either with click-reporting
 * tab views or with a tab layout bound to a ViewPager. Both fill methods clear the container
 * first, so repeated calls replace the tabs rather than append to them.
 */
package common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.widget.CustomTabView;

/**
 * 统一设置顶部导航控件的显示状态与标签。
 */
public class HeaderUtils {

    /**
     * Left and right show the text button for TEXT and the icon button for ICON, hiding both
     * otherwise. The title shows tabs for TAB, the text plus its icon for TEXT, and the icon
     * button for ICON, so NONE hides the whole title area.
     */
    public static void applyHeaderState(HeaderViewHolder header, HeaderMode left, HeaderMode title, HeaderMode right) {
        applyButtonVisibility(header.getLeftTextButton(), header.getLeftIconButton(), left);
        applyButtonVisibility(header.getRightTextButton(), header.getRightIconButton(), right);
        header.getTabContainer().setVisibility(title == HeaderMode.TAB ? View.VISIBLE : View.GONE);
        header.getTitleText().setVisibility(title == HeaderMode.TEXT ? View.VISIBLE : View.GONE);
        header.getTitleIcon().setVisibility(title == HeaderMode.TEXT ? View.VISIBLE : View.GONE);
        header.getTitleIconButton().setVisibility(title == HeaderMode.ICON ? View.VISIBLE : View.GONE);
    }

    private static void applyButtonVisibility(Button textButton, ImageButton iconButton, HeaderMode mode) {
        textButton.setVisibility(mode == HeaderMode.TEXT ? View.VISIBLE : View.GONE);
        iconButton.setVisibility(mode == HeaderMode.ICON ? View.VISIBLE : View.GONE);
    }

    public static void populateTabs(Context context, HeaderActionListener listener, ViewGroup container, String[] titles, ColorStateList textColor, int indicatorRes) {
        container.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            CustomTabView tabView = new CustomTabView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabView.setLayoutParams(layoutParams);
            tabView.setText(titles[i]);
            tabView.setTextColor(textColor);
            tabView.setIndicatorBackgroundResource(indicatorRes);
            // The view id is the tab index, which the click listener reads back and passes to
            // onHeaderTabClick; HeaderViewHolder.selectTab relies on the same child order.
            tabView.setId(i);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onHeaderTabClick(v.getId());
                }
            });
            container.addView(tabView);
        }
    }

    public static void setupTabLayout(Context context, ViewGroup container, ViewPager viewPager) {
        container.removeAllViews();
        // Inflated without attaching, so the tab layout is added to the emptied container only
        // after it is set up.
        YwTabLayout tabLayout = (YwTabLayout) LayoutInflater.from(context).inflate(R.layout.layout_tab, container, false);
        tabLayout.setupWithViewPager(viewPager);
        container.addView(tabLayout);
    }
}
