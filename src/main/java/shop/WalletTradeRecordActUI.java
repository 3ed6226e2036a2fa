/*
 * Shows the wallet income and expense history as three swipeable tabs: all, income and payout.
 * Each tab is a WalletTradeRecordFragment built with a type of 1, 2 or 3. The title list and the
 * fragment list are filled in the same order and handed together to BaseFragmentPageAdapter, so
 * position n of one pairs with position n of the other. StatManager is told of each resume and
 * pause.
 */
package shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;

import com.torvedor.music.R;

import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.BaseFragmentPageAdapter;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:钱包 收支明细
 */

public class WalletTradeRecordActUI extends BaseActivity {

    private String tag = "WalletTradeRecordActUI";

    private ViewPager viewPager;
    private BaseFragmentPageAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private List<String> titles;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WalletTradeRecordActUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_wallet_trade_record);
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TAB, HeaderMode.NONE);

        viewPager = (ViewPager) findViewById(R.id.wallet_trade_record_view_pager);
        // The header tabs are bound to the pager before its adapter is set.
        initHeaderTab(viewPager);

        titles = new ArrayList<>(3);
        titles.add(getString(R.string.coin_payment_details_all));
        titles.add(getString(R.string.coin_payment_details_income));
        titles.add(getString(R.string.coin_payment_details_payout));

        fragments = new ArrayList<>(3);
        // The type argument follows the title order: 1 for all, 2 for income, 3 for payout.
        fragments.add(WalletTradeRecordFragment.newInstance(1));
        fragments.add(WalletTradeRecordFragment.newInstance(2));
        fragments.add(WalletTradeRecordFragment.newInstance(3));

        pagerAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Opens on the "all" tab without a scroll animation.
        viewPager.setCurrentItem(0,false);
    }


    @Override
    public void onResume() {
        super.onResume();
        StatManager.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onPause(this);
    }

}
