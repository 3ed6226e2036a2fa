/*
 * Shows rankings in a ViewPager with one RenlaliaRankItemFragment per rank type passed to
 * newInstance, under a tab indicator. Tabs take their names from the fixed titles array in order,
 * so the Nth type gets the Nth title. The pager opens on its second page. Reselecting a tab asks
 * that page to scroll to the top through its refresh method.
 */
package renlalia;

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

public class RenlaliaRankFragment extends BaseFragment {
    private MomentPageIndicator indicator;
    private ViewPager viewPager;
    private static final String[] titles = new String[]{
            "今日",
            "本周",
            "本月",
            "总榜",
    };
    /**
     * Read from the arguments in onCreate, and must be non-null because setupPages loops over it.
     */
    private int[] titleTypes;

    /**
     * Passing no types gives a pager with no pages.
     */
    public static RenlaliaRankFragment newInstance(int... types) {
        Bundle args = new Bundle();
        args.putIntArray("title_type", types);
        RenlaliaRankFragment fragment = new RenlaliaRankFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleTypes = getArguments().getIntArray("title_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_renlalia_rank, container, false);
        bindViews(view);
        setupPages();
        return view;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    private void setupPages() {
        List<BaseFragment> fragments = new ArrayList<>(titleTypes.length);
        for (int type : titleTypes) {
            fragments.add(RenlaliaRankItemFragment.newInstance(type));
        }
        BaseFragmentPageAdapter pageAdapter = new BaseFragmentPageAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pageAdapter);
        indicator.setup(viewPager, Arrays.asList(titles), null);
        // Index 1 selects the second type's page, and false skips the scroll animation.
        viewPager.setCurrentItem(1, false);
        // 用于ViewPager下的Fragment正确响应二次点击事件
        indicator.setItemClickListener(new PageIndicatorImp.ItemClickListener() {
            @Override
            public void onItemClick(View view, String title, int position) {
            }

            @Override
            public void onItemReselect(View view, String title, int position) {
                // Only pages that implement Refreshable react to a reselect.
                Fragment it = pageAdapter.getItem(position);
                if (it instanceof FrameworkUI.Refreshable) {
                    ((FrameworkUI.Refreshable) it).refresh();
                }
            }
        });
    }

    private void bindViews(View view) {
        indicator = view.findViewById(R.id.pager_indicator);
        viewPager = view.findViewById(R.id.viewpager);
    }

}
