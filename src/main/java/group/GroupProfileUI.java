/*
 * An Android screen that shows one group's profile and changes its layout depending on whether the
 * current user is a member. start() passes the group id as the "group_id" extra, which onCreate
 * reads into groupId. The base activity's hooks then run in order: onPreInitView builds the image
 * options, onInitView finds the views and wires the click handlers, and onInitData binds any
 * cached GroupInfo, registers for messages and requests fresh data. After that, handleMessage
 * reacts to the replies by rebinding views, editing the shared memberList or finishing the screen.
 * groupId, isJoinPending and memberList are shared by the handlers, the bind methods and the click
 * handling.
 */
package group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.config.model.GroupCategory;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.ShowAvatarUI;
import common.widget.CircleProgressBar;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import group.avatar.GroupAvatarLoader;
import group.chat.GroupCategoryUtils;
import group.chat.GroupInfoCache;
import group.chat.GroupInfoManager;
import group.chat.GroupJoiner;
import group.model.GroupInfo;
import group.model.GroupMemberInfo;
import group.model.GroupMemberList;
import group.widget.MemberAvatarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import message.item.SessionManager;

public class GroupProfileUI extends BaseActivity implements View.OnClickListener {

    // Data vals
    private int groupId;
    /**
     * True while the cached GroupInfo is still dirty. While it is set, onClick ignores every
     * click. Only a successful 40130018 reply for this group clears it.
     */
    private boolean isJoinPending;

    /**
     * Local copy of the member list drawn by memberAvatarLayout. It is replaced wholesale by a
     * 40130005 reply and edited in place by addMember and removeMember.
     */
    private List<GroupMemberInfo> memberList = new ArrayList<>();

    /**
     * Message codes registered in onInitData. 40130047 is also handled below but is registered
     * separately, and only when groupId equals the master id.
     */
    private int[] messageIds = new int[]{
            40130027,
            40130018,
            40130026,
            40130025,
            40130031,
            40130024,
            40130007,
            40130006,
            40130008,
            40130005,
            40130009,
            40130054,
            40130062,
            40130011
    };

    // View vals
    private RecyclingImageView headerBlurAvatar;

    private RecyclingImageView groupAvatar;
    private TextView groupIdText;
    private TextView locationText;
    private TextView categoryText;
    private TextView myNicknameText;
    private TextView memberCountText;
    private TextView memberCountNotJoinedText;
    private TextView notifyStateText;
    private TextView createTimeText;
    private TextView introduceText;
    private TextView masterNameText;

    private ImageView inviteSwitch;

    private RecyclingImageView masterAvatar;

    private MemberAvatarLayout memberAvatarLayout;

    private View joinButton;

    private ViewGroup nicknameLayout;
    private ViewGroup memberLayout;
    private ViewGroup memberNotJoinedLayout;
    private ViewGroup notifySettingLayout;
    private ViewGroup modifyLayout;
    private ViewGroup masterLayout;
    private ViewGroup clearLayout;
    private ViewGroup progressLayout;

    /**
     * The third bar and its texts show getPendingCount against the current member count (see
     * bindAgeProgress), even though the fields are named for age.
     */
    private CircleProgressBar manProgress, girlProgress, ageProgress;
    private TextView manProgressText, girlProgressText, ageProgressText, manCountText, girlCountText, ageCountText;

    private RelativeLayout anExcuseLayout;

    private ImageView anExcuseSwitch;

    private TextView anExcuseTips;

    /**
     * Built once in onPreInitView and reused on every bind, so they must exist before
     * bindGroupInfo first runs.
     */
    private ImageOptions groupAvatarOptions;
    private ImageOptions headerBlurOptions;
    private ImageOptions masterAvatarOptions;

