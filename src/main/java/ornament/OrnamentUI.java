/*
 * Hosts the ornament shop screen: a pager with one page per ornament type, a bottom purchase area,
 * a floating-ornament preview and a mount animation view. onCreate registers a fixed list of
 * broadcast codes, so results from OrnamentManager and its controller arrive in handleMessage,
 * which rebuilds the pager, switches previews and reports purchase outcomes. Buy clicks go to
 * OrnamentManager.onBuyClick. Gifting first opens a friend picker under request code 1000; its
 * result leads to a confirmation and a purchase with the friend as recipient. onDestroy clears the
 * shared selection and stops effects, because the controller is static and outlives this screen.
 */
package ornament;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ViewPagerEx;

import com.torvedor.music.R;

import common.svga.YWSVGAView;
import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.HeaderMode;

import friend.FriendSelectorUI;
import friend.util.FriendManager;

import gift.GiftGeneratorUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moment.widget.PageIndicatorImp;

import common.ui.BaseFragmentPageAdapter;
import ornament.core.OrnamentHelper;
import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentController;
import ornament.widget.OrnamentFlyView;

import shop.BuyCoinActUI;
import shop.manager.GiftCheckHelper;

public class OrnamentUI extends BaseActivity implements View.OnClickListener {
    /**
     * Broadcast codes registered in onCreate; handleMessage switches on these same values, so a
     * new case there also needs its code added here.
     */
    private static final int[] messageIds = {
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

    private TextView buyTypeView;
    private TextView durationView;
    private RecyclingImageView buyTypeIcon;
    private TextView sendGiftView;
    private TextView buyView;
    private LinearLayout bottomLayout;
    private BaseFragmentPageAdapter pageAdapter;
    private OrnamentFlyView flyView;
    private YWSVGAView monutsSvgaView;
    private ImageView monthlyPackageView;

    /**
     * Page titles in pager order. setupPager turns each into a type id through
     * OrnamentManager.getTypeIdByName, so a title must equal one of the names reload stores, or
     * its page gets type 0. getPageType must keep the same order.
     */
    private String[] tabTitles = new String[]{"头饰", "挂件", "主页飘", "气泡", "坐骑"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.ui_ornament);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.profile_ornament);
        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getLeftImage().setImageResource(R.drawable.common_exit_icon_normal);// 退出
        getHeader().getRootLayout().setBackgroundColor(Color.TRANSPARENT);
        getHeader().getDividerLine().setVisibility(View.GONE);

