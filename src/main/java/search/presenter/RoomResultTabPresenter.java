/*
 * Hosts room results in a pager with an online tab and an all tab, or with only the online page in
 * single-tab mode. setSearchParams creates both list fragments and picks the mode, and updateTabs
 * rebuilds the shared fragments list and notifies the pager adapter. Each successful room result
 * message 40330003 picks the mode again and records whether that tab came back empty. It then
 * broadcasts 40330010, telling whether the search shows nothing.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.View;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import search.RoomResultListFragment;
import search.RoomResultTabFragment;
import search.adapter.SearchTabAdapter;
import search.data.RoomSearchLoader;
import search.model.SearchRequest;

public class RoomResultTabPresenter extends Presenter<RoomResultTabFragment> {

    private RoomResultListFragment allFragment;

    private RoomResultListFragment onlineFragment;

    private YwTabLayout tabLayout;

    private View dividerView;

    private ViewPager viewPager;

    private SearchTabAdapter pagerAdapter;

    /**
     * Owned here but also handed to the pager adapter, which shows whatever this list holds after
     * notifyDataSetChanged.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private final String[] tabTitles = new String[] {"在线", "全部"};

    private SearchRequest searchParams;

    /**
     * Maps a tab index to whether its last successful result was empty; an index that has never
     * reported reads as false.
     */
    private SparseBooleanArray tabStates = new SparseBooleanArray(2);

    public RoomResultTabPresenter(RoomResultTabFragment view) {
        super(view);
        tabLayout = (YwTabLayout) findView(R.id.search_pager_indicator);
        dividerView = findView(R.id.search_pager_indicator_divide);
        viewPager = (ViewPager) findView(R.id.search_view_pager);
        pagerAdapter = new SearchTabAdapter(getContainer().getChildFragmentManager(), fragments, Arrays.asList(tabTitles));
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
        return builder
                .add(40330003, message -> onTabStatusChanged(message))
                .getPairs();
    }

    private void onTabStatusChanged(Message msg) {
        RoomSearchLoader.RoomSearchEvent searchEvent = (RoomSearchLoader.RoomSearchEvent) msg.obj;
        if (searchEvent != null && searchEvent.isSucceeded()) {
            // Single-tab mode is on when the loader says so or when the request is an enabled
            // label search.
            boolean noviceEnabled = searchEvent.isSingleTab() || (searchParams != null && searchParams.isEnabled());
            updateTabs(noviceEnabled);

            if (searchEvent.isEmpty()) {
                tabStates.put(searchEvent.getTabIndex(), true);
            } else {
                tabStates.put(searchEvent.getTabIndex(), false);
            }

            boolean complete;
            // Example: in two-tab mode, if tab 0 reports empty but tab 1 has not reported yet,
            // get(1) is false, so complete is false and the strip stays visible. Once tab 1 also
            // reports empty, both are true, the strip and divider hide, and true is broadcast. In
            // single-tab mode only tab 1 matters.
            if (noviceEnabled) {
                complete = tabStates.get(1);
            } else {
                complete = tabStates.get(1) && tabStates.get(0);
                if (complete) {
                    tabLayout.setVisibility(View.GONE);
                    dividerView.setVisibility(View.GONE);
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
            MessageProxy.sendMessage(40330010, 3, complete);
        }
    }

    public void setSearchParams(SearchRequest searchParams) {
        this.searchParams = searchParams;
        if (this.searchParams != null) {
            // The online list gets room type 1 and the all list gets room type 0; both share the
            // same request object.
            onlineFragment = RoomResultListFragment.newInstance(this.searchParams, 1);
            allFragment = RoomResultListFragment.newInstance(this.searchParams, 0);
            // At setup, forceReload also forces single-tab mode, while later result events use the
            // loader's isSingleTab instead.
            updateTabs(this.searchParams.isEnabled() || this.searchParams.isForceReload());
        }
    }

    /**
     * Clears and refills the list before notifying, so the pager sees one page (online) in
     * single-tab mode or two pages (online, then all) otherwise. setSearchParams must have run
     * first, or null fragments are added.
     */
    private void updateTabs(boolean noviceState) {
        fragments.clear();
        if (noviceState) {
            tabLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            fragments.add(onlineFragment);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            fragments.add(onlineFragment);
            fragments.add(allFragment);
        }
        pagerAdapter.notifyDataSetChanged();
    }

}
