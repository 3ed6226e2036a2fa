/*
 * Drives the profile tab for the signed-in user. onCreateView binds the views and click targets,
 * registers the ids in messageIds, and initData fills in the card, wealth and gift count.
 * refreshAll repeats and extends that fill whenever the fragment becomes visible, from onResume or
 * from onHiddenChanged(false). onHandleMessage reacts to the registered ids by redrawing only the
 * affected part, such as the avatar, red dots or wallet icon. The isResumed flag, kept by the
 * lifecycle callbacks, gates only the gift animation started by message 40150002, while onClick
 * opens other screens and records one analytics event per target.
 */
package home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.CoinRequest;
import api.cpp.request.UserApi;

import app.database.FunctionDatabase;
import app.db.tables.GiftNotifyTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.manager.SignInRequest;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.AnalyticsManager;
import common.cache.OperationGuard;
import common.cache.UserCardLoader;
import common.config.CoinsDiscountTable;
import common.settings.RedDotSettings;
import common.settings.UserSettings;
import common.stat.StatManager;
import common.ui.BaseFragment;
import common.ui.ProfileUiHelper;
import common.widget.OrnamentAvatarView;
import common.widget.RedDotView;

import friend.FavoriteUI;
import friend.FriendHomeUI;
import friend.MyTrackUI;
import friend.util.FriendListManager;

import gift.GiftAnimationUI;
import gift.MyGiftUI;
import gift.manager.GiftBagCache;

import home.misc.GiftCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ornament.OrnamentNewUI;

import privilege.manager.PrivilegeManager;

import profile.VisitorNewUI;

import setting.SettingUI;

import shop.BuyCoinActUI;
import shop.manager.CoinConverter;

import task.TaskUI;
import task.manager.TaskListManager;

/**
 * One onClick handles every clickable row bound in onCreateView and dispatches on the view id.
 */
public class MeUI extends BaseFragment implements View.OnClickListener {

    private OrnamentAvatarView ornamentAvatar;

    private TextView nameView;
    private TextView genderAndAgeView;
    private TextView userIdView;

    private RedDotView settingsRedDot;
    private RedDotView taskRedDot;
    private RedDotView giftRedDot;
    private RedDotView followRedDot;
    private RedDotView visitorRedDot;

    private TextView signInMarkView;
    private TextView wealthInfoView;
    private TextView giftNumView;
    private TextView followNumView;
    private TextView visitorNumView;

    /**
     * Built once in onCreate and reused by every loadAvatar call: a fully rounded image with the
     * same placeholder for loading and for failure.
     */
    private ImageOptions avatarOptions;
    private ImageView walletIconView;
    /**
     * Last discount result computed by updateWalletIcon. It is kept across calls, so a type other
     * than 0 or 1 leaves the previous value driving the icon.
     */
    private boolean isBuy;


    /**
     * Registered in onCreateView. Each case in onHandleMessage matches one of these ids except
     * 40090009, which checkSignInStatus registers separately.
     */
    private int[] messageIds = new int[]{
            40020001,
            40000003,
            40030002,
            40030005,
            40090003,
            40000024,
            40030003,
            40140016,
            40140026,
            40090010,
            40150009,
            40000017,
            40150002,
            40000040,
            40030036,
            40090008,
            40320002,
    };

    /**
     * True after onStart or onResume, and false after onAttach, onPause, onStop, onDestroyView or
     * onUserInvisible. It is read only by the 40150002 case.
     */
    private boolean isResumed = false;

