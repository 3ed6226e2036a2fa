/*
 * Shows the current user's gifts as a grid, with entry rows to the ranking, notification and
 * generator screens and a header menu for the two detail screens. onInitData registers the
 * messages, fills the grid from GiftBagCache, asks the server for the user's gifts and dismisses
 * gift notifications. Later messages redraw the grid or the red dot. onResume also refreshes the
 * dot, so a change made on another screen shows on return.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.torvedor.music.R;

import common.cache.NotificationHelper;
import common.settings.RedDotSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.PopupMenu;

import gift.adapter.GiftGridAdapter;
import gift.manager.GiftBagCache;
import gift.model.GiftItem;

import java.util.Collections;
import java.util.List;

public class MyGiftUI extends BaseActivity implements View.OnClickListener {

    private GiftGridAdapter giftAdapter;
    private View redDot;
    /**
     * Each id is handled in handleMessage: one updates the red dot, two always refresh the grid,
     * and one refreshes it only when its args match.
     */
    private final int[] messageIds = {
            40150009,
            40150002,
            40150005,
            40000024
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, MyGiftUI.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 40000024:
                updateRedDot();
                break;
            case 40150002:
            case 40150005:
                refreshGifts();
                break;
            case 40150009:
                // Refreshes only when arg1 is 0 and arg2 is the current user's id. A message for
                // another user leaves the grid untouched.
                if (msg.arg1 == 0 && msg.arg2 == MasterManager.getMasterId()) {
                    refreshGifts();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_my_gift);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(R.string.gift);
        getHeader().getRightText().setText(R.string.gift_record);

        redDot = findViewById(R.id.gift_notify_red_dot);
        GridView giftGrid = (GridView) $(R.id.gift_grid_view);
        giftAdapter = new GiftGridAdapter(this);
        giftAdapter.setShowCount(true);
        giftGrid.setAdapter(giftAdapter);

        findViewById(R.id.gift_rank_layout).setOnClickListener(this);
        findViewById(R.id.gift_notify_layout).setOnClickListener(this);
        findViewById(R.id.gift_generate_layout).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);
        refreshGifts();
        GiftRequest.queryUserGift(MasterManager.getMasterId());
        // 收起礼物相关通知
        NotificationHelper.cancelGiftNotification();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        final String[] items = {getString(R.string.gift_details), getString(R.string.gift_give_details)};
        PopupMenu popupMenu = new PopupMenu(this, items);
        popupMenu.setOnItemClickListener(new PopupMenu.OnPopupItemClickListener() {
            @Override
            public void onItemClick(PopupMenu popupMenu, int position) {
                // The tapped entry is compared with the label strings rather than matched by
                // position, so reordering items keeps each label tied to its screen.
                if (items[position].equals(getString(R.string.gift_details))){
                    GiftDetailsUI.start(getContext());
                } else if (items[position].equals(getString(R.string.gift_give_details))){
                    GiftGiveDetailsUI.start(getContext());
                }
            }
        });
        popupMenu.showAsDropDown(v);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_rank_layout:
                GiftRankListUI.start(this);
                break;
            case R.id.gift_notify_layout:
                GiftNotifyUI.start(this);
                break;
            case R.id.gift_generate_layout:
                GiftGeneratorUI.start(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateRedDot();
    }

    private void refreshGifts() {
        // Display gifts are sorted with GiftItem.COMPARATOR, then the other gifts are appended
        // unsorted, so they always follow the sorted block.
        List<GiftItem> list = GiftBagCache.getUserGiftsForDisplay(MasterManager.getMasterId(), false);
        Collections.sort(list, GiftItem.COMPARATOR);
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(list);
        giftAdapter.getItems().addAll(GiftBagCache.getUserOtherGifts(MasterManager.getMasterId(), true));
        giftAdapter.notifyDataSetChanged();
    }

    private void updateRedDot() {
        // Visibility is read from RedDotSettings on every call rather than kept on the activity.
        redDot.setVisibility(RedDotSettings.isGift() ? View.VISIBLE : View.GONE);
    }
}
