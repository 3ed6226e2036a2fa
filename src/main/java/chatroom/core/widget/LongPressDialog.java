/*
 * Shows a full-screen quick-action dialog for one chat room user, with long-press gifts and two
 * magic grids. It opens only when the MAGIC_OPEN server flag is on. The static show() limits how
 * often it opens. setupViews builds the grids, routes taps to this class and registers messageIds.
 * onMessageReceived then either closes the dialog, refreshes the coin text or reloads the lists.
 * onClick and onGiftSelected share the clicked flag, so only the first of them acts. The closing
 * paths in this class call the overridden dismiss(), which plays an exit animation before the real
 * dismissal.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.GiftRequest;

import chatroom.core.adapter.GiftMenuAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomListManager;
import chatroom.core.model.GiftImageRequest;
import chatroom.magic.adapter.MagicGridAdapter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.ui.SimpleAnimationListener;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseMessageDialog;

import gift.manager.GiftCache;
import gift.model.GiftInfo;
import gift.model.GiftSource;

import shop.manager.GiftCheckHelper;

import java.util.List;

/**
 * 长按的弹框
 */
public class LongPressDialog extends BaseMessageDialog implements View.OnClickListener , GiftMenuAdapter.OnGiftSelectedListener {
    /**
     * Passed to registerMessages at the end of setupViews. Every code here has a case in
     * onMessageReceived, and a code added here needs one too, or it has no effect.
     */
    private int[] messageIds = {40120219, 40120215, 40090003, 40120252, 40120251, 40120262, 40120265, 40120016};
    /**
     * Static, so the 1200 ms gap in show() is measured across all instances, not per dialog.
     */
    private static long lastShowTime;
    private View rootView;
    private TextView myCoinText;
    private TextView roomCoinText;
    private GridView giftGrid;
    private GiftMenuAdapter giftAdapter;

    private GridView magicGrid;
    private GridView specificMagicGrid;
    private MagicGridAdapter magicAdapter;
    private MagicGridAdapter specificMagicAdapter;

    /**
     * The target user. setupViews compares it with the master id to decide whether the gift grid
     * is filled.
     */
    private int userId;
    private boolean clicked;

    /**
     * Returns without showing when MAGIC_OPEN is off, which is the default. Otherwise it opens
     * only when more than 1200 ms have passed since the last accepted call: shown at t=0, a call
     * at t=1000 is ignored, a call at t=1300 is shown. Ignored calls leave lastShowTime unchanged.
     */
    public static void show(Context context, int userId) {
        if (!ServerConfig.isOpen(ServerConfig.MAGIC_OPEN, false)) {
            return;
        }
        if (System.currentTimeMillis() - lastShowTime > 1200) {
            lastShowTime = System.currentTimeMillis();
            LongPressDialog dialog = new LongPressDialog(context, userId);
            dialog.show();
        }
    }

    public LongPressDialog(Context context, int userId) {
        super(context, R.style.NoDimDialogStyle);
        // On KitKat and later the layout extends under the system bars.
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // 连续点击会有弹出子界面的情况，第一次弹出需要屏蔽此后的点击事件
        this.clicked = false;
        this.userId = userId;
    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case 40120219:
            case 40120016:
            case 40120215:
                dismiss();
                break;
            case 40090003:
                refreshCoin();
                break;
            case 40120252:
            case 40120251:
                showRoomCoin();
                break;
            case 40120262:
                refreshMagicLists();
                break;

            case 40120265:
                RoomListManager.refreshRoomsByType(ChatRoomManager.getRoomBgId() != 999 ? ChatRoomManager.getRoomBgId() : 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPrepare() {
        // Stretches the window to fill the screen so the root layout can catch taps anywhere.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(layoutParams);

        // Outside touches do not close the dialog; closing goes through the click handlers, which
        // call dismiss and so play the exit animation.
        setCanceledOnTouchOutside(false);

        // A background id of 999 is requested as 0, so 999 becomes 0 and 5 stays 5. The 40120265
        // handler applies the same mapping.
        RoomListManager.refreshRoomsByType(ChatRoomManager.getRoomBgId() != 999 ? ChatRoomManager.getRoomBgId() : 0);
    }

    @Override
    protected void setupViews() {
        setContentView(R.layout.chat_room_user_long_press_layout);
        myCoinText = (TextView) findViewById(R.id.my_coin);
        roomCoinText = (TextView) findView(R.id.room_coin);
        giftGrid = (GridView) findViewById(R.id.chat_room_long_press_gift_gridview);
        magicGrid = (GridView) findViewById(R.id.chat_room_long_press_magic_gridview);
        specificMagicGrid = (GridView) findViewById(R.id.chat_room_long_press_specific_magic_gridview);

        rootView = findViewById(R.id.chat_room_user_layout);
        // Kept invisible until the first layout pass, when startEnterAnimation reveals it with the
        // enter animation.
        rootView.setVisibility(View.INVISIBLE);

        // Both magic adapters start empty for the same user and are filled by refreshMagicLists
        // when its message arrives.
        magicAdapter = new MagicGridAdapter(getContext(), userId);
        magicGrid.setAdapter(magicAdapter);
        magicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendMagic(position, magicAdapter);
            }
        });

