/*
 * Hosts three BeanIncomeRecordFragment pages, of record types 1, 2 and 3, in a ViewPager tied to
 * the header's tab strip. The layout is set in onCreate, and onInitView builds the titles,
 * fragments and pager adapter.
 */
package shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 金豆明细
 *
 */

public class BeanIncomeRecordUI extends BaseActivity {

    private ViewPager viewPager;
    private BaseFragmentPageAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private List<String> titles;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BeanIncomeRecordUI.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_income_bean);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);
        viewPager = (ViewPager) findViewById(R.id.bean_income_record_view_pager);
        initHeaderTab(viewPager);

        titles = new ArrayList<>(3);
        titles.add(getString(R.string.coin_payment_details_all));
        titles.add(getString(R.string.coin_payment_details_income));
        titles.add(getString(R.string.coin_payment_details_payout));


        // Fragments pair with titles by index, so the first title labels type 1, the second type 2
        // and the third type 3. Both lists must change together.
        fragments = new ArrayList<>(3);
        fragments.add(BeanIncomeRecordFragment.newInstance(1));
        fragments.add(BeanIncomeRecordFragment.newInstance(2));
        fragments.add(BeanIncomeRecordFragment.newInstance(3));

        pagerAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the first page without a scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // This activity registers no messages and handles none.
        return false;
    }
}
