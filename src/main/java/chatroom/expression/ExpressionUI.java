/*
 * Shows the chat expressions as a full activity, paging them into grids of 15 in five columns, the
 * same way ExpressionPageView does. onCreate registers two close message ids, binds the pager and
 * builds the pages from the expression manager's list. Either registered message, or a tap on the
 * root layout, finishes the activity.
 */
package chatroom.expression;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import chatroom.expression.model.ExpressionItem;
import chatroom.expression.adapter.ExpressionGridAdapter;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.expression.widget.ExpressionViewPager;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class ExpressionUI extends BaseActivity {
    private RelativeLayout rootLayout;
    private double pageSize = 15;

    private ExpressionViewPager viewPager;
    private List<GridView> pages;
    private List<ExpressionItem> expressions;
    private ExpressionGridAdapter adapter;

    @Override
    protected boolean handleMessage(Message msg) {   // 关闭当前页面收到的通知消息
        int code = msg.what;
        if (40120016 == code) {
            finish();
        } else if (40120271 == code) {
            finish();
        }
        return false;
    }

    /**
     * Field initializers run during construction, so this array is ready when onCreate registers
     * it.
     */
    private int[] closeMessageIds = new int[]{
            40120016,
            40120271
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entertainment_ui);
        useTranslucentStatusBar();
        registerMessages(closeMessageIds);
        viewPager = (ExpressionViewPager) findViewById(R.id.entertainment_viewpager);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buildPages();
    }

    private void buildPages() {
        pages = new ArrayList<>();
        expressions = new ArrayList<>();
        expressions.clear();
        expressions.addAll(ChatRoomManagers.getExpressionManager().getExpressions());
        // Same paging as ExpressionPageView: 16 items give ceil(1.07) = 2 pages, and the second
        // page holds only item 15.
        int pageCount = (int) Math.ceil(expressions.size() / pageSize);
        viewPager.setPageCount(pageCount);
        for (int i = 0; i < pageCount; i++) {
            WrapHeightGridView pageView = new WrapHeightGridView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(24, 0, 24, 0);
            pageView.setLayoutParams(layoutParams);
            pageView.setSelector(R.color.full_transparent);
            pageView.setHorizontalSpacing(5);
            // Vertical spacing here is 5 raw pixels, not dp.
            pageView.setVerticalSpacing(5);
            pageView.setNumColumns(5);
            List<ExpressionItem> items = new ArrayList<>();
            // Exclusive end index for page i, clamped to the list size.
            int start = (int) (15 + i * pageSize);
            if (start > expressions.size()) {
                start = start - (start - expressions.size());
            }
            for (int j = i * 15; j < start; j++) {
                items.add(expressions.get(j));
            }
            adapter = new ExpressionGridAdapter(this);
            adapter.setItems(items);
            pageView.setAdapter(adapter);
            pages.add(pageView);
        }
        viewPager.setViewPagerAdapter(pages);
    }
}
