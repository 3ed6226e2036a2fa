/*
 * Shows invitation pictures in a horizontal carousel that snaps between pages, with a page
 * indicator and a row of share targets below it. initData loads the picture list, stamps each
 * entry with the invite code and fills the adapter, or shows an empty layout when no pictures
 * arrive. Choosing a share target reports the share first. A background thread then builds a
 * shortened link for the fully visible picture, renders that picture with the link in an
 * off-screen view, and saves it as a file. The file path goes to PageShareHelper, which shares it.
 * The waiting dialog shown at the start is dismissed after that save step.
 */
package invitation.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.CommonWebApi;
import api.net.InviteApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.utils.UriUtils;

import com.bumptech.glide.Glide;
import com.torvedor.music.R;

import common.cache.PathUtil;
import common.ui.BaseActivity;

import invitation.adapter.InvitationPageAdapter;
import invitation.adapter.InvitationPageHolder;
import invitation.model.InvitationCode;
import invitation.share.InvitationShareUtil;
import invitation.ui.widget.BannerIndicatorRecyclerView;
import invitation.ui.widget.ItemRecycler;

import java.util.HashMap;
import java.util.List;

import share.ShareGridView;
import share.model.ShareItem;

public class MyInvitationPageUI extends BaseActivity implements View.OnClickListener {
    RecyclerView recycler;
    RecyclerView shareRecycler;
    LinearLayoutManager layoutManager;
    /**
     * Its share items fill the share grid, and it receives the saved image path just before each
     * share.
     */
    PageShareHelper shareHelper;
    String invitationCode;
    /**
     * Holds the picture that was fully visible when a target was chosen, and the background share
     * steps read it.
     */
    InvitationCode currentItem;
    /**
     * Set to 1 in initData, then used in the share URL and passed to the adapter.
     */
    int shareType = 0;
    int shareEntry = 0;
    InvitationPageAdapter adapter;
    View emptyView;
    View normalView;
    ImageView emptyImage;
    BannerIndicatorRecyclerView indicator;


