/*
 * Lists QB products priced in gold beans below the user's bean balance, and opens ShopQbExchangeUI
 * for a tapped product the balance can cover. onInitView reads CoinConverter's cached QB list,
 * starts a fetch when it is empty and the network is up, sorts it and gives it to the adapter. The
 * balance text is drawn once at start and again each time message 40090003 arrives. Tapping a
 * product that costs more than the balance only shows a toast.
 */
package shop;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shop.adapter.QbSelectAdapter;
import shop.manager.CoinConverter;
import shop.model.DataChangedListener;
import shop.model.GoodsInfo;

/**
 * 功能描述：QB兑换商品选择界面
 */
public class ShopQbExchangeSelectUI extends BaseActivity implements AdapterView.OnItemClickListener{

    private ListView listView;
    private TextView beansCountView;
    private QbSelectAdapter adapter;
    /**
     * The empty list is a placeholder; onInitView replaces it with the list from CoinConverter.
     */
    private List<GoodsInfo> products = new ArrayList<>(0);
    /**
     * Only the balance-change id is registered, and nothing in this class unregisters it.
     */
    private int[] messageIds = new int[]{
            40090003,
    };

    @Override
    protected boolean handleMessage(Message message) {
        if (message.what == 40090003){
            updateBeansCount();
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_qb_exchange_select);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchange_qq_coin);
        listView = (ListView) findViewById(R.id.qb_exchange_list);
        beansCountView = (TextView) findViewById(R.id.shop_qb_beans_count);
        products = CoinConverter.getQbProducts();
        // The fetch runs only for an empty cache with the network up; its listener just redraws
        // the list.
        if (products.size() == 0 && NetworkHelper.isAvailable(getContext())) {
            fetchProducts();
        }
        // Sorted in place before the adapter is built, so list positions follow GoodsInfo's
        // natural order.
        Collections.sort(products);
        adapter = new QbSelectAdapter(this, products);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        updateBeansCount();

        registerMessages(messageIds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.qb_exchange_list:
                // The item comes from the adapter, so the tapped position maps to exactly the
                // product shown.
                GoodsInfo selected = (GoodsInfo) parent.getAdapter().getItem(position);
                // Both sides are cast to int before comparing; a price of 1000 with a balance of
                // 999 shows the toast, while 1000 with 1000 opens the input screen.
                if ((int) selected.getGoodsPrice() > (int) MasterManager.getMaster().getGoldBeanCount()){
                    showToast(R.string.shop_exchange_bean_not_enough_tip);
                    return;
                }
                // The next screen checks the balance again before it enables its exchange button.
                ShopQbExchangeUI.launch(getContext(), selected);
                break;
            default:
                break;
        }
    }

    /**
     * 获取商品信息
     */
    private void fetchProducts() {
        CoinConverter.fetchProducts(new DataChangedListener() {
            @Override
            public void onDataChanged() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 显示当前金豆数量
     */
    private void updateBeansCount() {
        String beansCountPrefix = getString(R.string.shop_beans_count);
        String beansCountSubfix = getString(R.string.shop_gold_beans);
        // The formatted count's length sets how far the colored span reaches.
        String brokenCount = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getGoldBeanCount()));
        String beansCountString = beansCountPrefix + brokenCount + beansCountSubfix;
        SpannableStringBuilder ssb = new SpannableStringBuilder(beansCountString);
        // The colored range runs from index 6 to 6 plus the count's length. For example, "1,234"
        // colors indices 6 to 11, which matches the number only for a prefix of the assumed
        // length.
        ssb.setSpan(new ForegroundColorSpan(0xFFF23A4B), 6, 6 + brokenCount.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        beansCountView.setText(ssb);
    }
}