    @Override
    protected boolean onHandleMessage(Message message) {
        final int msgId = message.what;
        // arg1 carries the result code. The 40030002 and 40030003 cases treat 0 as success.
        final int result = message.arg1;

        switch (msgId) {
            case 40030002:
                // Reloads the card only on success and only when arg2 equals the signed-in user's
                // id, so events for other ids are ignored.
                if (result == 0 && message.arg2 == MasterManager.getMasterId()) {
                    loadUserCard();
                }
                break;

            case 40000017:
                loadUserCard();
                break;

            case 40000003:
            case 40020001:
            case 40030005:
                loadAvatar();
                break;

            case 40030003:
                if (result != 0) {
                    showToast(R.string.call_setting_handle_failed);
                }
                break;

            case 40090003:
                updateWealthInfo();
                // After the wealth text is redrawn from local master data, the card for the
                // signed-in user is requested again with both flags true and no callback.
                UserCardLoader.requestUserCard(MasterManager.getMasterId(), null, true, true);
                break;

            case 40000024:
                updateRedDots();
                break;

            case 40000040:
                updateNewOrnamentLabel();
                break;

            case 40150009:
                updateGiftNum();
                break;
            case 40150002:
                // Gift animations are only played while this tab is shown and the fragment is active.
                if (FrameworkUI.getCurrentTab() == 5) {

                    // Plays only when GiftCache.isReady() returns false and isResumed is true, so
                    // an event arriving while stopped or paused opens no animation screen.
                    if (!GiftCache.isReady()) {
                        if (isResumed) {
                            showGiftAnimations();
                        }
                    }
                }
                break;
            case 40030036:
                // Rewrites the follow count without calling FriendListManager.init, unlike
                // updateFollowNum.
                followNumView.setText(FriendListManager.getNormalGroup().getCount() + "");
                break;
            case 40090008:
            // 40090009 reaches this case only after checkSignInStatus has registered it. Both ids
            // redraw the sign-in label.
            case 40090009:
                updateSignInMark();
                break;
            case 40090010:
                // arg1 is passed as the wallet type. 0 and 1 select a discount check, and other
                // values leave isBuy as it was.
                updateWalletIcon(message.arg1);
                break;
            default:

                break;
        }
        return false;
    }

    /**
     * Shows a sign-in shortcut with a reward suffix only while SignInManager.canSignIn() is true,
     * and hides it otherwise. The replenish wording is used when the replenish count exceeds 1.
     * With count 2 and reward 5 the text is the replenish string plus " +5", while count 1 gives
     * the normal string plus " +5". Without sign-in info, the plain task_sign text is shown with
     * no suffix.
     */
    private void updateSignInMark() {
        TaskListManager.shouldShowBadge();

        String signInMark;

        if (SignInManager.canSignIn()) {
            if (SignInManager.getSignInInfo() != null &&
                    SignInManager.getSignInInfo().getReplenishSignCount() > 1) {
                signInMark = getAppString(R.string.task_sign_replenish)
                        + " +" + SignInManager.getSignInInfo().getRewardCount();
            } else {
                if (SignInManager.getSignInInfo() != null){
                    signInMark = getAppString(R.string.task_sign) + " +" + SignInManager.getSignInInfo().getRewardCount();
                }else{
                    signInMark = getAppString(R.string.task_sign);
                }

            }

            // setCompoundDrawables needs explicit bounds, so the coin icon is sized to a 14dp
            // square before it is placed on the right side.
            Drawable drawable = getResources().getDrawable(R.drawable.buy_coin_coins);
            int size = ViewHelper.dp2px(getContext(), 14.0f);
            drawable.setBounds(0, 0, size, size);
            signInMarkView.setCompoundDrawables(null, null, drawable, null);
            signInMarkView.setText(signInMark);
            signInMarkView.setVisibility(View.VISIBLE);
        } else {
            signInMarkView.setVisibility(View.GONE);
        }
    }

