/*
 * Keeps a horizontally scrolling row of tabs in step with an optional ViewPager. setup checks the
 * titles and selector drawables against the page count, then buildTabs asks the subclass's
 * createTabView for one view per position and tags and wires each one. setCurrentItem alone marks
 * the selected tab, moves the pager and scrolls the strip; pager swipes reach it through
 * onPageSelected and taps reach it through TabClickListener. The layout mode and margins are read
 * only while tabs are built, so set them before setup.
 */
package moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.velmeria.pengpeng.R;

import java.util.List;

public abstract class PageIndicatorImp extends HorizontalScrollView implements View.OnClickListener, PageIndicator{
    private Context context;
    /**
     * Only MODE_FILL changes behaviour in buildTabs; MODE_WRAP, MODE_SCROLL and any other value
     * all take the margin branch.
     */
    public static int MODE_WRAP = 0;
    public static int MODE_FILL = 1;
    public static int MODE_SCROLL = 2;
    private int layoutMode;
    private ViewPager viewPager;
    private List<String> titles;
    private List<Drawable> selectors;
    private LinearLayout tabLayout;
    private ItemClickListener itemClickListener;

    private PagerSelectedListener pagerSelectedListener;

    private int itemLeftMargin;
    private int itemRightMargin;

    private final int defaultMargin = 7;

    public PageIndicatorImp(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initAttributes(context, attrs);
    }

    public PageIndicatorImp(Context context, AttributeSet attrs, int defStyle, int mode){
        super(context, attrs, defStyle);
        this.layoutMode = mode;
        this.context = context;
        initAttributes(context, attrs);
    }

    public PageIndicatorImp(Context context) {
        this(context, null);
    }

    public PageIndicatorImp(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        // Positions 1 and 2 of the PageIndicator_list attribute array hold the left and right item
        // margins in pixels; missing values read as 0.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.PageIndicator_list);
        itemLeftMargin = arr.getDimensionPixelOffset(1, 0);
        itemRightMargin = arr.getDimensionPixelOffset(2, 0);
        arr.recycle();

        // A HorizontalScrollView holds one direct child, so every tab and divider goes into this
        // inner row instead of into the scroll view itself.
        tabLayout = new LinearLayout(context);
        getTabLayout().setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(getTabLayout(), params);
    }

    @Override
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /**
     *
     * @param _viewPager 可以为空, 内部会判断
     * @param tabTitles 可以为空, 内部会判断
     * @param tabSelectors 可以为空, 内部会判断
     */
    public void setup(ViewPager _viewPager, List<String> tabTitles, List<Drawable> tabSelectors) {
        // Without a pager, the tab count comes from whichever list is given, and both must match
        // if both are given. With a pager, the count comes from its adapter and any list given
        // must equal it.
        int size = 0;
        viewPager = _viewPager;

        if (viewPager == null) {
            if (tabTitles == null && tabSelectors == null)
                throw new IllegalArgumentException("must set one data");

            if (tabTitles != null && tabSelectors != null && tabTitles.size() != tabSelectors.size()) {
                throw new IllegalArgumentException("title size != selector size");
            }

            if (tabTitles != null)
                size = tabTitles.size();

            if (tabSelectors != null)
                size = tabSelectors.size();

        } else {
            // The pager must already have an adapter here. Titles and selectors may both be null,
            // which gives tabs with null text and a null drawable.
            size = viewPager.getAdapter().getCount();
            if (tabTitles != null && tabTitles.size() != size) {
                throw new IllegalArgumentException("tile length must equal viewpager size");
            }

            if (tabSelectors != null && tabSelectors.size() != size) {
                throw new IllegalArgumentException("selector length must equal viewpager size");
            }

            viewPager.addOnPageChangeListener(PageIndicatorImp.this);
        }
        titles = tabTitles;
        selectors = tabSelectors;

        buildTabs(size);
        // Selects the first tab and, when a pager is set, moves the pager to page 0 as well.
        setCurrentItem(0);
    }

