/*
 * A fragment with a tabbed pager holding one RoomRankFragment per title type from the arguments,
 * all of the same rank type. The pager opens on the second page and keeps every page alive.
 * Reselecting the tab already shown refreshes that page if it implements FrameworkUI.Refreshable.
 */
package chatroom.roomrank;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;

import home.FrameworkUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moment.widget.MomentPageIndicator;
import moment.widget.PageIndicatorImp;

public class RoomListRankFragment extends BaseFragment {

    private int[]               titleTypes;
    /**
     * Titles are matched to pages by index, so the order of titleTypes must follow this order.
     */
    private static final String[] tabTitles = new String[]{"今日", "本周", "本月", "总榜"};

    private MomentPageIndicator pageIndicator;
    private ViewPager           viewPager;
    private int roomRankType;

    /**
     * The title types are varargs; each one becomes a page in the order given.
     */
    public static RoomListRankFragment newInstance(int roomRankType, int... titleTypes) {
        RoomListRankFragment fragment = new RoomListRankFragment();
        Bundle arguments = new Bundle();
        arguments.putIntArray("title_type", titleTypes);
        arguments.putInt("room_rank_type", roomRankType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so onCreateView can use them to build the pager.
        titleTypes = getArguments().getIntArray("title_type");
        roomRankType = getArguments().getInt("room_rank_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_room_list_rank, container, false);
        initViews(contentView);
        setupPager();
        return contentView;
    }

    private void setupPager() {
        // Capacity 5 is only the initial size; the list grows to one entry per title type.
        List<BaseFragment> fragments = new ArrayList<>(5);
        for (int titleType : titleTypes) {
            RoomRankFragment fragment = RoomRankFragment.newInstance(roomRankType, titleType);
            fragments.add(fragment);
        }
        BaseFragmentPageAdapter pagerAdapter = new BaseFragmentPageAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        List<String> titleList = Arrays.asList(tabTitles);
        pageIndicator.setup(viewPager, titleList, null);
        // Index 1, the second tab, is shown first without animation.
        viewPager.setCurrentItem(1, false);
        // A limit equal to the page count keeps every page alive while swiping between them.
        viewPager.setOffscreenPageLimit(fragments.size());
        pageIndicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View view, String tag, int position) {

            }

            @Override
            public void onItemReselect(View view, String tag, int position) {
                // Only a reselected tab triggers a refresh; a first selection is ignored.
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof FrameworkUI.Refreshable) {
                    ((FrameworkUI.Refreshable) fragment).refresh();
                }
            }
        });
    }

    private void initViews(View contentView) {
        pageIndicator = (MomentPageIndicator) contentView.findViewById(R.id.pager_indicator);
        viewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

}
