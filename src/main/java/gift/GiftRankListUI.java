/*
 * Displays the gift ranking list held in GiftBagCache, with no paging. onInitData asks the cache
 * to refresh and immediately shows whatever it already holds. If that is empty while the network
 * is up, a waiting dialog is shown. When the refresh message arrives, refreshList dismisses the
 * dialog and rebuilds the list from the cache. Tapping a row opens GiftRankDetailUI for that user.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.config.MockPropertyTable;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.adapter.GiftRankingAdapter;
import gift.manager.GiftBagCache;
import gift.model.GiftRankItem;

/**
 * 用于显示礼物排行榜
 */

public class GiftRankListUI extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

    private final int[] messageIds = {40150007};
    private PtrWithListView listView;
    private GiftRankingAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftRankListUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40150007) {
            // Each arrival of this message reloads the list from the cache. Its arg values are not
            // checked.
            refreshList();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_common_header_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.gift_ranking_list);

        // 初始化列表
        listView = (PtrWithListView) findViewById(R.id.list);
        listView.setEmptyText(R.string.gift_received_list_no_data);
        listView.setOnRefreshListener(this);
        adapter = new GiftRankingAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.getListView().setOnItemClickListener(this);
        // 没有加载更多功能
        listView.setLoadMoreEnabled(false);

        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        requestRank();
        refreshList();
        // The dialog appears only when nothing cached can be shown and a reply can be expected.
        // refreshList, run when the message arrives, dismisses it.
        if (adapter.getItems().isEmpty() && NetworkHelper.isAvailable(getContext())) {
            showWaitingDialog(R.string.common_diaglog_freshen);
        }
    }

    private void requestRank(){
        GiftBagCache.refreshGiftBag(true);
    }

    private void refreshList() {
        // Dismissing first also covers the case where no dialog was ever shown.
        dismissWaitingDialog();
        adapter.getItems().clear();
        adapter.getItems().addAll(GiftBagCache.getGiftBagList());
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete(adapter.isEmpty());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftRankItem item = (GiftRankItem) parent.getAdapter().getItem(position);
        // Rows whose user id has an entry in MockPropertyTable do not open a detail screen.
        if (ConfigTableManager.getConfigTable(MockPropertyTable.class).getProperty(item.getUserId()) == null) {
            GiftRankDetailUI.start(this, item.getUserId());
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {

    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frameLayout) {
        // A new request is sent only when the network is available and the cache is not yet ready.
        // Otherwise the refresh indicator is closed at once, posted through the handler so it runs
        // after this callback returns.
        if (!showNetworkUnavailableIfNeed() && !GiftBagCache.isGiftBagReady()) {
            requestRank();
        } else {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete(adapter.isEmpty());
                }
            });
        }
    }
}