    private void buildTabs(int size) {
        getTabLayout().removeAllViews();

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // The screen width is split evenly and used only in MODE_FILL: a 1080 px screen with 4
        // tabs gives 270 px each. A size of 0 throws ArithmeticException here.
        int itemWidth = screenWidth/size;
        for (int i = 0; i < size; i++) {
            String title = getTitle(i);
            Drawable selector = getSelector(i);
            View tab = createTabView(title, selector);
            // Every tab starts at width 0 with weight 1. MODE_FILL overwrites the width with
            // itemWidth; other modes keep width 0 and add side margins instead.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.CENTER;
            if(layoutMode == MODE_FILL){
                params.width = itemWidth;
            } else{
                params.leftMargin = itemLeftMargin > 0 ? itemLeftMargin : defaultMargin;
                params.rightMargin = itemRightMargin > 0 ? itemRightMargin : defaultMargin;

            }
            if(layoutMode == MODE_FILL){
                params.weight = 1;
            }
            tab.setLayoutParams(params);

            TabClickListener clickListener = new TabClickListener(i);
            tab.setOnClickListener(clickListener);

            // The tag marks real tabs so that setCurrentItem can tell them apart from divider
            // views, which carry no TabTag.
            TabTag tag = new TabTag(i);
            tab.setTag(tag);
            getTabLayout().addView(tab);

            // Dividers go only between tabs, so 3 tabs give 2 dividers and 5 children in the row.
            if (i < size - 1)
                addDivider(getTabLayout());
        }
        requestLayout();
    }


    private String getTitle(int position) {
        return titles == null ? null : titles.get(position);
    }

    private Drawable getSelector(int position) {
        return selectors == null ? null : selectors.get(position);
    }

    private int currentItem = 0;
    /**
     * Negative values are clamped to 0. When the pager's page actually changes, the pager reports
     * back through onPageSelected, which calls this method again with the same item.
     */
    public void setCurrentItem(int item) {
        if (item < 0) {
            item = 0;
        }
        currentItem = item;

        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }

        for (int i = 0; i < getTabLayout().getChildCount(); i++) {
            View tab = getTabLayout().getChildAt(i);
            if (tab.getTag() instanceof TabTag) {
                tab.setSelected(((TabTag) tab.getTag()).position == item);
            }
        }

        // titles may be absent when only selectors are given
        int count = titles != null ? titles.size() : (selectors != null ? selectors.size() : 0);
        // Nudges the strip toward the side of the chosen tab. With 5 tabs count/2 is 2, so items 2
        // to 4 scroll right and items 0 and 1 scroll left.
        if(item >= count/2) {
            arrowScroll(View.FOCUS_RIGHT);
        } else {
            arrowScroll(View.FOCUS_LEFT);
        }

    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pagerSelectedListener != null) {
            pagerSelectedListener.onPagerSelected(position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    /**
     * Subclasses build one tab view here; either argument may be null when its list was not passed
     * to setup.
     */
    protected abstract View createTabView(String title, Drawable selector);
    protected void addDivider(ViewGroup root) { }

    @Override
    public void onClick(View view) {
        int tab = (Integer) view.getTag();
        if (currentItem == tab && itemClickListener != null) {
            itemClickListener.onItemReselect(view, getTitle(tab), tab);
        }

        if (itemClickListener != null)
            itemClickListener.onItemClick(view, getTitle(tab), tab);

        setCurrentItem(tab);
    }

    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    static class TabTag {
        int position;

        public TabTag(int _position) {
            position = _position;
        }
    }

    /**
     * Reselect is checked before setCurrentItem because that call overwrites currentItem.
     * onItemClick then runs after the new tab is already selected.
     */
    public class TabClickListener implements View.OnClickListener {

        private int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int tab = position;
            if (currentItem == tab && itemClickListener != null) {
                itemClickListener.onItemReselect(view, getTitle(tab), tab);
            }
            setCurrentItem(tab);

            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getTitle(tab), tab);
        }
    }

    /**
     * A tap on the current tab triggers onItemReselect followed by onItemClick; a tap on any other
     * tab triggers only onItemClick.
     */
    public interface ItemClickListener {
        void onItemReselect(View view, String text, int position);

        void onItemClick(View view, String text, int position);
    }

    public interface PagerSelectedListener {

        void onPagerSelected(int position);

    }

    public void setPagerSelectedListener(PagerSelectedListener pagerSelectedListener) {
        this.pagerSelectedListener = pagerSelectedListener;
    }
}
