/*
 * Shows a profile card for a room member. setUser stores the user id and starts every load for it:
 * a blurred background, the ornamented avatar, the nickname, report-button visibility, honor
 * levels, and gender, age and constellation from the user card. Honor data arrives through the
 * class's io.reactivex Observer role, and onNext hands each value to bindUserHonor. Callers push
 * in magic and flower counts, invite visibility and pet beckon data through separate setters, and
 * setUser does not touch them. The close, report and avatar clicks notify the registered
 * OnCloseListener so the host can dismiss the card.
 */
package chatroom.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import api.cpp.request.ChatRoomApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomMember;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ConstellationUtil;
import cn.velmeria.lmkit.utils.DateUtil;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.model.ReportInfo;
import common.ui.ProfileUiHelper;
import common.ui.ReportUI;
import common.widget.OrnamentAvatarView;

import friend.FriendHomeUI;
import pet.model.BeckonInfo;
import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

/**
 * 房间用户信息自定义布局
 */
public class ChatRoomProfileView extends RelativeLayout
        implements io.reactivex.Observer<UserHonor> {
    /**
     * Callback the host sets to dismiss the card; onCloseClick, onAccuseClick and onAvatarClick
     * call it only when it is set.
     */
    public interface OnCloseListener {
        void onDismiss();
    }

    private TextView accuseButton;
    private ImageView closeButton; // 关闭弹窗的按钮
    private TextView idText;
    private RecyclingImageView backgroundImage; // 背景图片
    private RecyclingImageView superAccountIcon; // 超级帐号标识
    private TextView nameText;
    private OrnamentAvatarView avatarView;
    private TextView sendFlowerCountText;
    private TextView receiverFlowerCountText;
    private TextView magicCountText;
    private TextView genderText;//性别
    private TextView constellationText;//星座
    private ImageView charmIcon;//魅力等级的图标
    private TextView charmCountText;//魅力等级
    private ImageView onlineIcon;//在线等级的图标
    private TextView onlineCountText;//在线等级
    private TextView wealthCountText;//财富等级
    private ImageView wealthIcon;//财富等级图标
    /**
     * Id given to setUser and read by the invite, report and avatar actions and by every load; it
     * stays 0 until setUser runs.
     */
    private int userId;


    private TextView inviteButton; // 邀请按钮
    private RecyclingImageView beckonButton; // 召唤按钮
    /**
     * Last value passed to setBeckonInfo, possibly null; refreshBeckon and the beckon click read
     * it.
     */
    private BeckonInfo beckonInfo;

    private OnCloseListener closeListener;

    public ChatRoomProfileView(Context context) {
        this(context, null);
    }

    public ChatRoomProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRoomProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }


    private ImageOptions blurOptions;//加载背景图片的属性
    private ImageOptions avatarOptions;//加载头像的属性

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_room_avatar_dialog, this);
        // 举报按钮
        accuseButton = ViewHelper.findView(this, R.id.chat_room_user_dialog_accuse);
        // 关闭弹窗的按钮
        closeButton = ViewHelper.findView(this, R.id.chat_room_user_dialog_close);
        // 用户ID
        idText = ViewHelper.findView(this, R.id.chat_room_user_dialog_id);
        // 背景图片
        backgroundImage = ViewHelper.findView(this, R.id.chat_room_dialog_bg_imageview);
        superAccountIcon = ViewHelper.findView(this, R.id.icon_user_super_account);
        // 名字
        nameText = ViewHelper.findView(this, R.id.chat_room_dialog_user_name);
        // 头像
        avatarView = ViewHelper.findView(this, R.id.chat_room_user_dialog_avatar);
        // 送出去的鲜花数
        sendFlowerCountText = ViewHelper.findView(this, R.id.chat_room_user_dialog_send_flower_count);
        // 收到的鲜花数
        receiverFlowerCountText = ViewHelper.findView(this, R.id.chat_room_user_dialog_receive_flower_count);
        // 魔法值
        magicCountText = ViewHelper.findView(this, R.id.chat_room_user_dialog_magic_count);
        //性别
        genderText = ViewHelper.findView(this, R.id.chat_room_user_dialog_gender);
        //星座
        constellationText = ViewHelper.findView(this, R.id.chat_room_user_dialog_constellation);
        //魅力等级图标
        charmIcon = ViewHelper.findView(this, R.id.icon_charm_grade);
        //魅力等级
        charmCountText = ViewHelper.findView(this, R.id.text_charm_grade_count);
        //在线等级图标
        onlineIcon = ViewHelper.findView(this, R.id.icon_online_grade);
        //在线等级
        onlineCountText = ViewHelper.findView(this, R.id.text_online_grade_count);
        //财富等级
        wealthCountText = ViewHelper.findView(this, R.id.text_wealth_grade_count);
        //财富等级图标
        wealthIcon = ViewHelper.findView(this, R.id.icon_wealth_grade);

        // The invite button sends the current userId; setInviteHidden and setInviteVisible control
        // whether it shows.
        inviteButton = ViewHelper.findView(this, R.id.chat_room_profile_dialog_invite_btn);
        inviteButton.setOnClickListener(this::onInviteClick);
        beckonButton = ViewHelper.findView(this, R.id.chat_room_profile_dialog_beckon_btn);

        // One builder serves both option sets, and avatarOptions is built from it with the failure
        // and loading drawables, no blur and rounding.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.isBlur(false);
        builder.isRounded(true);
        avatarOptions = builder.build();

        // blurOptions continues from the same builder, so it keeps those drawables and adds blur
        // with radius 10 and corner rounding with radii 15, 15, 0 and 0.
        builder.isBlur(true);
        builder.blurRadius(10);
        builder.setRoundedRadius(15.0F, 15.0F, 0.0F, 0.0F);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        blurOptions = builder.build();

        // 绑定点击事件
        bindClickListeners();
    }

    private void onInviteClick(View v) {
        // Sends one invitation to join the current room, for the single shown user, using the
        // room's id, owner name, address and port.
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        ChatRoomApi.inviteFriendJoinRoom(roomInfo.getRoomId(), roomInfo.getOwnerName(),
                roomInfo.getPcmsAddress(), roomInfo.getPcmsPort(), new int[]{userId});
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        // 关闭弹窗的点击事件
        closeButton.setOnClickListener(this::onCloseClick);

        // 举报按钮的点击事件
        accuseButton.setOnClickListener(this::onAccuseClick);

        // 头像的点击事件
        avatarView.setOnClickListener(this::onAvatarClick);

        // The beckonInfo field is read at click time, so a later setBeckonInfo changes which pet
        // the button beckons.
        beckonButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                PetActions.beckonRoomPet(beckonInfo);
            }
        });
    }

    /**
     * 关闭弹窗的点击事件
     *
     * @param v View
     */
    private void onCloseClick(View v) {
        // Does nothing when no listener is registered.
        if (closeListener != null) {
            closeListener.onDismiss();
        }
    }

    /**
     * 举报按钮的点击事件
     *
     * @param view View
     */
    private void onAccuseClick(View view) {
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        // Reporting works only when room data exists and the room is marked reportable; otherwise
        // the click is ignored and the card stays open.
        if (roomInfo != null && roomInfo.isReportable()) {
            ReportUI.start(getContext(), new ReportInfo(0)
                    .setRoomId(roomInfo.getRoomId()).setRoomName(roomInfo.getRoomName())
                    .setOwnerId(roomInfo.getOwnerId()).setTargetUserId(userId));

            if (closeListener != null) {
                //打开举报界面后关闭弹窗
                closeListener.onDismiss();
            }
        }
    }

    /**
     * 头像的点击事件
     *
     * @param view View
     */
    private void onAvatarClick(View view) {
        // Opens the shown user's home page and then asks the host to dismiss the card.
        FriendHomeUI.start(getContext(), userId, 0, 4); // 跳转到用户主页
        if (closeListener != null) {
            closeListener.onDismiss();
        }
    }

    /**
     * 设置用户信息
     *
     * @param userId 用户id
     */
    public void setUser(int userId) {
        // Each call replaces the id and reloads all user data for the new id.
        this.userId = userId;

        loadUserInfo();
    }

    private void loadUserInfo() {
        // 个人背景图片
        OrnamentAvatarLoader.loadAvatarWithOptions(userId, backgroundImage, blurOptions);
        // 个人资料头像
        float scaleX = 1.16f;
        float scaleY = 1.25f;
        OrnamentAvatarLoader.loadOrnament(userId, avatarView, avatarOptions,
                scaleX, scaleY);

        // 如果是跟自己，就不用举报了
        if (userId == MasterManager.getMasterId()) {
            // INVISIBLE, unlike GONE, keeps the button's space, so the layout does not shift
            // between the user's own profile and other users' profiles.
            accuseButton.setVisibility(View.INVISIBLE);
        } else {
            accuseButton.setVisibility(View.VISIBLE);
        }

        // 用户ID显示
        idText.setText(getContext().getString(R.string.profile_torvedor_id_simple, userId));

        // 用户昵称
        RoomHelper.bindNickname(userId, nameText, getHandler());

        // 用户荣誉信息
        ProfileUiHelper.loadUserHonor(userId, this, false);

        loadProfileExtra();
    }

    private void loadProfileExtra() {
        // A cached card is applied at once; otherwise the card is requested, and the same gender,
        // age and constellation binding runs in the callback if a card arrives.
        UserCard userCard = UserCardLoader.getCachedCard(userId);
        if (userCard != null) {
            ProfileUiHelper.applyGenderAgeStyle(genderText, userCard.getGenderType(), userCard.getBirthday());
            constellationText.setText(ConstellationUtil.get(DateUtil.parseDate(userCard.getBirthday())));
        } else {
            UserCardLoader.loadCard(userId, new Callback() {
                @Override
                public void onCallback(int msgId, int requestId, Object response) {
                    // The response is cast to UserCard, and a null card leaves the gender and
                    // constellation fields unchanged.
                    onCardLoaded(msgId, requestId, (UserCard) response);
                }

                public void onCardLoaded(int msgId, int requestId, UserCard userCard) {
                    if (userCard != null) {
                        ProfileUiHelper.applyGenderAgeStyle(genderText, userCard.getGenderType(), userCard.getBirthday());
                        constellationText.setText(ConstellationUtil.get(DateUtil.parseDate(userCard.getBirthday())));
                    }
                }

                @Override
                public void onTimeout(int requestId) {

                }


            });
        }
    }

    /**
     * 魔法值
     *
     * @param roomMember 用户信息
     */
    public void setMagicCount(RoomMember roomMember) {
        // Callers supply the member data, because the card does not fetch magic or flower counts
        // itself.
        int magicCount = roomMember.getMagicCount();
        magicCountText.setText(String.valueOf(magicCount));
    }

    /**
     * 送出、收到的鲜花数显示
     *
     * @param roomMember 用户信息
     */
    public void setFlowerCounts(RoomMember roomMember) {
        sendFlowerCountText.setText(String.valueOf(roomMember.getSendFlowerCount()));
        receiverFlowerCountText.setText(String.valueOf(roomMember.getReceiveFlowerCount()));
    }

    public void setOnCloseClickListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * 绑定用户信息
     *
     * @param honor 绑定用户信息
     */
    public void bindUserHonor(UserHonor honor) {
        // Each level table comes from ConfigTableManager; when a table is missing, its icon and
        // text keep their previous contents.
        CharmLevelTable charmLevelTable = ConfigTableManager.getConfigTable(CharmLevelTable.class);
        if (charmLevelTable != null) {
            charmLevelTable.setCharmIconWithStyle(charmIcon, honor.getCharm(), honor.getGender(), true);
            charmLevelTable.setCharmTextWithPrefix(charmCountText, honor.getCharm(),
                    "魅力 ");
        }

        GradeLevelTable gradeLevelTable = ConfigTableManager.getConfigTable(GradeLevelTable.class);
        // Online grade 0 gets a fixed "Lv.0" text and the level-0 drawable, and any other grade
        // uses the table's styled icon and prefixed text.
        if (gradeLevelTable != null && gradeLevelTable.gradeOf(honor.getOnlineMinutes()) == 0) {
            onlineCountText.setText("在线 Lv.0");
            onlineIcon.setImageResource(R.drawable.icon_online_level_0_0_new);
        } else if (gradeLevelTable != null) {
            gradeLevelTable.setGradeIconWithStyle(onlineIcon, null, honor.getOnlineMinutes(), true);
            gradeLevelTable.setGradeText(onlineCountText, honor.getOnlineMinutes(),
                    "在线 ");
        }

        WealthLevelTable wealthLevelTable = ConfigTableManager.getConfigTable(WealthLevelTable.class);
        if (wealthLevelTable != null) {
            // ProfileUiHelper binds the wealth icon and the table sets the text, but both run only
            // when the table exists.
            ProfileUiHelper.bindWealthLevel(wealthIcon, null, honor.getWealth(), true);
            wealthLevelTable.setLevelText(wealthCountText, honor.getWealth(),
                    "财富 ");
        }

        // Any nonzero superAccount value shows the badge.
        if (honor.getSuperAccount() != 0) {
            superAccountIcon.setVisibility(VISIBLE);
        } else {
            superAccountIcon.setVisibility(GONE);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(UserHonor userHonor) {

        bindUserHonor(userHonor);

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }


    /**
     * setInviteHidden and setInviteVisible are opposite forms of the same switch, and GONE removes
     * the button from the layout.
     */
    public void setInviteHidden(boolean hidden) {
        if (hidden) {
            inviteButton.setVisibility(GONE);
        } else {
            inviteButton.setVisibility(VISIBLE);
        }
    }

    public void setBeckonInfo(BeckonInfo beckonInfo) {
        this.beckonInfo = beckonInfo;
        // The button is hidden, and no resource check runs, for a null info, an id that is not a
        // pet, or a beckon count of zero or less.
        if (beckonInfo == null || !PetInfoCache.isPetId(beckonInfo.getPetId())
                || beckonInfo.getBeckonCount() <= 0) {
            beckonButton.setVisibility(GONE);
            return;
        }

        // If the pet's resources need downloading, only the download starts and the button's
        // visibility is not changed here; otherwise refreshBeckon shows the button.
        PetResManager.checkPetResUpToDate(beckonInfo.getPetType(), beckonInfo.getGradeLevel(),
                needDownload -> {
                    if (needDownload) {
                        PetResManager.downloadPetRes(beckonInfo.getPetType(), beckonInfo.getGradeLevel());
                    } else {
                        refreshBeckon();
                    }
                });
    }

    public void refreshBeckon() {
        // These null checks let refreshBeckon be called at any time, including before
        // setBeckonInfo.
        if (beckonButton == null || beckonInfo == null) {
            return;
        }
        beckonButton.setVisibility(VISIBLE);
        boolean canBeckon = PetActions.canBeckonPet(beckonInfo);
        // The resource name depends on canBeckonPet: "beckon" when allowed and "beckon_disable"
        // otherwise; the path arrives asynchronously and loadBeckonImage applies it.
        PetResManager.getPetResPathAsync(beckonInfo.getPetType(), beckonInfo.getGradeLevel(),
                canBeckon ? "beckon" : "beckon_disable", this::loadBeckonImage);
    }

    private void loadBeckonImage(String path) {
        // Loads the image into the beckon button without rounding.
        PetResManager.loadNonRoundedImage(path, beckonButton);
    }

    public void setInviteVisible(boolean visible) {
        inviteButton.setVisibility(visible ? VISIBLE : GONE);
    }
}