    /**
     * Launches this screen for a group. The receiving side reads the same "group_id" key and falls
     * back to 0 when it is absent.
     */
    public static void start(Context context, int groupId) {
        Intent intent = new Intent(context, GroupProfileUI.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    /**
     * Most cases act only when the reply matches this screen's group. They check arg1 or arg2
     * against groupId, and often also require arg1 == 0. The method always returns false after
     * handling.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Both codes only re-read the cached GroupInfo and redraw the nickname row.
            case 40130025:
            case 40130027:
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(msg.arg2);
                    bindNickname(groupInfo);
                }
                break;
            // Replaces memberList with the list carried in msg.obj. Later add and remove handlers
            // edit this new list, not the old one.
            case 40130005:
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    GroupMemberList memberList = (GroupMemberList) msg.obj;
                    this.memberList = memberList.members;
                    refreshMemberAvatars(groupId, this.memberList);
                }
                break;
            // Here arg1 carries the group and arg2 the user added. The count is raised by one on
            // the cached GroupInfo before the label and avatars are redrawn, so both show the new
            // total.
            case 40130006:
                if (msg.arg1 == groupId) {
                    addMember(msg.arg2);
                    GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
                    groupInfo.setCurrentMemberCount(groupInfo.getMemberCount() + 1);
                    bindMemberCount(groupInfo);
                    refreshMemberAvatars(groupId, this.memberList);
                }
                break;
            // If the removed user is the master id, the screen shows a toast and closes instead of
            // updating the list.
            case 40130007: {
                if (msg.arg1 != groupId) {
                    break;
                } else if (msg.arg2 == MasterManager.getMasterId()) {
                    showToast(R.string.group_be_kick_out_tips);
                    finish();
                    break;
                }
                // Applies the removal locally for an immediate redraw, then asks for the first
                // member page again so the avatars get refilled from the server.
                removeMember(msg.arg2);
                GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
                groupInfo.setCurrentMemberCount(groupInfo.getMemberCount() - 1);
                bindMemberCount(groupInfo);
                refreshMemberAvatars(groupId, this.memberList);
                GroupInfoCache.requestMembers(groupId, 1, true);
                break;
            }
            // Unlike the other cases, this one compares groupId with MasterManager.getMasterId()
            // rather than with a message argument.
            case 40130009:
                if (msg.arg1 == 0 && groupId == MasterManager.getMasterId()) {
                    removeMember(msg.arg2);
                    GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
                    groupInfo.setCurrentMemberCount(groupInfo.getMemberCount() - 1);
                    bindMemberCount(groupInfo);
                    refreshMemberAvatars(groupId, this.memberList);
                }
                break;
            // msg.obj is unboxed as an int notify state. setNotifyState maps the values 0, 1 and 2
            // to labels.
            case 40130026:
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    setNotifyState((int) msg.obj);
                }
                break;
            case 40130011:
                showToast(R.string.group_toast_send_apply_success);
                break;
            // On a successful reply for this group the screen simply closes.
            case 40130008:
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    finish();
                }
                break;
            // Either code closes the screen with the dismiss toast when arg1 names this group.
            case 40130024:
            case 40130031:
                if (msg.arg1 == groupId) {
                    showToast(R.string.group_dismiss_success);
                    finish();
                }
                break;
            // Only registered when groupId equals the master id. It rebinds from
            // GroupInfoManager.getMyGroupInfo() rather than from the per-id cache.
            case 40130047:
                if (msg.arg1 == 0) {
                    bindGroupInfo(GroupInfoManager.getMyGroupInfo());
                }
                break;
            // msg.obj carries the GroupInfo used for the pending-count ring.
            case 40130054 :
                if (msg.arg1 == 0) {
                    bindAgeProgress((GroupInfo)msg.obj);
                }
                break;
            // Refreshes the switch from the cache. The click handler on anExcuseSwitch only sends
            // the request and leaves the visible state to this reply.
            case 40130062:
                anExcuseSwitch.setSelected(GroupInfoManager.getOrCreateGroupInfo(groupId).isLocked());
                break;
            // The main info reply. checkGroupValid may call finish(), yet the rest of the case
            // still runs and binds the views.
            case 40130018 :
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(msg.arg2);
                    checkGroupValid(groupInfo);
                    // Clearing the flag here is what re-enables onClick after the first fresh data
                    // arrives.
                    isJoinPending = false;
                    bindGroupInfo(GroupInfoManager.getOrCreateGroupInfo(msg.arg2));
                    // Fetches the first member page so that a later 40130005 reply fills the
                    // avatars.
                    GroupInfoCache.requestMembers(groupId, 1, true);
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
        // A missing extra yields 0, and all later lookups use that id.
        groupId = getIntent().getIntExtra("group_id", 0);
        setContentView(R.layout.ui_group_profile);
    }

    @Override
    protected void onPreInitView() {
        // Avatar: small rounded corners (2 dp converted to px), the same placeholder for loading
        // and failure, and no fade.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this, 2.0F));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.fadeDuration(0);
        groupAvatarOptions = builder.build();

        // Header background: the same group avatar loaded blurred with radius 4.
        builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(4);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.fadeDuration(0);
        headerBlurOptions = builder.build();

        // Master avatar: fully round, with no fade duration set.
        builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        masterAvatarOptions = builder.build();
    }

    @Override
    protected void onInitView() {

        // The header gets a dark background, a white title and a "more" icon. Its right button
        // starts hidden; showJoinedView shows it for members.
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getHeaderLayout().setBackgroundResource(R.drawable.dark_title_background);
        getHeader().getTitleText().setTextColor(Color.WHITE);
        getHeader().getLeftButton().setImageResource(R.drawable.common_exit_icon_selector);
        getHeader().getRightIconButton().setImageResource(R.drawable.profile_ic_more_item_normal);
        getHeader().getRightButton().setVisibility(View.GONE);
        getHeader().getDividerLine().setVisibility(View.GONE);

        headerBlurAvatar = (RecyclingImageView) $(R.id.group_profile_header_blur_avatar);
        groupAvatar = (RecyclingImageView) $(R.id.group_profile_avatar);
        groupIdText = (TextView) $(R.id.group_profile_id);
        locationText = (TextView) $(R.id.group_profile_location);
        categoryText = (TextView) $(R.id.group_profile_category);
        myNicknameText = (TextView) $(R.id.group_profile_my_nickname);
        memberCountText = ((TextView) $(R.id.group_profile_member_count));
        memberCountNotJoinedText = (TextView) $(R.id.group_profile_member_count_not_joined);
        memberAvatarLayout = (MemberAvatarLayout) $(R.id.group_profile_member_avatars);
        notifyStateText = (TextView) $(R.id.group_profile_notify_state);
        createTimeText = (TextView) $(R.id.group_profile_create_time);
        introduceText = (TextView) $(R.id.group_profile_introduce);
        masterNameText = (TextView) $(R.id.group_profile_master_name);

        masterAvatar = (RecyclingImageView) $(R.id.group_profile_master_avatar);

        joinButton = $(R.id.group_profile_join);

        nicknameLayout = (ViewGroup) $(R.id.group_profile_nickname);
        memberLayout = (ViewGroup) $(R.id.group_profile_member);
        memberNotJoinedLayout = (ViewGroup) $(R.id.group_profile_member_not_joined);
        notifySettingLayout = (ViewGroup) $(R.id.group_profile_notify_setting);
        modifyLayout = (ViewGroup) $(R.id.group_profile_modify);
        masterLayout = (ViewGroup) $(R.id.group_profile_master);
        clearLayout = (ViewGroup) $(R.id.group_profile_clear_layout);
        progressLayout = (ViewGroup) $(R.id.group_progress_layout);


        manProgress = (CircleProgressBar) findViewById(R.id.group_progress_one);
        girlProgress = (CircleProgressBar) findViewById(R.id.group_progress_two);
        ageProgress = (CircleProgressBar) findViewById(R.id.group_progress_three);
        manProgressText = (TextView) $(R.id.group_text_progress_one);
        girlProgressText = (TextView) $(R.id.group_text_progress_two);
        ageProgressText = (TextView) $(R.id.group_text_progress_three);
        manCountText = (TextView) $(R.id.group_text_man_one);
        girlCountText = (TextView) $(R.id.group_text_man_two);
        ageCountText = (TextView) $(R.id.group_text_man_three);

        inviteSwitch = (ImageView)$(R.id.invite_setting_switch);

        anExcuseLayout = (RelativeLayout)$(R.id.group_profile_an_excuse);

        anExcuseSwitch = (ImageView)$(R.id.an_excuse_setting_switch);

        anExcuseTips = (TextView)$(R.id.group_profile_an_excuse_tips);

        // The invite and lock settings are only shown when groupId equals
        // MasterManager.getMasterId(). Only in that case does the lock switch get a click handler.
        if(groupId != MasterManager.getMasterId()) {

            $(R.id.group_profile_invite_setting).setVisibility(View.GONE);

            $(R.id.group_profile_invite_describe).setVisibility(View.GONE);

            anExcuseLayout.setVisibility(View.GONE);

            anExcuseTips.setVisibility(View.GONE);
        } else {

            $(R.id.group_profile_invite_setting).setVisibility(View.VISIBLE);

            $(R.id.group_profile_invite_describe).setVisibility(View.VISIBLE);

            anExcuseLayout.setVisibility(View.VISIBLE);

            anExcuseTips.setVisibility(View.VISIBLE);

            // Sends the opposite of the current lock state. Example: if isLocked() is true, it
            // sends false. The 1000 passed to OnSingleClickListener is the same as on the invite
            // switch.
            anExcuseSwitch.setOnClickListener(new OnSingleClickListener(1000) {
                @Override
                public void onSingleClick(View v) {
                    GroupInfo groupInfo = GroupInfoManager.getMyGroupInfo();
                    // Both switches read GroupInfoManager.getMyGroupInfo(), not the cache for
                    // groupId. If that returns null, the tap does nothing.
                    if(groupInfo == null){
                        return;
                    }

                    if(groupInfo.isLocked()){
                        GroupRequest.setGroupSmsEnabled(groupId, false);
                    } else {
                        GroupRequest.setGroupSmsEnabled(groupId, true);
                    }

                }
            });
        }

        // This handler is attached for every viewer, although the row holding the switch is hidden
        // unless groupId equals the master id.
        inviteSwitch.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {

                GroupInfo groupInfo = GroupInfoManager.getMyGroupInfo();
                if(groupInfo == null){
                    return;
                }
                // Sends the opposite of isVisible(). The switch itself is only re-selected when
                // bindGroupInfo runs again.
                if(groupInfo.isVisible()) {
                    GroupRequest.setGroupInviteConfirm(groupId, false);
                } else {
                    GroupRequest.setGroupInviteConfirm(groupId, true);
                }
            }
        });

        // All other rows share onClick, which dispatches on the view id and is gated by
        // isJoinPending.
        joinButton.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        notifySettingLayout.setOnClickListener(this);
        modifyLayout.setOnClickListener(this);
        masterLayout.setOnClickListener(this);
        groupAvatar.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // getOrCreateGroupInfo always returns an entry. A dirty one has not been filled by the
        // server yet.
        GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
        isJoinPending = groupInfo.isDirty();

        // Binds immediately only from clean cached data. A dirty entry waits for the 40130018
        // reply, so the views keep their layout defaults until then.
        if (!groupInfo.isDirty()) {
            bindGroupInfo(groupInfo);
        }

        if(groupId == MasterManager.getMasterId()){
            registerMessages(40130047);
        }

        // Registration happens before the requests below are sent, so their replies reach
        // handleMessage.
        registerMessages(messageIds);
        GroupInfoManager.getGroupInfo(groupId, null, true);

        // Requests member distribution data for this group with fixed extra arguments. The reply
        // feeds the pending-count ring through 40130054.
        GroupRequest.getGroupMemberDistribute(groupId, 1, 19900101);
    }

    // ============================== Data methods ============================

    private void checkGroupValid(GroupInfo groupInfo) {
        // A group that is no longer marked as created makes the screen show the dismiss toast and
        // close.
        if (!groupInfo.isCreate()) {
            showToast(R.string.group_dismiss_success);
            finish();
        }
    }

    /**
     * Adds a bare entry holding only the user id. A duplicate id is ignored, and a null list makes
     * this a no-op.
     */
    private void addMember(int userId) {
        final GroupMemberInfo memberInfo = new GroupMemberInfo(userId);
        if (memberList != null) {
            for (GroupMemberInfo member : memberList) {
                if (member.getUserId() == memberInfo.getUserId()) {
                    return;
                }
            }
            memberList.add(memberInfo);
        }
    }

    /**
     * With no local list there is nothing to edit, so the first member page is requested again
     * instead.
     */
    private void removeMember(int userId) {
        if (memberList == null || memberList.isEmpty()) {
            GroupInfoCache.requestMembers(groupId, 1, true);
            return;
        }

        for (GroupMemberInfo member : memberList) {
            if (member.getUserId() == userId) {
                // Returning right after the remove means the loop never advances over the changed
                // list, which would otherwise throw ConcurrentModificationException.
                memberList.remove(member);
                return;
            }
        }
    }

    // ============================== View methods ============================

    private void bindGroupInfo(GroupInfo groupInfo) {
        // Fills every common field, then switches to the member or non-member layout. Those
        // branches bind the remaining parts.
        getHeader().getTitleText().setText(groupInfo.getName());
        // The same avatar is loaded twice: sharp for groupAvatar and blurred for the header
        // background.
        GroupAvatarLoader.loadAvatar(groupInfo.getId(), groupAvatar, groupAvatarOptions);
        GroupAvatarLoader.loadAvatar(groupInfo.getId(), headerBlurAvatar, headerBlurOptions);
        groupIdText.setText(String.valueOf(groupInfo.getId()));
        // An empty or null area hides the location label instead of showing a blank.
        if (TextUtils.isEmpty(groupInfo.getArea())) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(groupInfo.getArea());
        }
        bindCategory(groupInfo);
        // Both count labels are filled here, whichever layout is shown, so switching layouts later
        // needs no rebind.
        memberCountNotJoinedText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));
        memberCountText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));

        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.common_date_format_year_month_day), Locale.getDefault());
        // getCreateTime is in seconds. Multiplying by the long 1000L keeps the math in long, so a
        // value like 1500000000 s becomes 1500000000000 ms without int overflow.
        String dateStr = dateFormat.format(new Date(groupInfo.getCreateTime() * 1000L));
        createTimeText.setText(String.format(getString(R.string.group_create_time), dateStr));

        // Both switches mirror the server flags on every bind, correcting any local state left by
        // earlier taps.
        inviteSwitch.setSelected(groupInfo.isVisible());
        anExcuseSwitch.setSelected(groupInfo.isLocked());

        // With no introduction, a random text from GroupCategoryUtils is shown, so it can differ
        // between binds.
        if (TextUtils.isEmpty(groupInfo.getIntroduce())) {
            introduceText.setText(GroupCategoryUtils.getRandomIntroduce(getContext()));
        } else {
            introduceText.setText(groupInfo.getIntroduce());
        }


        // isMember decides the whole layout. Each branch sets visibility for its own set of rows.
        if (groupInfo.isMember()) {
            showJoinedView(groupInfo);
        } else {
            showNotJoinedView(groupInfo);
        }
    }

    private void bindCategory(GroupInfo groupInfo) {
        // An unknown category id gives null, and the tag is then hidden.
        GroupCategory category = GroupCategoryUtils.getCategory(groupInfo.getCategoryId());
        if (category == null) {
            categoryText.setVisibility(View.GONE);
        } else {
            categoryText.setVisibility(View.VISIBLE);
            categoryText.setText(category.getName());
            // The cast needs the label's layout background to be a GradientDrawable. Recoloring it
            // gives the tag the category color.
            GradientDrawable drawable = (GradientDrawable) categoryText.getBackground();
            drawable.setColor(category.getColor());
            // 204 of 255 is an opacity of about 80 percent.
            drawable.setAlpha(204);
        }
    }

    /**
     * The non-member layout hides the member-only rows and shows the join button, the member count
     * row and the three distribution rings.
     */
    private void showNotJoinedView(GroupInfo groupInfo) {
        getHeader().getRightButton().setVisibility(View.GONE);
        nicknameLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.GONE);
        notifySettingLayout.setVisibility(View.GONE);
        $(R.id.group_profile_invite_describe).setVisibility(View.GONE);
        modifyLayout.setVisibility(View.GONE);
        memberAvatarLayout.setVisibility(View.GONE);
        clearLayout.setVisibility(View.GONE);

        // memberAvatarLayout is set GONE above, so refreshMemberAvatars returns early for
        // non-members.
        memberNotJoinedLayout.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);

        progressLayout.setVisibility(View.VISIBLE);

        // Loads the user card for groupInfo.getId(). The same id is used as the master to show.
        loadMasterInfo(groupInfo.getId());
        bindMemberCount(groupInfo);
        bindGenderProgress(groupInfo);
        bindAgeProgress(groupInfo);
    }

    /**
     * The member layout shows the nickname, members, notify and clear rows. The modify row and the
     * invite description appear only when the group id equals the master id.
     */
    private void showJoinedView(GroupInfo groupInfo) {
        getHeader().getRightButton().setVisibility(View.VISIBLE);
        memberNotJoinedLayout.setVisibility(View.GONE);
        joinButton.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        // This check uses groupInfo.getId(), while the one below uses the groupId field. Both are
        // compared with getMasterId().
        if(groupInfo.getId() == MasterManager.getMasterId()) {
            modifyLayout.setVisibility(View.VISIBLE);
        } else {
            modifyLayout.setVisibility(View.GONE);
        }

        nicknameLayout.setVisibility(View.VISIBLE);
        memberLayout.setVisibility(View.VISIBLE);
        notifySettingLayout.setVisibility(View.VISIBLE);

        if(groupId != MasterManager.getMasterId()) {
            $(R.id.group_profile_invite_describe).setVisibility(View.GONE);
        } else {
            $(R.id.group_profile_invite_describe).setVisibility(View.VISIBLE);
        }

        memberAvatarLayout.setVisibility(View.VISIBLE);
        clearLayout.setVisibility(View.VISIBLE);


        setNotifyState(groupInfo.getDisturbSet());
        loadMasterInfo(groupInfo.getId());
        bindNickname(groupInfo);
        bindMemberCount(groupInfo);
        // Draws whatever memberList holds now. After the 40130005 reply it is drawn again with the
        // fetched list.
        refreshMemberAvatars(groupId, memberList);
    }

    /**
     * Values other than 0, 1 and 2 leave the previous label unchanged.
     */
    private void setNotifyState(int state) {
        switch (state) {
            case 0:
                notifyStateText.setText(R.string.group_message_reciver_and_remind);
                break;
            case 1:
                notifyStateText.setText(R.string.group_message_reciver_no_remind);
                break;
            case 2:
                notifyStateText.setText(R.string.group_message_forbid);
                break;
        }
    }

    /**
     * Falls back first to the master's name, then to a fixed "no nickname" string when both are
     * empty.
     */
    private void bindNickname(GroupInfo groupInfo) {
        String nickname = groupInfo.getNickName();
        if (TextUtils.isEmpty(nickname)) {
            nickname = MasterManager.getMasterName();
            if (TextUtils.isEmpty(nickname)) {
                nickname = getString(R.string.group_member_not_nick_name);
            }
        }
        myNicknameText.setText(nickname);
    }

    /**
     * Formats getMemberCount into both labels, so whichever layout is visible stays current after
     * join and leave events.
     */
    private void bindMemberCount(GroupInfo groupInfo) {
        memberCountText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));
        memberCountNotJoinedText.setText(String.format(getString(R.string.common_person_number), String.valueOf(groupInfo.getMemberCount())));
    }

    /**
     * The layout needs its measured width before placing avatars. setMembers is therefore deferred
     * until the first layout pass when the width is still 0.
     */
    private void refreshMemberAvatars(final int groupId, final List<GroupMemberInfo> memberList) {
        // A hidden layout is skipped entirely. Non-members never get avatars drawn.
        if (memberAvatarLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (memberAvatarLayout.getWidth() > 0) {
            memberAvatarLayout.setMembers(groupId, memberList);
        } else {
            memberAvatarLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    memberAvatarLayout.setMembers(groupId, memberList);
                    // The listener removes itself after its first call, so a later layout does not
                    // call setMembers again with the old list.
                    memberAvatarLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    /**
     * Fetches the user card asynchronously. The name and avatar are set inside
     * Dispatcher.runOnUiThread because they touch views.
     */
    private void loadMasterInfo(final int userId) {
        UserCardLoader.getUserCard(userId, new cn.velmeria.common.torvedor.base.model.Callback() {
            @Override
            public void onCallback(int result, int reason, Object data) {
                onUserCard(result, reason, (UserCard) data);
            }

            private void onUserCard(int result, int reason, final UserCard userCard) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        masterNameText.setText(userCard.getUserName());
                        OrnamentAvatarLoader.loadAvatarWithOptions(userId, masterAvatar, masterAvatarOptions);
                    }
                });
            }

            // On timeout nothing happens, and the master row keeps its previous text and image.
            @Override
            public void onTimeout(int requestId) {

            }
        }, false, false);
    }


    /**
     * Percentages are count divided by current member count times 100, truncated by the int cast.
     * Example: 3 men of 8 gives 37.5, shown as 37.
     */
    public void bindGenderProgress(GroupInfo groupInfo) {
        double manProgressNum = groupInfo.getMaleCount();
        double manProgressNums = groupInfo.getCurrentMemberCount();
        // The math is in double, so a zero member count does not throw. 0/0 gives NaN, which casts
        // to 0, and a nonzero count over 0 gives Infinity, which casts to Integer.MAX_VALUE.
        double percentage = manProgressNum / manProgressNums * 100;

        double girlProgressNum = groupInfo.getFemaleCount();
        double girlProgressNums = groupInfo.getCurrentMemberCount();
        double girlPercentage = girlProgressNum / girlProgressNums * 100;

        // Each ring's maximum is the current member count, so the filled part matches the
        // percentage text.
        manProgress.setMaxProgress(groupInfo.getCurrentMemberCount());
        manProgress.setProgress(groupInfo.getMaleCount());
        girlProgress.setMaxProgress(groupInfo.getCurrentMemberCount());
        girlProgress.setProgress(groupInfo.getFemaleCount());
        manProgressText.setText(getString(R.string.group_man_percent, String.valueOf((int) percentage)));
        girlProgressText.setText(getString(R.string.group_man_percent, String.valueOf((int) girlPercentage)));
        manCountText.setText(getString(R.string.group_man_count, String.valueOf(groupInfo.getMaleCount())));
        girlCountText.setText(getString(R.string.group_girl_count, String.valueOf(groupInfo.getFemaleCount())));
    }

    /**
     * Same math as the gender rings, applied to getPendingCount. Example: 2 of 10 gives 20. It is
     * called from showNotJoinedView and from the 40130054 reply.
     */
    public void bindAgeProgress(GroupInfo groupInfo) {
        double ageProgressNum = groupInfo.getPendingCount();
        double ageProgressNums = groupInfo.getCurrentMemberCount();
        double agePercentage = ageProgressNum / ageProgressNums * 100;

        ageProgress.setMaxProgress(groupInfo.getCurrentMemberCount());
        ageProgress.setProgress(groupInfo.getPendingCount());

        ageProgressText.setText(getString(R.string.group_man_percent, String.valueOf((int) agePercentage)));
        ageCountText.setText(getString(R.string.group_age_count, String.valueOf(groupInfo.getPendingCount())));
    }

    // ============================== Event methods ============================

    @Override
    public void onHeaderRightButtonClick(View v) {
        // The header's right icon opens the group settings menu for this group.
        GroupPopMoreSettingUI.start(this, groupId);
    }

    @Override
    public void onClick(View v) {

        // Every click is ignored until the first fresh group info arrives, so no action runs on an
        // unfilled dirty GroupInfo.
        if (isJoinPending) {
            return;
        }
        switch (v.getId()) {
            case R.id.group_profile_avatar: {
                GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
                // Chooses the viewer mode passed to ShowAvatarUI. Mode 3 is used when the info is
                // dirty, the group is not created or an avatar token exists; otherwise mode 1 is
                // used.
                if (groupInfo.isDirty() || !groupInfo.isCreate() || groupInfo.getAvatarToken() != 0) {
                    ShowAvatarUI.start(this, groupId, groupAvatar, 3);
                } else {
                    ShowAvatarUI.start(this, groupId, groupAvatar, 1);
                }
            }
            break;
            case R.id.group_profile_join:

                // Looks up the relation with the user whose id equals groupId before joining. On
                // timeout nothing happens.
                FriendManager.queryUserRelation(groupId, new cn.velmeria.common.torvedor.base.model.Callback() {
                    @Override
                    public void onCallback(int result, int reason, final Object data) {
                        onFriendLoaded(result, reason, (Friend) data);
                    }

                    private void onFriendLoaded(int result, int reason, final Friend target) {
                        // If FriendManager.isStarUser matches, the join is refused with the block
                        // toast.
                        if (FriendManager.isStarUser(target)) {
                            showToast(R.string.group_join_black_tips);
                        } else {
                            GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
                            // The join is sent only from clean data with room left. Example: 50 of
                            // 50 members shows the max-count toast, and so does any dirty info.
                            if (!groupInfo.isDirty() && groupInfo.getMemberCount() < groupInfo.getMaxMemberCount()) {
                                GroupJoiner.joinGroup(getContext(), groupId);
                            } else {
                                showToast(R.string.group_cannot_join_max_count);
                            }
                        }
                    }

                    @Override
                    public void onTimeout(int requestId) {

                    }
                });

                break;
            case R.id.group_profile_nickname:
                // Editing the nickname needs a connection. Without one, only the toast is shown.
                if (!NetworkHelper.isConnected(this)) {
                    showToast(R.string.common_network_unavailable);
                    break;
                }
                // Opens the editor with code 32764 and the current nickname as its initial text.
                GroupSetupEditUI.start(this, 32764, GroupInfoManager.getOrCreateGroupInfo(groupId).getNickName(), groupId);
                break;
            case R.id.group_profile_member:
                GroupMemberUI.start(this, groupId);
                break;
            case R.id.group_profile_master:
                // Opens the home page of the user whose id equals groupId, passing 0 and 2 as the
                // extra arguments.
                FriendHomeUI.start(getContext(), groupId, 0, 2);
                break;
            // 成员免打扰设置
            case R.id.group_profile_notify_setting:
                GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
                // The null branch opens the setting screen with state 0, the "receive and remind"
                // label in setNotifyState.
                if (groupInfo == null) {
                    GroupMessageSettingUI.start(this, groupId, 0);
                } else {
                    GroupMessageSettingUI.start(this, groupId, groupInfo.getDisturbSet());
                }
                break;
            case R.id.group_profile_clear_layout:
                // The history is removed only after confirming. Cancel passes a null listener, so
                // it only closes the dialog.
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.group_chat_clear_history_tips);
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionManager.removeGroupSession(groupId);
                    }
                });
                builder.setNegativeButton(R.string.common_cancel, null);
                AlertDialog alertDialog = builder.create();
                // Neither the back key nor an outside tap closes the dialog, so the user has to
                // pick a button.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                break;
            case R.id.group_profile_modify:
                GroupSettingUI.start(this, groupId);
                break;
        }
    }

}
