/*
 * Shows the profile card of one user id: onCreate reads the fragment arguments, onCreateView binds
 * every view and click target, onActivityCreated registers the message codes and fills the card
 * from the cached UserCard and UserHonor, and onResume asks again for follower, praise and visitor
 * counts. Server replies come back as messages to onHandleMessage, which re-reads the caches and
 * redraws the views that depend on them; the card callback and the visitor listener post to the UI
 * thread before touching views. Whether userId is the signed-in master decides the avatar
 * ornament, the network icon, the background tap and the accompany value, and userCardFrom 1 or 7
 * trims the layout.
 */
package common.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.AccompanyInfo;

import com.torvedor.music.R;

import api.net.ApiResult;
import api.net.AvatarApi;
import api.net.BubbleVisitorApi;
import api.net.CompletionListener;
import api.cpp.request.CoinRequest;
import api.cpp.request.FriendRequest;
import api.cpp.request.UserApi;
import booter.WorkerBooter;
import call.session.ApplyRecord;
import common.ServerEnvironment;
import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.cache.VersionManager;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.widget.DoNothingLayout;
import common.widget.OrnamentAvatarView;
import common.widget.PraiseView;
import common.widget.WaitingDialog;
import friend.util.FriendManager;
import invitation.ui.ShareDialog;
import ornament.core.OrnamentManager;
import ornament.model.OrnamentIcon;
import profile.data.ProfileCounts;
import profile.data.VisitorCount;
import profile.label2.BackgroundPicker;
import task.detail.GradeDetailDialog;
import task.detail.OnlineGradeDetailDialog;
import task.detail.WealthGradeDetailDialog;

import java.util.List;
import java.util.Locale;

import profile.ProfileAccompanyUI;
import profile.ProfilePraiseUI;

/**
 * 用户名片
 **/
