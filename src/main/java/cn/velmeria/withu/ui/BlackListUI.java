/*
 * Screen that shows the accompany blacklist with pull-to-refresh, paging and removal. Requests go
 * through WithuRequest, and results come back as handler messages registered in onInitView: one
 * reports a page fetch, the other a removal. After each successful fetch the screen copies
 * BlackListManager's blacklist into its own list, and it keeps the last user id returned as the
 * paging cursor. Row taps and long presses live in the adapter; this class reacts to their
 * outcomes.
 */
package cn.velmeria.withu.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;

import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.withu.manager.BlackListManager;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.BlackListInfo;
import cn.velmeria.withu.model.WithuInfo;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.util.ArrayList;
import java.util.List;

public class BlackListUI extends BaseActivity {

    private static final String TAG = "BlackListUI";

    private PtrWithListView mListView;
    private List<WithuInfo> mBlackList = new ArrayList<>();
    private BlackListAdapter mAdapter;

    /**
     * Message ids this screen listens for: a page fetch result and a removal result, as labelled
     * in handleMessage.
     */
    private int[] messages = {40030031, 40030029};
    /**
     * Paging cursor: the last user id from the latest fetch, or 0 to start from the beginning.
     */
    private int mLatestUserId = 0;


    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030029: // 移出黑名单结果
                // arg1 0 means success and arg2 carries the user id. The entry leaves both the
                // shared blacklist and this screen's list.
                if (msg.arg1 == 0) {
                    int userId = msg.arg2;
                    BlackListManager.removeFromBlackList(userId);
                    // Removing by a new WithuInfo finds the row only if WithuInfo equality
                    // compares user ids.
                    mAdapter.getItems().remove(new WithuInfo(userId));
                    mAdapter.notifyDataSetChanged();
                    // Toasts appear only while the screen is visible, since a result can arrive
                    // after the user has left it.
                    if (isVisible()) {
                        showToast(R.string.common_remove_success);
                    }
                } else {
                    if (isVisible()) {
                        showToast(R.string.common_remove_failed);
                    }
                }
                break;
            case 40030031: // 获取黑名单结果
                // The waiting dialog opened in onInitData closes on any fetch result, success or
                // not.
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    BlackListInfo blackListInfo = (BlackListInfo) msg.obj;
                    // A non-zero cursor is kept for the next load-more request; a zero cursor
                    // takes the other completion call and sends the next load-more from 0 again.
                    if (blackListInfo.getLatedtUserId() != 0) {
                        mListView.onRefreshComplete(false, false);
                        mLatestUserId = blackListInfo.getLatedtUserId();
                    } else {
                        mListView.onRefreshComplete(false, true);
                        mLatestUserId = 0;
                    }
                    mLatestUserId = blackListInfo.getLatedtUserId();
                    // The list is rebuilt from BlackListManager on every success, so load-more
                    // shows earlier pages only if the manager keeps them.
                    mBlackList.clear();
                    mBlackList.addAll(BlackListManager.getWithuBlackList());
                    mAdapter.setItems(mBlackList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // On failure the rows stay as they were and only the refresh indicator stops.
                    mListView.onRefreshComplete(false, false);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_withu_blacklist);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.profile_accompany_title_black_list_title);
        mListView = (PtrWithListView) findViewById(R.id.blackList_listview);
        ColorDrawable divide = new ColorDrawable(0x88DFD0D0);
        mListView.getListView().setDivider(divide);
        mListView.getListView().setDividerHeight(1);
        // Refresh clears the load-more flag and restarts from cursor 0, while load-more sets it
        // and continues from mLatestUserId; offline, either one just stops the indicator.
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullToRefresh(PtrFrameLayout frame) {
                if (NetworkHelper.isConnected(getContext())) {
                    BlackListManager.setIsLoadMore(false);
                    WithuRequest.getAccompanyBlackList(0);
                } else {
                    mListView.onRefreshComplete(false, false);
                }
            }

            @Override
            public void onLoadMore(LoadMoreDelegate delegate) {
                if (NetworkHelper.isConnected(getContext())) {
                    BlackListManager.setIsLoadMore(true);
                    WithuRequest.getAccompanyBlackList(mLatestUserId);
                } else {
                    mListView.onRefreshComplete(false, false);
                }
            }
        });
        registerMessages(messages);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // The adapter wraps mBlackList, the same list that is later cleared and refilled, and also
        // serves as the click and long-click listener.
        mAdapter = new BlackListAdapter(this, mBlackList);
        mListView.getListView().setAdapter(mAdapter);
        mListView.getListView().setOnItemClickListener(mAdapter);
        mListView.getListView().setOnItemLongClickListener(mAdapter);
        // Offline, no request is sent and the list stays empty until the user pulls to refresh.
        if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.common_loading_data);
            BlackListManager.setIsLoadMore(false);
            WithuRequest.getAccompanyBlackList(0);
        }

    }
}