    private void updateTaskRedDot() {
        // Visibility follows RedDotSettings.isTask(). updateRedDots also calls this at its end.
        ViewHelper.setViewVisibility(taskRedDot, RedDotSettings.isTask());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View root = inflater.inflate(R.layout.ui_me, container, false);

        ornamentAvatar = (OrnamentAvatarView) root.findViewById(R.id.my_avatar_ornament);
        nameView = (TextView) root.findViewById(R.id.my_name);
        genderAndAgeView = (TextView) root.findViewById(R.id.my_gender_and_age);
        userIdView = (TextView) root.findViewById(R.id.my_id);
        wealthInfoView = (TextView) root.findViewById(R.id.current_wealth_info);
        settingsRedDot = (RedDotView) root.findViewById(R.id.me_settings_red_dot);
        taskRedDot = (RedDotView) root.findViewById(R.id.me_task_red_dot);
        signInMarkView = (TextView) root.findViewById(R.id.me_sign_in_mark);
        // The sign-in label is itself clickable, and onClick turns the click into a daily sign-in
        // request.
        signInMarkView.setOnClickListener(this);
        giftRedDot = (RedDotView) root.findViewById(R.id.my_gift_red_dot);
        followRedDot = (RedDotView) root.findViewById(R.id.my_follow_red_dot);
        walletIconView = (ImageView) root.findViewById(R.id.my_wallet_preferential_icon);

        giftNumView = (TextView) root.findViewById(R.id.gift_num);
        followNumView = (TextView) root.findViewById(R.id.follow_num);
        visitorNumView = (TextView) root.findViewById(R.id.visitor_num);
        visitorRedDot = (RedDotView) root.findViewById(R.id.my_visitor_red_dot);

        root.findViewById(R.id.my_visitor_rl).setOnClickListener(this);
        root.findViewById(R.id.my_follow_rl).setOnClickListener(this);
        root.findViewById(R.id.my_info_layout).setOnClickListener(this);
        root.findViewById(R.id.my_task).setOnClickListener(this);
        root.findViewById(R.id.my_gift).setOnClickListener(this);
        root.findViewById(R.id.layout_buy_coin).setOnClickListener(this);
        root.findViewById(R.id.my_setting).setOnClickListener(this);
        root.findViewById(R.id.ornament).setOnClickListener(this);
        root.findViewById(R.id.track).setOnClickListener(this);

        // Registered before initData starts its queries, so onHandleMessage is already listening
        // for the ids above.
        registerMessages(messageIds);

        initData();

        return root;
    }

