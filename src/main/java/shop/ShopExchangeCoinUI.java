/*
 * Shows a grid of coin products bought with gold beans, the user's bean balance, and an exchange
 * button that is enabled only when the selected product costs no more than the balance. onInitView
 * builds the grid from CoinConverter's cached product list, starts a fetch when that list is empty
 * and the network is up, and registers the message ids. handleMessage redraws the balance and
 * button state on 40090003 and ends a pending exchange on 40090002, treating arg1 zero as success.
 * Pressing exchange shows a 60-second waiting dialog and sends the selected price through
 * GiftCheckHelper; the 40090002 reply or the timeout then unregisters the ids and closes the
 * dialog.
 */
package shop;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.WaitingDialog;

import java.util.Collections;
import java.util.List;

import shop.adapter.GoldBeanAdapter;
import shop.manager.CoinConverter;
import shop.manager.GiftCheckHelper;
import shop.model.DataChangedListener;
import shop.model.GoodsInfo;

/**
 * 功能描述：金豆兑换金币界面
 */
@Deprecated
public class ShopExchangeCoinUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GridView gridView;
    private GoldBeanAdapter adapter;

    private TextView beansCountView;
    private TextView failTipView;
    private Button exchangeButton;
    private GoodsInfo selectedProduct;
    /**
     * Registered in onInitView and again before each exchange, and unregistered when an exchange
     * ends, which also stops the 40090003 balance refresh until the next registration.
     */
    private int[] messageIds = {
            40090003,
            40100001,
            40090002,
    };

    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            // A new balance can move the selected product across the affordable line, so both the
            // count text and the button state are redone.
            case 40090003:
                refreshViews();
                break;
            case 40090002:
                unregisterMessages(messageIds);
                dismissWaitingDialog();
                // An arg1 of 0 means success and only shows a toast; any other value opens the
                // failure dialog.
                if (message.arg1 == 0) {
                    showToast(R.string.shop_exchange_coin_success);
                } else {
                    showResultDialog(R.string.common_prompt, R.string.shop_exchange_failed);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_exchange_coin);
    }

    @Override
    protected void onInitView() {
        gridView = (GridView) findViewById(R.id.shop_exchange_coin_gridview);
        beansCountView = (TextView) findViewById(R.id.shop_coin_beans_count);
        failTipView = (TextView) findViewById(R.id.shop_coin_exchange_fail_tip);
        exchangeButton = (Button) findViewById(R.id.shop_coin_exchange_button);
        // The button starts disabled because nothing is selected yet; only updateExchangeState can
        // enable it.
        exchangeButton.setEnabled(false);
        exchangeButton.setOnClickListener(this);

        gridView.setOnItemClickListener(this);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        List<GoodsInfo> products = CoinConverter.getCoinProducts();

        // A fetch starts only when the cache is empty and the network is up; offline, the grid
        // stays empty and nothing here retries.
        if (products.size() == 0 && NetworkHelper.isAvailable(getContext())) {
            fetchProducts();
        }
        // Sorts in place by GoodsInfo's natural order; onItemClick later indexes getCoinProducts()
        // by grid position, so both must see this same order.
        Collections.sort(products);
        adapter = new GoldBeanAdapter(this, products);
        gridView.setAdapter(adapter);
        // With no product selected yet, this draws the balance, hides the tip and keeps the button
        // disabled.
        refreshViews();

        findViewById(R.id.layout_check_point_detail).setOnClickListener(this);

        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(R.string.shop_exchange_gold_coin);
        getHeader().getRightIconView().setImageResource(R.drawable.icon_coin_ui_help);
    }

    private void refreshViews() {
        showBeansCount();
        updateExchangeState();
    }

    /**
     * 获取商品信息
     */
    private void fetchProducts() {
        // The listener only redraws the grid; it neither re-sorts the list nor changes the
        // selection.
        CoinConverter.fetchProducts(new DataChangedListener() {
            @Override
            public void onDataChanged() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_check_point_detail:
                BeanIncomeRecordUI.start(this);
                break;
            case R.id.shop_coin_exchange_button:
                // Returns while offline, before any waiting dialog or message registration
                // happens.
                if (showNetworkUnavailableIfNeed()) {
                    return;
                }
                // 60 * 1000 is 60000 ms; the timeout work is posted to the UI thread because it
                // unregisters messages and shows dialogs.
                showWaitingDialog(R.string.shop_exchangine, 60 * 1000, new WaitingDialog.OnTimeoutListener() {
                    @Override
                    public void onTimeout() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unregisterMessages(messageIds);
                                dismissWaitingDialog();
                                showResultDialog(R.string.common_prompt, R.string.shop_exchange_failed);
                            }
                        });
                    }
                });

                // Registering before exchangeCoin is called means a reply sent during or right
                // after the call is already listened for.
                registerMessages(messageIds);
                // selectedProduct is non-null here, because updateExchangeState enables the button
                // only in a branch that has a selection.
                GiftCheckHelper.exchangeCoin(selectedProduct.getGoodsPrice());
                break;
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // Inflated with a null parent, so the root's layout params are not used; the wrap-content
        // params passed to addContentView size it instead.
        final View inflate = getLayoutInflater().inflate(R.layout.dialog_exchange_coin_describe, null);
        Dialog dialog = new Dialog(this, R.style.DimDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.addContentView(inflate, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.shop_exchange_coin_gridview:
                // The product is read from CoinConverter's list, not the adapter, so a tap maps to
                // the right item only while that list holds the sorted order the grid shows.
                selectedProduct = CoinConverter.getCoinProducts().get(position);
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // The selection changed, so the tip and the button are re-evaluated against the
                // current balance.
                updateExchangeState();
            default:
                break;
        }
    }

    /**
     * 根据金币与金豆数量更新兑换状态
     */
    private void updateExchangeState() {
        // For example, a price of 500 with a balance of 300 shows the tip and disables the button,
        // while a price of 300 with 300 enables it, since equal is not greater.
        if (selectedProduct != null && selectedProduct.getGoodsPrice() > MasterManager.getMaster().getGoldBeanCount()) {
            failTipView.setVisibility(View.VISIBLE);
            failTipView.setText(R.string.shop_exchange_bean_not_enough_tip);
            exchangeButton.setEnabled(false);
        } else if (selectedProduct != null) {
            failTipView.setVisibility(View.INVISIBLE);
            exchangeButton.setEnabled(true);
        } else {
            failTipView.setVisibility(View.INVISIBLE);
            exchangeButton.setEnabled(false);
        }
    }

    /**
     * 显示当前金豆数量
     */
    private void showBeansCount() {
        String beansCountPrefix = getString(R.string.shop_beans_count);
        String beansCountSubfix = getString(R.string.shop_gold_beans);
        // The balance is passed to formatNumber as its decimal string, and the length of the
        // result sets the end of the colored span.
        String brokenCount = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getGoldBeanCount()));
        String beansCountString = beansCountPrefix + brokenCount + beansCountSubfix;
        SpannableStringBuilder ssb = new SpannableStringBuilder(beansCountString);
        // The colored range is fixed to start at index 6 and end at 6 plus the formatted count's
        // length. For example, "1,234" colors indices 6 to 11. It covers the number only when the
        // prefix has the length this assumes.
        ssb.setSpan(new ForegroundColorSpan(0xFFF23A4B), 6, 6 + brokenCount.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        beansCountView.setText(ssb);
    }

    /**
     * The dialog has one OK button with no listener, so it only closes and the activity stays
     * open.
     */
    public void showResultDialog(int titleId, int contentId) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(titleId);
        builder.setMessage(contentId);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.create().show();
    }
}
