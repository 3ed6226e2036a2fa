/*
 * Shows one category of ornaments as a grid and drives a bottom purchase panel from broadcast
 * messages. onCreate reads the category from the arguments. onCreateView then registers the
 * message codes, binds the views, loads that category's ornament list and attaches it to the
 * RecyclerView. Selection and price state live in the shared OrnamentController from
 * OrnamentManager.getManager(): refreshPanel reads its selected ornament to fill the price,
 * duration and buy button, and both popups change that ornament and call refreshPanel again.
 * Gifting goes through a friend selector whose result arrives in onActivityResult and ends in
 * sendBuy, and onDestroyView clears the selection and stops effects.
 */
package ornament;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.svga.YWSVGAView;
import common.ui.BaseFragment;
import common.ui.HeaderMode;

import friend.FriendSelectorUI;
import friend.util.FriendManager;

import gift.GiftGeneratorUI;
import gift.image.GiftImages;

import java.util.ArrayList;
import java.util.List;

import ornament.adapter.OrnamentFrameAdapter;
import ornament.core.OrnamentHelper;
import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentController;
import ornament.model.fly.OrnamentRank;
import ornament.model.fly.OrnamentState;
import ornament.widget.OrnamentFlyView;

import shop.BuyCoinActUI;
import shop.manager.GiftCheckHelper;

