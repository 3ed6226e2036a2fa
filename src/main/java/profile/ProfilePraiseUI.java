/*
 * The praise home screen has a header, totals for today and overall, a button to the ranking page
 * and two tabbed ProfilePraiseFragment pages. onInitView asks for today's praise and rank figures,
 * and the callback moves the results onto the UI thread. onInitData builds the pager and, if no
 * praise was given today, asks for the praise list again; a successful 40030056 reply makes every
 * page refresh. The header title stays hidden while the app bar is fully expanded.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.UserApi;
import api.net.ApiResult;
import api.net.CompletionListener;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.tablayout.YwTabLayout;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import profile.label2.ZanStateHelper;
import profile.data.ColorGradient;

/**
 * 点赞主页面
 */
public class ProfilePraiseUI extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, CompletionListener<ColorGradient> {

    private TextView achieveZanText;
    private TextView todayZanText;
    private TextView todayTankText;
    private LinearLayout rankLayout;

    /**
     * Static, so it keeps the text from the last start call across instances; onInitData falls
     * back to it only when the intent carries no extra.
     */
    private static String subtitle;
    private static String USER_INFO_KEY = "userinfo_list";
    private static final String EXTRA_SUBTITLE = "extra_subtitle";
    private ViewPager viewPager;
    private YwTabLayout tabLayout;
    private AppBarLayout appBarLayout;

    private List<ColorGradient.Swatch> rankItems;

    private List<Fragment> fragments;
    private List<String> titles;

    private int[] ids = new int[]{
            40030056
    };

    public static void start(Context context,String text) {
        // Stored both statically and in the intent; the intent value wins when present.
        subtitle = text;
        Intent intent = new Intent(context, ProfilePraiseUI.class);
        intent.putExtra(EXTRA_SUBTITLE, text);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 40030056:
                // Only a successful reply (arg1 of 0) refreshes the pages; failures are ignored.
                if (message.arg1 == 0) {
                    refreshFragments();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_profile_praise);
    }

    @Override
    protected void onInitView() {
        setupHeader();
        tabLayout = (YwTabLayout) findViewById(R.id.profile_praise_tablelayout);
        viewPager = (ViewPager) findViewById(R.id.profile_praise_viewpager);
        appBarLayout = findViewById(R.id.abl_profile_no_roll);
        rankLayout = findViewById(R.id.ll_zan_rank);
        achieveZanText = findViewById(R.id.tv_achieve_zan_sun);
        todayZanText = findViewById(R.id.tv_today_zan);
        todayTankText = findViewById(R.id.tv_today_tank);

        // The result arrives through onCompleted, which may run off the main thread, so the
        // callback hops to the UI thread before it touches the views.
        api.net.UserApi.fetchUserCardPraiseRank(this);

        bindListeners();
        registerMessages(ids);
    }

    private void bindListeners() {
        appBarLayout.addOnOffsetChangedListener(this);
        rankLayout.setOnClickListener(this);
    }


    @Override
    protected void onInitData() {
        setupViewPager();
        String text = getIntent().getStringExtra(EXTRA_SUBTITLE);
        achieveZanText.setText(text != null ? text : subtitle);
        // 今天未点赞需要刷新点赞记录列表
        if (!ZanStateHelper.isZanToday()) {
            UserApi.queryCardPraiseList(MasterManager.getMasterId());
        }
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getBackIcon().setImageResource(R.drawable.header_white_back_icon);
        getHeader().getRootView().setBackgroundColor(getResources().getColor(R.color.zan_background));
        getHeader().getTitleView().setText(R.string.zan);
        getHeader().getTitleView().setTextColor(getResources().getColor(R.color.white));
        // The title starts hidden; onOffsetChanged shows it once the app bar leaves its fully
        // expanded position.
        getHeader().getTitleView().setVisibility(View.GONE);
        getHeader().getRightView().setVisibility(View.GONE);
    }

    private void setupViewPager() {
        fragments = createFragments();
        titles = loadTitles();
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void refreshFragments() {
        // The cast in the loop depends on createFragments putting only ProfilePraiseFragment pages
        // in the list.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                ((ProfilePraiseFragment) fragment).refreshData();
            }
        }
    }

    private List<Fragment> createFragments() {
        List<Fragment> fragments = new ArrayList<>();
        // The order fixes the tabs: index 0 is state 2 and index 1 is state 1. The title array is
        // matched to them by position, so it needs at least two entries.
        ProfilePraiseFragment heartFragment = ProfilePraiseFragment.newInstance(2);
        ProfilePraiseFragment moodFragment = ProfilePraiseFragment.newInstance(1);

        fragments.add(heartFragment);
        fragments.add(moodFragment);

        return fragments;
    }

    private List<String> loadTitles() {
        return new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.profile_user_card_praise)));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // An offset of 0 means the app bar is fully expanded and the stats are visible, so the
        // title is hidden; any scroll, such as -120, shows it.
        if (i == 0) {
            getHeader().getTitleView().setVisibility(View.GONE);
        } else {
            getHeader().getTitleView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_zan_rank:
                startActivity(new Intent(this, EulogyRankUI.class));
                break;
        }
    }

    @Override
    public void onCompleted(final ApiResult<ColorGradient> result) {   // 刷新对应的赞数据
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // End is always shown as today's praise count; start is shown only when nonzero,
                // so a 0 keeps the existing text. A failed result changes nothing.
                if (result.isSuccess()) {
                    ColorGradient mColorGradient = result.getData();
                    todayZanText.setText(String.valueOf(mColorGradient.getEnd()));
                    if (mColorGradient.getStart() != 0){
                        todayTankText.setText(String.valueOf(mColorGradient.getStart()));
                    }
                    rankItems = mColorGradient.getColors();
                }
            }
        });
    }

    /**
     * Keeps the given lists without copying them. The count comes from the fragments alone, so
     * titles must hold at least as many entries for getPageTitle.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
