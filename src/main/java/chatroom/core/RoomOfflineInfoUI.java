/*
 * Shows a chat room's profile while the room is not live: room and owner avatars, room ID,
 * last-open time, favorite and like counts, peak online count, the top three contributors and
 * received gifts, plus join, favorite and navigation actions. onPreInitView reads the owner ID and
 * join type from the intent, onInitView binds views and listeners, and onInitData fills the screen
 * from cached room and user data before sending network requests. Replies come back either as
 * registered messages handled in handleMessage or as web API callbacks posted to the activity
 * handler, and both paths re-bind the same views. Whether the viewer owns the room (ownerId equal
 * to the master ID) changes the header, the join button and click behaviour throughout.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.GiftRequest;
import api.cpp.request.UserApi;
import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;

import booter.WorkerBooter;

import chatroom.common.util.TimeFormatUtil;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomEntry;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.roomlist.manager.RoomListCenter;
import chatroom.roomrank.RoomContributionUI;
import chatroom.roomrank.model.RoomContributionInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.ExpandableLayout;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.ShowAvatarUI;
import common.widget.EmptyViews;
import common.widget.WrapHeightGridView;

import friend.FavoriteUI;
import friend.FriendHomeUI;
import friend.model.PeerRecordWithFlag;
import friend.util.FriendListManager;
import friend.util.FriendManager;

import gift.adapter.RoomGiftGridAdapter;
import gift.manager.GiftBagCache;

import java.util.List;

import pet.util.PetInfoCache;
import pet.util.PetResManager;

import shop.manager.CoinConverter;

/**
 * Implements View.OnClickListener so that the room avatar, owner row, join button, favorite
 * container and contribution list all share one onClick, which dispatches by view ID.
 */
public class RoomOfflineInfoUI extends BaseActivity implements View.OnClickListener {

    private RecyclingImageView roomAvatar;
    private RecyclingImageView ownerAvatar;
    private TextView ownerName;
    private TextView roomIdText;
    private TextView ownerIntro;
    private TextView lastOpenText;
    private TextView favoriteCountText;
    private TextView likeCountText;
    private TextView likeRankText;
    private TextView maxOnlineText;
    private TextView maxOnlineDateText;
    private Button favoriteButton;
    private Button joinButton;
    private View contributionList;
    private LinearLayout contributionContainer;
    private View favoriteContainer;
    private ExpandableLayout giftExpandLayout;
    private TextView giftCountText;
    private WrapHeightGridView giftGridView;
    private RoomGiftGridAdapter giftAdapter;
    private ImageOptions roomImageOptions;
    private ImageOptions avatarImageOptions;
    /**
     * Passed unchanged into RoomEnterRequest when joining; it falls back to 4 when the intent
     * carries no room_join_type.
     */
    private int joinType;
    /**
     * The room is identified by its owner's user ID: this same value is sent to every request and
     * is shown formatted as the room ID, and it falls back to 0 when the intent has no
     * room_owner_id.
     */
    private int ownerId;
    /**
     * Registered as a group in onInitData; 40140016 is not in this list and is registered
     * separately, only after createRoom succeeds in onClick.
     */
    private int[] messageIds = {
            40120052,
            40120053,
            40120037,
            40030002,
            40120033,
            40120069,
            40150003,
            40120077,
            40120035,
            40030034,
            40030035,
    };
    private boolean isOwner;
    /**
     * Lets loadGiftRecords expand the gift panel on the first non-empty load only, so later
     * reloads do not reopen a panel the user has collapsed.
     */
    private boolean autoExpandPending = true;

    /**
     * Without a type, onPreInitView uses join type 4.
     */
    public static void start(Context context, int ownerId) {
        Intent intent = new Intent(context, RoomOfflineInfoUI.class);
        intent.putExtra("room_owner_id", ownerId);
        context.startActivity(intent);
    }

