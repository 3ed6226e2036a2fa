/*
 * Shows the expression picker as a focusable popup, full width, anchored at the bottom of a parent
 * view. The constructor inflates the layout and creates the PopupWindow. It then builds a single
 * tab whose page is an ExpressionPageView of the manager's expressions. When the indicator reports
 * a selected page, its index is recorded in RoomUiManager, and showAt reopens the pager at that
 * index. A tap on the root layout closes the popup.
 */
package chatroom.expression;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUiManager;
import chatroom.expression.adapter.ViewPagerAdapter;
import chatroom.expression.widget.ExpressionTabIndicator;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moment.widget.PageIndicatorImp;

/**
 * 表情弹窗
 */
public class ExpressionPopup {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private PopupWindow popupWindow;
    private LinearLayout rootLayout;
    private ViewPager viewPager;
    private ExpressionTabIndicator tabIndicator;

    /**
     * One title, matching the single page view added in setupTabs.
     */
    private final String[] tabTitles = {""};

    public ExpressionPopup(Context context) {
        this.context = context;
        initViews();
        setupTabs();
    }

    private void initViews() {
        inflater = LayoutInflater.from(context);
        // Inflated without a parent because the PopupWindow hosts it, not a view group.
        rootView = inflater.inflate(R.layout.view_room_entertainment_ui, null);
        rootLayout = rootView.findViewById(R.id.root_layout);
        tabIndicator = rootView.findViewById(R.id.expression_tab_indicator);
        viewPager = rootView.findViewById(R.id.view_pager);
        // The true flag makes the popup focusable; the width matches the parent and the height
        // wraps the content.
        popupWindow = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Any tap on the root layout dismisses the popup.
        rootLayout.setOnClickListener(this::onRootClick);
    }

    private void onRootClick(View view) {
        popupWindow.dismiss();
    }

    private void setupTabs() {
        List<ExpressionPageView> pageViews = new ArrayList<>(tabTitles.length);
        // Built with form 1, so selecting this page does not call hideMorePower.
        pageViews.add(new ExpressionPageView(context, ChatRoomManagers.getExpressionManager().getExpressions(), 1));
        ViewPagerAdapter<ExpressionPageView> pagerAdapter = new ViewPagerAdapter<>(pageViews);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setLayoutMode(PageIndicatorImp.MODE_FILL);
        tabIndicator.setup(viewPager, Arrays.asList(tabTitles), null);
        // Page selections reported by the indicator go through onTabPageSelected.
        tabIndicator.setPagerSelectedListener(item -> onTabPageSelected(pageViews, item));
        tabIndicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View view, String tabTitle, int position) {
                // A tab tap moves the pager to that position; reselecting the current tab does
                // nothing.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onItemReselect(View view, String tabTitle, int position) {
            }
        });
    }

    private static void onTabPageSelected(List<ExpressionPageView> pageViews, int item) {
        if (pageViews.get(item) instanceof ExpressionPageView) {
            ExpressionPageView expressionPageView = pageViews.get(item);
            // Only a form 2 page hides its more-power bar when it is selected.
            if (expressionPageView.getForm() == 2) {
                expressionPageView.hideMorePower();
            }
        }
        // Stores the selected index in RoomUiManager so that showAt can restore it.
        RoomUiManager.setThumbUpLimit(item);
    }

    public void showAt(View parent) {
        popupWindow.setTouchable(true);
        // A fully transparent background, so the popup draws nothing behind its own content.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Restores the page last recorded through RoomUiManager.
        viewPager.setCurrentItem(RoomUiManager.getThumbUpLimit());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
