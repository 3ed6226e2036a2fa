/*
 * Builds one paged grid of chat expressions inside a RelativeLayout, which ExpressionPopup uses as
 * a tab page. The constructor stores form and copies the given list. It then inflates the layout
 * into itself, binds the views, and slices the copy into pages of 15 items shown five per row. All
 * the grids are handed to the ExpressionViewPager. The more-power bar starts hidden, and each call
 * to hideMorePower also sets RoomStateManager's state to 1.
 */
package chatroom.expression;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.RoomStateManager;
import chatroom.expression.model.ExpressionItem;
import chatroom.expression.adapter.ExpressionGridAdapter;
import chatroom.expression.widget.ExpressionViewPager;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.StateButton;

import com.torvedor.music.R;

import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ExpressionPageView extends RelativeLayout {
    /**
     * Items per page; it is a double so that size / pageSize keeps its fraction before Math.ceil.
     */
    private double pageSize = 15;
    private LinearLayout morePowerLayout;
    private TextView morePowerHint;
    private StateButton morePowerButton;

    private ExpressionViewPager viewPager;
    private List<GridView> pages;
    private List<ExpressionItem> expressions;
    private ExpressionGridAdapter adapter;
    /**
     * Read by ExpressionPopup through getForm; only form 2 makes a page selection hide the
     * more-power bar.
     */
    private int form = 1;

    public ExpressionPageView(Context context, List<ExpressionItem> data, int form) {
        super(context);
        this.form = form;
        setExpressions(data);
    }

    /**
     * A null list makes addAll throw; the copy keeps later changes to the caller's list out of the
     * pages.
     */
    private void setExpressions(List<ExpressionItem> data) {
        expressions = new ArrayList<>();
        expressions.addAll(data);
        // Inflating with this as the root attaches the layout, so bindViews can find its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_normal_entertainment_ui, this);
        bindViews(view);
        buildPages();
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.entertainment_viewpager);
        morePowerLayout = view.findViewById(R.id.more_power_layout);
        morePowerButton = view.findViewById(R.id.more_power);
        morePowerHint = view.findViewById(R.id.more_power_hint);
        // Runs on every construction, so it also sets the room state to 1 each time.
        hideMorePower();
    }

    public void hideMorePower() {
        RoomStateManager.setState(1);
        morePowerLayout.setVisibility(GONE);
    }

    private void buildPages() {
        pages = new ArrayList<>();
        // For example, 32 items give ceil(2.13) = 3 pages; an empty list gives 0 pages and an
        // empty list of grids.
        int pageCount = (int) Math.ceil(expressions.size() / pageSize);
        viewPager.setPageCount(pageCount);
        for (int i = 0; i < pageCount; i++) {
            WrapHeightGridView pageView = new WrapHeightGridView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins and horizontal spacing are raw pixels, while the vertical spacing is
            // converted from 10dp.
            layoutParams.setMargins(24, 0, 24, 0);
            pageView.setLayoutParams(layoutParams);
            pageView.setSelector(R.color.full_transparent);
            pageView.setHorizontalSpacing(5);
            pageView.setClipChildren(false);
            pageView.setClipToPadding(false);
            pageView.setVerticalSpacing(ViewHelper.dp2px(getContext(), 10));
            pageView.setNumColumns(5);
            List<ExpressionItem> items = new ArrayList<>();
            // Exclusive end index for page i, clamped to the list size: with 32 items, page 2
            // computes 45, which is clamped to 32, so the page holds items 30 and 31.
            int start = (int) (15 + i * pageSize);
            if (start > expressions.size()) {
                start = start - (start - expressions.size());
            }
            for (int j = i * 15; j < start; j++) {
                items.add(expressions.get(j));
            }
            // A new adapter is made for each page; the field ends up holding the last page's
            // adapter.
            adapter = new ExpressionGridAdapter(getContext());
            adapter.setItems(items);
            pageView.setAdapter(adapter);
            pages.add(pageView);
        }
        viewPager.setViewPagerAdapter(pages);
    }

    public int getForm() {
        return form;
    }
}
