/*
 * An activity with two header tabs, contribution and like ranking, each backed by a fragment for
 * the room id from the launch intent. Selecting a page selects its tab, and clicking a tab moves
 * the pager. The activity also listens for message 40120016 and finishes when it arrives.
 */
package chatroom.roomrank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import chatroom.core.model.RoomInfo;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

public class RoomContributionUI extends BaseActivity {
    private ViewPager viewPager;
    private int roomId;
    /**
     * Registered in onCreate; handleMessage finishes the activity when this message id arrives.
     */
    private int[] messageIds = {40120016};

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40120016) {
            finish();
        }
        // Returns false even after finishing.
        return false;
    }

    public static void startByRoomId(Context context, long roomId) {
        Intent intent = new Intent(context, RoomContributionUI.class);
        intent.putExtra("extra_room_id", roomId);
        context.startActivity(intent);
    }

    /**
     * A null room info starts nothing.
     */
    public static void startByRoomInfo(Context context, RoomInfo roomInfo) {
        if (roomInfo == null) {
            return;
        }
        Intent intent = new Intent(context, RoomContributionUI.class);
        intent.putExtra("extra_room_id", roomInfo.getRoomId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The long extra is cast to int because both fragment factories take an int id; a missing
        // extra gives 0.
        roomId = (int) getIntent().getLongExtra("extra_room_id", 0);
        setContentView(R.layout.ui_room_contribution);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);

        // The tab order must match the fragment order below: contribution at index 0, likes at
        // index 1.
        initHeaderTab(new String[]{getString(R.string.chat_room_contribution), getString(R.string.chat_room_like_rank_tab)});
        getHeader().selectTab(0);

        viewPager = (ViewPager) $(R.id.room_contribution_viewpager);

        List<BaseFragment> fragments = new ArrayList<>(2);
        fragments.add(RoomContributionFragment.newInstance(roomId));
        fragments.add(RoomLikeRankFragment.newInstance(roomId));

        BaseFragmentPageAdapter adapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header tab in step when the page changes by swiping.
                getHeader().selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onHeaderTabClick(int index) {
        super.onHeaderTabClick(index);
        getHeader().selectTab(index);
        // Keeps the pager in step when a tab is clicked.
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onInitData() {

    }
}
