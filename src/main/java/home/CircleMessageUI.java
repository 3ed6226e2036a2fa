/*
 * Home screen fragment with two tabs in a view pager: a message list (MessageUI35) and the friend
 * circle (CircleUI), plus search and add-friend buttons. The pager and tabs are built once, in the
 * first onViewCreated. Red-dot settings decide which tab is selected whenever the view appears or
 * is unhidden, and which tabs show a hint point; the hints are also refreshed when message
 * 40000024 arrives. Selecting tab 1 logs its own analytics event and, when the network is
 * available, requests the friend property cache.
 */
package home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.Pair;
import android.view.View;

import api.cpp.request.FriendRequest;

import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.ViewPagerEx;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.cache.AnalyticsManager;
import common.settings.RedDotSettings;
import common.ui.DumpPresenter;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import search.SearchUI;

import renlalia.RenlaliaSearchUI;

public class CircleMessageUI extends UIFragment implements View.OnClickListener {

    private ViewPagerEx viewPager;
    private YwTabLayout tabLayout;
    private List<String> titles;
    private List<Fragment> fragments;

    @Override
    protected Presenter providePresenter() {
        return createDumpPresenter();
    }

    /**
     * Registers a single listener, for message id 40000024, whose only effect is refreshing the
     * tab hint points.
     */
    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return createMessageList(new Pair[]{
                createMessagePair(40000024, new MessageListener() {
                    @Override
                    public void handle(Message o) {
                        onMessage(o);
                    }

                    public void onMessage(Message msg) {
                        updateTabHints();
                    }
                })});
    }

    protected DumpPresenter createDumpPresenter() {
        return new DumpPresenter(this);
    }

    /**
     * The tabLayout null check makes the setup run only the first time this instance gets a view;
     * every call, including later ones, still reselects the saved tab.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (tabLayout == null) {
            tabLayout = (YwTabLayout) view.findViewById(R.id.message_title_tablayout);
            viewPager = (ViewPagerEx) view.findViewById(R.id.viewpager);
            view.findViewById(R.id.message_search_friend).setOnClickListener(this);
            view.findViewById(R.id.message_add_friend).setOnClickListener(this);

            titles = loadTabTitles();
            fragments = loadTabFragments();
            // Titles and fragments are passed in matching order, so title i labels fragment i; tab
            // 0 is MessageUI35 and tab 1 is CircleUI, which the hint and selection code relies on.
            viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments, titles));
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.addOnTabSelectedListener(new YwTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(YwTabLayout.Tab tab) {
                    int index = tab.getPosition();
                    reportTabSelected(index);
                    // Switching to tab 1 refreshes the friend property cache only when the network
                    // is available.
                    if (index == 1 && NetworkHelper.isAvailable(getActivity())) {
                        FriendRequest.getFriendPropertyCache();
                    }
                }

                @Override
                public void onTabUnselected(YwTabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(YwTabLayout.Tab tab) {

                }
            });
        }
        selectSavedTab();
    }

    /**
     * Index 1 logs event 308 and every other index logs 316.
     */
    private void reportTabSelected(int index) {
        if (index != 1) {
            AnalyticsManager.addAnalyticsEvent(316);
        } else {
            AnalyticsManager.addAnalyticsEvent(308);
        }
    }

    /**
     * Copies the resource array into a mutable list; getPageTitle indexes it by page position, so
     * it needs at least as many entries as there are fragments.
     */
    private List<String> loadTabTitles() {
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.home_message_tab)));
    }

    private List<Fragment> loadTabFragments() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MessageUI35());
        fragments.add(new CircleUI());
        return fragments;
    }

    /**
     * On being shown again, hints and selection are recomputed from the current red-dot settings.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            updateTabHints();
            selectSavedTab();
        }
    }

    /**
     * The message flag takes priority: with both flags set, tab 0 is selected, and with neither
     * set, the current selection is left alone.
     */
    private void selectSavedTab() {
        if (RedDotSettings.isMessage()) {
            tabLayout.getTabAt(0).select();
        } else if (RedDotSettings.isCircle()) {
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * Each tab's hint point follows only its own flag, so both, one or neither may show.
     */
    private void updateTabHints() {
        if (RedDotSettings.isMessage()) {
            tabLayout.getTabAt(0).showHintPoint(true);
        } else {
            tabLayout.getTabAt(0).showHintPoint(false);
        }
        if (RedDotSettings.isCircle()) {
            tabLayout.getTabAt(1).showHintPoint(true);
        } else {
            tabLayout.getTabAt(1).showHintPoint(false);
        }
    }

    /**
     * Both buttons log their analytics event before opening their screen, each passing 2 as the
     * start argument.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_add_friend:
                AnalyticsManager.addAnalyticsEvent(312);
                RenlaliaSearchUI.start(getActivity(), 2);
                break;
            case R.id.message_search_friend:
                AnalyticsManager.addAnalyticsEvent(313);
                SearchUI.start(getActivity(), 2);
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_circle_message;
    }

    /**
     * Serves the pre-built fragment instances by position, so getItem returns the same instance
     * each time the pager asks for a page rather than creating a new one.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titleList;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragmentList = fragments;
            this.titleList = titles;
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }
}