        specificMagicAdapter = new MagicGridAdapter(getContext(), userId);
        specificMagicGrid.setAdapter(specificMagicAdapter);
        specificMagicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendMagic(position, specificMagicAdapter);
            }
        });

        // The gift grid is filled only for other users. When the target is the master, the grid
        // gets no adapter and stays empty.
        if (userId != MasterManager.getMasterId()) {
            List<GiftInfo> gifts = GiftCache.getLongPressGifts();
            giftAdapter = new GiftMenuAdapter(getContext());
            giftAdapter.getItems().addAll(gifts);
            giftAdapter.setListener(this);
            giftGrid.setAdapter(giftAdapter);
            // A grid item tap only dismisses. Sending is driven by onGiftSelected, the listener
            // set on the adapter.
            giftGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                }
            });
        }
        // Taps on the root, the outer layout and the close button all reach onClick, which
        // dismisses once.
        rootView.setOnClickListener(this);
        findViewById(R.id.chat_room_user_long_press_layout).setOnClickListener(this);
        findViewById(R.id.magic_info_ui_close).setOnClickListener(this);

        // Sets the coin views before any message arrives. Registering messages comes last, so the
        // handlers only run once the views exist.
        showRoomCoin();
        refreshCoin();
        startEnterAnimation();
        registerMessages(messageIds);
    }

    private void startEnterAnimation() {
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so the animation runs on the first layout pass
                // only, not on every relayout.
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter_anim);
                rootView.setVisibility(View.VISIBLE);
                rootView.startAnimation(anim);
            }
        });
    }

    /**
     * 刷新金币
     */
    private void refreshCoin() {
        // Formats the master's total coin count into the shop_my_coin string.
        myCoinText.setText(getFormattedString(R.string.shop_my_coin, MasterManager.getMaster().getTotalCoinCount()));
    }

    /**
     * 隐藏房间内金币，只显示我的金币
     */
    private void showRoomCoin() {
        roomCoinText.setVisibility(View.GONE);
        myCoinText.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        // Plays the exit animation on rootView and defers the real dismissal until it ends.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim);
        anim.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting to rootView runs the hide and dismissal after the animation callback has
                // returned.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        rootView.setVisibility(View.INVISIBLE);
                        dismissSafely();
                    }
                });
            }
        });
        rootView.startAnimation(anim);
    }

    private void dismissSafely() {
        try {
            // An IllegalArgumentException from the base dismiss, such as when the window is no
            // longer attached, is caught and printed instead of crashing.
            super.dismiss();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the first tap dismisses; later taps during the exit animation are ignored.
        if (clicked) {
            return;
        }
        clicked = true;
        dismiss();
    }

    @Override
    public void onGiftSelected(GiftInfo data) {
        // Ignores a null gift or any call after a first click. The flag is set before the network
        // check, so even an attempt that fails blocks further ones.
        if (clicked || data == null) {
            return;
        }
        clicked = true;
        // With no network it only shows a toast. In every branch the dialog is dismissed at the
        // end.
        if (NetworkHelper.isConnected(getContext())) {
            // The gift request is sent only when the gold check returns false.
            if (!GiftCheckHelper.checkGoldInsufficient(getContext(), data.getPrice())) {
                String name = UserCardLoader.getCurrentUserCard().getUserName();
                String avatarUrl = UserCardLoader.getUserName(userId);
                GiftRequest.giveGift(name, userId, avatarUrl, data.getId(), GiftSource.FROM_QUICK_MENU);
            }
        }else {
            AppUtils.showToast(R.string.common_network_unavailable);
        }
        dismiss();
    }

    private void refreshMagicLists() {
        // Refills the normal and special grids from RoomListManager's two lists and notifies each
        // adapter so the grids redraw.
        magicAdapter.setItems(RoomListManager.getNormalRooms());
        magicAdapter.notifyDataSetChanged();
        specificMagicAdapter.setItems(RoomListManager.getSpecialRooms());
        specificMagicAdapter.notifyDataSetChanged();
    }

    private void sendMagic(int position, MagicGridAdapter adapter) {
        // With no network, or when the gold check returns true, nothing is sent and the dialog
        // stays open. Adapter items must be GiftImageRequest objects for the casts to succeed.
        if (NetworkHelper.isConnected(getContext())) {
            int type = ((GiftImageRequest) adapter.getItem(position)).getType();
            if (!GiftCheckHelper.checkGoldInsufficient(getContext(), type)) {
                ChatRoomApi.useMagic(userId, ((GiftImageRequest) adapter.getItem(position)).getId());
                dismiss();
            }
        }
    }
}
