/*
 * Shows the gift notifications stored in the GiftNotifyTable as a paged list. Each page is read on
 * the common thread and appended back on the UI thread. onInitData loads the first page, and each
 * load-more callback reads the next page, starting below the reach time of the last item shown.
 * The header's right text clears both the list and the table, and it is enabled only while the
 * adapter holds items. Closing the screen trims old rows from the table in the background.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import app.database.FunctionDatabase;
import app.db.tables.GiftNotifyTable;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.adapter.RecentGiftAdapter;
import gift.model.GiftNotify;

import java.util.List;

public class GiftNotifyUI extends BaseActivity implements AbsListView.OnScrollListener, OnRefreshListener {

    private RecentGiftAdapter adapter;
    private PtrWithListView listView;
    /**
     * Guards loadGifts against overlapping queries. It is set before the background read and
     * cleared only in the UI-thread callback, after the rows are appended.
     */
    private boolean loading;

    public static void start(Context context) {
        Intent intent = new Intent(context, GiftNotifyUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message message) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_common_header_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(R.string.gift_notify);
        getHeader().getRightText().setText(R.string.common_clear);

        listView = (PtrWithListView) findViewById(R.id.list);
        // Pull-to-refresh is turned off, so new pages arrive only through onLoadMore.
        listView.setPullToRefreshEnabled(false);
        listView.setEmptyIcon(R.drawable.common_icon_no_data_boy);
        listView.setEmptyText(R.string.gift_notify_list_no_data);
        listView.bindEmptyViewToList();
        adapter = new RecentGiftAdapter(this);
        listView.getListView().setAdapter(adapter);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void onInitData() {
        loadGifts();
        updateClearEnabled();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // The list is cleared on the UI thread at once, so the screen and the clear button update
        // without waiting for the table delete that runs on the common thread.
        adapter.getItems().clear();
        adapter.notifyDataSetChanged();
        updateClearEnabled();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).deleteAll();
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing to do here.
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void updateClearEnabled() {
        getHeader().getRightText().setEnabled(!adapter.getItems().isEmpty());
    }

    private void loadGifts() {
        if (loading) {
            return;
        }
        loading = true;
        // Paging cursor: if the last item's reach time is 1500, the next query asks for notifies
        // before 1500. An empty adapter passes 0. The cast is needed because the adapter's items
        // are read here as plain objects.
        final long before = adapter.getItems().isEmpty() ? 0 : ((GiftNotify) adapter.getItems().get(adapter.getItems().size() - 1)).getReachTime();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final List<GiftNotify> list = DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).loadNotifiesBefore(before);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.getItems().addAll(list);
                        adapter.notifyDataSetChanged();
                        updateClearEnabled();
                        // The second flag is true when fewer than 20 rows came back: 7 rows gives
                        // true, and a full batch of 20 gives false.
                        listView.onRefreshComplete(adapter.isEmpty(), list.size() < 20);
                        // Reset last, after the adapter holds the new rows, so a load-more that
                        // arrives earlier is dropped and cannot compute the same cursor twice.
                        loading = false;
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the common thread after super.finish(), so trimming does not delay
                // closing.
                DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).trimOldNotifies();
            }
        });
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Each load-more request pages further back through loadGifts, whose loading flag drops
        // requests while a read is in flight.
        loadGifts();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frameLayout) {
    }
}
