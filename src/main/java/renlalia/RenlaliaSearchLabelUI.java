/*
 * Lists the users who carry one label, given as a LabelRef extra by start(). Each page request
 * runs on the HTTP thread through UserApi.searchUsersByLabel, and its result is posted back to the
 * UI thread before any view or adapter is touched. Pull-to-refresh asks for the first page and
 * replaces the list. Load-more uses the last item in the list as a cursor and appends. The
 * loadingMore field tells the async callback which of these two modes produced the request.
 */
package renlalia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import api.net.UserApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.FriendHomeUI;

import java.util.ArrayList;

import profile.data.LabelRef;

import renlalia.adapter.RenlaliaSearchLabelAdapter;
import renlalia.model.RenlaliaUserItem;

/**
 * <p>
 * 查找玩友--通过标签查询标签页面Activity
 */
public class RenlaliaSearchLabelUI extends BaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener {

    private LabelRef label;
    private RenlaliaSearchLabelAdapter resultAdapter;
    private PtrWithListView resultList;
    private View emptyView;

    /**
     * Written by loadResults at the start of every request and read later inside the callback. If
     * requests overlap, the callback sees the value from the latest request.
     */
    private boolean loadingMore = false;

    public static void start(Context context, LabelRef labelRef) {
        Intent intent = new Intent(context, RenlaliaSearchLabelUI.class);
        // A null label becomes an empty LabelRef, so the extra is always present.
        intent.putExtra("extra_label", labelRef == null ? new LabelRef() : labelRef);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_search_label);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onInitView() {
        super.onInitView();
        label = (LabelRef) getIntent().getSerializableExtra("extra_label");
        // Still guards against the extra being missing when the activity is opened some other way.
        if (label == null) {
            label = new LabelRef();
        }
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText("#" + label.getLabelName() + "#");
        resultAdapter = new RenlaliaSearchLabelAdapter(this, getHandler());
        resultAdapter.setProfileLabel(label);
        // The adapter starts with an empty list, so the later getItems().clear() and addAll()
        // calls work on this list.
        resultAdapter.setItems(new ArrayList<>());
        resultList = (PtrWithListView) $(R.id.renlalia_result_list);
        resultList.getListView().setOnItemClickListener(this);
        resultList.setOnRefreshListener(this);
        resultList.getListView().setAdapter(resultAdapter);
        emptyView = $(R.id.renlalia_result_empty_view);
    }

    @Override
    protected void onInitData() {
        // The waiting dialog times out after 15000 ms and then shows the empty view. A completed
        // request dismisses it instead.
        showWaitingDialog(R.string.friends_search_waiting, 15000, () -> onWaitTimeout());
        loadResults(false);
    }

    private void onWaitTimeout() {
        showEmptyView();
    }


    private void showEmptyView() {
        resultList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showResultList() {
        resultList.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RenlaliaUserItem item = (RenlaliaUserItem) parent.getAdapter().getItem(position);
        if (item != null) {
            // Opens the tapped user's home, passing this activity's class as the callback target.
            FriendHomeUI.startWithCallback(this, item.getUserId(), 16, 2, RenlaliaSearchLabelUI.class);
        }
    }

    private void loadResults(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // Load-more continues after the last row, using its insert date and user id. For example,
        // with 20 rows the cursor is item 19. With an empty adapter, load-more asks for the first
        // page with zero cursors, the same as a refresh.
        if (loadingMore && resultAdapter.getCount() > 0) {
            RenlaliaUserItem cursor = (RenlaliaUserItem) resultAdapter.getItem(resultAdapter.getCount() - 1);
            requestResults(cursor.getInsertDate(), cursor.getUserId(), label.getLabelName());
        } else {
            requestResults(0, 0, label.getLabelName());
        }
    }

    private void requestResults(long insertDate, int insertId, String sex) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                UserApi.searchUsersByLabel(insertId, insertDate, insertId, sex, new UserApi.UserCallback() {

                    @Override
                    public void onCompleted(final UserApi.UserListResult result) {
                        // The callback may run off the UI thread, so all view and adapter work is
                        // posted to the UI thread.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isSuccess()) {
                                    // An empty page shows the empty view only on a refresh. During
                                    // load-more the rows already loaded stay visible.
                                    if (result.getData() == null || result.getData().size() == 0) {
                                        if (!loadingMore) {
                                            showEmptyView();
                                        }
                                    } else {
                                        showResultList();
                                        // A refresh clears the old rows so the first page replaces
                                        // them. Load-more keeps them and appends.
                                        if (!loadingMore) {
                                            resultAdapter.getItems().clear();
                                        }
                                        resultAdapter.getItems().addAll(result.getData());
                                        resultAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (!loadingMore) {
                                        showEmptyView();
                                    }
                                }
                                // Runs after success, failure or an empty page alike. It stops the
                                // refresh/load-more indicator using adapter emptiness and the
                                // result's finished flag, and it dismisses the waiting dialog
                                // started in onInitData.
                                resultList.onRefreshComplete(resultAdapter.isEmpty(), result.isFinished());
                                dismissWaitingDialog();
                            }
                        });
                    }
                });
            }
        });

    }

    @Override
    protected void onStop() {
        // The adapter is marked stopped before the base class handles onStop.
        resultAdapter.setStopped(true);
        super.onStop();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {

            default:
                break;
        }
        return false;
    }


    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Pull-to-refresh reloads from the first page. onLoadMore below passes true so the next
        // page is appended.
        loadResults(false);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        loadResults(true);
    }

}
