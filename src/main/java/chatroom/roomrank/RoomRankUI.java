/*
 * Hosts two ranking pages in a ViewPager under a two-tab header, with the consume-rank title first
 * and the like-rank title second. Each page is a RoomListRankFragment built with the same type
 * list, 1 to 4; the first page passes 2 and the second passes 1. Swiping to a page selects the
 * matching tab, and clicking a tab selects it and moves the pager, so the tab index and the page
 * index stay equal.
 */
package chatroom.roomrank;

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

public class RoomRankUI extends BaseActivity {
    private ViewPager viewPager;


    private static final String[] periodNames = {"今日", "本周", "本月", "上周", "上月"};

    /**
     * Empty, so registerMessages is given no ids, and handleMessage has no cases that act.
     */
    private int[] messageIds = new int[0];

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_room_rank);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        initHeaderTab(new String[]{getString(R.string.chat_room_consume_rank_title), getString(R.string.chat_room_like_rank_title)});
        // Tab 0 matches the pager's first page before any data is set.
        getHeader().selectTab(0);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Page order must match the tab order from onInitView, since both sides use the same
        // position.
        List<BaseFragment> fragments = new ArrayList<>(2);
        int[] typeList = new int[]{1, 2, 3, 4};
        fragments.add(RoomListRankFragment.newInstance(2, typeList));
        fragments.add(RoomListRankFragment.newInstance(1, typeList));
        BaseFragmentPageAdapter adapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                getHeader().selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onHeaderTabClick(int position) {
        getHeader().selectTab(position);
        viewPager.setCurrentItem(position);
    }
}
