/*
 * Paged grid menu. setupMenu splits the items into pages of rows times columns, builds a
 * wrap-height grid with its own adapter for each page and hands the pages to the pager. Each
 * adapter routes cell clicks through onItemClick to the listener given to
 * setOnMenuItemClickListener. The indicator dots follow the selected page and are hidden when
 * there is a single page.
 */
package common.widget.glidemenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.core.widget.YWViewPagerIndicatorLayout;
import chatroom.expression.adapter.ViewPagerAdapter;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.widget.WrapHeightGridView;
import common.widget.glidemenu.adapter.GlideMenuAdapter;
import common.widget.glidemenu.model.GlideMenuItem;
import common.widget.glidemenu.model.GlideMenuListener;

import java.util.ArrayList;
import java.util.List;

public class YWGlideMenuView<T extends GlideMenuItem> extends RelativeLayout {

    private YWGlideMenuViewPager pager;
    private YWViewPagerIndicatorLayout indicator;

    /**
     * May stay null; onItemClick checks it before forwarding.
     */
    private GlideMenuListener<GlideMenuItem> itemClickListener;



    public YWGlideMenuView(Context context) {
        this(context, null);
    }

    public YWGlideMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YWGlideMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_yw_glide_menu, this);
        pager = (YWGlideMenuViewPager) findViewById(R.id.yw_glide_menu_view_pager);
        indicator = (YWViewPagerIndicatorLayout) findViewById(R.id.yw_glide_menu_indicator);
        // Keeps the indicator dot in step with the page the user lands on.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置模块数据
     * @param items 菜单数据
     * @param numLines 显示行数
     * @param numColumns 显示列数
     */
    public void setupMenu(List<GlideMenuItem> items, int numLines, int numColumns, int dotWidth, int dotHeight) {
        pager.setLineNumber(numLines);
        int count = items.size();
        int pageCount = calcPageCount(count, numLines, numColumns);
        // An empty list gives pageCount 0, which takes the else branch and shows the indicator
        // with 0 dots.
        if (pageCount == 1){
            indicator.setVisibility(GONE);
        }
        else {
            indicator.setVisibility(VISIBLE);
            // The dot views are 5dp square; setMargins takes raw pixel values, not dp.
            LinearLayout.LayoutParams indicatorImageParams = new LinearLayout.LayoutParams(ViewHelper.dp2px(getContext(),5), ViewHelper.dp2px(getContext(),5));
            indicatorImageParams.setMargins(6,10,6,10);
            indicatorImageParams.gravity = Gravity.CENTER;
            indicator.setImageParams(indicatorImageParams);
            indicator.initIndicator(dotWidth, dotHeight, pageCount, 0);
        }

        ArrayList<View> pageViews = new ArrayList<>();

        for (int i = 0; i < pageCount; i++) {
            List<GlideMenuItem> pageItems = new ArrayList<>();
            int pageCapacity = numColumns * numLines;
            // Item count for this page is the smaller of page capacity and items left: 10 items
            // with 2 rows of 4 give 8 on page 0 and 10 - 8 = 2 on page 1.
            int pageItemCount = items.size() - i * numLines * numColumns > pageCapacity ? pageCapacity : items.size() - i * numLines * numColumns;
            int start = i*numLines*numColumns;
            int end = pageItemCount + start;
            pageItems.addAll(items.subList(start, end));
            WrapHeightGridView gridView = new WrapHeightGridView(getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridView.setLayoutParams(params);
            // Column count is capped by the total item count, so 3 items in a 4-column grid lay
            // out as 3 columns.
            gridView.setNumColumns(items.size() < numColumns ? items.size() : numColumns);
            GlideMenuAdapter adapter = new GlideMenuAdapter(getContext(), pageItems);
            // Each page's adapter sends clicks back here, so one listener serves all pages.
            adapter.setItemClickListener((item, view, pos) -> onItemClick(item, view, pos));
            gridView.setAdapter(adapter);
            pageViews.add(gridView);
        }

        pager.setAdapter(new ViewPagerAdapter(pageViews));
    }

    /**
     * 模块点击
     * @param item 点击模块数据
     * @param view 点击视图
     * @param pos 点击位置
     */
    private void onItemClick(GlideMenuItem item, View view, int pos) {
        if (itemClickListener != null) {
            itemClickListener.onMenuItemClick(item, view, pos);
        }
    }

    /**
     * 计算需要页面数
     * @param totalNum 菜单长度
     * @param numLines 显示行数
     * @param numColumns 显示列数
     * @return 需要页面
     */
    private int calcPageCount(int totalNum, int numLines, int numColumns) {
        // Ceiling division done in double: 10 items with 2 rows of 4 gives ceil(1.25) = 2 pages.
        return (int) Math.ceil(totalNum / (double) (numLines * numColumns));
    }

    /**
     * 设置点击事件监听器
     * @param itemClickListener 菜单点击事件监听器
     */
    public void setOnMenuItemClickListener(GlideMenuListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
