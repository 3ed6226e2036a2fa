/*
 * Shows a ranking of swatch entries, with the top three in a header view and the rest in a
 * pull-to-refresh list. On init it binds whatever the RankLoader already holds and then asks the
 * loader to fetch. The loader reports back through onRankLoaded, which rebinds on the UI thread.
 * Pull-to-refresh and message 40030013 both go through loadData. loadData starts a load only when
 * the network check passes and the loader has not loaded yet; otherwise it just ends the refresh.
 * Load-more completes at once, so the list never pages.
 */
package profile;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

import profile.adapter.RankAdapter;
import profile.data.ColorGradient;
import profile.label2.loader.RankLoader;
import profile.widget.ProfileRankAdapter;

public class EulogyRankUI extends BaseActivity implements OnRefreshListener, RankLoader.RankCallback {
    private ProfileRankAdapter headerView;
    private RankAdapter rankAdapter;
    private PtrWithListView refreshView;
    private RankLoader presenter;
    /**
     * These ids are registered in onInitView, and handleMessage reloads when this id arrives.
     */
    private int[] messageIds = {40030013};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what){
            case 40030013:
                loadData();
                break;
            default:break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eulogy_rank_ui);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        setupHeader();
        refreshView = (PtrWithListView) findViewById(R.id.ptr_listview);
        refreshView.setOnRefreshListener(this);
        ViewGroup headerViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.custom_rank_header, null);
        headerView = new ProfileRankAdapter(this);
        headerViewGroup.addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshView.getListView().addHeaderView(headerViewGroup);
        rankAdapter = new RankAdapter<>(this, new ArrayList<ColorGradient.Swatch>());
        refreshView.getListView().setAdapter(rankAdapter);
        refreshView.setLoadingViewEnabled(false);
        refreshView.setLoadMoreEnabled(true);
        refreshView.showLoadingView();
        presenter = new RankLoader(this);
        super.registerMessages(messageIds);
        // Cached ranks are shown at once. direct=false keeps the loading view up when the cache is
        // empty and the device is online, because the load below will complete it.
        bindRankData(false, presenter.getRanks(), false);
        loadData();
    }


    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getLeftIconButton().setImageResource(R.drawable.common_header_back_icon);
        getHeader().getTitleText().setText(R.string.today_zan_rank);
        getHeader().getTitleText().setTextColor(getResources().getColor(R.color.black));
    }

    private void loadData() {
        boolean isRequestError = showNetworkUnavailableIfNeed();
        if (!isRequestError && !presenter.isLoaded()) {
            presenter.load(true, true);
            return;
        }
        // The refresh end is posted to the handler rather than called inline, so it runs after the
        // current callback has returned.
        getHandler().post(this::finishRefresh);
    }


    private void finishRefresh() {
        refreshView.onRefreshComplete(presenter.getRanks().isEmpty(), presenter.hasMore());
    }
    private void bindRankData(boolean direct, List<ColorGradient.Swatch> rank, boolean hasMore) {
        List<ColorGradient.Swatch> headerList = new ArrayList<>(3);
        // Copying the list means removing header entries leaves the caller's list untouched. With
        // 5 entries, the header gets entries 0 to 2 and the list gets 3 and 4. With 2 entries, the
        // header gets both, the loop breaks, and the list is empty.
        List<ColorGradient.Swatch> rankList = new ArrayList<>(rank);
        // The first three entries go to the header, the rest to the list
        for (int i = 0; i < 3; ++i) {
            if (rankList.size() > 0) {
                headerList.add(rankList.get(0));
                rankList.remove(0);
            } else {
                break;
            }
        }
        headerView.bindData(headerList);
        rankAdapter.getItems().clear();
        rankAdapter.getItems().addAll(rankList);
        rankAdapter.notifyDataSetChanged();
        // An empty result ends the refresh as empty only for a loader callback or when offline. An
        // empty initial bind while online leaves the refresh running until the load answers.
        if (rank.isEmpty()) {
            if (direct || !NetworkHelper.isConnected(getContext())) {
                refreshView.onRefreshComplete(true, hasMore);
            }
        } else {
            refreshView.onRefreshComplete(false, hasMore);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout container) {
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Load-more ends immediately and still reports that more data exists, so no further page
        // is ever requested.
        refreshView.onRefreshComplete(false, true);
    }

    @Override
    public void onRankLoaded(boolean success, boolean hasMore, List<ColorGradient.Swatch> rank) {
        // bindRankData touches views, so the work is moved onto the UI thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(success){
                    refreshView.setEmptyText(R.string.chat_room_rank_no_data_please_wait);
                    bindRankData(true,rank,hasMore);
                }else{
                    refreshView.setEmptyText(R.string.ptr_no_data_tips);
                    // On failure the list is cleared, hasMore is forced to true, and the failure
                    // empty-text is shown.
                    bindRankData(true,new ArrayList<>(),true);
                }
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {}

}