        buyTypeView = (TextView) $(R.id.tv_buy_type);
        buyTypeIcon = (RecyclingImageView) $(R.id.iv_buy_type_icon);
        durationView = (TextView) $(R.id.tv_duration);
        sendGiftView = (TextView) $(R.id.tv_send_gift);
        sendGiftView.setOnClickListener(this);
        buyView = (TextView) $(R.id.tv_buy);
        buyView.setOnClickListener(this);
        bottomLayout = (LinearLayout) $(R.id.layout_ornament_bottom);
        bottomLayout.setVisibility(View.GONE);
        flyView = (OrnamentFlyView) $(R.id.ornament_fly_view);
        monutsSvgaView = (YWSVGAView) $(R.id.ornament_monuts_svag_view);
        $(R.id.text_button_my_ornaments).setOnClickListener(this);
        $(R.id.tv_send_gift).setOnClickListener(this);
        monthlyPackageView = (ImageView) $(R.id.monthly_package);
        monthlyPackageView.setOnClickListener(this);
        OrnamentHelper.showUserCard(this, R.id.layout_usercard);
        setupPager();
    }


    /**
     * Builds one OrnamentPageFragment per tab, keyed by the type id resolved from its title, and
     * attaches a new adapter to the pager and indicator. It runs at view setup and again on
     * message 40300001, so each call replaces the adapter and its fragment list; page selection is
     * routed to onPageSelected.
     */
    private void setupPager() {
        PageIndicatorImp pageIndicator = (PageIndicatorImp) findViewById(R.id.ornament_pager_indicator);
        ViewPagerEx viewPager = (ViewPagerEx) findViewById(R.id.ornament_viewpager);

        List<BaseFragment> fragments = new ArrayList<>();
        List<String> tabs = Arrays.asList(tabTitles);
        for (int i = 0; i < tabs.size(); i++) {
            fragments.add(OrnamentPageFragment.newInstance(OrnamentManager.getTypeIdByName(tabs.get(i))));
        }

        pageAdapter = new BaseFragmentPageAdapter(getSupportFragmentManager(), fragments);
        viewPager.setPagingEnabled(true);
        viewPager.setAdapter(pageAdapter);
        // The listener returns false, so the pager still handles its own swipes.
        viewPager.setOnTouchListener((v, event) -> onPagerTouch(v,event));
        pageIndicator.setPagerSelectedListener(position -> onPageSelected(position));
        pageIndicator.setup(viewPager, tabs, null);
    }

    private static boolean onPagerTouch(View v, MotionEvent event){
        return false;
    }

    /**
     * Maps the page to its type and pushes that type, with the set's price Ornament, into the
     * controller's selection. Position 3 gives type 10000; an unknown position gives type 0 and a
     * null price, and a missing controller or set also gives null.
     */
    private void onPageSelected(int position) {
        int type = getPageType(position);
        final Ornament price = type > 0 && getOrnamentManager() != null && getOrnamentManager().getSet(type) != null ? getOrnamentManager().getSet(type).getPrice() : null;
        OrnamentManager.getManager().updateSelected(type, price);
    }

    /**
     * Starts the preview with the first pending fly ornament (type 3, or 0 when none), then
     * refresh replaces the controller and requests the lists again.
     */
    @Override
    protected void onInitData() {
        OrnamentHelper.showFly(OrnamentManager.getFirstOrnamentId(3), flyView);
        OrnamentManager.refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.monthly_package:
                OrnamentMonthlyPackageUI.start(this);
                break;
            case R.id.text_button_my_ornaments:
                MyOrnamentUI.startFrom(getContext(), 18);
                break;
            case R.id.tv_buy:
                OrnamentManager.onBuyClick(this);
                break;
            // A selection with state 0 stops here with a toast, so the picker opens only for the
            // gold case.
            case R.id.tv_send_gift:
                Ornament selected = OrnamentManager.getManager().getSelected();
                if (selected.getState() == 0) {
                    showToast("该操作仅支持金币购买哦~");
                    return;
                }
                // The tier is checked as the gold cost; a true result ends the click before the
                // picker opens.
                if (GiftCheckHelper.checkGoldInsufficient(getContext(), selected.getTier())) {
                    return;
                }
                FriendSelectorUI.SelectorParams param = new FriendSelectorUI.SelectorParams();
                param.topTitle = "赠送好友";

                param.buttonTitle = getString(R.string.gift_giving_tip);
                // count 1 asks the picker for a single friend; request code 1000 is what
                // onActivityResult matches.
                param.count = 1;
                FriendSelectorUI.start(this, param, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picker results end here, before data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1000) {
            int[] ids = data.getIntArrayExtra("friend_selector_userid_list");
            // Exactly one user id is required; an empty list or several picks end the flow.
            if (ids == null || ids.length != 1) {
                return;
            }
            final Ornament curr = getOrnamentManager().getSelected();
            if (curr == null) {
                return;
            }
            // Only a state-1 selection gets the confirmation dialog; any other state ends without
            // feedback.
            if (curr.getState() == 1) {
                String text = FriendManager.getDisplayName(ids[0]);

                // The prompt embeds the tier as the gold cost, then appends the friend's display
                // name colored through a span from start to end. For example, with a four-letter
                // name the span covers just those four characters, and the trailing text stays
                // uncolored.
                SpannableStringBuilder message = new SpannableStringBuilder(String.format("确定花费%d金币购买个性装扮赠送给", curr.getTier()));
                int start = message.length();
                message.append(text);
                int end = message.length();
                message.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v5_theme_color)), start, end, 0);
                message.append("吗");

                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The network check runs when OK is pressed, not when the dialog opens.
                        // sendBuy gets the friend id as recipient and the base price truncated to
                        // int, and the waiting dialog stays up until message 40300003 or 40300004
                        // dismisses it.
                        if (!NetworkHelper.isConnected(getContext())) {
                            showToast(R.string.common_network_unavailable);
                        } else {
                            showWaitingDialog(R.string.loading);
                            OrnamentManager.getManager().sendBuy(curr.getType(), curr.getId(), curr.getState(),
                                    ids[0], (int) curr.getBasePrice());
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
     * Reacts to the registered codes and returns false for every one of them.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // After the ornament list or bubble set is rebuilt, the pager is recreated so its
            // pages read the new sets. An arg1 of 1 shows the monthly package entry; any other
            // value hides it.
            case 40300001:
                setupPager();
                if (msg.arg1 == 1) {
                    monthlyPackageView.setVisibility(View.VISIBLE);
                } else {
                    monthlyPackageView.setVisibility(View.GONE);
                }
                break;
            // arg2 carries the type and arg1 the id. Type 4 plays the mount animation; type 3
            // shows the fly preview, using the first pending fly id when arg1 is 0. Both values 0
            // stop every effect and hide the mount view, and other combinations do nothing.
            case 40300002:
                if (msg.arg2 == 4) {
                    OrnamentHelper.showSvga(monutsSvgaView, OrnamentUI.this, msg.arg1, msg.arg2);
                } else if (msg.arg2 == 3) {
                    OrnamentHelper.showFly(msg.arg1 == 0 ? OrnamentManager.getFirstOrnamentId(msg.arg2) : msg.arg1, flyView);
                } else if (msg.arg1 == 0 && msg.arg2 == 0) {
                    flyView.stopAll();
                    monutsSvgaView.stopAnimation();
                    monutsSvgaView.setVisibility(View.GONE);
                }
                break;
            // Purchase success: the waiting dialog closes first, then the ornament is looked up as
            // type arg2, id arg1. An obj holding an id other than the current user's gets the gift
            // toast. Otherwise rarity 1 gets the purchase text and any other rarity the unlock
            // text. An unknown ornament gets no toast.
            case 40300003:
                dismissWaitingDialog();
                Ornament ornament = getOrnamentManager().getOrnamentById(msg.arg2, msg.arg1);
                if (ornament != null) {
                    if (msg.obj != null && (Integer) msg.obj != MasterManager.getMasterId()) {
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
            case 40300004:
                handleBuyFailNotify(msg.arg1);
                break;
            // Only type 3 in arg2 matters: an arg1 of 0 stops the fly preview, and any other value
            // restarts it from the first pending fly id.
            case 40300005:
                if (msg.arg2 == 3) {
                    if (msg.arg1 == 0) {
                        flyView.stopAll();
                    } else {
                        OrnamentHelper.showFly(OrnamentManager.getFirstOrnamentId(3), flyView);
                    }
                }
                break;
            // Only changes for the current user (arg1) update the preview: a pending fly id is
            // shown, and none stops it.
            case 40300008:
                if (msg.arg1 == MasterManager.getMasterId()) {
                    int fly = OrnamentManager.getFirstOrnamentId(3);
                    if (fly != 0) {
                        OrnamentHelper.showFly(fly, flyView);
                    } else {
                        flyView.stopAll();
                    }
                }
                break;
            case 40300015:
                int arg2 = msg.arg2;
                break;
            case 40300016:
                OrnamentManager.refresh();
                break;
            case 40300011:
                releaseFlyView();
                break;
        }
        return false;
    }

    /**
     * Closes the waiting dialog, then chooses a response by reason. 1020017 and 1020063 open a
     * prompt whose OK leads to the coin shop or the gift generator. 1020063 instead falls back to
     * a toast when the selected ornament's discount gift is not among the user's gift combos, and
     * 1020055 only shows a toast. The OK listener reads the captured reason when it is pressed.
     */
    private void handleBuyFailNotify(int reason) {
        dismissWaitingDialog();
        String title = null;
        if (reason == 1020017) {
            title = getString(R.string.buying_tips_no_gold);
        } else if (reason == 1020063) {
            title = getString(R.string.buying_tips_no_flower);
            // The discount value of the selection is passed to hasGift as the gift id.
            Ornament ornament = getOrnamentManager().getSelected();
            if(!OrnamentManager.hasGift(ornament.getDiscount())){
                showToast(R.string.buying_tips_no_flower_ex);
                return;
            }
        } else if (reason == 1020055) {
            showToast("这个土豪都有这个永久装扮啦, 换个人送吧...");
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(title);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (reason == 1020017) {
                    BuyCoinActUI.start(OrnamentUI.this);
                } else if (reason == 1020063) {
                    GiftGeneratorUI.start(OrnamentUI.this);
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * Teardown order: stop this screen's fly view, clear the shared selection so the next screen
     * starts without one, broadcast 40300011 (the code this class answers with releaseFlyView),
     * then record each usable ornament as visited.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseFlyView();
        getOrnamentManager().setSelected(null);
        MessageProxy.sendMessage(40300011);
        OrnamentManager.releaseEffects();
    }

    /**
     * flyView is null until onInitView runs, hence the check.
     */
    private void releaseFlyView() {
        if (flyView != null) {
            flyView.stopAll();
        }
    }

    /**
     * Reads the static controller on each call, because OrnamentManager.rebuildManager replaces it
     * on every refresh.
     */
    private OrnamentController getOrnamentManager() {
        return OrnamentManager.getManager();
    }

    /**
     * Maps page index to ornament type in the same order as tabTitles: 0 gives 1, 1 gives 2, 2
     * gives 3, 3 gives 10000 and 4 gives 4. Any other index gives 0, which onPageSelected treats
     * as having no type.
     */
    private int getPageType(int pageIndex) {
        switch (pageIndex) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 10000;
            case 4:
                return 4;
            default:
                return 0;
        }

    }
}
