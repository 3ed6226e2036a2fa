/*
 * Shows a storefront of ornaments: a grid of three type tiles (headwear, homepage, bubble) above a
 * grid of up to eight picked items, three headwear, three homepage and two bubble. onInitData
 * fills the type lists and calls loadGoods to build goodsList from OrnamentManager's sets, and
 * setupRecyclerViews then hands these to the two adapters, so both must run first. Results of
 * select, buy and use requests come back as messages in handleMessage, which shows toasts and
 * refreshes goodsAdapter. A friend-selector result starts a gift purchase for one chosen friend,
 * and failures end in showPurchaseError.
 */
package ornament;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.util.FriendManager;

import gift.GiftGeneratorUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ornament.adapter.OrnamentAdapter;
import ornament.adapter.OrnamentTypeAdapter;
import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentController;
import ornament.model.OrnamentSet;

import shop.BuyCoinActUI;

public class OrnamentNewUI extends BaseActivity {

    private RecyclerView goodsRecyclerView;
    private RecyclerView typeRecyclerView;
    private OrnamentTypeAdapter typeAdapter;
    private OrnamentAdapter goodsAdapter;
    /**
     * typeNames, typeIcons and typeIds are parallel lists: the same index describes one type tile,
     * so they must be added to together and in the same order.
     */
    private List<String> typeNames;
    private List<Integer> typeIcons;
    private List<Integer> typeIds;
    /**
     * Built by loadGoods; stays null if loadGoods fails before creating it, which is why
     * handleMessage checks it for null.
     */
    private List<Ornament> goodsList;
    /**
     * Message ids passed to registerMessages in onCreate; only those with a case in handleMessage
     * change the screen.
     */
    private int[] registeredMessageIds = new int[]{
            40300005,
            40060004,
            40060005,
            40060006,
            40300010,
            40030004,
            40300005,
            40060011,
            40300002,
            40300004,
            40300003,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(registeredMessageIds);
        setContentView(R.layout.ui_ornamentnew_layout);
        // Needs goodsList and the two RecyclerView fields already set; onInitData and onInitView
        // assign them.
        setupRecyclerViews();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40300002:
                // Does nothing when both args are zero; otherwise arg2 and arg1 are passed to
                // getOrnamentById in that order.
                if (msg.arg1 != 0 || msg.arg2 != 0) {
                    Ornament ornament = OrnamentManager.getManager().getOrnamentById(msg.arg2, msg.arg1);
                    if (goodsList != null && ornament != null) {
                        // Clears every selected flag and sets it only on the item whose id
                        // matches, so at most one shown item stays selected by id match.
                        for (int i = 0; i < goodsList.size(); i++) {
                            if (goodsList.get(i).isSelected()) {
                                goodsList.get(i).setSelected(false);
                            }

                            if (ornament.getId() == goodsList.get(i).getId()) {
                                goodsList.get(i).setSelected(true);
                                goodsAdapter.setData(goodsList);
                                goodsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                break;
            case 40300003:

                Ornament ornament = OrnamentManager.getManager().getOrnamentById(msg.arg2, msg.arg1);
                if (ornament != null) {
                    // A non-null obj different from the current user's id means the item was
                    // bought for someone else, so only a gift-success toast is shown and the
                    // waiting dialog from the gift flow is closed.
                    if (msg.obj != null && (int) msg.obj != MasterManager.getMasterId()) {
                        showToast("赠送成功");
                        dismissWaitingDialog();
                        return false;
                    }

                    // For rarity 1, a VIP whose item tier is below the configured limit (299 when
                    // the config has no value) gets the use-success toast, others the buy-success
                    // toast; e.g. VIP with tier 150 and no config gives 150 < 299, so use-success.
                    // Other rarities only get the unlock toast.
                    if (ornament.getRarity() == 1) {
                        if (MasterManager.getMaster().isVip()
                                && ornament.getTier()
                                < ServerConfig.getInteger(
                                ServerConfig.DRESS_VIP_FREE_GOLE, 299)) {
                            showToast(R.string.bubble_use_success);
                            goodsAdapter.notifyDataSetChanged();
                            goodsAdapter.dismissDialog();
                        } else {
                            showToast(R.string.buying_tips_success);
                            goodsAdapter.notifyDataSetChanged();
                            goodsAdapter.dismissDialog();
                        }
                    } else {
                        showToast(R.string.unlock_tips_success);
                    }
                }
                break;
            case 40300004:

                showPurchaseError(msg.arg1);
                break;

            case 40300005:

                // Bubble results (arg2 10000, the bubble type id from onInitData) need arg1 above
                // 1 to count as use-success. Example: arg1 1, arg2 10000 shows no toast; arg1 1,
                // arg2 3 shows use-success; arg1 0 shows the end-of-use toast.
                if ((msg.arg1 != 0 && msg.arg2 != 10000) || (msg.arg1 > 1 && msg.arg2 == 10000)) {
                    showToast(R.string.bubble_use_success);
                } else if (msg.arg1 == 0) {
                    showToast(R.string.bubble_use_end_success);
                }

                // Refreshes the grid and closes the adapter's dialog whatever toast was shown.
                if (goodsAdapter != null) {
                    goodsAdapter.notifyDataSetChanged();
                    goodsAdapter.dismissDialog();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getLeftIcon().setImageResource(R.drawable.common_header_back_icon);
        getHeader().getTitleText().setText(R.string.dressed_up);
        getHeader().getTitleText().setTextColor(getResources().getColor(R.color.black));
        getHeader().getRightText().setText(R.string.ornament_mine);
        getHeader().getRightText().setVisibility(View.VISIBLE);
    }

     private void setupRecyclerViews() {

        //setup type recyclerview
        typeAdapter = new OrnamentTypeAdapter(this, typeNames, typeIcons, typeIds);
        // Four columns with span 1 each, so the three type tiles sit on one row.
        GridLayoutManager typegridLayoutManager = new GridLayoutManager(getContext(), 4);
        typegridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1; // 设置每个item占用一个单元格
            }
        });
        typeRecyclerView.setLayoutManager(typegridLayoutManager);
        typeRecyclerView.setAdapter(typeAdapter);
        typeRecyclerView.setHasFixedSize(true);
        typeRecyclerView.setNestedScrollingEnabled(false);

        //setup goods recyclerview
        GridLayoutManager goodsgridLayoutManager = new GridLayoutManager(getContext(), 6);
        // Six-column grid: positions 0 to 8 take 2 spans (three per row), later positions take 3
        // (two per row). With the eight items from loadGoods, rows hold 3 headwear, 3 homepage and
        // 2 bubble.
        goodsgridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 前9个占用2个单元格，其余占用3个单元格
                if (position > 8) {
                    return 3;
                } else {
                    return 2;
                }
            }
        });
        goodsRecyclerView.setLayoutManager(goodsgridLayoutManager);
        goodsRecyclerView.setHasFixedSize(true);
        goodsRecyclerView.setNestedScrollingEnabled(false);

