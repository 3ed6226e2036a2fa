/*
 * Shows the current chat room's details: the owner's avatar over a blurred copy, the room id, how
 * long the room has been open, the owner's intro, the favorite, like and peak-online figures, the
 * top three contributors and the room's gift grid. onCreate builds three image option sets and
 * calls lazyInit, which binds the views once, registers messageIds and runs refreshRoomInfo.
 * refreshRoomInfo reads ChatRoomManager.getRoomData, stores ownerId and isOwner, and then fans out
 * to the fetch and show methods, which read those fields. Web results arrive through callbacks
 * that post to the UI thread before they touch any view. Later broadcast messages re-run parts of
 * the refresh, and the 40120239/40120242 pair swaps the whole registration for a single id and
 * back again.
 */
package chatroom.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.cpp.request.ChatRoomApi;
import api.cpp.request.GiftRequest;
import api.cpp.request.UserApi;

import booter.App;

import chatroom.common.util.RoomHelpLauncher;
import chatroom.common.util.TimeFormatUtil;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomMember;
import chatroom.roomrank.RoomContributionUI;
import chatroom.roomrank.model.RoomContributionInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.audio.AudioSessions;
import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.ShowAvatarUI;
import common.widget.EmptyViews;

import friend.FavoriteUI;
import friend.FriendHomeUI;
import friend.util.FriendManager;

import gift.adapter.RoomGiftGridAdapter;
import gift.manager.GiftBagCache;

import java.lang.ref.WeakReference;
import java.util.List;

import pet.util.PetInfoCache;
import pet.util.PetResManager;

import profile.VisitorNewUI;

import shop.manager.CoinConverter;

/**
 * Acts as the click listener for the room avatar, contribution list, favorite, like, visitor and
 * manager views. It also acts as the RoomHelper.UserCardListener that receives the owner's card
 * when the room has no intro.
 */
public class RoomInfoNewActivityUI extends BaseActivity implements View.OnClickListener, RoomHelper.UserCardListener {

    private RecyclingImageView roomAvatar;
    private TextView ownerNameText;
    private TextView roomIdText;
    private TextView openTimeText;
    private TextView ownerIntroText;
    private TextView favoriteText;
    private TextView likeText;
    private TextView maxOnlineText;
    private TextView maxOnlineDateText;
    private TextView likeRankText;
    private View contributionList;
    private LinearLayout contributionContainer;
    private TextView giftCountText;
    private GridView giftGrid;
    private RoomGiftGridAdapter giftAdapter;
    private TextView warningText;
    private TextView titleText;
    /**
     * Wall-clock milliseconds of the last contribution request. It starts at 0, so the first call
     * to fetchContributionList always passes the 20-second check.
     */
    private long lastContributionFetchTime;
    /**
     * Copied from roomInfo by refreshRoomInfo. Until then it is 0 and isOwner is false, and the
     * gift and message handlers compare against these values.
     */
    private int ownerId;
    private boolean isOwner;
    private RoomInfo roomInfo;
    private ImageOptions avatarOptions;
    private ImageOptions roundAvatarOptions;
    private boolean enabled = true;
    /**
     * Guards lazyInit so that bindViews runs only once, even though lazyInit is reached from
     * onCreate and again from messages 40120250 and 40120251.
     */
    private boolean initialized;
    private ImageView minimizeButton;
    private RecyclingImageView avatarBackground;
    private ImageOptions blurOptions;
    private TextView ownerTitleText;
    private View managerLayout;
    private View visitorView;

    public static void start(Context context) {
        Intent intent = new Intent(context, RoomInfoNewActivityUI.class);
        context.startActivity(intent);
    }