    /**
     * Fills the screen from locally held data, then queries currency info with the signed-in id
     * passed as both arguments. The first-buy flag decides the wallet path: -1 or 1 triggers
     * CoinRequest.queryFirstBuyCoin(), and any other value, such as 0, goes straight to
     * updateWalletIcon.
     */
    private void initData() {
        loadUserCard();
        updateWealthInfo();
        updateGiftNum();
        CoinRequest.queryCurrencyInfo(MasterManager.getMasterId(), MasterManager.getMasterId());

        int first = UserSettings.getHasFirstBuy();
        if (first == -1 || first == 1) {
            CoinRequest.queryFirstBuyCoin();
        } else {
            updateWalletIcon(first);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // From here on, 40150002 messages may start the gift animation.
        isResumed = true;
        StatManager.onFragmentResume(this);


        // A hidden fragment skips the refresh. onHiddenChanged(false) runs it when the tab is
        // shown again.
        if (!isHidden()) {
            refreshAll();
        }

        // Runs even while hidden, unlike refreshAll.
        updateNewOrnamentLabel();
    }

    /**
     * The label is visible while the stored token is below OperationGuard's value. Token 3 against
     * value 5 shows it. After the ornament click stores 5, the check 5 < 5 fails and the label is
     * hidden.
     */
    private void updateNewOrnamentLabel() {
        int showLabel = UserSettings.getNewLabelToken(1);
        int timeStamp = OperationGuard.getStoredValue(1);
        $(R.id.me_ornament_new_label).setVisibility(showLabel < timeStamp ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        StatManager.onFragmentPause(this);

        // Only a visible fragment calls onInvisible here, because a hidden one already called it
        // from onHiddenChanged(true).
        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            onInvisible();
        } else {
            refreshAll();
        }
    }

    /**
     * Empty hook called from onPause and onHiddenChanged when the tab stops being visible.
     */
    public void onInvisible() {

    }

    /**
     * Full redraw each time the tab becomes visible: avatar, red dots, account query when online,
     * sign-in check and label, then card, counts, pending gift animations and visitor count.
     * showGiftAnimations is not gated by isResumed here. The wallet icon follows the same
     * first-buy rule as initData.
     */
    public void refreshAll() {
        loadAvatar();
        updateRedDots();
        syncIfConnected();
        checkSignInStatus();
        updateSignInMark();
        updateTaskRedDot();

        loadUserCard();
        updateGiftNum();
        updateFollowNum();
        showGiftAnimations();
        updateVisitorNum();

        int buy = UserSettings.getHasFirstBuy();
        AppLogger.d("first================" + buy);
        if (buy == -1 || buy == 1) {
            CoinRequest.queryFirstBuyCoin();
        } else {
            updateWalletIcon(buy);
        }

    }

    private void updateFollowNum() {
        // The count is read before FriendListManager.init() runs. The 40030036 case later rewrites
        // the same text.
        followNumView.setText(FriendListManager.getNormalGroup().getCount() + "");
        FriendListManager.init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.my_info_layout:
                AnalyticsManager.addAnalyticsEvent(401);
                FriendHomeUI.start(getActivity(), MasterManager.getMasterId(), 0, 1);
                break;

            case R.id.my_visitor_rl:
                AnalyticsManager.addAnalyticsEvent(404);
                VisitorNewUI.start(getActivity(), 0);
                break;

            case R.id.my_follow_rl:
                AnalyticsManager.addAnalyticsEvent(409);
                startActivity(new Intent(getActivity(), FavoriteUI.class));
                break;

            case R.id.ornament:
                AnalyticsManager.addAnalyticsEvent(407);
                startActivity(new Intent(getContext(), OrnamentNewUI.class));
                // Stores the current OperationGuard value as the token, so updateNewOrnamentLabel
                // hides the new label on its next run.
                UserSettings.setNewLabelToken(1, OperationGuard.getStoredValue(1));
                break;
            case R.id.my_task:
                AnalyticsManager.addAnalyticsEvent(405);
                StatManager.onEvent(getActivity(), "event_me_ui_task_click", "点击我界面任务");
                // When showNetworkUnavailableIfNeed() returns true, only the toast appears.
                // Otherwise the task screen opens and the red dots are redrawn.
                if (showNetworkUnavailableIfNeed()) {
                    showToast(R.string.common_network_unavailable);
                } else {
                    TaskUI.start(getActivity());
                    updateRedDots();
                }
                break;
            case R.id.my_gift:
                AnalyticsManager.addAnalyticsEvent(403);
                StatManager.onEvent(getActivity(), "event_me_ui_flower_click", "点击我界面鲜花");
                MyGiftUI.start(getActivity());
                break;

            case R.id.layout_buy_coin:
                AnalyticsManager.addAnalyticsEvent(406);
                StatManager.onEvent(getActivity(), "event_me_ui_wallet_click", "点击我界面钱包");
                BuyCoinActUI.start(getActivity());
                break;

            case R.id.my_setting:
                AnalyticsManager.addAnalyticsEvent(412);
                SettingUI.launch(getActivity());
                break;

            case R.id.track:
                AnalyticsManager.addAnalyticsEvent(410);
                MyTrackUI.start(getActivity());
                break;


            case R.id.me_sign_in_mark:
                // The sign-in request is sent only when the activity's network check returns
                // false. The label is redrawn by the 40090008 or 40090009 case, not here.
                if (!getBaseActivity().showNetworkUnavailableIfNeed()) {
                    SignInRequest.dailySignIn();
                }
                break;

            default:
                break;
        }
    }

    private void loadAvatar() {
        OrnamentAvatarLoader.loadOrnament(MasterManager.getMasterId(), ornamentAvatar,
                avatarOptions, 1.3f, 1.3f);
    }

    /**
     * Shows the card returned directly by getMasterCard, then shows it again when the callback
     * delivers one. A timeout leaves whatever was shown first.
     */
    private void loadUserCard() {
        showUserCard(UserCardLoader.getMasterCard(new Callback<UserCard>() {
            @Override
            public void onTimeout(int id) {
            }

            @Override
            public void onCallback(int id, int result, UserCard userCard) {
                showUserCard(userCard);
            }
        }));
    }

