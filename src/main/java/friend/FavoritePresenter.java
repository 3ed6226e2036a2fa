/*
 * Shows two pages, followed users and followers, in a ViewPager with a tab strip placed in the
 * header container, and keeps a red-dot hint on the second tab in step with RedDotSettings. The
 * constructor order matters: initPages creates the pager and its listener, initTabs needs that
 * pager, and updateTabHint needs the tab layout. The page listener is added in onBind and removed
 * in onDestroyState. Selecting page 1, by swiping or through selectPage, clears the follow flag
 * and redraws the hint, as does message 40000024.
 */
package friend;

import android.os.Message;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.settings.RedDotSettings;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import friend.util.FriendListManager;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @see FavoriteUI
 */

class FavoritePresenter extends Presenter<FavoriteUI> {

    private ViewPager viewPager;
    private BaseFragmentPageAdapter pagerAdapter;
    private YwTabLayout tabLayout;
    private LinearLayout headerContainer;
    /**
     * Index-aligned with fragments: entry i titles page i, so both lists must change together.
     */
    private List<String> titles;
    private List<BaseFragment> fragments;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public FavoritePresenter(FavoriteUI view) {
        super(view);
        initPages();
        initTabs();
        updateTabHint();
    }

    private void initPages() {
        titles = new ArrayList<>();
        titles.add(AppUtils.getContext().getString(R.string.my_focus_title));
        titles.add(AppUtils.getContext().getString(R.string.my_followers_title));
        fragments = new ArrayList<>();
        fragments.add(new MyFocusFragment());
        fragments.add(new MyFollowersFragment());
        viewPager = (ViewPager) findView(R.id.home_viewpager);
        //注意此处是getFragmentManager()
        pagerAdapter = new BaseFragmentPageAdapter(getFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0, false);
        // Kept in a field so onBind and onDestroyState can add and remove the same instance.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                handlePageSelected(position);
            }
        };
    }

    private void initTabs() {
        headerContainer = (LinearLayout) findView(R.id.common_header_tab_container);
        tabLayout = (YwTabLayout) LayoutInflater.from(AppUtils.getContext()).inflate(R.layout.layout_tab, null);
        // Uses the pager built in initPages, so this must run after it.
        tabLayout.setupWithViewPager(viewPager);
        headerContainer.addView(tabLayout);
    }

    private void handlePageSelected(int position) {
        // Index 1 is MyFollowersFragment, the second page added in initPages.
        if (position == 1) {
            RedDotSettings.setFollow(false);
            updateTabHint();
        }
    }

    public void refreshFriendState() {
        FriendListManager.init();
    }

    /**
     * handlePageSelected is called directly because the listener exists only after onBind, so the
     * switch itself may not report the selection.
     */
    public void selectPage(int pos) {
        viewPager.setCurrentItem(pos, false);
        handlePageSelected(pos);
    }

    private void updateTabHint() {
        // Null when the tab strip has fewer than two tabs; the hint is then skipped.
        YwTabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.showHintPoint(RedDotSettings.isFollow());
        }
    }

    private void onHintChanged(Message msg) {
        updateTabHint();
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
        return builder.add(
                40000024,
                this::onHintChanged)
                .getPairs();
    }

    @Override
    protected void onDestroyState() {
        if (pageChangeListener != null && viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    protected void onBind() {
        // Both fields are set in the constructor, so the checks only matter if binding happens
        // before construction finishes.
        if (pageChangeListener != null && viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }
}
