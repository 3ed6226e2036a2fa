/*
 * Drives the two-page tab pager of the combined search screen, building a user page and a room
 * page and keeping the tab strip in step with the pager. Each page selection is broadcast as
 * message 40330005 with the new index and reported to search statistics. Any change in the pager's
 * scroll state hides the soft keyboard. The pager has no adapter until setupTabs runs, and that
 * call fills the fragment list and the adapter.
 */
package search.presenter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.ui.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import search.SearchAllFragment;
import search.SearchRoomFragment;
import search.SearchUserFragment;
import search.manager.SearchHistoryStore;
import search.adapter.SearchTabAdapter;

/**
 * 综合搜索Presenter
 */

public class SearchAllPresenter extends Presenter<SearchAllFragment> {

    /**
     * Tab labels are matched to the fragments in setupTabs by index, so their order must match the
     * order in which the fragments are added.
     */
    private final String[] tabTitles = {"\u7528\u6237", "\u623f\u95f4"};

    private YwTabLayout tabLayout = findView(R.id.search_pager_indicator);
    private ViewPager viewPager = findView(R.id.search_view_pager);
    private List<Fragment> fragments;
    private SearchTabAdapter tabAdapter;


    public SearchAllPresenter(SearchAllFragment container) {
        super(container);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Other presenters listen for this message to learn the current tab index.
                MessageProxy.sendMessage(40330005, position);

                reportTabChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ActivityHelper.hideSoftInput(getContainer().getActivity());
            }
        });
    }

    public void setupTabs(int position) {

        fragments = new ArrayList<>();
        fragments.add(SearchUserFragment.newInstance());
        fragments.add(SearchRoomFragment.newInstance());

        tabAdapter = new SearchTabAdapter(getContainer().getChildFragmentManager(), fragments, Arrays.asList(tabTitles));
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(position);

        tabLayout.setupWithViewPager(viewPager);


        // ViewPager does not fire onPageSelected when the requested item is already the current
        // one, so starting on page 0 would never be reported without this call.
        if(position == 0){
            reportTabChange(position);
        }
    }


    /**
     * 统计页签切换
     */
    private void reportTabChange(int position) {
        // Maps a page index to a statistics type: 1 gives 11, 2 gives 12, and 0 or any other index
        // keeps 10. With the two tabs built here, only 10 and 11 can occur.
        int type = 10;
        switch (position) {
            case 1:
                type = 11;
                break;
            case 2:
                type = 12;
                break;
        }
        SearchHistoryStore.reportTab(type);
        AppLogger.d("search tab change statistics type " + type);

    }
}