    /**
     * The type is stored as room_join_type and later becomes part of the RoomEnterRequest.
     */
    public static void start(Context context, int ownerId, int type) {
        Intent intent = new Intent(context, RoomOfflineInfoUI.class);
        intent.putExtra("room_owner_id", ownerId);
        intent.putExtra("room_join_type", type);
        context.startActivity(intent);
    }

    /**
     * Most cases check ownerId against arg1 or arg2, depending on the message, so broadcasts about
     * other rooms or users are ignored; the method returns false in every case.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030002:
                // Only a zero arg1 for this owner causes the card to be re-read from the
                // UserCardLoader cache.
                if (msg.arg1 == 0 && msg.arg2 == ownerId) {
                    showOwnerCard(UserCardLoader.getUserCard(ownerId, null));
                }
                break;
            case 40030034:
                // favoriteButton stays hidden until this reply names the current owner, and its
                // flag then decides whether the label offers to favorite or to cancel.
                PeerRecordWithFlag record = (PeerRecordWithFlag) msg.obj;
                if (record != null && record.getPeerId() == ownerId) {
                    favoriteButton.setVisibility(View.VISIBLE);
                    if (record.isFlagged()) {
                        favoriteButton.setText(R.string.chat_room_cancel_favorite);
                    } else {
                        favoriteButton.setText(R.string.chat_room_favorite);
                    }
                }
                break;
            case 40120037:
                if (msg.arg1 == 0 && msg.arg2 == ownerId) {
                    // Unlike onInitData, this re-read passes false as the third argument.
                    bindRoomInfo(RoomInfoManager.getRoomInfo(msg.arg2, null, false));
                }
                break;
            case 40120035:
                // Only relevant while viewing one's own room, and it reads getMyRoomInfo instead
                // of the per-owner cache.
                if (ownerId == MasterManager.getMasterId()) {
                    bindRoomInfo(RoomInfoManager.getMyRoomInfo());
                }
                break;
            case 40150003:
                if (msg.arg1 == 0 && msg.arg2 == ownerId) {
                    // Rebuilds the gift grid from GiftBagCache once gift data for this room is
                    // reported.
                    loadGiftRecords();
                }
                break;
            case 40030035:
                int roomId = msg.arg1;
                int ret = msg.arg2;
                // Result of a favorite change: a zero arg2 leaves the label on "favorite" and any
                // other value sets "cancel favorite"; because the click handler picks its action
                // from the label, this also decides what the next tap sends.
                if (roomId == ownerId) {
                    if (ret == 0) {
                        favoriteButton.setText(R.string.chat_room_favorite);
                    } else {
                        favoriteButton.setText(R.string.chat_room_cancel_favorite);
                    }
                }
                break;
            case 40120033:
                // Not filtered by owner, so any such message re-queries the join state, with the
                // cache allowed.
                loadJoinState(true);
                break;
            case 40120069:
                // Here arg1 carries the room ID, and the query runs with isCache false.
                if (msg.arg1 == ownerId) {
                    loadJoinState(false);
                }
                break;
            case 40120077:
                // Only an arg1 of 1 reloads the cached gifts and requests fresh ones.
                if (msg.arg1 == 1) {
                    refreshAll();
                }
                break;
            case 40140016:
                // Reached only after onClick registered 40140016; it calls createRoom again with
                // the same arguments and unregisters at once, so each registration is handled a
                // single time.
                dismissWaitingDialog();
                RoomEntry.createRoom(this, 4, 0);
                unregisterMessages(40140016);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.ui_chat_room_offline_info);
    }

    @Override
    protected void onPreInitView() {
        // Both extras are read before onInitView, because the view setup already branches on
        // ownerId.
        ownerId = getIntent().getIntExtra("room_owner_id", 0);
        joinType = getIntent().getIntExtra("room_join_type", 4);
        isOwner = ownerId == MasterManager.getMasterId();

        // Auto-join happens only when the intent sets room_auto_join and the worker is in tools
        // mode with native code initialized and the user online; in every other case the page only
        // shows information.
        if (getIntent().getBooleanExtra("room_auto_join", false)) {
            if (WorkerBooter.isToolsMode() && WorkerBooter.isNativeInitialized()) {
                if (MasterManager.isUserOnline()) {
                    RoomEnterRequest enterRequest = new RoomEnterRequest(ownerId, joinType);
                    RoomEntry.enterRoom(this, enterRequest);
                }
            }
        }
    }

    @Override
    protected void onInitView() {
        // Only the owner gets a right header text; tapping it reaches onHeaderRightButtonClick and
        // opens RoomManagerUI.
        if (ownerId == MasterManager.getMasterId()) {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
            getHeader().getRightTextView().setText(R.string.common_manager);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        }

        roomAvatar = (RecyclingImageView) findViewById(R.id.chat_room_offline_info_room_avatar);
        ownerAvatar = (RecyclingImageView) findViewById(R.id.chat_room_offline_info_owner_avatar);
        ownerName = (TextView) findViewById(R.id.chat_room_offline_info_owner_name);
        roomIdText = (TextView) findViewById(R.id.chat_room_offline_info_room_id);
        ownerIntro = (TextView) findViewById(R.id.chat_room_offline_info_owner_intro);
        lastOpenText = (TextView) findViewById(R.id.chat_room_offline_info_last);
        favoriteCountText = (TextView) findViewById(R.id.chat_room_offline_info_favorite);
        likeCountText = (TextView) findViewById(R.id.chat_room_offline_info_like);
        likeRankText = findViewById(R.id.chat_room_offline_info_like_rank);
        maxOnlineText = findViewById(R.id.chat_room_offline_info_max_online);
        maxOnlineDateText = findViewById(R.id.chat_room_offline_info_max_online_date);
        favoriteButton = (Button) findViewById(R.id.chat_room_offline_info_favorite_room);
        joinButton = (Button) findViewById(R.id.chat_room_offline_info_join);
        if (ownerId == MasterManager.getMasterId()) {
            joinButton.setVisibility(View.GONE);
        }
        favoriteContainer = findViewById(R.id.chat_room_offline_info_favorite_container);
        contributionList = findViewById(R.id.chat_room_offline_info_contribution_list);
        contributionContainer = (LinearLayout) findViewById(R.id.chat_room_offline_info_contribution_list_item_container);
        // Hidden until the favorite-state message for this owner arrives.
        favoriteButton.setVisibility(View.GONE);

        roomAvatar.setOnClickListener(this);
        // The owner row is clickable only for other users' rooms; onClick also checks the owner
        // again before opening the profile.
        if (ownerId == MasterManager.getMasterId()) {
            findViewById(R.id.chat_room_offline_info_owner_arrow).setVisibility(View.GONE);
            findViewById(R.id.chat_room_offline_info_owner_layout).setClickable(false);
        } else {
            findViewById(R.id.chat_room_offline_info_owner_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.chat_room_offline_info_owner_layout).setClickable(true);
            findViewById(R.id.chat_room_offline_info_owner_layout).setOnClickListener(this);
        }
        joinButton.setOnClickListener(this);
        favoriteContainer.setOnClickListener(this);
        favoriteButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                // The action is picked from the current label: when the trimmed text equals the
                // "favorite" string, flag 1 is sent, otherwise 0, and the outcome arrives as
                // message 40030035.
                String content = favoriteButton.getText().toString().trim();
                if (getString(R.string.chat_room_favorite).equals(content)) {
                    FriendListManager.setRoomFavorite(RoomOfflineInfoUI.this, ownerId, 1, 2);
                } else {
                    FriendListManager.setRoomFavorite(RoomOfflineInfoUI.this, ownerId, 0, 2);
                }
            }
        });
        contributionList.setOnClickListener(this);

        giftExpandLayout = findViewById(R.id.room_gift_record_expand_root);
        giftCountText = findViewById(R.id.text_room_gift_count);
        giftGridView = findViewById(R.id.room_gift_gridview);
        // A fully transparent ColorDrawable removes the pressed highlight on gift cells.
        giftGridView.setSelector(new ColorDrawable(0));
        giftAdapter = new RoomGiftGridAdapter(this, false);
        giftGridView.setAdapter(giftAdapter);
        // The text view is shown in place of the grid whenever the gift adapter is empty.
        View emptyView = EmptyViews.createTextEmptyView(this, R.string.profile_room_gift_list_no_data,
                getResources().getColor(R.color.v5_font_level_2_color), 16);
        EmptyViews.setEmptyView(giftGridView, emptyView);

    }

    @Override
    protected void onInitData() {
        // The room image gets 2 dp rounded corners and no fade, while avatarImageOptions (built
        // next) draws fully round images and is shared by the owner and contributor avatars.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this, 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.fadeDuration(0);
        roomImageOptions = builder.build();

        ImageOptions.Builder avatarBuilder = new ImageOptions.Builder();
        avatarBuilder.isRounded(true);
        avatarBuilder.RoundedType(ImageOptions.RoundedType.Full);
        avatarBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarImageOptions = avatarBuilder.build();

        // Clearing the intro lets showOwnerCard's empty check work; bindRoomInfo runs first, so a
        // real room intro, or the owner prompt, wins over the generated default.
        ownerIntro.setText("");
        // Registered before any request is sent, so no reply message can arrive unhandled.
        registerMessages(messageIds);
        // The join button starts disabled until bindRoomInfo or loadJoinState decides.
        joinButton.setEnabled(false);
        joinButton.setText(R.string.chat_room_not_join_tips);
        // Cached data is bound at once so the screen is not blank; bindRoomInfo dereferences the
        // result, so getRoomInfo must return an object here.
        bindRoomInfo(RoomInfoManager.getRoomInfo(ownerId, null));

        showOwnerCard(UserCardLoader.getUserCard(ownerId, null));

        // The owner never sends this focus query.
        if (ownerId != MasterManager.getMasterId()) {
            prefetchRoomData();
        }
        // When no network is available, the cached values stay and only the network refresh is
        // skipped; the two web API calls and refreshRoomInfo below still run.
        if (!showNetworkUnavailableIfNeed()) {
            RoomInfoManager.requestRoomInfo(ownerId, null, true);
            UserCardLoader.requestUserCard(ownerId, null, true, false);
            refreshAll();
        }

        // Asks for the contribution ranking with "0" as its second argument; the result goes to
        // onContributionsLoaded.
        ChatRoomWebApi.getRoomGongxianRankList(ownerId, "0", result -> onContributionsLoaded(result));

        ChatRoomWebApi.getRoomPraiseInfo(ownerId, new CompletionListener<RoomProfile>() {
            @Override
            public void onCompleted(final ApiResult<RoomProfile> result) {

                // A failed or empty reply is dropped, so the like count and rank keep their layout
                // defaults.
                if (!result.isSuccess() || result.getData() == null) {
                    return;
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        showRoomInfo(result.getData());
                    }
                });
            }
        });
        RoomInfoManager.refreshRoomInfo(ownerId);
    }

    /**
     * The raw ApiResult's data is cast to a contribution list and shown through the activity
     * handler; failures or null data leave the container unchanged.
     */
    private void onContributionsLoaded(ApiResult result) {
        if (result.isSuccess() && result.getData() != null) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showContributions((List<RoomContributionInfo>) result.getData());
                }
            });
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        RoomManagerUI.start(this);
    }

    private void prefetchRoomData() {
        UserApi.queryFocusInfo(ownerId);
    }

    /**
     * Rebuilds the row with up to three entries, one per rank with its own background image: a
     * list of two gives two views, an empty list leaves the container empty, and entries beyond
     * the third are ignored. IDs that PetInfoCache recognises load a pet image instead of a user
     * avatar.
     */
    private void showContributions(List<RoomContributionInfo> contributionInfos) {
        contributionContainer.removeAllViews();
        // The three views share one params object of 35.33 x 39.33 dp with an 8 dp left margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewHelper.dp2px(getContext(), 35.33f),
                ViewHelper.dp2px(getContext(), 39.33f));
        layoutParams.setMargins(ViewHelper.dp2px(getContext(), 8), 0, 0, 0);
        if (contributionInfos.size() > 0) {
            View view = getLayoutInflater().inflate(R.layout.item_contribution, null);
            ImageView imageView = view.findViewById(R.id.background);
            imageView.setImageResource(R.drawable.renlalia_rank_bg_1);
            if (PetInfoCache.isPetId(contributionInfos.get(0).getUserId())) {
                PetResManager.bindPetImageWithOptions(contributionInfos.get(0).getUserId(),
                        (RecyclingImageView) view.findViewById(R.id.avatar), avatarImageOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(contributionInfos.get(0).getUserId(),
                        (RecyclingImageView) view.findViewById(R.id.avatar), avatarImageOptions);
            }
            contributionContainer.addView(view, layoutParams);
        }
        if (contributionInfos.size() > 1) {
            View view = getLayoutInflater().inflate(R.layout.item_contribution, null);
            ImageView imageView = view.findViewById(R.id.background);
            imageView.setImageResource(R.drawable.renlalia_rank_bg_2);
            if (PetInfoCache.isPetId(contributionInfos.get(1).getUserId())) {
                PetResManager.bindPetImageWithOptions(contributionInfos.get(1).getUserId(),
                        (RecyclingImageView) view.findViewById(R.id.avatar), avatarImageOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(contributionInfos.get(1).getUserId(),
                        (RecyclingImageView) view.findViewById(R.id.avatar), avatarImageOptions);
            }
            contributionContainer.addView(view, layoutParams);
        }
        if (contributionInfos.size() > 2) {
            View view = getLayoutInflater().inflate(R.layout.item_contribution, null);
            ImageView imageView = view.findViewById(R.id.background);
            imageView.setImageResource(R.drawable.renlalia_rank_bg_3);
            if (PetInfoCache.isPetId(contributionInfos.get(2).getUserId())) {
                PetResManager.bindPetImageWithOptions(contributionInfos.get(2).getUserId(),
                        (RecyclingImageView) view.findViewById(R.id.avatar), avatarImageOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(contributionInfos.get(2).getUserId(),
                        (RecyclingImageView) view.findViewById(R.id.avatar), avatarImageOptions);
            }
            contributionContainer.addView(view, layoutParams);
        }
    }

    /**
     * The rank text appears only for a rank above 0; for example, rank 5 is formatted into
     * chat_room_entry_rank_format_all, while 0 or less hides the view.
     */
    private void showRoomInfo(RoomProfile roomInfo) {

        likeCountText.setVisibility(View.VISIBLE);
        likeCountText.setText(String.valueOf(roomInfo.getLikeCount()));
        String string = getString(R.string.chat_room_entry_rank_format_all);
        likeRankText.setText(roomInfo.getLikeRank() > 0 ? String.format(string, roomInfo.getLikeRank()) : "");
        likeRankText.setVisibility(roomInfo.getLikeRank() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The avatar and emoji name are refreshed on every call, but the intro is only filled while it
     * is still empty.
     */
    private void showOwnerCard(UserCard card) {
        OrnamentAvatarLoader.loadAvatarWithOptions(card.getUserId(), ownerAvatar, avatarImageOptions);
        FriendManager.showEmojiName(card.getUserId(), ownerName, ParseIOSEmoji.EmojiType.SMALL);
        // 用户介绍为空时，显示默认介绍
        if (ownerIntro.getText().length() == 0) {
            // The default intro is the emoji-parsed user name followed by two fixed strings, and
            // it is skipped when the name is empty.
            CharSequence name = ParseIOSEmoji.getContainFaceString(this, card.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
            if (!TextUtils.isEmpty(name)) {
                CharSequence intro = TextUtils.concat(name, getText(R.string.chat_room_intro_empty_text_1),
                        getText(R.string.chat_room_intro_empty_text_2));
                ownerIntro.setText(intro);
            }
        }
    }

    /**
     * Called from onInitData with cached data and again on room-info messages, so every branch
     * sets both the content and the visibility to override earlier values.
     */
    private void bindRoomInfo(RoomProfile info) {
        AvatarImageLoader.displayAvatar(info.getOwnerId(), roomAvatar, roomImageOptions);
        if (!TextUtils.isEmpty(info.getRoomName())) {
            ViewHelper.setEllipsize(getHeader().getTitleTextView(),
                    ParseIOSEmoji.getContainFaceString(this, info.getRoomName(), ParseIOSEmoji.EmojiType.SMALL), 200);
        }
        String idFormat = getString(R.string.chat_room_info_room_id_format);
        roomIdText.setText(String.format(idFormat, String.valueOf(ownerId)));
        // The last-open line is hidden whenever RoomHelper.isValidTime rejects the profile.
        if (!RoomHelper.isValidTime(info)) {
            lastOpenText.setVisibility(View.GONE);
        } else {
            lastOpenText.setVisibility(View.VISIBLE);
            lastOpenText.setText(getString(R.string.chat_room_last_open) + formatLastOpen(info.getLastOpenSeconds()));
        }
        favoriteCountText.setText(String.valueOf(info.getFavoriteCount()));
        maxOnlineText.setText(String.valueOf(info.getMaxOnline()));
        // A peak date of 0 or less hides the date line.
        if (info.getMaxOnlineDate() > 0) {
            maxOnlineDateText.setVisibility(View.VISIBLE);
            maxOnlineDateText.setText(TimeFormatUtil.formatDate(info.getMaxOnlineDate()));
        } else {
            maxOnlineDateText.setVisibility(View.GONE);
        }

        String intro = info.getRoomIntro();
        // With an empty room intro, visitors keep whatever text is already there, such as the
        // default from showOwnerCard, and only the owner sees the setup prompt.
        if (TextUtils.isEmpty(intro)) {
            if (info.getOwnerId() == MasterManager.getMasterId()) {
                ownerIntro.setText(R.string.chat_room_intro_empty_owner_tips);
            }
        } else {
            ownerIntro.setText(intro);
        }
        // For the owner, the button is enabled when getExpireDays is above 0, so 0 days gives a
        // disabled button with the "not join" text; other users go through the room property
        // query.
        if (ownerId == MasterManager.getMasterId()) {
            joinButton.setEnabled(info.getExpireDays() <= 0 ? false : true);
            joinButton.setText(joinButton.isEnabled() ? R.string.chat_room_join_tips : R.string.chat_room_not_join_tips);
        } else {
            loadJoinState(true);
        }
    }

    /**
     * Without a connection nothing is queried and the button keeps its current state.
     */
    private void loadJoinState(boolean isCache) {
        if (NetworkHelper.isConnected(this)) {
            RoomListCenter.queryRoomProperty(ownerId, isCache, new CallbackCache.Callback() {

                @Override
                public void onCallback(boolean isCache, Object data) {
                    handleResult(isCache, (RoomOnlineInfo) data);
                }

                public void handleResult(boolean isCache, RoomOnlineInfo onlineInfo) {
                    // A callback that arrives after the activity stops running is dropped;
                    // otherwise the update is moved onto the UI thread.
                    if (ActivityHelper.isActivityRunning(RoomOfflineInfoUI.this)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only results whose callback reports isCache true change the
                                // button; a null result does nothing.
                                if (onlineInfo != null && isCache) {
                                    // Status 1 leaves the decision to canJoin, and any other
                                    // status disables joining.
                                    if (onlineInfo.getStatus() == 1) {
                                        joinButton.setEnabled(onlineInfo.canJoin());
                                    } else {
                                        joinButton.setEnabled(false);
                                    }
                                    joinButton.setText(joinButton.isEnabled() ? R.string.chat_room_join_tips
                                            : R.string.chat_room_not_join_tips);
                                }
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Turns elapsed seconds into a relative text by truncating division, with 30-day months and
     * 365-day years: 59 is "just now", 7200 gives "2" plus the hours suffix, 40 days (3456000)
     * gives 1 month, and 400 days gives 1 year.
     */
    private String formatLastOpen(long time) {
        if (time < 60) {
            return getString(R.string.common_just_now);
        }
        if (time < 3600) {
            return (time / 60) + getString(R.string.common_time_before_minutes);
        }
        if (time < 86400) {
            return (time / 3600) + getString(R.string.common_time_before_hours);
        }
        if (time < 86400 * 30) {
            return (time / 86400) + getString(R.string.common_time_before_days);
        }
        if (time < 86400 * 365) {
            return (time / (86400 * 30)) + getString(R.string.common_time_before_month);
        }
        return (time / (86400 * 365)) + getString(R.string.common_time_before_year);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_room_offline_info_join:
                if (ownerId == MasterManager.getMasterId()) {
                    // The owner must have a room name before creating the room; on success the
                    // page waits for 40140016.
                    if (TextUtils.isEmpty(RoomInfoManager.getMyRoomInfo().getRoomName())) {
                        showToast(R.string.chat_room_without_name);
                        return;
                    }
                    if (RoomEntry.createRoom(this, 4, 0)) {
                        registerMessages(40140016);
                    }
                } else {
                    RoomEnterRequest enterRequest = new RoomEnterRequest(ownerId, joinType);
                    RoomEntry.enterRoom(this, enterRequest);
                }
                break;
            case R.id.chat_room_offline_info_favorite_container:
                // The favorites screen opens only for the owner; for other users this tap does
                // nothing.
                if (MasterManager.getMasterId() == ownerId) {
                    FavoriteUI.start(this, 1);
                }
                break;
            case R.id.chat_room_offline_info_owner_layout:
                if (ownerId != MasterManager.getMasterId()) {
                    FriendHomeUI.start(this, ownerId, 17, 4);
                }
                break;
            case R.id.chat_room_offline_info_contribution_list:
                RoomContributionUI.startByRoomId(this, ownerId);
                break;
            case R.id.chat_room_offline_info_room_avatar:
                ShowAvatarUI.start(this, ownerId, roomAvatar, 2);
                break;
            default:
                break;
        }
    }

    /**
     * The grid is cleared and refilled from GiftBagCache on every call, and the total is shown as
     * a coin amount formatted by CoinConverter.
     */
    private void loadGiftRecords() {
        giftAdapter.getItems().clear();
        giftAdapter.getItems().addAll(GiftBagCache.getRoomGiftsForDisplay(ownerId, false));
        giftAdapter.notifyDataSetChanged();
        String allText = String.format(getString(R.string.profile_all_gift_count), getShopText(GiftBagCache.getRoomGiftCount(ownerId)));
        giftCountText.setText(allText);
        // Expands only once, and only when the cache holds at least one gift to show.
        if (autoExpandPending && !GiftBagCache.getRoomGiftsForDisplay(ownerId, false).isEmpty()) {
            giftExpandLayout.expand(true);
            autoExpandPending = false;
        }
    }

    private String getShopText(int coin) {
        return CoinConverter.formatNumber(String.valueOf(coin));
    }

    /**
     * Shows cached gifts at once, then asks GiftRequest for fresh room gift info; the handler's
     * 40150003 case rebuilds the grid again.
     */
    private void refreshAll() {
        loadGiftRecords();
        GiftRequest.getRoomGiftInfo(ownerId);
    }
}