public class UserCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag used by logDebug.
     */
    private static final String TAG = "UserCardFragment";
    /**
     * Built once in onCreate as a fully rounded image with default_avatar_failed for loading and
     * failure, and passed to every loadAvatar call.
     */
    private ImageOptions avatarOptions;
    /**
     * Read from the "userId" argument in onCreate; most message cases compare it with msg.arg1 or
     * msg.arg2 so replies about other users are ignored.
     */
    private int userId;
    /**
     * Defaults to 1 when the argument is missing; 1 hides the remark line, and 7 hides the grade,
     * signature, card and praise areas, skips several loads in loadUserData and stops
     * onHandleMessage early for the master's own card.
     */
    private int userCardFrom;// 从哪里调用的
    /**
     * Kept as a field so updateLayoutByFrom can call setDoNothing(true) on it for source 7.
     */
    private DoNothingLayout rootLayout;
    private OrnamentAvatarView avatarView;
    private LinearLayout userCardLayout;
    private TextView userIdOrNameView;
    private ImageView superAccountIcon;
    private TextView areaView;
    private TextView constellationView;
    private TextView remarkView;
    private TextView userNameView;
    private TextView genderAgeView;
    private ImageView networkStateIcon;
    private LinearLayout gradeLayout;
    private ImageView charmGradeIcon;
    private TextView charmGradeCount;
    private ImageView wealthGradeIcon;
    private TextView wealthGradeCount;
    private ImageView onlineGradeIcon;
    private TextView onlineGradeCount;
    private TextView signatureView;
    private TextView fansCountView;
    private TextView visitorCountView;
    private RecyclingImageView backgroundImage;
    private View blurAvatarPosition;
    // 用户赞
    private RelativeLayout praiseTotalLayout;
    private View praiseLayout;
    private TextView praiseNumberView;
    private PraiseView praiseView;
    /**
     * Set to false right after a local praise animation so repeated taps do not replay it;
     * updatePraiseState sets it back to true only when the reply reports a gift count of 1.
     */
    private boolean praiseAvailable = true;
    /**
     * Last ProfileCounts from message 40030055 or 40030057; it stays null until one arrives, and
     * while null a tap on another user's praise area does nothing.
     */
    private ProfileCounts praiseInfo;
    // 伴随值
    private View accompanyValueRoot;
    private TextView accompanyValueView;
    /**
     * Stays 0 until message 40030017 is handled; onClick opens ProfileAccompanyUI only when it is
     * above 0, otherwise it shows a hint toast.
     */
    private int accompanyValue = 0;
    /**
     * True from onCreate and each onResume, false after onPause; the background-upload success
     * toast in onHandleMessage is shown only while it is true.
     */
    private boolean visible;
    private int voiceIntroState;
    private ShareDialog waitingDialog;

    /**
     * Passed to registerMessages in onActivityCreated before loadUserData starts its requests, so
     * replies to those requests can reach onHandleMessage.
     */
    private int[] messageCodes = {
            40030038,
            40030002,
            40030055,
            40030057,
            40060003,
            40030010,
            40060004,
            40060005,
            40060006,
            40030004,
            40060001,
            40060011,
            40110008,
            40110010,
            40030033,
            40300005,
            40300002,
            40300006,
            40030005,
            40070027,
            40030017,
    };

    /**
     * Handed to UserCardLoader.requestUserCard for messages 40030002 and 40030010; of the loaded
     * card only the area text is applied here, while the other views are redrawn from the cache by
     * the message handler.
     */
    private Callback<UserCard> userCardCallback = new Callback<UserCard>() {
        @Override
        public void onCallback(int requestId, int result, UserCard data) {
            onCardLoaded(requestId, result, data);
        }

        @Override
        public void onTimeout(int requestId) {

        }

        // Wraps the delivered card in a new UserCard and posts applyCardArea through
        // runOnUiThreadSafely so the area view is changed on the UI thread.
        public void onCardLoaded(int requestId, int result, UserCard data) {
            final UserCard userCard = new UserCard(data);
            runOnUiThreadSafely(() -> applyCardArea(userCard));
        }

        // Ignores cards for any other user. The view is hidden first; a non-empty area makes it
        // visible with that text, while an empty area only sets the secret-location text and
        // leaves the view hidden.
        private void applyCardArea(UserCard data) {
            if (data.getUserId() == userId) {
                int from = userCardFrom;
                areaView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.getArea())) {
                    areaView.setVisibility(View.VISIBLE);
                    areaView.setText(data.getArea());
                } else {
                    areaView.setText(getString(R.string.moment_location_secret));
                }
            }
        }
    };

    /**
     * Stores three ints in the argument Bundle; onCreate and onHandleMessage read "userId" and
     * "userCardFrom", and "extra_call_moudle" is stored under that exact spelling and not read in
     * this class.
     */
    public static UserCardFragment newInstance(int userId, int extraCallModule, int from) {
        UserCardFragment fragment = new UserCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", userId);
        bundle.putInt("extra_call_moudle", extraCallModule);
        bundle.putInt("userCardFrom", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * In many cases arg1 == 0 means success and arg2 is compared with userId, but for 40030038
     * arg1 is a count, for 40300002 and 40300005 an ornament id, and for 40300006 and 40030017 a
     * user id. Every path returns false.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40030002:
                // A fresh card request is sent only for this user's successful reply, yet the
                // redraws below run for any 40030002 message, reading whatever the cache holds.
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    UserCardLoader.requestUserCard(userId, userCardCallback, false, true);
                }
                updateGenderAndAge();
                updateNameDisplay();
                // For the master's own card opened from source 7, only gender, age and name are
                // redrawn, since the views updated after this point are hidden in that layout.
                if (userId == MasterManager.getMasterId() && getArguments().getInt("userCardFrom") == 7) {
                    return false;
                }
                updateSignature();
                updateGrades();
                updateConstellation();
                updateSuperAccountIcon();
                loadBackground();// 加载背景用的头像
                // Other users get their online icon refreshed; the master's own avatar is reloaded
                // with the first ornament of type 1.
                if (!MasterManager.isMaster(userId)) {
                    refreshNetworkState();
                } else {
                    loadAvatar(OrnamentManager.getFirstOrnamentId(1));
                }
                break;
            case 40030004:
                // 刷新网络状态
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    dismissWaitingDialog();
                    refreshNetworkState();
                }
                break;
            case 40030005:
                // An avatar change is applied only to the master's own card and only on success.
                if (userId == MasterManager.getMasterId() && msg.arg1 == 0) {
                    loadAvatar(OrnamentManager.getFirstOrnamentId(1));
                }
                break;
            case 40030010:
                // On success for the master's own card, the card is requested again with the
                // callback so the area text is refreshed too.
                if (MasterManager.isMaster(userId) && msg.arg1 == 0) {
                    UserCardLoader.requestUserCard(userId, userCardCallback, true, true);
                }
                break;
            case 40060001:
                if (msg.arg2 == userId && msg.arg1 == 0) {
                    refreshNetworkState();
                }
                break;
            case 40060003:
                if (msg.arg2 == userId && msg.arg1 == 0) {
                    updateNameDisplay();
                    // After a successful 40060003 for this user, the name and state are reset and
                    // the chat setting between master and this user is queried again.
                    resetState();
                    UserApi.queryUserChatSetting(MasterManager.getMasterId(), userId);
                }
                break;
            case 40060004:
                if (msg.arg1 == 0 && msg.arg2 == userId) {
                    updateNameDisplay();
                    resetState();
                    refreshNetworkState();
                }
                break;
            // 加入黑名单
            case 40060005:
                // No user filter here: every result of this message shows one of the two toasts,
                // whichever card is open.
                if (msg.arg1 == 0) {
                    showToast(R.string.friends_toast_add_blacklist_success);
                } else {
                    showToast(R.string.common_network_poor);
                }
                break;
            case 40060006:
                if (msg.arg1 == 0) {
                    updateNameDisplay();
                }
                break;
            case 40060011:
                if (msg.arg1 == 0) {
                    updateNameDisplay();
                } else if (msg.arg1 == 1020047) {
                    AppUtils.showToast(R.string.common_contain_sensitive_word);
                }
                break;
            case 40030033:
                // The waiting dialog is dismissed before the user filter, so it closes even when
                // the reply is about someone else.
                dismissWaitingDialog();
                if (msg.arg2 != MasterManager.getMasterId()) {
                    break;
                }
                // Success toasts only while the fragment is resumed, but the failure toast is
                // shown regardless of visible.
                if (msg.arg1 == 0) {
                    if (visible) {
                        showToast(R.string.profile_upload_background_success);
                    }
                } else {
                    showToast(R.string.profile_upload_background_failed);
                }
                break;
            // 点赞事件
            case 40030055:
                // Both praise messages store the counts and redraw the same way; replies with no
                // object are dropped.
                if (msg.arg1 == 0 && msg.obj != null) {
                    praiseInfo = (ProfileCounts) msg.obj;
                    updatePraiseState();
                }
                break;
            case 40030057:
                if (msg.arg1 == 0 && msg.obj != null) {
                    praiseInfo = (ProfileCounts) msg.obj;
                    updatePraiseState();
                }
                break;
            // 获取粉丝数
            case 40030038:
                // Here arg1 carries the follower count itself, not a result code.
                updateFansCount(msg.arg1);
                break;
            /*
             * 发出拨打申请
             */
            case 40110008:
                if (msg.arg1 == 0) {//拨打申请成功
                    showToast(R.string.call_apply_request_ok);
                } else if (msg.arg1 == 1020052) {//app版本太旧，无法拨打
                    showToast(R.string.call_apply_old_version_label);
                } else {//拨打申请失败
                    showToast(R.string.call_apply_request_fail);
                }
                break;
            case 40110010:
                if (msg.arg1 == 0) {
                    // On success msg.obj is cast to a list of ApplyRecord; null entries are
                    // skipped, and every record whose applied user equals userId triggers one
                    // chat-setting query, so duplicates query more than once.
                    List<ApplyRecord> recordList = (List<ApplyRecord>) msg.obj;
                    for (ApplyRecord record : recordList) {
                        if (record == null) {
                            continue;
                        }
                        if (record.getBeApplyId() == userId) {
                            UserApi.queryUserChatSetting(MasterManager.getMasterId(), userId);
                        }
                    }
                }
                break;
            case 40300002:
                if (msg.arg2 == 1) {//头像挂件
                    // With arg2 equal to 1, a non-zero arg1 is used as the ornament id; a zero
                    // arg1 falls back to getFirstOrnamentId(1), since arg2 is 1 on this branch.
                    loadAvatar(msg.arg1 != 0 ? msg.arg1 : OrnamentManager.getFirstOrnamentId(msg.arg2));
                } else if (msg.arg2 == 2) {

                }

                // When both args are 0 the avatar is reloaded with ornament id 0.
                if (msg.arg1 == 0 && msg.arg2 == 0) {
                    loadAvatar(0);
                }
                break;
            case 40300005:
                // arg2 of 0 is ignored here, unlike in 40300002.
                if (msg.arg2 == 0) {
                    break;
                }
                if (msg.arg2 == 1) {//头像挂件
                    loadAvatar(msg.arg1);
                } else if (msg.arg2 == 2) {

                }
                break;
            case 40300006:
                int uid = msg.arg1;
                // arg1 names the user whose icons follow; the list in msg.obj is walked and each
                // type-1 icon reloads the avatar, so with several type-1 icons the last one ends
                // up shown.
                if (uid != userId) {
                    break;
                }
                List<OrnamentIcon> iconList = (List<OrnamentIcon>) msg.obj;
                for (OrnamentIcon ornamentIcon : iconList) {
                    if (ornamentIcon.getType() == 1) {//头像挂件
                        loadAvatar(ornamentIcon.getId());
                    } else if (ornamentIcon.getType() == 2) {

                    }
                }

                break;
            // 伴随值刷新
            case 40030017:
                int requestUid = msg.arg1;// 请求的userId
                if (requestUid != userId) {
                    break;
                }
                updateAccompanyValue(msg.obj);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 重置状态
     */
    private void resetState() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 6709 with RESULT_OK, no network means a toast and an early return, so
        // BackgroundPicker and super never see that result; otherwise a waiting dialog runs for
        // 15000 ms, closed by message 40030033 or by its timeout toast.
        if (requestCode == 6709 && resultCode == Activity.RESULT_OK) {
            if (!NetworkHelper.isAvailable(getActivity())) {
                showToast(R.string.common_network_unavailable);
                return;
            }
            showWaitingDialog(R.string.common_uploading, 15000, new WaitingDialog.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    showToast(R.string.common_upload_failed);
                }
            });
        }
        // Every other request and result code reaches BackgroundPicker.handleActivityResult and
        // then super.
        BackgroundPicker.handleActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getArguments().getInt("userId");
        // A missing "userCardFrom" argument is read as 1, the source that hides the remark line.
        userCardFrom = getArguments().getInt("userCardFrom", 1);
        visible = true;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
        builder.isRounded(false);
        builder.isBlur(true);
        builder.blurRadius(6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebug("onCreateView()");
        rootLayout = (DoNothingLayout) inflater.inflate(R.layout.common_usercard_new, container, false);
        // setClipChildren(false) on the container and root lets child views draw beyond their
        // parents' bounds.
        container.setClipChildren(false);
        rootLayout.setClipChildren(false);
        avatarView = rootLayout.findViewById(R.id.icon_avatar);
        userCardLayout = rootLayout.findViewById(R.id.profile_user_card_layout);
        userIdOrNameView = rootLayout.findViewById(R.id.user_id_or_name_first);
        superAccountIcon = rootLayout.findViewById(R.id.user_id_or_super_account_icon);
        areaView = rootLayout.findViewById(R.id.user_area);
        constellationView = rootLayout.findViewById(R.id.constellation);
        remarkView = rootLayout.findViewById(R.id.profile_remark);
        userNameView = rootLayout.findViewById(R.id.profile_user_name);
        genderAgeView = rootLayout.findViewById(R.id.profile_user_gender_and_age);
        networkStateIcon = rootLayout.findViewById(R.id.net_work_state);
        gradeLayout = rootLayout.findViewById(R.id.grade_layout);
        charmGradeIcon = rootLayout.findViewById(R.id.icon_charm_grade);
        charmGradeCount = rootLayout.findViewById(R.id.text_charm_grade_count);
        onlineGradeIcon = rootLayout.findViewById(R.id.icon_online_grade);
        onlineGradeCount = rootLayout.findViewById(R.id.text_online_grade_count);
        wealthGradeCount = rootLayout.findViewById(R.id.text_wealth_grade_count);
        wealthGradeIcon = rootLayout.findViewById(R.id.icon_wealth_grade);
        signatureView = rootLayout.findViewById(R.id.text_signature);
        fansCountView = rootLayout.findViewById(R.id.profile_fans);
        visitorCountView = rootLayout.findViewById(R.id.profile_visitor);
        backgroundImage = rootLayout.findViewById(R.id.blur_avatar_background);
        blurAvatarPosition = rootLayout.findViewById(R.id.blur_avatar_position);
        praiseTotalLayout = rootLayout.findViewById(R.id.profile_user_praise_total_layout);
        praiseLayout = rootLayout.findViewById(R.id.profile_user_praise_layout);
        praiseNumberView = rootLayout.findViewById(R.id.profile_user_praise_number);
        praiseView = rootLayout.findViewById(R.id.profile_user_praise_anim);
        accompanyValueRoot = rootLayout.findViewById(R.id.profile_accompany_value_root);
        accompanyValueView = rootLayout.findViewById(R.id.profile_accompany_value);

        userCardLayout.setOnClickListener(this);
        userIdOrNameView.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);

        // Only the master's own card makes the background clickable (opening the picker) and hides
        // the accompany value; other users' cards show it and make it clickable.
        if (userId == MasterManager.getMasterId()) {
            backgroundImage.setOnClickListener(this);
            praiseNumberView.setSelected(true);
            accompanyValueRoot.setVisibility(View.GONE);
        } else {
            accompanyValueRoot.setVisibility(View.VISIBLE);
            accompanyValueRoot.setOnClickListener(this);
        }
        avatarView.setOnClickListener(this);
        gradeLayout.setOnClickListener(this);

        // The master's avatar is loaded with the first type-1 ornament, other users with ornament
        // id 0; loadUserData repeats the same choice.
        if (userId == MasterManager.getMasterId()) {
            loadAvatar(OrnamentManager.getFirstOrnamentId(1));
        } else {
            loadAvatar(0);
        }
        return rootLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registration happens before loadUserData so replies to the requests it starts are not
        // missed.
        super.onActivityCreated(savedInstanceState);
        registerMessages(messageCodes);
        loadUserData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed only when it exists and is showing, so a null or closed dialog
        // is skipped.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Runs on every resume, so follower count, praise count, gender/age and visitor count are
     * requested or redrawn each time the card comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        logDebug("onResume()");
        UserApi.getFollowerList(0, userId);
        UserApi.queryCardPraiseCnt(userId);
        //初始化性别和年龄
        updateGenderAndAge();
        loadVisitorCount();
    }


    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    private void logDebug(String msg) {
        AppLogger.d(TAG, msg, false);
    }

    private void loadUserData() {
        // The numeric id is shown as plain text, which is what the copy click later puts on the
        // clipboard.
        userIdOrNameView.setText("" + userId);
        if (!MasterManager.isMaster(userId)) {
            refreshNetworkState();
            resetState();
        }
        UserCard userCard = UserCardLoader.getUserCard(userId, null);

        // Cards whose type is 2 skip gender, age, constellation, the super-account icon and the
        // voice-intro state; the name is still drawn.
        if (userCard.getCardType() != 2) {
            updateGenderAndAge();
            updateConstellation();
            updateSuperAccountIcon();
            voiceIntroState = userCard.getVoiceIntroState();
        }
        updateNameDisplay();
        // Network requests go out only in tools mode while the master is online and the device is
        // connected; the card request has a null callback, so its result is seen through messages.
        if (WorkerBooter.isToolsMode() && MasterManager.isUserOnline() && NetworkHelper.isConnected(getActivity())) {
            UserCardLoader.requestUserCard(userId, null, true, true);
            FriendRequest.getFriendOnlineState(userId);
            if (MasterManager.isMaster(userId)) {
                CoinRequest.queryCurrencyInfo(MasterManager.getMasterId(), userId);
            }
        }

        loadBackground();
        if (userId != MasterManager.getMasterId()) {
            loadAvatar(0);
        } else {
            loadAvatar(OrnamentManager.getFirstOrnamentId(1));
        }

        // Source 7 skips the accompany request, signature, grades and praise icons, matching the
        // views updateLayoutByFrom hides for it.
        if (userCardFrom != 7) {
            requestAccompanyFrequency();
            updateSignature();
            updateGrades();
            setPraiseIcons();
        }
        updateLayoutByFrom();

    }

    /**
     * Loads the avatar with the chosen ornament id into avatarView using the shared rounded
     * options.
     */
    private void loadAvatar(int ornamentID) {
        OrnamentAvatarLoader.loadOrnamentAvatar(userId, ornamentID, avatarView, avatarOptions);
    }

    /**
     * Adds four drawables to the praise animation each time it is called; loadUserData calls it
     * once per activity creation when the source is not 7.
     */
    private void setPraiseIcons() {
        praiseView.addResource(R.drawable.icon_room_like_blue);
        praiseView.addResource(R.drawable.icon_room_like_pink);
        praiseView.addResource(R.drawable.icon_room_like_red);
        praiseView.addResource(R.drawable.icon_room_like_yellow);
    }

    /**
     * A custom background URL is built as the CDN base plus "7046/" plus the card's value, e.g.
     * "bg.jpg" gives base + "7046/bg.jpg"; with no custom URL the user's avatar URL is used,
     * blurred with radius 100. Neither path is rounded.
     */
    private void loadBackground() {
        final UserCard userCard = UserCardLoader.getUserCard(userId, null);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(false);

        Uri avatarUri;
        if (!TextUtils.isEmpty(userCard.getBgUrl())) {
            avatarUri = Uri.parse(ServerEnvironment.getCdnUrl() + "7046/" + userCard.getBgUrl());
        } else {
            // 设置默认背景
            builder.isBlur(true);
            builder.blurRadius(100);
            avatarUri = Uri.parse(AvatarApi.buildRequestUrl(userId, 0, true));
        }
        backgroundImage.setController(FrescoHelper.convertOption(backgroundImage, avatarUri, builder.build()).build());
    }

    /**
     * Each level table may be missing from ConfigTableManager; a null table leaves that row's icon
     * and text as they were.
     */
    private void updateGrades() {

        // 获取用户名片信息和荣誉信息
        UserCard userCard = UserCardLoader.getUserCard(userId, null);
        UserHonor userHonor = UserHonorCache.getHonor(userId);

        // 魅力等级更新
        CharmLevelTable charmLevelTable = ConfigTableManager.getConfigTable(CharmLevelTable.class);
        if (charmLevelTable != null) {
            charmLevelTable.setCharmIconWithStyle(charmGradeIcon, userHonor.getCharm(), userCard.getGenderType(), true);
            charmLevelTable.setCharmTextWithPrefix(charmGradeCount, userHonor.getCharm(), "魅力 ");
        }

        // 在线等级更新
        GradeLevelTable gradeLevelTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        // Online grade 0 gets a fixed "在线 Lv.0" text and the level-0 icon; any higher grade lets
        // the table set icon and text from the online minutes.
        if (gradeLevelTable != null && gradeLevelTable.gradeOf(userHonor.getOnlineMinutes()) == 0) {
            onlineGradeCount.setText("在线 Lv.0");
            onlineGradeIcon.setImageResource(R.drawable.charm_grade_male_level_0_new);
        } else if (gradeLevelTable != null) {
            gradeLevelTable.setGradeIconWithStyle(onlineGradeIcon, null, userHonor.getOnlineMinutes(), true);
            gradeLevelTable.setGradeText(onlineGradeCount, userHonor.getOnlineMinutes(), "在线 ");
        }

        // 财富等级更新
        WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        if (wealthLevelTable != null) {
            // The wealth icon comes from ProfileUiHelper, but it is drawn only when the wealth
            // table is loaded, same as the text.
            ProfileUiHelper.bindWealthLevel(wealthGradeIcon, null, userHonor.getWealth(), true);
            wealthLevelTable.setLevelText(wealthGradeCount, userHonor.getWealth(), "财富 ");
        }
    }

    /**
     * The icon is hidden first and shown only for another user whose cached card is online;
     * network type 1 picks the 4G icon, any other value the Wi-Fi icon.
     */
    private void updateNetworkState() {
        networkStateIcon.setVisibility(View.GONE);
        if (!MasterManager.isMaster(userId)) {
            UserCard userCard = UserCardLoader.getUserCard(userId, null);
            if (userCard.isOnline()) {
                networkStateIcon.setVisibility(View.VISIBLE);
                networkStateIcon.setImageResource(userCard.getNetworkType() == 1 ? R.drawable.profile_4g_state_icon : R.drawable.profile_wifi_state_icon);
            }
        }
    }

    /**
     * Only sources 1 and 7 change the layout; other values leave it as inflated.
     */
    private void updateLayoutByFrom() {
        switch (userCardFrom) {
            case 1:
                remarkView.setVisibility(View.GONE);
                break;
            case 7:
                gradeLayout.setVisibility(View.GONE);
                rootLayout.setDoNothing(true);
                signatureView.setVisibility(View.GONE);
                userCardLayout.setVisibility(View.GONE);
                praiseTotalLayout.setVisibility(View.GONE);
                // The existing layout params are edited in place, giving the background 220 dp and
                // the blur position 180 dp in source 7.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundImage.getLayoutParams();
                layoutParams.height = ViewHelper.dp2px(getContext(), 220);
                layoutParams = (RelativeLayout.LayoutParams) blurAvatarPosition.getLayoutParams();
                layoutParams.height = ViewHelper.dp2px(getContext(), 180);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_id_or_name_first:
                // ID复制操作
                ClipboardManager cmbStr = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmbStr != null) {
                    showToast("复制成功");
                    ClipData data = ClipData.newPlainText("userId", userIdOrNameView.getText());
                    cmbStr.setPrimaryClip(data);
                }
                break;
            case R.id.profile_accompany_value_root:
                // 伴随值
                if (accompanyValue > 0) {
                    ProfileAccompanyUI.start(getContext(), userId);
                } else {
                    showToast("多陪伴会儿，再来试试…");
                }
                break;
            case R.id.icon_avatar:
                // 展示头像
                ShowAvatarUI.start(getActivity(), userId, avatarView.getAvatarView(), 1);
                break;
            case R.id.grade_layout:
                showGradeDetail();
                break;
            case R.id.profile_online_grade_layout:
                // 在线时长信息
                showOnlineGradeDialog();
                break;
            case R.id.profile_wealth_grade_layout:
                // 财富等级信息
                showWealthGradeDialog();
                break;
            case R.id.blur_avatar_background:
                // 点击名片背景展示背景选择框
                if (!NetworkHelper.isAvailable(getActivity())) {
                    showToast(R.string.common_network_unavailable);
                    break;
                }
                showBackgroundPicker();
                break;
            case R.id.profile_user_praise_layout:
                // 点击用户赞
                if (userId == MasterManager.getMasterId()) {
                    ProfilePraiseUI.start(getContext(), praiseNumberView.getText().toString());
                } else if (praiseInfo != null) {
                    if (praiseInfo.getGiftCount() != 1) {
                        showToast("每天只能给对方点一个赞哦");
                        break;
                    }
                    if (praiseAvailable) {
                        praiseView.showPraise();
                        praiseAvailable = false;
                    }
                    UserApi.cardPraise(MasterManager.getMasterName(), userId);
                }
                break;
        }
    }

    /**
     * 设置背景
     */
    private void showBackgroundPicker() {
        BackgroundPicker.pick(getActivity());
    }

    /**
     * 显示等级信息
     */
    private void showGradeDetail() {
        // The master sees the grade detail dialog; other users get the level explanation page from
        // openLevelExplain.
        if (userId == MasterManager.getMasterId()) {
            new GradeDetailDialog(getContext(), userId).show();
        } else {
            openLevelExplain();
        }
    }

    /**
     * 显示在线时长等级信息
     */
    private void showOnlineGradeDialog() {
        new OnlineGradeDetailDialog(getContext()).show();
    }

    /**
     * 显示财富等级信息
     */
    private void showWealthGradeDialog() {
        new WealthGradeDetailDialog(getContext()).show();
    }

    /**
     * 刷新网络状态
     */
    private void refreshNetworkState() {
        updateNetworkState();
    }

    /**
     * Converts emoji codes to small images first, then ellipsizes the result to a width of 220.
     */
    private void setEllipsizedText(TextView textView, String text) {
        ViewHelper.setEllipsize(textView, ParseIOSEmoji.getContainFaceString(getActivity(), text, ParseIOSEmoji.EmojiType.SMALL), 220.0F);
    }

    /**
     * 超级账号图标
     */
    private void updateSuperAccountIcon() {
        if (UserHonorCache.getHonor(userId).getSuperAccount() != 0) {
            superAccountIcon.setVisibility(View.GONE);
        } else {
            superAccountIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Source 1 always shows the card name. Other sources show the card name for non-friends; a
     * friend with a non-empty friend name shows it as the main name and the card name in the
     * formatted remark line, and a friend with an empty friend name hides the remark line. Empty
     * names leave earlier text in place.
     */
    private void updateNameDisplay() {
        Friend friend = FriendManager.getFriend(userId);
        UserCard userCard = UserCardLoader.getUserCard(userId, null);
        if (userCardFrom != 1) {
            if (friend == null) {
                if (!TextUtils.isEmpty(userCard.getUserName())) {
                    setEllipsizedText(userNameView, userCard.getUserName());
                }
            } else {
                if (!TextUtils.isEmpty(friend.getUserName())) {
                    remarkView.setVisibility(View.VISIBLE);
                    String remPrompt = String.format(getString(R.string.profile_friend_user_name), userCard.getUserName());
                    setEllipsizedText(userNameView, friend.getUserName());
                    setEllipsizedText(remarkView, remPrompt);
                } else {
                    remarkView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(userCard.getUserName())) {
                        setEllipsizedText(userNameView, userCard.getUserName());
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(userCard.getUserName())) {
                setEllipsizedText(userNameView, userCard.getUserName());
            }
        }
    }

    /**
     * 更新赞
     */
    private void updatePraiseState() {
        // Shows the visit count as the praise number; the number is selected when getFanCount
        // equals the master id, otherwise it follows the gift count, which also sets
        // praiseAvailable.
        if (praiseInfo == null) {
            return;
        }
        praiseNumberView.setText(String.valueOf(praiseInfo.getVisitCount()));
        if (praiseInfo.getFanCount() == MasterManager.getMasterId()) {
            praiseNumberView.setSelected(true);
        } else {
            if (praiseInfo.getGiftCount() == 1) {
                praiseAvailable = true;
                praiseNumberView.setSelected(true);
            } else {
                praiseAvailable = false;
                praiseNumberView.setSelected(false);
            }
        }
    }

    private void updateSignature() {
        // Always makes the view visible; an empty signature shows the no-signature text.
        String signature = UserCardLoader.getUserCard(userId, null).getSignature();
        signatureView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(signature)) {
            CharSequence content = ParseIOSEmoji.getContainFaceString(getActivity(), signature, ParseIOSEmoji.EmojiType.SMALL);
            if (MasterManager.isMaster(userId)) {
                signatureView.setText(content);
            } else {
                signatureView.setText(content);
            }
        } else {
            signatureView.setText(R.string.profile_no_signature_text);
        }
    }

    private void updateConstellation() {
        UserCard userCard = UserCardLoader.getUserCard(userId, null);
        // The birthday from the cached card is parsed to a date and mapped to a constellation
        // name.
        constellationView.setText(ConstellationUtil.get(DateUtil.parseDate(userCard.getBirthday())));
    }

    // 查询访问数
    private void loadVisitorCount() {
        // The listener posts to the UI thread; a failed result or a null body shows "0", otherwise
        // the returned count.
        BubbleVisitorApi.getUserVisitorCount(userId, new CompletionListener<VisitorCount>() {
            @Override
            public void onCompleted(ApiResult<VisitorCount> result) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            VisitorCount visitorCount = result.getData();
                            if (visitorCount == null) {
                                visitorCountView.setText(String.valueOf(0));
                            } else {
                                visitorCountView.setText(String.valueOf(visitorCount.getCount()));
                            }
                        } else {
                            visitorCountView.setText(String.valueOf(0));
                        }
                    }
                });
            }
        });
    }

    private void updateGenderAndAge() {
        UserCard userCard = UserCardLoader.getUserCard(userId, null);
        ProfileUiHelper.applyGenderStyle(genderAgeView, userCard.getGenderType());
        // The age is shown as at least 1, so a birthday giving age 0 or less displays "1".
        String age = String.valueOf(DateUtil.birthdayToAge(userCard.getBirthday()));
        if (DateUtil.birthdayToAge(userCard.getBirthday()) < 1) {
            age = "1";
        }
        genderAgeView.setText(age);
    }

    private void updateFansCount(int userFansCount) {
        // Counts under 1000 are shown as is; from 1000 on, the count is divided by 1000.0 and
        // shown with one decimal, e.g. 1530 becomes 1.53 and prints as "1.5K".
        if (userFansCount / 1000 <= 0) {
            fansCountView.setText(String.valueOf(userFansCount));
        } else {
            fansCountView.setText(String.format(Locale.getDefault(), "%.1fK", (double) (userFansCount / 1000.0)));
        }
    }

    /**
     * 等级说明
     */
    private void openLevelExplain() {
        // Opens the level explanation page in BrowserUI, passing the installed version, the master
        // id and the master's cached name.
        BrowserUI.start(getContext(), "http://www.app.example/level_explain", false,
                true, VersionManager.getInstalledVersion(), MasterManager.getMasterId(), UserCardLoader.getUserName(MasterManager.getMasterId()));
    }

    /**
     * 查询伴随值
     */
    private void requestAccompanyFrequency() {
        // Stops when showNetworkUnavailableIfNeed returns true, and never asks about the master's
        // own id; the reply arrives as message 40030017.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        if (userId == MasterManager.getMasterId()) {
            // 不查是自己的伴随值
            return;
        }
        WithuRequest.getAccompanyFrequency(userId);
    }

    /**
     * 更新伴随值
     */
    private void updateAccompanyValue(Object object) {
        // msg.obj is cast to AccompanyInfo; the stored value also decides whether the accompany
        // click opens its page.
        AccompanyInfo accompanyInfo = (AccompanyInfo) object;
        accompanyValue = accompanyInfo.getAccompanyValue();
        accompanyValueView.setText(String.valueOf(accompanyValue));
    }

}
