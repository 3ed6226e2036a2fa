/*
 * Shows a user's gifts in a grid and, when the server sends one, that user's weekly gift ranking.
 * onStart fills the grid from the local gift cache and sends two requests. Their replies arrive as
 * the messages registered in onInitData. handleMessage then reloads the grid or fills the ranking,
 * but only when a reply reports success and matches the shown user. Both adapters are created in
 * onInitView, so loadGifts and showRankList need that to have run first.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import api.cpp.request.GiftRequest;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import gift.adapter.GiftGridAdapter;
import gift.adapter.WeekRankAdapter;
import gift.manager.GiftBagCache;
import gift.model.GiftBroadcastInfo;
import gift.model.GiftItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 礼物界面
 */
public class RenlaliaGiftUI extends BaseActivity {
    /**
     * The target user id goes under "userId", the key that onCreate reads back.
     */
    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, RenlaliaGiftUI.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    private int userId;

    private GiftGridAdapter giftAdapter;

    private RecyclerView rankList;
    private List<GiftBroadcastInfo> rankItems = new ArrayList<>();
    private WeekRankAdapter rankAdapter;
    private LinearLayout rankLayout;

    /**
     * These ids are registered in onInitData, and handleMessage reacts only to these two.
     */
    private int[] messageIds = {
            40150009, 40150015
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 用户礼物
            case 40150009:
                // arg1 of 0 means success, and arg2 must equal the shown user, so replies for any
                // other user are ignored.
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    loadGifts();
                }
                break;

            // 礼物排行
            case 40150015:
                // The layout is made visible before the list is filled, and showRankList hides it
                // again if the list turns out empty.
                if (msg.arg1 == 0 && msg.arg2 == userId && msg.obj != null && rankLayout != null) {
                    rankLayout.setVisibility(View.VISIBLE);
                    showRankList(msg.obj);
                }
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_renlalia_gift);

        // Falls back to 0 when the extra is missing.
        userId = getIntent().getIntExtra("userId", 0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Shows cached gifts at once; the gift reply calls loadGifts again once it arrives.
        loadGifts();

        GiftRequest.queryUserGift(userId);
        GiftRequest.queryUserGiftWeekRank(userId);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.gift);

        GridView gridView = (GridView) $(R.id.gift_grid_view);
        giftAdapter = new GiftGridAdapter(this);
        giftAdapter.setShowCount(true);
        gridView.setAdapter(giftAdapter);

        rankList = (RecyclerView) $(R.id.gift_rank_list);
        rankLayout = (LinearLayout) $(R.id.gift_rank_layout);
        rankAdapter = new WeekRankAdapter(this, rankItems);
        rankList.setLayoutManager(new LinearLayoutManager(this));
        rankList.setAdapter(rankAdapter);
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);
    }

    /**
     * Cached gifts are sorted with GiftItem.COMPARATOR, and the other gifts are then appended
     * unsorted, so the sorted ones always come first. The adapter list is cleared first, so
     * repeated calls replace the entries rather than duplicate them.
     */
    private void loadGifts() {
        List<GiftItem> giftItems = GiftBagCache.getUserGiftsForDisplay(userId, false);
        Collections.sort(giftItems, GiftItem.COMPARATOR);
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(giftItems);
        giftAdapter.getItems().addAll(GiftBagCache.getUserOtherGifts(userId, true));
        giftAdapter.notifyDataSetChanged();
    }

    private void showRankList(Object obj) {
        rankItems.clear();
        // rankItems is the same list the adapter holds, so it is changed in place before the
        // notify call.
        rankItems.addAll((List<GiftBroadcastInfo>) obj);
        if (rankItems.size() > 0) {
            rankAdapter.notifyDataSetChanged();
        } else {
            rankLayout.setVisibility(View.GONE);
        }
    }
}
