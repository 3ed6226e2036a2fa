/*
 * Hosts two RenlaliaRankFragment pages in a ViewPager under a two-tab header. The header and the
 * pager are kept on the same index in both directions: swiping selects the matching tab, and
 * tapping a tab moves the pager. The order of the title array has to match the order of the
 * fragment list, because both are addressed by the same position.
 */
package renlalia;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

public class RenlaliaRankUI extends BaseActivity {

    private ViewPager viewPager;
    /**
     * The array is empty, so registerMessages subscribes to nothing, and handleMessage only
     * reaches its default branch.
     */
    private int[] registeredMessages = new int[]{};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {

            default:
                break;

        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_rank);
        registerMessages(registeredMessages);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        initHeaderTab(new String[]{getString(R.string.renlalia_wealth_rank), getString(R.string.renlalia_charm_rank)});
        // Tab 0 is selected to match the ViewPager's first page, which it shows before any page
        // change fires.
        getHeader().selectTab(0);
        viewPager = (ViewPager) $(R.id.renlalia_viewpager);
        // The position in this list is the tab index used by onPageSelected and onHeaderTabClick.
        // The first fragment pairs with the wealth title and the second with the charm title.
        List<BaseFragment> fragmentList = new ArrayList<>(2);
        fragmentList.add(RenlaliaRankFragment.newInstance(5, 6, 7, 8));
        fragmentList.add(RenlaliaRankFragment.newInstance(1, 2, 3, 4));
        viewPager.setAdapter(new BaseFragmentPageAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header in step when the user swipes between pages.
                getHeader().selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onHeaderTabClick(int tabId) {
        getHeader().selectTab(tabId);
        // Moving the pager also fires onPageSelected, which selects the same tab a second time.
        viewPager.setCurrentItem(tabId);
    }
}
