/*
 * Shows the user's exchange records in a pull-to-refresh list that pages in steps of 24. The
 * adapter is built over CoinConverter's record list; the first open and each pull fetch from
 * cursor 0, and load-more fetches from the last shown record's timestamp. Each finished fetch goes
 * through onRecordsLoaded, which redraws the list on the UI thread and tells it whether it is
 * empty and whether CoinConverter reports every record loaded.
 */
package shop;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.List;

import shop.adapter.ExchangeRecordAdapter;
import shop.manager.CoinConverter;
import shop.model.DataChangedListener;
import shop.model.ExchangeRecord;

/**
 * 功能描述：兑换记录界面
 */
public class ShopExchangeRecordUI extends BaseActivity implements OnRefreshListener {

    private PtrWithListView listView;
    private ExchangeRecordAdapter adapter;
    /**
     * Starts true so paging stays possible until a load says otherwise; only onRecordsLoaded
     * changes it.
     */
    private boolean hasMore = true;

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_shop_exchange_record);
    }


    @Override
    protected void onInitView() {
        listView = (PtrWithListView) findViewById(R.id.list_exchange_record);
        listView.bindEmptyViewToList();
        listView.setEmptyText(R.string.shop_tip_list_no_data);
        listView.setOnRefreshListener(this);
        // Matches the page size of 24 passed to every fetch below.
        listView.setPageSize(24);
        adapter = new ExchangeRecordAdapter(getContext(), CoinConverter.getExchangeRecords(), getHandler());
        listView.getListView().setAdapter(adapter);
    }


    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.shop_exchage_record_title);
        // When offline no first load runs, and the list shows only what CoinConverter already
        // holds.
        if (NetworkHelper.isAvailable(getContext())) {
            loadRecords();
        }
    }

    private void loadRecords() {
        AppLogger.d("test", "initProductsInfo.getGoodInfo", false);
        // Cursor 0L asks for the first page; pull to refresh reuses this same request.
        CoinConverter.fetchExchangeRecords(0L, 24, new DataChangedListener() {
            @Override
            public void onDataChanged() {
                onRecordsLoaded();
            }
        });
    }

    private void onRecordsLoaded() {
        // The adapter and list are views, so the update is posted to the UI thread in case the
        // callback runs on another one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                hasMore = !CoinConverter.isAllRecordsLoaded();
                // If CoinConverter reports all records loaded, hasMore becomes false and true is
                // passed as the second argument, telling the list there are no more pages.
                listView.onRefreshComplete(adapter.isEmpty(), !hasMore);
            }
        });
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout ptrFrameLayout) {
        loadRecords();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        List<ExchangeRecord> currentList = adapter.getItems();
        if (currentList != null && !currentList.isEmpty()) {
            // The last shown record's time is the cursor for the next page of 24.
            CoinConverter.fetchExchangeRecords(currentList.get(currentList.size() - 1).getTimestamp(), 24, new DataChangedListener() {
                @Override
                public void onDataChanged() {
                    onRecordsLoaded();
                }
            });
        } else {
            // With nothing shown there is no cursor to page from, so load-more ends at once and
            // reports that no more pages exist.
            listView.onRefreshComplete(adapter.isEmpty(), true);
        }
    }
}
