/*
 * Shows the people the user has invited as a list with pull-to-refresh and load-more paging, with
 * buttons to share an invitation or open the invitation picture page. onCreate wires up the views
 * and calls initData, which reads share params and the invite code from the intent, sets up the
 * adapter and makes the first request. requestList asks InviteApi for invitees after a given
 * update time, turns each record into a VisitorInfo, and posts both the list update and the end of
 * the refresh or load-more to the UI thread. A first load that succeeds with no records switches
 * to the empty layout instead.
 */
package invitation.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.net.InviteApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.UriUtils;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.bumptech.glide.Glide;
import com.torvedor.music.R;

import common.ui.BaseActivity;

import invitation.data.InvitationShareHelper;
import invitation.model.InvitationDetail;
import invitation.model.InvitationRecord;
import invitation.share.InvitationShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import profile.adapter.VisitorAdapter;
import profile.data.VisitorInfo;

public class MyInvitationListUI extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Its item list also acts as the paging cursor, because the last item's update time is sent
     * with the next load-more.
     */
    private VisitorAdapter mAdapter;
    private PtrWithListView mList;
    private TextView mDesTitle;
    private TextView mDesContent;
    private View mInviteEmptyLayout;
    private View mInviteNormalLayout;
    private ImageView mInviteEmptyImg;
    private String inviteCode;
    private HashMap<String, Object> params;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_list);

        TextView titleView = findViewById(R.id.common_header_text_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.invitation_mylist_title));
        View leftView = findViewById(R.id.common_header_left_icon_btn);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);


        mInviteEmptyLayout = findViewById(R.id.invitation_list_empty);
        mInviteEmptyImg = findViewById(R.id.invitation_list_empty_imge);
        mInviteNormalLayout=findViewById(R.id.invitation_list_normal);
        mDesTitle = findViewById(R.id.invitation_list_my_list_des_n1);
        mDesContent = findViewById(R.id.invitation_list_my_list_des_n2);
        mList = findViewById(R.id.list);
        mList.setPullToRefreshEnabled(true);
        mList.setLoadingViewEnabled(false);
        mList.setLoadMoreEnabled(true);
        mList.setOnRefreshListener(this);

        findViewById(R.id.invitation_list_empty_just).setOnClickListener(this);
        findViewById(R.id.invitation_list_empty_page).setOnClickListener(this);
        findViewById(R.id.invitation_list_action_just).setOnClickListener(this);
        findViewById(R.id.invitation_list_action_page).setOnClickListener(this);
        findViewById(R.id.invitation_list_back).setOnClickListener(this);
        initData();
    }


    private void initData() {
        // Default params are built when the launching intent does not supply any.
        params = (HashMap<String, Object>) getIntent().getSerializableExtra("params");
        if (params == null) {
            params = InvitationShareUtil.buildShareParams(2, 3, 0, 1, "0");
        }
        inviteCode = getIntent().getStringExtra("invitation_code");
        mAdapter = new VisitorAdapter(this, 0, new ArrayList<VisitorInfo>());
        mAdapter.setShowUserCard(true);
        mList.getListView().setAdapter(mAdapter);
        // isFirst is true only here, so only the opening load can switch the screen to the empty
        // layout.
        requestList(true, true);
    }

    private void requestList(final boolean isFirst, final boolean isRefresh) {
        // Paging continues from the update time of the last loaded item
        long updateTime = isRefresh || mAdapter.getItems().isEmpty() ? 0 : ((VisitorInfo) mAdapter.getItems().get(mAdapter.getItems().size() - 1)).getUpdateTime();
        // Example: if the last loaded item has update time 5000, a load-more sends 5000, while a
        // pull-to-refresh, or any request with an empty list, sends 0.
        InviteApi.fetchInviteeInfo(updateTime, response -> {
            // The response can arrive after the activity is closing, and then no view is touched.
            if (isDestroyed() || isFinishing()) {
                return;
            }
            List<VisitorInfo> visitorInfos = new ArrayList<>();
            InvitationDetail invitationDetail = response.getData();
            // This return also skips finishRefresh, so the empty layout replaces the list without
            // ending a refresh.
            if (isFirst && response.isSuccess() && (invitationDetail == null || invitationDetail.records.isEmpty())) {
                Dispatcher.runOnUiThread(() -> {
                    showEmptyView();
                });
                return;
            }
            // On failure no list update is posted, but finishRefresh below still runs, so the
            // refresh or load-more indicator stops.
            if (response.isSuccess()) {
                if (invitationDetail != null) {
                    Iterator<InvitationRecord> it = invitationDetail.records.iterator();
                    while (it.hasNext()) {
                        InvitationRecord record = it.next();
                        VisitorInfo visitorInfo = new VisitorInfo(MasterManager.getMasterId(), record.userId, 0L);
                        visitorInfo.setVisitorName(record.avatar);
                        // The record time becomes the item's update time, which the next load-more
                        // uses as its cursor.
                        visitorInfo.setUpdateTime(record.time);
                        visitorInfos.add(visitorInfo);
                    }

                }
                // visitorInfos is filled completely before it is handed to the UI thread.
                Dispatcher.runOnUiThread(() -> updateList(isRefresh, visitorInfos, invitationDetail));
            }
            Dispatcher.runOnUiThread(() -> finishRefresh(invitationDetail, isRefresh));
        });
    }

    /**
     * On refresh, the items and header texts are replaced only when records came back, so an empty
     * refresh keeps the current list. A load-more always appends. invitationDetail is non-null
     * whenever visitorInfos has items, because records are added only when it is present.
     */
    private void updateList(boolean isRefresh, List<VisitorInfo> visitorInfos, InvitationDetail invitationDetail) {
        if (isRefresh) {
            if (!visitorInfos.isEmpty()) {
                mDesTitle.setText(invitationDetail.title);
                mDesContent.setText(invitationDetail.description);
                mAdapter.getItems().clear();
                mAdapter.getItems().addAll(visitorInfos);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mAdapter.getItems().addAll(visitorInfos);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void finishRefresh(InvitationDetail invitationDetail, boolean isRefresh) {
        // Load-more stays enabled when no detail came back, for example after a failed request.
        // Otherwise the response's visible flag decides whether more pages can be loaded.
        boolean visible = invitationDetail != null ? invitationDetail.visible : true;
        mList.setLoadMoreEnabled(visible);
        // A refresh ends the pull indicator, and a load-more ends the footer loader.
        if (isRefresh) {
            mList.onRefreshComplete(false);
        } else {
            mList.getLoadMore().loadMoreFinish(false, true);
        }
    }

    private void showEmptyView() {
        mInviteNormalLayout.setVisibility(View.GONE);
        mInviteEmptyLayout.setVisibility(View.VISIBLE);
        Uri uri = UriUtils.parseResource(getContext(), R.drawable.icon_invitation_mylist_empty);
        Glide.with(getContext()).load(uri).into(mInviteEmptyImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_left_icon_btn:
            case R.id.invitation_list_back:
                finish();
                break;
            case R.id.invitation_list_empty_just:
            case R.id.invitation_list_action_just:
                // The empty-state and normal share buttons open the same dialog, passing the
                // params and invite code from the intent.
                InvitationShareHelper.showShareDialog(this, 4,params, inviteCode);
                break;
            case R.id.invitation_list_empty_page:
            case R.id.invitation_list_action_page:
                // Only the invite code is passed, not params, so the picture page falls back to
                // its own default params.
                Intent intent = new Intent(this,MyInvitationPageUI.class);
                intent.putExtra("invitation_code",inviteCode);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }


    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Both pull-to-refresh and load-more pass isFirst false, so an empty result from them
        // never shows the empty layout.
        requestList(false, true);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate loadMore) {
        requestList(false, false);
    }
}