    private void showUserCard(UserCard userCard) {
        // Emoji in the name are parsed at small size, and the result is ellipsized to 170.0f.
        SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(getActivity(), userCard.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(nameView, builder, 170.0f);

        userIdView.setText("账号:  " + userCard.getUserId());
        int age = DateUtil.birthdayToAge(userCard.getBirthday());
        String ageStr = age + "";
        // Any age below 1 is shown as 1, so a birthday yielding 0 displays "1".
        if (DateUtil.birthdayToAge(userCard.getBirthday()) < 1) {
            ageStr = "1";
        }
        genderAndAgeView.setText(ageStr);
        ProfileUiHelper.applyGenderStyle(genderAndAgeView, userCard.getGenderType());
    }

    private void updateWealthInfo() {
        String coinNum = getAppString(R.string.my_wallet_coin_num);
        // The total coin count is narrowed to int before it is formatted.
        int num = (int) MasterManager.getMaster().getTotalCoinCount();
        String cion = PrivilegeManager.formatCount(num);

        String gold = getString(R.string.shop_gold_beans_meui);
        String curGold = CoinConverter.formatNumber(String.valueOf(MasterManager.getMaster().getGoldBeanCount()));

        // The text is coins, coin label, "/", beans, bean label. For example, formatted values
        // "12" and "30" give "12" plus the coin text plus "/30" plus the bean text.
        String result = cion + coinNum + "/" + curGold + gold;

        SpannableStringBuilder ss = new SpannableStringBuilder(result);
        wealthInfoView.setText(ss);
    }

    private void updateGiftNum() {
        // Read from GiftBagCache for the signed-in user. Message 40150009 calls this again.
        int giftNum = GiftBagCache.getUserGiftCount(MasterManager.getMasterId());
        giftNumView.setText(PrivilegeManager.formatCount(giftNum));
    }

    private void updateVisitorNum() {
        visitorNumView.setText(PrivilegeManager.formatCount(UserSettings.getVisitorNum()));
        // After the stored visitor count is written, PrivilegeManager's periodic refresh is
        // started on the same view.
        PrivilegeManager.startPeriodicRefresh(visitorNumView);
    }

    /**
     * Each dot is shown or gone according to its RedDotSettings flag. The task dot is set through
     * updateTaskRedDot, so message 40000024 redraws all five dots.
     */
    private void updateRedDots() {
        settingsRedDot.setVisibility(RedDotSettings.isSettings() ? View.VISIBLE : View.GONE);
        giftRedDot.setVisibility(RedDotSettings.isGift() ? View.VISIBLE : View.GONE);
        followRedDot.setVisibility(RedDotSettings.isFollow() ? View.VISIBLE : View.GONE);
        visitorRedDot.setVisibility(RedDotSettings.isVisitor() ? View.VISIBLE : View.GONE);

        updateTaskRedDot();
    }

    /**
     * Reads unplayed gift notifications from the database on the common thread and sorts them by
     * their natural order. Only when the list is non-empty does it post to the UI thread to open
     * GiftAnimationUI with that list, so an empty result starts nothing.
     */
    private void showGiftAnimations() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                GiftNotifyTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class);
                final List notifies = table.loadUnplayedNotifies();
                if (!notifies.isEmpty()) {
                    Collections.sort(notifies);
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GiftAnimationUI.start(getActivity(), (ArrayList) notifies);
                        }
                    });
                }
            }
        });
    }

    private void syncIfConnected() {
        // Account info is requested only while connected, and offline refreshes skip it.
        if (NetworkHelper.isConnected(getActivity())) {
            UserApi.queryAccountInfo();
        }
    }

    private void checkSignInStatus() {
        // When querySignIn() returns true, 40090009 is added to the registered ids, so its arrival
        // redraws the sign-in label through the case shared with 40090008.
        if (SignInManager.querySignIn()) {
            registerMessages(new int[]{40090009});
        }

    }

    private void updateWalletIcon(int type) {
        CoinsDiscountTable coinsDiscountTable = ConfigTableManager.getConfigTable(CoinsDiscountTable.class);
        // Without the discount config table the method returns early, leaving isBuy and the icon
        // unchanged.
        if (coinsDiscountTable == null) {
            return;
        }
        // Type 0 checks with false and type 1 with true. The icon is visible whenever isBuy ends
        // up true.
        if (type == 0) {
            isBuy = coinsDiscountTable.hasActiveDiscount(false);
        } else if (type == 1) {
            isBuy = coinsDiscountTable.hasActiveDiscount(true);
        }

        AppLogger.d("isBuy================" + isBuy);
        ViewHelper.setViewVisibility(walletIconView, isBuy);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cleared on attach so a re-attached fragment starts with the flag false.
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isResumed = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Because onStart sets the flag, a started fragment that is not yet resumed already passes
        // the gift check.
        isResumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        // Becoming invisible to the user also blocks gift animations from message 40150002.
        isResumed = false;
    }
}