    private ItemRecycler snapHelper;
    Context context;
    private HashMap<String, Object> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_page);
        context = getContext();
        TextView titleView = findViewById(R.id.common_header_text_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.invitation_page_title));
        View leftView = findViewById(R.id.common_header_left_icon_btn);
        leftView.setVisibility(View.VISIBLE);
        leftView.setOnClickListener(this);
        recycler = findViewById(R.id.invitation_page_recycler);
        int columnSpaceDp = getContext().getResources().getInteger(R.integer.invitation_page_padding_column_space);
        int outSidePaddingDp = getContext().getResources().getInteger(R.integer.invitation_page_padding_outSide);
        int columnSpace = ViewHelper.dp2px(getContext(), columnSpaceDp);
        int outSidePadding = ViewHelper.dp2px(getContext(), outSidePaddingDp);
        // Example with a column space of 10px, outer padding of 20px and three pages: page 0 gets
        // left 20 and right 10, page 1 gets right 10, and page 2 gets right 20.
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Column spacing between pages, wider padding at both outer edges
                outRect.right = columnSpace;
                // A single page is both first and last, so it gets outer padding on both sides.
                if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = outSidePadding;
                }
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = outSidePadding;
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isScrolled = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The indicator moves only when scrolling comes to rest after actual movement, so
                // a change to idle with no scroll delta leaves it alone.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolled) {
                    isScrolled = false;
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    indicator.setIndicatorState(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0 || dy != 0) {
                    isScrolled = true;
                }
            }
        });
        // The scroll listener above reads layoutManager only while scrolling, so assigning it
        // after the listener is attached still works.
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(layoutManager);
        snapHelper = new ItemRecycler();
        snapHelper.attachToRecyclerView(recycler);
        indicator = findViewById(R.id.invitation_page_indicator);
        shareRecycler = findViewById(R.id.invitation_page_recycler_share);
        emptyView = findViewById(R.id.empty_view);
        normalView = findViewById(R.id.normal_view);
        emptyImage = findViewById(R.id.empty_view_img);
        initData();
    }

    private void initData() {
        params = (HashMap<String, Object>) getIntent().getSerializableExtra("params");
        if (params == null) {
            params = InvitationShareUtil.buildShareParams(2, 3, 0, 1, "0");
        }
        // share_entry in params must hold an Integer, or this cast fails.
        shareEntry = (int) params.get("share_entry");
        shareType=1;
        invitationCode=getIntent().getStringExtra("invitation_code");
        // The response is handled through handlePageListResponse, which moves to the UI thread
        // before touching any view.
        InviteApi.fetchInvitationImageList(response -> handlePageListResponse(response));
        shareHelper = new PageShareHelper(this);
        // loadShareItems builds the item list without showing a dialog, so the grid can show the
        // targets inline.
        List<ShareItem> shareItems = shareHelper.loadShareItems();
        ShareGridView shareGridView = new ShareGridView(this);
        shareGridView.addItems(shareItems);
        shareGridView.attachRecyclerView(shareRecycler);
        shareGridView.setOnItemClickListener((position, item) -> onShareTargetSelected(position, item));

    }

    private void handlePageListResponse(ApiResult response) {
        if (isDestroyed() || isFinishing()) return;
        if (response.getData() != null) {
            for (InvitationCode invitationCode : (List<InvitationCode>) response.getData()) {
                // this.invitationCode refers to the field, which the loop variable of the same
                // name hides, so every picture gets the code from the intent.
                invitationCode.code = this.invitationCode;
            }
        }
        Dispatcher.runOnUiThread(() -> showList(response));
    }

    private void showList(ApiResult response) {
        // A null list and an empty list both lead to the empty layout.
        if (response.getData() != null && !((List<InvitationCode>) response.getData()).isEmpty()) {
            adapter = new InvitationPageAdapter((List<InvitationCode>) response.getData());
            adapter.setMasterId(shareType);
            adapter.setRegionId(shareEntry);
            recycler.setAdapter(adapter);
            // With more than one picture, the snap helper and the indicator both start at position
            // 1. With a single picture, the indicator only gets the count.
            if (adapter.getItemCount() > 1) {
                snapHelper.recycleItem(getContext(), 1, layoutManager);
                indicator.setViewPager(adapter.getItemCount(), 1, false);
            } else {
                indicator.setViewPagerPosition(adapter.getItemCount(), false);
            }
        } else {
            normalView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            Uri uri = UriUtils.parseResource(getContext(), R.drawable.logo_invitation);
            Glide.with(getContext()).load(uri).into(emptyImage);
        }
    }

    private void onShareTargetSelected(int position, ShareItem item) {
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        // If no picture is fully visible, the method returns before reporting or showing the
        // waiting dialog.
        if (index < 0) {
            return;
        }
        currentItem = adapter.getItems().get(index);
        if (item != null) {
            // The share is reported before the image is built, so the report is sent even if image
            // generation does not finish.
            requestShare(item.getPlatformId());
        }
        showWaitingDialog("图片生成中...");
        // The link is shortened through a network call, so that step runs on the common thread.
        Dispatcher.runOnCommonThread(()->prepareShareImage(item));

    }

    private void prepareShareImage(ShareItem item) {
        // The position is 1-based: the second picture gives 2.
        int position = adapter.getItems().indexOf(currentItem) + 1;
        String url = CommonWebApi.shortenUrl(InvitationShareUtil.buildShareUrl(shareType, shareEntry, currentItem.code, currentItem.subtitle,
                String.valueOf(item.getPlatformId()), String.valueOf(position)));
        Dispatcher.runOnUiThread(() -> createShareView(url, item));
    }

    private void createShareView(String url, ShareItem item) {
        // The layout is inflated with no parent and only serves to render the image, so it is
        // never shown on screen.
        View view = LayoutInflater.from(context).inflate(R.layout.invitation_page_item_shot,null);
        InvitationPageHolder holder = new InvitationPageHolder(view,context);
        // The bitmap is captured inside the callback given to fillHolder, not right after the
        // call, so the holder is filled before it is drawn.
        adapter.fillHolder(holder,currentItem,null,url,true,tag->{
            Bitmap saveBitmap = ViewHelper.createBitmapFromLayout(this,view);
            Dispatcher.runOnCommonThread(()->saveShareImage(saveBitmap,item));
        });

    }

    private void saveShareImage(Bitmap bitmap, ShareItem item) {
        // The file name uses the current time in milliseconds, so each share writes a new file
        // under the share folder.
        String savePath = PathUtil.getStorageDir() + "/share/" + System.currentTimeMillis() + ".jpg";
        StorageUtil.saveImage(bitmap, savePath, Bitmap.CompressFormat.PNG, 70, true);
        if (shareHelper != null) {
            // The path must be set before share, because PageShareHelper.onPrepareShare shares
            // nothing while the path is empty.
            shareHelper.setImagePath(savePath);
            shareHelper.share(item);
        }
        // dismissWaitingDialog is called on the UI thread because this method runs on the common
        // thread.
        Dispatcher.runOnUiThread(this::hideLoading);
    }

    private void hideLoading() {
        dismissWaitingDialog();
    }

    private void requestShare(int type) {
            String channelId = currentItem != null ? currentItem.subtitle : "";
            // The subtitle id is the 1-based position of the fully visible picture, and it is
            // empty when no adapter or pictures exist.
            String subtitleId = adapter != null && adapter.getItemCount() > 0 ? String.valueOf(layoutManager.findFirstCompletelyVisibleItemPosition() + 1) : "";
            InviteApi.reportUserShare(1, shareEntry, type,channelId ,subtitleId);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_header_left_icon_btn:
                finish();
                break;
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
