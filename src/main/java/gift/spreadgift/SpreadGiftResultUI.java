/*
 * Lists the grab records of one gift session, with the header fragment above the list and a refund
 * tip below it. start passes the user id, session id and postscript through the Intent, and
 * onPreInitView reads them back. onInitView builds the list, header and footer, and onInitData
 * sends the first request. The reply arrives in handleMessage as message 40150011, which binds the
 * header, fills the adapter through showGifts and shows or hides the footer. Load-more calls
 * requestPage again. requestPage sets isLoadingMore, which tells showGifts whether to append the
 * new records or replace the current ones.
 */
package gift.spreadgift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import gift.spreadgift.adapter.SpreadGiftResultAdapter;
import gift.spreadgift.model.SpreadGiftInfo;
import gift.spreadgift.model.SpreadGiftRecord;

/**
 * <p/>
 * 类描述 房间红包列表
 */
public class SpreadGiftResultUI extends BaseActivity implements View.OnClickListener, OnRefreshListener {

    /**
     * Holds the most recent successful reply and is replaced on each page.
     */
    private SpreadGiftInfo giftInfo;
    /**
     * Set by requestPage before each request; showGifts reads it to choose between appending and
     * replacing.
     */
    private boolean isLoadingMore;
    private long giftSessionId;
    private int userId;
    private String postScript;

    /**
     * Registered in onCreate and handled in handleMessage.
     */
    private int[] messageIds = new int[]{
            40150011,
            40120016
    };

    /**
     * The extra keys must match those read in onPreInitView.
     */
    public static void start(Context context, int userId, long giftSessionId,String postScript) {
        Intent intent = new Intent(context, SpreadGiftResultUI.class);
        intent.putExtra("userId", userId);
        intent.putExtra("gift_session_id", giftSessionId);
        intent.putExtra("gift_postscript", postScript);
        context.startActivity(intent);
    }


    private RelativeLayout headerLayout;

    private ImageButton backButton;
    private TextView titleView;

    private PtrWithListView refreshList;
    private SpreadGiftResultAdapter adapter;
    private SpreadGiftResultHeader headerFragment;
    private View refundTipView;

    /**
     * For 40150011, arg1 of 0 means success and obj holds the SpreadGiftInfo; the waiting dialog
     * is dismissed on success and on failure alike.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40150011:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    giftInfo = (SpreadGiftInfo) msg.obj;

                    // Guards against a reply arriving before addHeaderFragment has created the
                    // header.
                    if (headerFragment != null) {
                        headerFragment.bindGift(giftInfo);
                    }
                    showGifts();
                    // Compared on every reply, so the footer follows whoever the latest page
                    // reports as sender.
                    if (giftInfo.getSenderId() == MasterManager.getMasterId()) {
                        // 只有发红包的人显示退款提示
                        refundTipView.setVisibility(View.VISIBLE);
                    } else {
                        refundTipView.setVisibility(View.GONE);
                    }
                } else {
                    // On failure, true is passed in the position where showGifts passes whether
                    // more pages exist.
                    refreshList.onRefreshComplete(adapter.isEmpty(), true);
                }
                break;
            case 40120016:
                // This message closes the list screen.
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_distribute_gift_result);
        // Messages are registered before onInitData sends the request, so the reply cannot arrive
        // unregistered.
        registerMessages(messageIds);
        showWaitingDialog(R.string.common_loading_data);
    }

    @Override
    protected void onPreInitView() {
        // Missing extras default to 0, which makes the first request use session id 0.
        giftSessionId = getIntent().getLongExtra("gift_session_id", 0);
        userId = getIntent().getIntExtra("userId", 0);
        postScript = getIntent().getStringExtra("gift_postscript");
    }

    @Override
    protected void onInitView() {
        headerLayout = (RelativeLayout) findViewById(R.id.profile_common_header);
        backButton = (ImageButton) findViewById(R.id.profile_header_left_icon_btn);
        titleView = (TextView) findViewById(R.id.profile_header_text_title);


        refreshList = (PtrWithListView) findViewById(R.id.distribute_flower_stat_list);
        refundTipView = createRefundTip();

        // The header and footer are added before setAdapter, which older ListView versions
        // require. The inflated header holds the container that addHeaderFragment fills.
        refreshList.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.ui_chat_room_distribute_gift_result_fragment, null));
        refreshList.getListView().addFooterView(refundTipView);

        // Must run after the header layout above is inflated, since the transaction targets a
        // container inside it.
        addHeaderFragment();
        adapter = new SpreadGiftResultAdapter(getContext());
        refreshList.getListView().setAdapter(adapter);

        refreshList.setOnRefreshListener(this);
        // Pull-to-refresh is off, so onPullToRefresh is never driven; load-more is the only paging
        // path.
        refreshList.setPullToRefreshEnabled(false);
        refreshList.setEmptyViewEnabled(false);

        headerLayout.setBackgroundResource(R.color.chat_room_distribute_gift_header_color);
        titleView.setText(R.string.gift_distribute_gift);
        titleView.setTextColor(getResources().getColor(R.color.white));
        backButton.setImageResource(R.drawable.common_exit_icon_selector);
        backButton.setOnClickListener(this);

        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onInitData() {
        requestPage();
    }

    /***
     * 头部
     ***/
    private void addHeaderFragment() {
        // Reuses an existing fragment so repeated calls do not build a second header.
        if (headerFragment == null) {
            headerFragment = SpreadGiftResultHeader.newInstance(userId, postScript);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.distribute_gift_list_header_container, headerFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 尾部提示语
     **/
    private View createRefundTip() {
        // Built in code and added as the list footer; handleMessage shows it only to the sender.
        TextView textView = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, ViewHelper.dp2px(this, 20.0F), 0, ViewHelper.dp2px(this, 10.0F));
        textView.setTextColor(Color.parseColor("#a9a9a9"));
        textView.setText(R.string.chat_room_distribute_gift_refund_tip);
        textView.setTextSize(14.0f);

        return textView;
    }

    /**
     * The cursor is the user id of the last loaded record, and 0 asks for the first page. For
     * example, if the list ends with user 5001, the next request passes 5001.
     */
    private void requestPage() {
        // 分页获取领取记录
        if (adapter.getItems().size() > 0) {
            isLoadingMore = true;
            int requesterId = adapter.getItem(adapter.getCount() - 1).getUserId();
            GiftRequest.getGrabGiftInfo(giftSessionId, requesterId);
        } else {
            isLoadingMore = false;
            GiftRequest.getGrabGiftInfo(giftSessionId, 0);
        }
    }

    /**
     * A first-page reply clears the adapter before adding; a load-more reply appends. The has-more
     * flag equals 1 when another page exists.
     */
    private void showGifts() {
        if (!isLoadingMore) {
            adapter.getItems().clear();
        }
        adapter.getItems().addAll(giftInfo.getRecords());
        adapter.setGiftInfo(giftInfo);
        adapter.notifyDataSetChanged();
        refreshList.onRefreshComplete(adapter.isEmpty(), giftInfo.getHasMore() == 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_header_left_icon_btn:
                finish();
                break;
        }
    }
    @Override
    public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
        requestPage();
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {

    }
}