        goodsAdapter = new OrnamentAdapter(this);
        goodsAdapter.setData(goodsList);
        goodsRecyclerView.setAdapter(goodsAdapter);

    }

    @Override
    protected void onInitView() {
        super.onInitView();
        setupHeader();
        // Fetches the views setupRecyclerViews later configures; it would fail on null fields if
        // this had not run first.
        goodsRecyclerView = (RecyclerView) findViewById(R.id.ornament_new_rl_new);
        typeRecyclerView = (RecyclerView) findViewById(R.id.ornament_new_rl_type);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        typeNames = new ArrayList<String>();
        typeIds = new ArrayList<Integer>();
        typeIcons = new ArrayList<Integer>();

        typeNames.add(getContext().getString(R.string.headwear));
        typeIcons.add(R.drawable.headwear);
        // Type ids 1, 3 and 10000 are the same keys loadGoods uses to look up the headwear,
        // homepage and bubble sets.
        typeIds.add(1);

        typeNames.add(getContext().getString(R.string.homepage));
        typeIcons.add(R.drawable.homepage);
        typeIds.add(3);
        typeNames.add(getContext().getString(R.string.bubble));
        typeIcons.add(R.drawable.bubble);
        typeIds.add(10000);
        loadGoods();

    }

    /**
     * Copies each set's sorted values, sorts each copy with the comparator below, and keeps the
     * first 3 headwear, 3 homepage and 2 bubble items, fewer when a set is short or missing; any
     * exception is printed and swallowed.
     */
    public void loadGoods() {
        OrnamentController oc = OrnamentManager.getManager();

        try {
            OrnamentSet bubbleSet = oc.getSets().get(10000);
            OrnamentSet homeSet = oc.getSets().get(3);
            OrnamentSet headSet = oc.getSets().get(1);
            List<Ornament> bubblelist = bubbleSet == null ? new ArrayList<Ornament>() : new ArrayList<Ornament>(bubbleSet.getId().getSortedValues());
            List<Ornament> homelist = homeSet == null ? new ArrayList<Ornament>() : new ArrayList<Ornament>(homeSet.getId().getSortedValues());
            List<Ornament> headlist = headSet == null ? new ArrayList<Ornament>() : new ArrayList<Ornament>(headSet.getId().getSortedValues());
            // Lower rarity first; on equal rarity usable items first; otherwise the higher id
            // first. Example: rarity 1 sorts before 2; two usable rarity-1 items with ids 5 and 7
            // come out as 7 then 5.
            Comparator comparator = new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareOrnaments((Ornament) o1, (Ornament) o2);
                }

                public int compareOrnaments(Ornament o1, Ornament o2) {
                    if (o1.getRarity() < o2.getRarity()) {
                        return -1;
                    } else if (o1.getRarity() > o2.getRarity()) {
                        return 1;
                    } else {
                        if (o1.isUsable() && !o2.isUsable()) {
                            return -1;
                        } else if (!o1.isUsable() && o2.isUsable()) {
                            return 1;
                        } else {
                            if (o1.getId() < o2.getId()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    }
                }
            };
            Collections.sort(headlist, comparator);
            Collections.sort(homelist, comparator);
            Collections.sort(bubblelist, comparator);
            goodsList = new ArrayList<Ornament>();
            // Caps shrink to the list size so subList never runs past the end; e.g. one headwear
            // item gives headsize 1 and a list of seven.
            int headsize = 3;
            int homesize = 3;
            if (headlist.size() < headsize) {
                headsize = headlist.size();
            }
            if (homelist.size() < homesize) {
                homesize = homelist.size();
            }
            int bubblesize = 2;
            if (bubblelist.size() < bubblesize) {
                bubblesize = bubblelist.size();
            }
            goodsList.addAll(headlist.subList(0, headsize));
            goodsList.addAll(homelist.subList(0, homesize));
            goodsList.addAll(bubblelist.subList(0, bubblesize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        // Opens the user's own ornaments screen; the 18 is passed to MyOrnamentUI.startFrom as
        // given.
        MyOrnamentUI.startFrom(getContext(), 18);
    }

    @Override
    protected void onActivityResult(int resultCode, int resultType, Intent data) {
        super.onActivityResult(resultCode, resultType, data);
        // The switch is on the first argument, and only runs when the second equals RESULT_OK.
        if (resultType != RESULT_OK) {
            return;
        }

        switch (resultCode) {
            case 1000:

                int[] selectUserIds = data.getIntArrayExtra("friend_selector_userid_list");
                // Goes on only when exactly one friend was picked; the gift is bought for that
                // single user id.
                if (selectUserIds == null || selectUserIds.length != 1) {
                    return;
                }
                final Ornament ornament = OrnamentManager.getManager().getSelected();
                if (ornament == null) {
                    return;
                }

                // Only the selected ornament with state 1 can be offered as a gift here.
                if (ornament.getState() != 1) {
                    return;
                }
                String targetUserName = FriendManager.getDisplayName(selectUserIds[0]);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("确定花费%d金币购买个性装扮赠送给", ornament.getTier()));
                // Recording the length before appending the name makes the colour span cover only
                // the friend's name, not the price text before it or the trailing question word.
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append(targetUserName);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)), start, spannableStringBuilder.length(),
                        0);
                spannableStringBuilder.append("吗");

                final int finalTargetUserID = selectUserIds[0];
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(spannableStringBuilder);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checks the network when OK is pressed, not when the dialog opens, so a
                        // lost connection is caught at the moment of sending.
                        if (!NetworkHelper.isConnected(getContext())) {
                            showToast(R.string.common_network_unavailable);
                            return;
                        }
                        showWaitingDialog(R.string.loading);
                        // Sends the purchase with the friend as target and the base price cast to
                        // int; the waiting dialog shown just before is closed by showPurchaseError
                        // or by the other-recipient branch of handleMessage.
                        OrnamentManager.getManager().sendBuy(ornament.getType(), ornament.getId(), ornament.getState(),
                                finalTargetUserID, (int) ornament.getBasePrice());
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);

                Dialog dialog = builder.create();
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showPurchaseError(final int status) {
        // Closes the waiting dialog before any branch, including those that only toast and return.
        dismissWaitingDialog();
        String msgString = null;
        if (status == 1020017) {
            msgString = getString(R.string.buying_tips_no_gold);
        } else if (status == 1020063) {
            msgString = getString(R.string.buying_tips_no_flower);
            // For this status, when the discount id's gift is missing only a toast is shown;
            // otherwise the dialog's OK opens GiftGeneratorUI. Needs a selected ornament to read
            // the discount from.
            int discountId = OrnamentManager.getManager().getSelected().getDiscount();
            if (!OrnamentManager.hasGift(discountId)) {
                showToast(R.string.buying_tips_no_flower_ex);
                return;
            }
        } else if (status == 1020055) {
            // This status only shows a toast that the recipient already owns the permanent item,
            // and no dialog.
            showToast("这个土豪都有这个永久装扮啦, 换个人送吧...");
            return;
        }

        // Any status other than the three checked reaches here with a null message, and its OK
        // button does nothing further.
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(msgString);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK leads to BuyCoinActUI for the no-gold status and to GiftGeneratorUI for the
                // flower status.
                if (status == 1020017) {
                    BuyCoinActUI.start(OrnamentNewUI.this);
                } else if (status == 1020063) {
                    GiftGeneratorUI.start(OrnamentNewUI.this);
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
