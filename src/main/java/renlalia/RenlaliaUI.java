/*
 * Activity that shows three RenlaliaFragmentUI tabs in a ViewPager, a filter indicator and a
 * list/grid toggle button. onCreate registers messageIds. onInitView wires the buttons, builds the
 * tabs and draws the indicator from RenlaliaFilter.validateFilterType. handleMessage later redraws
 * the indicator or shows and hides the header buttons. Both filter views open
 * RenlaliaFilterDialog, whose change message returns here to refreshFilterIcon, and
 * onResume/onPause pass the activity's visibility to the pager adapter.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import booter.WorkerBooter;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import search.SearchUI;

import renlalia.manager.RenlaliaFilter;

/**
 * Screen with three tabs of RenlaliaFragmentUI pages, a filter icon that mirrors the stored filter
 * type, and a list/grid toggle. It reacts to the message ids in messageIds.
 */
public class RenlaliaUI extends BaseActivity {
    private ViewPager viewPager;
    private YwTabLayout tabLayout;
    /**
     * Registered in onCreate. Every id here needs a case in handleMessage to have any effect.
     * RenlaliaFilterDialog sends 40160009 when the filter type changes.
     */
    private int[] messageIds = {40160009, 40000031, 40000030};
    private BaseFragmentPageAdapter pagerAdapter;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView filterAllView;
    private ImageView filterConditionView;
    /**
     * Time of the last accepted view-mode toggle, read by toggleViewMode for its 500 ms debounce;
     * it starts at 0, so the first click is accepted.
     */
    private long lastClickTime;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40160009:
                refreshFilterIcon();
                break;
            case 40000031:
                showHeaderItems();
                break;
            case 40000030:
                hideHeaderItems();
                break;
            default:
                break;
        }
        // Returns false for every message, handled or not.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_new);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        leftButton = (ImageButton) findViewById(R.id.left_icon_btn);
        leftButton.setOnClickListener(this::onLeftClick);

        rightButton = (ImageButton) findViewById(R.id.right_icon_btn);
        rightButton.setOnClickListener(this::onViewModeClick);
        // Display type 1 shows the list selector icon and any other value the grid icon.
        // toggleViewMode repeats this mapping after flipping the setting, so the two branches must
        // stay in step.
        if (UserSettings.getRenlaliaDisplayType() == 1) {
            rightButton.setImageResource(R.drawable.icon_renlalia_list_selector);
        } else {
            rightButton.setImageResource(R.drawable.icon_renlalia_gird_selector);
        }

        ((TextView) $(R.id.renlalia_search_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUI.start(RenlaliaUI.this, 1);
            }
        });

        // The "all" text and the condition icon both open the same dialog; refreshFilterIcon keeps
        // exactly one of them visible.
        filterAllView = (TextView) findViewById(R.id.filter_all);
        filterAllView.setOnClickListener(this::onFilterAllClick);

        filterConditionView = (ImageView) findViewById(R.id.filter_condition);
        filterConditionView.setOnClickListener(this::onFilterConditionClick);

        tabLayout = (YwTabLayout) findViewById(R.id.renlalia_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.renlalia_viewpager);
        setupTabs();
        refreshFilterIcon();
    }

    private void onLeftClick(View view) {
        finish();
    }

    private void onViewModeClick(View view) {
        toggleViewMode();
    }

    private void onFilterAllClick(View view) {
        showFilterDialog();
    }

    private void onFilterConditionClick(View view) {
        showFilterDialog();
    }

    private void showFilterDialog() {
        new RenlaliaFilterDialog(this).show();
    }

    private void setupTabs() {
        // Titles and fragments are paired by index, so both must keep the same order and length.
        // The offscreen limit of titles.length (3) covers the other two pages, so all three stay
        // alive.
        String[] titles = new String[]{
                "推荐",
                "附近",
                "新秀"
        };
        List<BaseFragment> fragments = new ArrayList<>();
        // The tabs pass 5, 6 and 4 to newInstance for pages 0, 1 and 2.
        fragments.add(RenlaliaFragmentUI.newInstance(5));
        fragments.add(RenlaliaFragmentUI.newInstance(6));
        fragments.add(RenlaliaFragmentUI.newInstance(4));
        pagerAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments, Arrays.asList(titles));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(titles.length);

        tabLayout.setupWithViewPager(viewPager);
        // When getFindM() returns 1, the pager opens on the second page (index 1) instead of the
        // first.
        if (WorkerBooter.getHomeManager().getFindM() == 1) {
            viewPager.setCurrentItem(1);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast holds because setupTabs only adds RenlaliaFragmentUI pages.
                RenlaliaFragmentUI fragment = (RenlaliaFragmentUI) pagerAdapter.getItem(position);
                if (fragment != null) {
                    // With getFindM() == 1, a newly selected page only refreshes its empty view;
                    // otherwise it asks for a location.
                    if (WorkerBooter.getHomeManager().getFindM() == 1) {
                        fragment.updateEmptyView();
                    } else {
                        fragment.requestLocation();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void toggleViewMode() {
        // ignore clicks arriving less than 500 ms apart
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        // Only accepted clicks update the timestamp, so a burst is measured from the last accepted
        // click. Clicks at 0, 300 and 600 ms accept the ones at 0 and 600 ms.
        lastClickTime = System.currentTimeMillis();
        // The setting is flipped before the icon is chosen, so the icon reflects the new mode.
        // 40160010 is broadcast after the new value is stored.
        RenlaliaFilter.toggleViewMode();
        if (UserSettings.getRenlaliaDisplayType() == 1) {
            rightButton.setImageResource(R.drawable.icon_renlalia_list_selector);
        } else {
            rightButton.setImageResource(R.drawable.icon_renlalia_gird_selector);
        }
        MessageProxy.sendEmptyMessage(40160010);
    }

    private void refreshFilterIcon() {
        // validateFilterType may rewrite a stored 3 or 4 to 0 without broadcasting, so the
        // indicator always matches the corrected value. Types 5 and 6 show the male or female icon
        // and hide the text. Every other value shows the activated "all" text.
        int type = RenlaliaFilter.validateFilterType();
        if (type == 5) {
            filterAllView.setVisibility(View.GONE);
            filterConditionView.setVisibility(View.VISIBLE);
            filterConditionView.setImageResource(R.drawable.renlalia_filter_male);
            return;
        }
        if (type == 6) {
            filterAllView.setVisibility(View.GONE);
            filterConditionView.setVisibility(View.VISIBLE);
            filterConditionView.setImageResource(R.drawable.renlalia_filter_female);
            return;
        }
        filterConditionView.setVisibility(View.GONE);
        filterAllView.setVisibility(View.VISIBLE);
        filterAllView.setActivated(true);
    }

    private void showHeaderItems() {
        getHeader().getLeftButton().setVisibility(View.VISIBLE);
        getHeader().getRightButton().setVisibility(View.VISIBLE);
    }

    private void hideHeaderItems() {
        getHeader().getRightButton().setVisibility(View.GONE);
        getHeader().getLeftButton().setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is told the pages are visible on resume and hidden on pause, in step with
        // the activity lifecycle.
        pagerAdapter.setUserVisible(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        pagerAdapter.setUserVisible(false);
    }
}