public class OrnamentTypeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Message codes this fragment subscribes to in onCreateView; onHandleMessage switches on the
     * same values, so a code added here needs a matching case there to have any effect.
     */
    private static final int[] ornamentIds = {
            40300001,
            40300002,
            40300003,
            40300005,
            40300004,
            40300008,
            40300010,
            40300011,
            40300015,
            40300016
    };
    /**
     * Argument key that OrnamentTypeUI.showFragment also writes, as the literal "type", when it
     * builds the fragment.
     */
    private static final String BUNDLE_KEY_TYPE = "type";
    /**
     * Request code passed to FriendSelectorUI.start and checked in onActivityResult to recognise
     * the friend picker's result.
     */
    private static final int REQ_CODE_SELECT_FRIEND = 1000;

    private LinearLayout bottomLayout;
    /**
     * Ornament category; it stays 0 when no arguments were set, which falls to the default branch
     * in initViews and leaves layoutManager unset.
     */
    private int type = 0;
    private View contentView;
    private TextView buyTypeText;
    private TextView sendGiftText;
    private RecyclerView recyclerView;
    private RelativeLayout userCardLayout;
    private RecyclingImageView buyTypeIcon;
    private TextView buyText;

    private YWSVGAView svgaView;
    private OrnamentFlyView flyView;
    private OrnamentFrameAdapter adapter;
    /**
     * List handed to the adapter; when the lookup chain in loadOrnaments throws a
     * NullPointerException, it is replaced with an empty list and the grid shows nothing.
     */
    private List<Ornament> ornaments;
    private GridLayoutManager layoutManager;
    private TextView durationText;

    /**
     * arg1 and arg2 carry an ornament id and a category, as their use with refreshPanel and
     * getOrnamentById shows, and the category decides which effect is touched. Every path returns
     * false.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {

            case 40300001:
                int mountId = msg.arg1;
                break;
            case 40300002:
                // Category 4 updates are ignored here; category 3 updates restart the fly view
                // with the id sent, or with the first category 3 ornament when arg1 is 0.
                if (msg.arg2 == 4) {
                    return false;
                }
                if (msg.arg2 == 3) {
                    int ornamentId = msg.arg1 != 0 ? msg.arg1 : OrnamentManager.getFirstOrnamentId(msg.arg2);
                    OrnamentHelper.showFly(ornamentId, flyView);
                    return false;
                }
                // Both values zero clears every effect: the fly particles stop and the SVGA view
                // is stopped and hidden.
                if (msg.arg1 == 0 && msg.arg2 == 0) {
                    flyView.stopAll();
                    svgaView.stopAnimation();
                    svgaView.setVisibility(View.GONE);
                }
                break;
            // Successful purchase: the wait dialog opened by the gift confirmation is closed and
            // the panel is redrawn before a toast is chosen.
            case 40300003: {
                dismissWaitingDialog();
                refreshPanel(msg.arg1, msg.arg2, false);

                Ornament ornament = getManager().getOrnamentById(msg.arg2, msg.arg1);
                if (ornament != null) {
                    // msg.obj is read as a receiver user id; when it is set and differs from the
                    // current user the purchase was a gift, otherwise rarity 1 shows the buying
                    // text and any other rarity the unlock text.
                    if (msg.obj != null && (int) msg.obj != MasterManager.getMasterId()) {
                        showToast("赠送成功");
                    } else {
                        if (ornament.getRarity() == 1) {
                            showToast(R.string.buying_tips_success);
                        } else {
                            showToast(R.string.unlock_tips_success);
                        }
                    }
                }
                break;
            }
            case 40300004: {
                showBuyError(msg.arg1);
                break;
            }
            // For category 3 the fly view also follows the change: id 0 stops it, and any other id
            // shows the first category 3 ornament rather than the one in arg1.
            case 40300005:
                refreshPanel(msg.arg1, msg.arg2, false);
                if (msg.arg2 == 3) {
                    if (msg.arg1 == 0) {
                        flyView.stopAll();
                    } else {
                        int ornamentId = OrnamentManager.getFirstOrnamentId(msg.arg2);
                        OrnamentHelper.showFly(ornamentId, flyView);
                    }
                }
                break;
            // Acts only when arg1 equals the current user's id; getFirstOrnamentId(3) returning 0
            // means nothing to show, so the fly view is stopped.
            case 40300008:
                if (msg.arg1 == MasterManager.getMasterId()) {
                    int flyOrnamentId = OrnamentManager.getFirstOrnamentId(3);
                    if (flyOrnamentId != 0) {
                        OrnamentHelper.showFly(flyOrnamentId, flyView);
                    } else {
                        flyView.stopAll();
                    }
                }
                break;
            case 40300016: {
                OrnamentManager.refresh();
                break;
            }
            // This is the only path that passes isRank true, which makes refreshPanel copy the
            // last rank's values into the selected ornament.
            case 40300010: {
                refreshPanel(msg.arg1, msg.arg2, true);

                break;
            }
            // Only category 4 plays an SVGA animation here.
            case 40300015: {
                if (msg.arg2 == 4) {
                    OrnamentHelper.showSvga(svgaView, getActivity(), msg.arg1, msg.arg2);
                }
                break;
            }
            // onDestroyView broadcasts this same code through MessageProxy.
            case 40300011:
                stopFlyView();
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the category keeps its default of 0.
        if (getArguments() != null) {
            type = getArguments().getInt(BUNDLE_KEY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        registerMessages(ornamentIds);
        contentView = inflater.inflate(R.layout.layout_ornament_framgnet, null);
        // Order matters: initViews picks layoutManager from type, loadOrnaments fills ornaments,
        // and setupRecyclerView needs both.
        initViews();
        loadOrnaments();
        setupRecyclerView();
        return contentView;
    }

    /**
     * refreshPanel later redraws this adapter with notifyDataSetChanged rather than giving it a
     * new list.
     */
    private void setupRecyclerView() {
        adapter = new OrnamentFrameAdapter(getActivity(), ornaments);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds the views and styles the header by category. Categories 1, 2 and 3 get a transparent
     * header with white text, a three-column grid, the user card and the fly view with the first
     * category 3 ornament. Categories 10000 and 4 get a back icon, a two-column grid, a hidden
     * user card and running particles.
     */
    public void initViews() {

        bindHeader(contentView, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.ornament_fragment_rl);
        buyTypeText = (TextView) contentView.findViewById(R.id.tv_buy_type);
        buyTypeIcon = (RecyclingImageView) contentView.findViewById(R.id.iv_buy_type_icon);
        durationText = (TextView) contentView.findViewById(R.id.tv_duration);
        sendGiftText = (TextView) contentView.findViewById(R.id.tv_send_gift);
        sendGiftText.setOnClickListener(this);
        userCardLayout = (RelativeLayout) contentView.findViewById(R.id.layout_usercard);
        buyText = (TextView) contentView.findViewById(R.id.tv_buy);
        buyText.setOnClickListener(this);
        contentView.findViewById(R.id.text_button_my_ornaments).setOnClickListener(this);
        contentView.findViewById(R.id.monthly_package).setOnClickListener(this);
        bottomLayout = (LinearLayout) contentView.findViewById(R.id.layout_ornament_bottom);
        // Hidden until refreshPanel finds a selected ornament to describe.
        bottomLayout.setVisibility(View.GONE);
        flyView = (OrnamentFlyView) contentView.findViewById(R.id.ornament_fly_view);
        svgaView = (YWSVGAView) contentView.findViewById(R.id.ornament_monuts_svag_view);

        switch (type) {
            case 2:// 挂件
                getHeader().getTitleText().setText(R.string.pendant);
                getHeader().getTitleText().setTextColor(Color.WHITE);
                getHeader().getRightText().setText(R.string.ornament_mine);
                getHeader().getRightText().setTextColor(Color.WHITE);
                getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_normal);
                getHeader().getRootLayout().setBackgroundColor(Color.TRANSPARENT);
                getHeader().getDivider().setVisibility(View.GONE);
                layoutManager = new GridLayoutManager(getContext(), 3);
                OrnamentHelper.showUserCard(getActivity(), R.id.layout_usercard);
                OrnamentHelper.showFly(OrnamentManager.getFirstOrnamentId(3), flyView);
                break;
            case 3:// 主页
                getHeader().getTitleText().setText(R.string.homepage);
                getHeader().getTitleText().setTextColor(Color.WHITE);
                getHeader().getRightText().setText(R.string.ornament_mine);
                getHeader().getRightText().setTextColor(Color.WHITE);
                getHeader().getRightText().setVisibility(View.VISIBLE);
                getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_normal);
                getHeader().getRootLayout().setBackgroundColor(Color.TRANSPARENT);
                getHeader().getDivider().setVisibility(View.GONE);
                layoutManager = new GridLayoutManager(getContext(), 3);
                OrnamentHelper.showUserCard(getActivity(), R.id.layout_usercard);
                OrnamentHelper.showFly(OrnamentManager.getFirstOrnamentId(3), flyView);
                break;
            case 1:// 头饰
                getHeader().getTitleText().setText(R.string.headwear);
                getHeader().getTitleText().setTextColor(Color.WHITE);
                getHeader().getRightText().setText(R.string.ornament_mine);
                getHeader().getRightText().setTextColor(Color.WHITE);
                getHeader().getRightText().setVisibility(View.VISIBLE);
                getHeader().getLeftIcon().setImageResource(R.drawable.common_exit_icon_normal);
                getHeader().getRootLayout().setBackgroundColor(Color.TRANSPARENT);
                getHeader().getDivider().setVisibility(View.GONE);
                layoutManager = new GridLayoutManager(getContext(), 3);
                OrnamentHelper.showUserCard(getActivity(), R.id.layout_usercard);
                OrnamentHelper.showFly(OrnamentManager.getFirstOrnamentId(3), flyView);
                break;
            case 10000:// 气泡
                getHeader().getRightText().setText(R.string.ornament_mine);
                getHeader().getRightText().setVisibility(View.VISIBLE);
                getHeader().getTitleText().setText(R.string.bubble);
                getHeader().getLeftIcon().setImageResource(R.drawable.common_header_back_icon);
                layoutManager = new GridLayoutManager(getContext(), 2);
                userCardLayout.setVisibility(View.GONE);
                flyView.startParticles();
                break;
            case 4:
                getHeader().getTitleText().setText(R.string.auto);
                getHeader().getLeftIcon().setImageResource(R.drawable.common_header_back_icon);
                getHeader().getRightText().setText(R.string.ornament_mine);
                layoutManager = new GridLayoutManager(getContext(), 2);
                userCardLayout.setVisibility(View.GONE);
                flyView.startParticles();
                break;

            default:
                break;
        }

    }

    /**
     * Asks the controller for this category's set and its sorted values; a null anywhere in that
     * chain is caught and becomes an empty list.
     */
    public void loadOrnaments() {
        try {
            ornaments = OrnamentManager.getManager().getSet(type).getId().getSortedValues();
        } catch (NullPointerException e) {
            e.printStackTrace();
            ornaments = new ArrayList<>();
        }
    }

    /**
     * The header's right button and the my-ornaments button both open MyOrnamentUI with the same
     * argument.
     */
    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        MyOrnamentUI.startFrom(getContext(), 18);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_button_my_ornaments:
                MyOrnamentUI.startFrom(getContext(), 18);
                break;
            case R.id.monthly_package:
                OrnamentMonthlyPackageUI.start(getActivity());
                break;
            case R.id.tv_buy:
                OrnamentManager.onBuyClick(getActivity());
                break;
            // Gifting needs the coin buy type (state other than 0) and a passing coin check for
            // the tier price; then a one-friend picker opens, and its result is handled in
            // onActivityResult.
            case R.id.tv_send_gift: {
                Ornament ornament = OrnamentManager.getManager().getSelected();
                if (ornament.getState() == 0) {
                    showToast("该操作仅支持金币购买哦~");
                    return;
                }
                // getTier is the coin price that refreshPanel shows; a true result from the check
                // ends the flow here.
                if (GiftCheckHelper.checkGoldInsufficient(getContext(), ornament.getTier())) {
                    return;
                }
                FriendSelectorUI.SelectorParams selectorParams = new FriendSelectorUI.SelectorParams();
                selectorParams.topTitle = "赠送好友";
                selectorParams.buttonTitle = getString(R.string.gift_giving_tip);
                selectorParams.count = 1;
                FriendSelectorUI.start(OrnamentTypeFragment.this, selectorParams, REQ_CODE_SELECT_FRIEND);
            }
            break;
        }
    }

    /**
     * Rebuilds the bottom panel from the controller's selected ornament; a zero id with zero
     * category, or no selection, hides it. It also writes to the ornament: with isRank it copies
     * the last rank into total price, remaining and amount. State 1 then shows the coin price with
     * a coin icon, and state 0 shows the unlock count with a gift icon.
     */
    private void refreshPanel(int mountId, int type, boolean isRank) {
        // The grid is redrawn first, even when the panel ends up hidden.
        adapter.notifyDataSetChanged();

        if (mountId == 0 && type == 0) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }

        Ornament ornament = getManager().getSelected();
        if (ornament == null) {
            bottomLayout.setVisibility(View.GONE);
            return;
        }

        List<OrnamentRank> ranks = ornament.getRanks();

        // Ranked updates default to the last available option
        if (isRank && ranks.size() > 0) {
            // With three ranks this reads index 2.
            OrnamentRank rank = ranks.get(ranks.size() - 1);
            ornament.setTotalPrice(rank.stage);
            ornament.setRemaining(rank.count);
            ornament.setAmount(rank.priority);
        }

        // Normalizes state before display: tier 0 means no coin price, so state 0; unlock price 0
        // means state 1. With both non-zero, the state chosen earlier, for example in
        // showBuyTypePopup, is kept.
        if (ornament.getTier() == 0) {
            ornament.setState(0);
        } else if (ornament.getUnlockPrice() == 0) {
            ornament.setState(1);
        }

        if (ornament.getState() == 1) {
            buyTypeText.setText(String.valueOf(ornament.getTier()) + "金币");
            buyTypeIcon.setImageResource(R.drawable.icon_shop_coin_padding);
        } else if (ornament.getState() == 0) {
            buyTypeText.setText("x " + String.valueOf(ornament.getUnlockPrice()));
            GiftImages.showGiftIcon(ornament.getDiscount(), buyTypeIcon);
        }

        // A base price of 0 is labelled permanent; any other value is shown as that many days,
        // e.g. 30 becomes "30天".
        if (ornament.getBasePrice() == 0) {
            durationText.setText("永久");
        } else {
            durationText.setText(String.valueOf(ornament.getBasePrice()) + "天");
        }

        // The buy type can be switched only when both prices exist. In that case an up arrow
        // appears and a tap opens showBuyTypePopup; otherwise the arrow and the listener are
        // removed.
        if (ornament.getTier() == 0 || ornament.getUnlockPrice() == 0) {
            buyTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            $(R.id.ll_buy_type).setOnClickListener(null);
        } else {
            buyTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
            $(R.id.ll_buy_type).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showBuyTypePopup();
                }
            });
        }

        // A duration choice is offered only when there is more than one rank.
        if (ranks.size() > 1) {
            durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
            durationText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDurationPopup();
                }
            });
        } else {
            durationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            durationText.setOnClickListener(null);
        }

        bottomLayout.setVisibility(View.VISIBLE);

        OrnamentState state = getManager().getStyle(mountId, type);
        // All three controls are hidden when neither price exists or rarity is not 1. When only
        // the unlock price exists, send becomes INVISIBLE, which keeps its space. Otherwise all
        // are shown.
        if ((ornament.getTier() == 0 && ornament.getUnlockPrice() == 0) || ornament.getRarity() != 1) {
            $(R.id.tv_send_gift).setVisibility(View.GONE);
            $(R.id.ll_buy_type).setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
        } else if (ornament.getTier() == 0) {
            $(R.id.tv_send_gift).setVisibility(View.INVISIBLE);
            $(R.id.ll_buy_type).setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
        } else {
            $(R.id.tv_send_gift).setVisibility(View.VISIBLE);
            $(R.id.ll_buy_type).setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
        }

        // The badge picks the button's label, colour and enabled state; 7 is the only value that
        // disables it, and unlisted values leave the button as it was.
        switch (state.badge) {
            case 7:
                buyText.setText(R.string.buy_button_unlock);
                buyText.setBackgroundResource(R.color.ornament_normal_gray);
                buyText.setEnabled(false);
                break;
            case 8:
                buyText.setText(R.string.buy_button_use);
                buyText.setBackgroundResource(R.color.ornament_normal_orange);
                buyText.setEnabled(true);
                break;
            case 9:
                buyText.setText(R.string.buy_button_buy);
                buyText.setBackgroundResource(R.color.ornament_normal_red);
                buyText.setEnabled(true);
                break;
            case 10:
                buyText.setText(R.string.buy_button_using);
                buyText.setBackgroundResource(R.color.ornament_normal_gray);
                buyText.setEnabled(true);
                break;
            case 12:
                buyText.setText(R.string.ornament_unlock);
                buyText.setBackgroundResource(R.color.ornament_normal_red);
                buyText.setEnabled(true);
                break;
            default:
                break;
        }

    }

    /**
     * Lists one row per rank of the selected ornament, with priority 0 labelled permanent and
     * other values labelled as days. Tapping a row copies its priority, count and stage into the
     * ornament, redraws the panel and dismisses the popup.
     */
    private void showDurationPopup() {
        final Ornament ornament = OrnamentManager.getManager().getSelected();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.ornament_popup_buy_options, null);
        Drawable dividerDrawable = getContext().getResources().getDrawable(R.drawable.common_horizontal_divider);
        layout.setDividerDrawable(dividerDrawable);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerPadding(ViewHelper.dp2px(getContext(), 8));
        final PopupWindow popupWindow = new PopupWindow(layout, ViewHelper.dp2px(getContext(), 94), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        for (final OrnamentRank rank : ornament.getRanks()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ornament_buy_option, null);
            view.findViewById(R.id.iv_type_icon).setVisibility(View.GONE);
            if (rank.priority == 0) {
                ((TextView) view.findViewById(R.id.tv_type_value)).setText("永久");
            } else {
                ((TextView) view.findViewById(R.id.tv_type_value)).setText(String.valueOf(rank.priority) + "天");
            }
            view.setOnClickListener(v -> {
                ornament.setAmount(rank.priority);
                ornament.setRemaining(rank.count);
                ornament.setTotalPrice(rank.stage);
                refreshPanel(ornament.getId(), ornament.getType(), false);
                popupWindow.dismiss();
            });

            layout.addView(view);
        }
        // The negative y offset lifts the popup above durationText by 44 dp per row plus 40; for
        // example, three ranks give -172 dp before dp2px converts it.
        popupWindow.showAsDropDown(durationText, 0, ViewHelper.dp2px(getContext(), -44 * ornament.getRanks().size() - 40), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Shows a single row offering the buy type opposite to the current state: state 0 offers the
     * coin price, state 1 the unlock count with a gift icon. Tapping flips the state and redraws
     * the panel, where refreshPanel re-applies its tier and unlock-price rules.
     */
    private void showBuyTypePopup() {
        final Ornament ornament = OrnamentManager.getManager().getSelected();
        LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.ornament_popup_buy_options, null);
        final PopupWindow popupWindow = new PopupWindow(layout, ViewHelper.dp2px(getContext(), 94), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        String typeStr = "";
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_ornament_buy_option, null);

        RecyclingImageView typeIcon = (RecyclingImageView) view.findViewById(R.id.iv_type_icon);
        if (ornament.getTier() == 0) {
            ornament.setState(0);
        } else if (ornament.getTier() == 0) {
            ornament.setState(1);
        }
        // The popup offers the buy type that is not currently selected
        switch (ornament.getState()) {
            case 0:
                typeStr = ornament.getTier() + "金币";
                typeIcon.setImageResource(R.drawable.icon_shop_coin_padding);
                break;
            case 1:
                typeStr = "x " + ornament.getUnlockPrice();
                GiftImages.showGiftIcon(ornament.getDiscount(), typeIcon);
                break;
            default:
                break;
        }

        layout.addView(view);
        ((TextView) view.findViewById(R.id.tv_type_value)).setText(typeStr);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ornament.getState() == 0) {
                    ornament.setState(1);
                } else {
                    ornament.setState(0);
                }
                refreshPanel(ornament.getId(), ornament.getType(), false);
                popupWindow.dismiss();
            }
        });

        // Fixed offsets place the single row above and to the left of buyTypeText.
        popupWindow.showAsDropDown(buyTypeText, ViewHelper.dp2px(getContext(), -32), ViewHelper.dp2px(getContext(), -75), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Maps purchase error codes to feedback. 1020017 and 1020063 open a dialog whose OK leads to
     * BuyCoinActUI or GiftGeneratorUI respectively. 1020063 instead shows only a toast when
     * hasGift is false for the selected ornament's discount value, and 1020055 always shows only a
     * toast. Any other code shows the dialog with a null message.
     */
    private void showBuyError(final int errorCode) {
        // Closing the wait dialog first means every path, including the early toast returns, ends
        // the loading state.
        dismissWaitingDialog();

        String errorMsg = null;

        if (errorCode == 1020017) {
            errorMsg = getString(R.string.buying_tips_no_gold);
        } else if (errorCode == 1020063) {
            errorMsg = getString(R.string.buying_tips_no_flower);
            if (!OrnamentManager.hasGift(getManager().getSelected().getDiscount())) {
                showToast(R.string.buying_tips_no_flower_ex);
                return;
            }

        } else if (errorCode == 1020055) {
            showToast("这个土豪都有这个永久装扮啦, 换个人送吧...");
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(errorMsg);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (errorCode == 1020017) {
                    BuyCoinActUI.start(getContext());
                } else if (errorCode == 1020063) {
                    GiftGeneratorUI.start(getContext());
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        // Back closes the dialog, but touches outside it do not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Clears the shared controller's selection for this category, stops the fly view, broadcasts
     * the stop code and releases effects; this is the only place getManager is checked for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        stopFlyView();

        if (getManager() != null) {
            getManager().setSelected(null);
            getManager().select(type, null);
        }
        MessageProxy.sendMessage(40300011);
        OrnamentManager.releaseEffects();
    }

    /**
     * The null check covers calls that arrive before onCreateView has bound the view.
     */
    private void stopFlyView() {
        if (flyView != null) {
            flyView.stopAll();
        }
    }

    /**
     * Each call goes through OrnamentManager.getManager() rather than keeping a reference.
     */
    private OrnamentController getManager() {
        return OrnamentManager.getManager();
    }

    /**
     * Only RESULT_OK (-1), this fragment's request code and exactly one selected friend go on. For
     * the coin buy type it asks for confirmation with the friend's name highlighted, then sends
     * the purchase with that friend as receiver.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != -1) {
            return;
        }

        if (requestCode == REQ_CODE_SELECT_FRIEND) {
            int[] result = data.getIntArrayExtra("friend_selector_userid_list");
            if (result == null || result.length != 1) {
                return;
            }

            final Ornament ornament = getManager().getSelected();
            if (ornament == null) {
                return;
            }

            if (ornament.getState() == 1) {
                final int[] userids = result;

                String nick = FriendManager.getDisplayName(userids[0]);

                SpannableStringBuilder message = new SpannableStringBuilder(String.format("确定花费%d金币购买个性装扮赠送给", ornament.getTier()));
                // start marks where the nickname begins, so only the nickname gets the theme
                // colour span.
                int start = message.length();
                message.append(nick);
                message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)), start,
                        message.length(), 0);
                message.append("吗");
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Network availability is checked at tap time, not when the dialog opened.
                        if (!NetworkHelper.isConnected(getContext())) {
                            showToast(R.string.common_network_unavailable);
                        } else {
                            showWaitingDialog(R.string.loading);
                            // The wait dialog shown here is closed by the purchase success and
                            // error cases in onHandleMessage.
                            OrnamentManager.getManager().sendBuy(ornament.getType(), ornament.getId(), ornament.getState(), userids[0], (int) ornament.getBasePrice());
                        }
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    @Override
    public void onHeaderLeftButtonClick(View v) {
        super.onHeaderLeftButtonClick(v);
        if (getActivity() != null)
            getActivity().finish();
    }
}