    /**
     * Each guarded case acts only when stashMessage returns false. Ids without a case fall through
     * to default. The method always returns false.
     */
    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 40000034:
                if (!stashMessage(message, true)) {
                    showAudioWarning();
                }
                break;
            case 40120005:
            case 40120014:
            case 40120015:
                if (!stashMessage(message, true)) {
                    refreshRoomAvatar();
                }
                break;
            case 40120035:
                if (isOwner && !stashMessage(message, true)) {
                    showRoomStats(RoomInfoManager.getMyRoomInfo());
                }
                break;
            case 40120037:
                // Refetches only when arg2 matches the owner of the room that refreshRoomInfo last
                // loaded.
                if (message.arg2 == roomInfo.getOwnerId() && !stashMessage(message, true)) {
                    fetchRoomStats();
                }
                break;
            case 40120059:
            case 40120063:
            case 40120117:
            case 40122006:
                if (!stashMessage(message, true)) {
                    showAudioWarning();
                }
                break;
            case 40120077:
                // Only arg1 equal to 1 triggers a refresh. Any other value is ignored.
                if (message.arg1 == 1 && !stashMessage(message, true)) {
                    refreshGifts();
                }
                break;
            case 40120225:
                if (!stashMessage(message, true)) {
                    fetchRoomStats();
                }
                break;
            case 40120239:
                // Suspend updates until 40120242 arrives
                unregisterMessages(messageIds);
                registerMessages(40120242);
                break;
            case 40120242:
                // The full refresh runs first. Then the normal ids are registered again and the
                // temporary one is dropped, so the 40120239/40120242 pair can repeat later.
                refreshRoomInfo();
                registerMessages(messageIds);
                unregisterMessages(40120242);
                break;
            case 40120250:
            case 40120251:
                lazyInit();
                break;
            case 40120272:
                if (RoomUiManager.getThumbUpDuration() > 0) {
                    showToast(RoomUiManager.formatThumbUpTips());
                }
                break;
            case 40120275:
                ActivityHelper.hideSoftInput((Activity) getContext());
                break;
            case 40120286:
                refreshRoomInfo();
                break;
            case 40150003:
                // Needs both arg1 equal to 0 and arg2 equal to this room's owner. loadGiftList
                // only redraws from GiftBagCache and sends no new request, unlike refreshGifts.
                if (message.arg1 == 0 && message.arg2 == ownerId && !stashMessage(message, true)) {
                    loadGiftList();
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_info_new);

