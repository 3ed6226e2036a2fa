/*
 * Hosts two gift record lists as tabs in a ViewPager. The first tab is a GiftDetailsFragment of
 * type 1 and the second of type 3, with titles from string resources in the same order.
 */
package gift;

import android.content.Context;
import android.content.Intent;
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

/**
 * 收到礼物记录和赠送礼物记录集合Activity
 */
public class GiftDetailsUI extends BaseActivity {

    private ViewPager viewPager;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GiftDetailsUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_in_out_record);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The header tab strip is bound to the pager here, before onInitData gives the pager its
        // adapter.
        initHeaderTab(viewPager);
    }

    @Override
    protected void onInitData() {
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.gift_in_record));
        titles.add(getString(R.string.gift_out_record));

        List<BaseFragment> fragments = new ArrayList<>(2);
        fragments.add(GiftDetailsFragment.newInstance(1));
        fragments.add(GiftDetailsFragment.newInstance(3));
        viewPager.setAdapter(new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments, titles));
        // An offscreen limit equal to the tab count keeps both fragments alive, so neither list is
        // torn down when the other tab is shown.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Passing false selects the first tab without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