        // Registered on its own before the view binding, so this message can trigger lazyInit.
        // messageIds also contains this id and is registered later in bindViews.
        registerMessages(40120250);
        // One builder is reused and mutated. avatarOptions gets rounded corners of 8dp,
        // roundAvatarOptions keeps those settings but switches to full rounding, and blurOptions
        // turns rounding off and adds blur radius 4 while keeping the placeholders and zero fade.
        // Reordering these steps changes what each option set inherits.
        ImageOptions.Builder builder;
        builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedRadius(ViewHelper.dp2px(this, 8.0f));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.fadeDuration(0);
        avatarOptions = builder.build();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        roundAvatarOptions = builder.build();
        builder.isRounded(false);
        builder.isBlur(true);
        builder.blurRadius(4);
        blurOptions = builder.build();
        lazyInit();
    }

    private void lazyInit() {
        if (initialized) {
            return;
        }
        AppLogger.i("RoomInfoUI  ： ", "lazyInit");
        initialized = true;
        bindViews();
    }

    /**
     * Assigns every view field and wires listeners. It registers messageIds and calls
     * refreshRoomInfo last, so that the handlers and the refresh find all views assigned.
     */
    private void bindViews() {
        managerLayout = findViewById(R.id.music_room_detail_manager_layout);
        titleText = (TextView) findViewById(R.id.room_info_title);
        roomAvatar = (RecyclingImageView) findViewById(R.id.chat_room_info_room_avatar);
        ownerNameText = (TextView) findViewById(R.id.chat_room_info_owner_name);
        roomIdText = (TextView) findViewById(R.id.chat_room_info_room_id);
        openTimeText = (TextView) findViewById(R.id.chat_room_info_last);
        ownerIntroText = (TextView) findViewById(R.id.chat_room_owner_intro);
        ownerTitleText = (TextView) findViewById(R.id.music_room_user_name);
        favoriteText = (TextView) findViewById(R.id.chat_room_info_favorite);
        likeText = (TextView) findViewById(R.id.chat_room_info_like);
        maxOnlineText = (TextView) findViewById(R.id.chat_room_info_max_online);
        maxOnlineDateText = (TextView) findViewById(R.id.chat_room_info_max_online_date);
        likeRankText = (TextView) findViewById(R.id.chat_room_info_like_rank);
        contributionList = findViewById(R.id.chat_room_info_contribution_list);
        contributionContainer = (LinearLayout) findViewById(R.id.chat_room_info_contribution_list_item_container);
        warningText = (TextView) findViewById(R.id.chat_room_warning);
        avatarBackground = (RecyclingImageView) findViewById(R.id.avatar_bg);
        minimizeButton = (ImageView) findViewById(R.id.chat_room_minimize);
        minimizeButton.setVisibility(View.VISIBLE);
        minimizeButton.setOnClickListener(view -> onMinimizeClick(view));

        giftCountText = (TextView) findViewById(R.id.room_gift_count);

        giftGrid = (GridView) findViewById(R.id.room_gift_container);
        // A transparent selector removes the grid's press highlight.
        giftGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        giftAdapter = new RoomGiftGridAdapter(this, true);
        giftGrid.setAdapter(giftAdapter);
        // The white, 16-sized text view is shown whenever the adapter has no items, for example
        // after loadGiftList fills it with an empty cache list.
        View giftEmptyView = EmptyViews.createTextEmptyViewNew(this,
                R.string.profile_room_gift_list_no_data, getResources().getColor(R.color.white), 16);
        EmptyViews.setEmptyView(giftGrid, giftEmptyView);
        visitorView = findViewById(R.id.chat_room_visitor);
        // These three containers get their listener here. The room avatar, contribution list and
        // visitor view get theirs in refreshRoomInfo instead.
        findViewById(R.id.chat_room_info_favorite_container).setOnClickListener(this);
        findViewById(R.id.chat_room_info_like_layout).setOnClickListener(this);
        findViewById(R.id.music_room_detail_manager_layout).setOnClickListener(this);
        registerMessages(messageIds);
        refreshRoomInfo();
    }

    private void onMinimizeClick(View v) {
        finish();
    }

    /**
     * Registered as one block in bindViews, and removed and restored as one block around
     * 40120239/40120242. Several ids here have no case in handleMessage and end in its default
     * branch.
     */
    private int[] messageIds = {40120014, 40120015, 40120005, 40120035, 40120037, 40150003, 40120077, 40120225, 40120117,
            40120059, 40120063, 40120239, 40000034, 40122006, 40120251, 40120252, 40120250, 40120267, 40120272,
            40120275, 40120286, 40030034, 40030035, 40120316};

    @SuppressLint("StringFormatMatches")
    private void refreshRoomInfo() {
        roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null || !roomInfo.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }
        ownerId = roomInfo.getOwnerId();
        isOwner = (ownerId == MasterManager.getMasterId());
        avatarBackground.setVisibility(View.VISIBLE);
        AvatarImageLoader.displayAvatar(roomInfo.getOwnerId(), avatarBackground, blurOptions);
        visitorView.setOnClickListener(this);
        // The visitor entry is shown only to the room's owner.
        visitorView.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        roomAvatar.setOnClickListener(this);
        contributionList.setOnClickListener(this);
        String formatId = getString(R.string.chat_room_info_room_id_format);
        roomIdText.setText(String.format(formatId, roomInfo.getRoomId()));
        // Open time comes from the cached profile, fetched with no callback. showRoomStats
        // recomputes it later in this method.
        RoomProfile rankInfo = RoomInfoManager.getRoomInfo(ownerId, (Callback) null);
        openTimeText.setText(getString(R.string.chat_room_open_time) + formatTimeAgo(rankInfo.getOpenDuration()));
        // This placeholder is replaced by fetchRoomStats further down, through showRoomStats.
        ownerIntroText.setText(getString(R.string.chat_room_intro_empty));
        fetchContributionList();
        // Only viewers who are not the owner query focus info for the room.
        if (roomInfo.getOwnerId() != MasterManager.getMasterId()) {
            syncRoomMember();
        }
        refreshGifts();
        showOwnerInfo();
        fetchRoomStats();
        showAudioWarning();

        // These requests go out after the views have been filled from cached data. Only the owner
        // also queries the room coin.
        RoomInfoManager.getRoomInfo(roomInfo.getOwnerId(), null, true);
        RoomInfoManager.refreshRoomInfo(roomInfo.getOwnerId());
        if (roomInfo.getOwnerId() == MasterManager.getMasterId()) {
            ChatRoomApi.queryRoomCoin(roomInfo.getOwnerId());
        }
    }

    /**
     * Draws at most three 34x34dp entries, vertically centred. Entry i gets background
     * renlalia_rank_bg_(i+1), and pet ids load through PetResManager while others load through
     * OrnamentAvatarLoader, both with roundAvatarOptions. An empty list leaves the container
     * empty, and entries after the third are ignored. For example, a list of size 2 adds two views
     * with backgrounds 1 and 2.
     */
    private void showContributionList(List<RoomContributionInfo> list) {
        contributionContainer.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewHelper.dp2px(this, 34),
                ViewHelper.dp2px(this, 34));
        lp.gravity = Gravity.CENTER_VERTICAL;
        View layout;
        ImageView background;
        RecyclingImageView avatar;
        if (list.size() > 0) {
            layout = LayoutInflater.from(this).inflate(R.layout.item_contribution, null);
            background = (ImageView) layout.findViewById(R.id.background);
            background.setImageResource(R.drawable.renlalia_rank_bg_1);
            avatar = (RecyclingImageView) layout.findViewById(R.id.avatar);
            if (PetInfoCache.isPetId(list.get(0).getUserId())) {
                PetResManager.bindPetImageWithOptions(list.get(0).getUserId(), avatar, roundAvatarOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(list.get(0).getUserId(), avatar, roundAvatarOptions);
            }
            contributionContainer.addView(layout, lp);
        }

        if (list.size() > 1) {
            layout = LayoutInflater.from(this).inflate(R.layout.item_contribution, null);
            background = (ImageView) layout.findViewById(R.id.background);
            background.setImageResource(R.drawable.renlalia_rank_bg_2);
            avatar = (RecyclingImageView) layout.findViewById(R.id.avatar);
            if (PetInfoCache.isPetId(list.get(1).getUserId())) {
                PetResManager.bindPetImageWithOptions(list.get(1).getUserId(), avatar, roundAvatarOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(list.get(1).getUserId(), avatar, roundAvatarOptions);
            }
            contributionContainer.addView(layout, lp);
        }

        if (list.size() > 2) {
            layout = LayoutInflater.from(this).inflate(R.layout.item_contribution, null);
            background = (ImageView) layout.findViewById(R.id.background);
            background.setImageResource(R.drawable.renlalia_rank_bg_3);
            avatar = (RecyclingImageView) layout.findViewById(R.id.avatar);
            if (PetInfoCache.isPetId(list.get(2).getUserId())) {
                PetResManager.bindPetImageWithOptions(list.get(2).getUserId(), avatar, roundAvatarOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(list.get(2).getUserId(), avatar, roundAvatarOptions);
            }
            contributionContainer.addView(layout, lp);
        }
    }

    /**
     * The like count is always shown. The rank text appears only when the rank is above 0: rank 5
     * is formatted and shown, while rank 0 hides the view.
     */
    private void showRankStats(RoomProfile rankInfo) {
        likeText.setText(String.valueOf(rankInfo.getLikeCount()));
        String formatId = getString(R.string.chat_room_entry_rank_format_all);
        likeRankText.setText(rankInfo.getLikeRank() > 0 ? String.format(formatId, rankInfo.getLikeRank()) : "");
        likeRankText.setVisibility(rankInfo.getLikeRank() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Redraws the avatar, then shows stats from the cached profile, passing false as the third
     * argument.
     */
    private void fetchRoomStats() {
        refreshRoomAvatar();
        RoomProfile rankInfo = RoomInfoManager.getRoomInfo(roomInfo.getOwnerId(), (Callback) null, false);
        showRoomStats(rankInfo);
    }

    /**
     * The date row is hidden when the peak-online time is 0 or less.
     */
    private void showRoomStats(RoomProfile roomProfile) {
        favoriteText.setText(String.valueOf(roomProfile.getFavoriteCount()));
        maxOnlineText.setText(String.valueOf(roomProfile.getMaxOnline()));
        if (roomProfile.getMaxOnlineTime() > 0) {
            maxOnlineDateText.setVisibility(View.VISIBLE);
            maxOnlineDateText.setText(TimeFormatUtil.formatDate(roomProfile.getMaxOnlineTime()));
        } else {
            maxOnlineDateText.setVisibility(View.GONE);
        }
        // Open time is recomputed from the ownerId profile whatever roomProfile was passed in. For
        // message 40120035, roomProfile comes from getMyRoomInfo instead.
        RoomProfile rankInfo = RoomInfoManager.getRoomInfo(ownerId, (Callback) null, false);
        openTimeText.setText(getString(R.string.chat_room_open_time) + formatTimeAgo(rankInfo.getOpenDuration()));

        String description = roomProfile.getIntro();
        // With no intro, the owner sees a tip. Other viewers trigger fetchUserCard, whose result
        // arrives in onUserCardLoaded.
        if (TextUtils.isEmpty(description)) {
            if (roomInfo.getOwnerId() == MasterManager.getMasterId()) {
                ownerIntroText.setText(R.string.chat_room_intro_empty_owner_tips);
            } else {
                RoomHelper.fetchUserCard(roomInfo.getOwnerId(), this);
            }
        } else {
            ownerIntroText.setText(description);
        }
        // Like count and rank arrive asynchronously through onRoomStatsLoaded and then
        // showRankStats.
        ChatRoomWebApi.getRoomPraiseInfo(ownerId, this::onRoomStatsLoaded);

    }

    /**
     * Only a successful result with data reaches the UI thread. On failure the previous like
     * values stay on screen.
     */
    private void onRoomStatsLoaded(ApiResult result) {
        if (result.isSuccess() && result.getData() != null) {
            Dispatcher.runOnUiThread(() -> applyRoomStats(result));
        }
    }

    private void applyRoomStats(ApiResult result) {
        showRankStats((RoomProfile) result.getData());
    }

    /**
     * The name falls back to an empty string. The title uses the seat member's name only if the
     * owner is seated, and is overwritten later when OwnerCardCallback receives the card.
     */
    private void showOwnerInfo() {
        RoomMember mem = ChatRoomManager.getSeat(roomInfo.getOwnerId());
        ownerNameText.setText(roomInfo.getOwnerName() != null ? roomInfo.getOwnerName() : "");
        if (mem != null) {
            ownerTitleText.setText(String.format(getString(R.string.chat_room_info_owner_title), mem.getName()));
        }
        UserCardLoader.loadUserCard(roomInfo.getOwnerId(), new OwnerCardCallback(this), true, false);
    }

    /**
     * Static class holding a weak reference, so a pending card load does not keep the activity
     * alive. If the activity is already collected, the result is dropped. onTimeout does nothing,
     * so on a timeout the title keeps its seat-based text.
     */
    private static class OwnerCardCallback implements Callback {

        private WeakReference<RoomInfoNewActivityUI> activityRef;

        public OwnerCardCallback(RoomInfoNewActivityUI activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallback(int commandId, int handleId, Object object) {
            onUserCardResult(commandId, handleId, (UserCard) object);
        }

        @Override
        public void onTimeout(int handleId) {

        }

        public void onUserCardResult(int commandId, int handleId, UserCard card) {
            Dispatcher.runOnUiThread(() -> showOwnerName(card));
        }

        private void showOwnerName(UserCard card) {
            RoomInfoNewActivityUI activity = activityRef.get();
            if (activity != null) {
                activity.refreshRoomAvatar();
                activity.ownerTitleText.setText(ParseIOSEmoji.getContainFaceString(activity,
                        String.format(activity.getString(R.string.chat_room_info_owner_title),
                                FriendManager.getDisplayName(card.getUserId())),
                        ParseIOSEmoji.EmojiType.SMALL));
            }
        }
    }

    /**
     * Wrapped in runOnUiThread so that callers on any thread, such as message handlers, can invoke
     * it.
     */
    private void refreshRoomAvatar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AvatarImageLoader.displayAvatar(roomInfo.getOwnerId(), roomAvatar, avatarOptions);
            }
        });
    }

    /**
     * Builds the warning by concatenation, and room audio interruption is its only source. An
     * empty result hides the view.
     */
    private void showAudioWarning() {
        String warning = "";
        if (AudioSessions.getRoomAudio().isInterrupted()) {
            warning += getString(R.string.audio_has_interrupted);
        }
        if (TextUtils.isEmpty(warning)) {
            warningText.setVisibility(View.GONE);
        } else {
            warningText.setText(warning);
            warningText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws immediately from cache, then requests fresh gift info for the owner. A later
     * 40150003 for this owner with arg1 equal to 0 reloads the grid.
     */
    private void refreshGifts() {
        loadGiftList();
        GiftRequest.getRoomGiftInfo(ownerId);
    }

    private void loadGiftList() {
        // The adapter's list is cleared and refilled in place before notifying, so the grid never
        // holds a mix of old and new entries.
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(GiftBagCache.getRoomGiftsForDisplay(ownerId, false));
        giftAdapter.notifyDataSetChanged();
        String text = String
                .format(getString(R.string.profile_all_gift_count), formatShopCount(GiftBagCache.getRoomGiftCount(ownerId)));
        giftCountText.setText(text);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_info_room_avatar:
                ShowAvatarUI.start(this, roomInfo.getOwnerId(), roomAvatar, 2);
                break;
            case R.id.chat_room_info_contribution_list:
                RoomContributionUI.startByRoomInfo(this, roomInfo);
                break;
            case R.id.chat_room_info_favorite_container:
                // Only the owner can open the favorites list. For anyone else the tap does
                // nothing.
                if (MasterManager.getMasterId() == ownerId) {
                    FavoriteUI.start(this, 1);
                }
                break;
            case R.id.chat_room_info_like_layout:
                RoomHelpLauncher.openRoomHelp();
                break;
            case R.id.chat_room_visitor:
                VisitorNewUI.start(getContext(), 1);
                break;
            case R.id.music_room_detail_manager_layout:
                // Reads the room data again from ChatRoomManager rather than using the stored
                // roomInfo.
                FriendHomeUI.start(this, ChatRoomManager.getRoomData().getOwnerId(), 0, 4);
                break;
        }
    }

    private String formatShopCount(int price) {
        // The count is passed to CoinConverter as a decimal string.
        return CoinConverter.formatNumber(String.valueOf(price));
    }

    private void syncRoomMember() {
        UserApi.queryFocusInfo((int) roomInfo.getRoomId());
    }

    /**
     * interval is in seconds. A month counts as 30 days and a year as 365, and integer division
     * truncates the value. For example, 59 gives "just now", 7200 gives 2 plus the hour unit, and
     * 90000 gives 1 plus the day unit.
     */
    private String formatTimeAgo(long interval) {
        if (interval < 60) {
            return getString(R.string.common_just_now);
        }
        if (interval < 3600) {
            return interval / 60 + getString(R.string.common_minute);
        }
        if (interval < 86400) {
            return interval / 3600 + getString(R.string.common_hour);
        }
        if (interval < 2592000) {
            return interval / 86400 + getString(R.string.common_day);
        }
        if (interval < 31536000) {
            return interval / 2592000 + getString(R.string.common_month);
        }
        return interval / 31536000 + getString(R.string.common_year);
    }

    private void fetchContributionList() {
        long currentTime = System.currentTimeMillis();
        // Skips the request if the last one was at most 20000 ms ago. For example, a call 15 s
        // after the previous one returns without fetching.
        if (currentTime - lastContributionFetchTime <= 20000) {
            return;
        }
        lastContributionFetchTime = currentTime;
        ChatRoomWebApi.getRoomGongxianRankList((int) roomInfo.getRoomId(), "0", this::onContributionResult);
    }

    private void onContributionResult(ApiResult result) {
        if (result.isSuccess() && result.getData() != null) {
            // Posted through the activity's handler so the views change on its thread.
            getHandler().post(() -> showContributionResult(result));
        }
    }

    private void showContributionResult(ApiResult result) {
        // The data is cast unchecked to a contributor list.
        List<RoomContributionInfo> list = (List<RoomContributionInfo>) result.getData();
        showContributionList(list);
    }

    @Override
    public void onUserCardLoaded(UserCard card) {
        CharSequence profile = TextUtils.concat(ParseIOSEmoji
                        .getContainFaceString(this, card.getUserName(), ParseIOSEmoji.EmojiType.SMALL),
                getString(R.string.chat_room_intro_empty_text_1), getString(R.string.chat_room_intro_empty_text_2));
        ownerIntroText.setText(profile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destruction, the activity is handed to the ref watcher.
        App.getRefWatcher(getContext()).watch(this);
    }

}
