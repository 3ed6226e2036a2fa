/*
 * Shows an invite screen for one group room: one in-app entry opens the friend picker, and a row
 * of external entries shares the invite through a WeChat session (only when WeChat is installed),
 * a QQ friend, SMS or the system share sheet. On the first click on an external entry, a
 * MiniProgramShare is built from the room's avatar, the invite text and the current invite link.
 * The entry's handler then shares it, reporting to the one ShareCallback field. Results reach that
 * callback directly or as message 40040005, which handleMessage translates into the same callback
 * calls.
 */
package group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import api.net.CommonWebApi;

import chatroom.invite.widget.InviteEntryView;

import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.avatar.GroupAvatarLoader;
import group.chat.GroupInfoManager;

import share.ShareAction;
import share.ShareCallback;
import share.ShareHelper;
import share.SmsShare;
import share.TencentQqShare;
import share.WeChatShare;
import share.model.MiniProgramShare;
import share.model.ShareItem;

public class GroupInviteUI extends BaseActivity {

    /**
     * Refuses to open, with a toast, when the cached group info reports isVisible() and the room
     * is not the signed-in user's own id. The room id travels as the GROUP_ROOM_ID extra, which
     * onPreInitView reads back.
     */
    public static void start(Context context, int roomId) {
        if(GroupInfoManager.getOrCreateGroupInfo(roomId).isVisible() && roomId != MasterManager.getMasterId()) {
            AppUtils.showToast(R.string.group_invite_setting_toast);
            return;
        }
        Intent intent = new Intent(context, GroupInviteUI.class);
        intent.putExtra("GROUP_ROOM_ID", roomId);
        context.startActivity(intent);
    }

    private LinearLayout appInviteLayout;
    private LinearLayout thirdInviteLayout;

    /**
     * Built on the first invite click and reused for every later click. It therefore keeps the
     * inviteLink value current at that first click, and any mini-program path set by an earlier
     * WeChat share.
     */
    private MiniProgramShare shareContent;
    private String inviteLink;
    private int groupRoomId;
    /**
     * Kept so onActivityResult can forward results to it; it is null until initShareItems runs.
     */
    private TencentQqShare.QqFriendShare qqShareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_invite);
    }

    @Override
    protected void onPreInitView() {
        // Registering this id is what routes share results to handleMessage. A missing
        // GROUP_ROOM_ID extra leaves the room id at 0.
        registerMessages(40040005);
        groupRoomId = getIntent().getIntExtra("GROUP_ROOM_ID", 0);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(getString(R.string.chat_room_tools_invite));
        appInviteLayout = (LinearLayout) findViewById(R.id.app_invite_layout);
        thirdInviteLayout = (LinearLayout) findViewById(R.id.thrid_invite_layout);
        initFriendsItem();
        initShareItems();
        loadInviteLink();
    }

    private void loadInviteLink() {
        // The full join URL is assigned first, so a click before shortening finishes still has a
        // usable link. The background task then overwrites the field with the shortened form.
        inviteLink = ShareHelper.buildGroupJoinUrl(groupRoomId);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                inviteLink = CommonWebApi.shortenUrl(inviteLink);
            }
        });
    }

    /**
     * The WeChat entry is added only when WeChat is installed. The QQ, SMS and system-share
     * entries are always added after it, in that order.
     */
    private void initShareItems() {
        if(ShareHelper.isWeChatInstalled()) {
            ShareItem wchatFriendShareItem = new ShareItem(getString(R.string.share_wechat_friend), R.drawable.share_weichat_friends_ic_normal, new WeChatShare.WeChatSessionShare(this));
            addInviteItem(wchatFriendShareItem, thirdInviteLayout).setClickInvite(inviteItemClickListener);
        }
        // shareResultListener is set by a field initializer, so it is already non-null here even
        // though it is declared lower in the class.
        qqShareHandler = new TencentQqShare.QqFriendShare(this, shareResultListener);
        ShareItem qqChatShareItem = new ShareItem(getString(R.string.share_qq_friend), R.drawable.share_qq_friends_ic_normal, qqShareHandler);
        ShareItem smsItem = new ShareItem(getString(R.string.share_invite_sms), R.drawable.share_room_sms_normal, new SmsShare(this));
        ShareItem moreItem = new ShareItem(getString(R.string.share_invite_more), R.drawable.share_more_ic_normal, new ShareAction.SystemShareAction(this));
        addInviteItem(qqChatShareItem, thirdInviteLayout).setClickInvite(inviteItemClickListener);
        addInviteItem(smsItem, thirdInviteLayout).setClickInvite(inviteItemClickListener);
        addInviteItem(moreItem, thirdInviteLayout).setClickInvite(inviteItemClickListener);
    }

    private void initFriendsItem() {
        // This entry has no share handler, so it takes a plain click listener that opens the
        // friend picker instead of the invite listener.
        ShareItem friendInviteItem = new ShareItem(getString(R.string.friends_mine), R.drawable.share_room_myfriend_normal, null);
        addInviteItem(friendInviteItem, appInviteLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFriendList();
            }
        });
    }

    private InviteEntryView addInviteItem(ShareItem model, LinearLayout rootLayout) {
        InviteEntryView entryView = new InviteEntryView(this);
        rootLayout.addView(entryView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        entryView.setModel(model);
        return entryView;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d(msg.toString());
        // Only 40040005 is consumed. For it, arg1 picks the outcome: -2 means cancel, -1 means
        // error, and 0 means a result, with arg2 as the share target and obj as the payload. Any
        // other arg1 is still consumed without action. Example: arg1 0 with arg2 5 becomes
        // onResult(5, 0, obj), which shows the success toast and logs the event for target 5.
        switch (msg.what) {
            case 40040005:
                switch (msg.arg1) {
                    case -2:
                        shareResultListener.onCancel();
                        break;
                    case -1:
                        shareResultListener.onError();
                        break;
                    case 0:
                        shareResultListener.onResult(msg.arg2, 0, msg.obj);
                        break;
                }
                return true;
        }
        return false;
    }

    private InviteEntryView.InviteClickListener inviteItemClickListener = new InviteEntryView.InviteClickListener() {
        @Override
        public void onInviteClick(ShareItem item) {
            if(shareContent == null) {
                String imageUrl = GroupAvatarLoader.getAvatarPath(groupRoomId);
                String title = ShareHelper.getInviteFriendTitle();
                String content = String.format(ShareHelper.getInviteFriendContent(), groupRoomId + "");
                shareContent = new MiniProgramShare(title, content, inviteLink, imageUrl);
            }
            // The friend entry carries no handler, so reaching this listener without one does
            // nothing.
            if(item.getShareHandler() != null) {
                //如果是微信好友
                if(item.getShareHandler() instanceof WeChatShare.WeChatSessionShare) {
                    // Only the WeChat session handler gets a mini-program path. Because
                    // shareContent is reused, the path stays set for later shares through the
                    // other handlers.
                    shareContent.setMiniProgramPath(ShareHelper.buildMiniProgramPath(6, String.valueOf(groupRoomId)));
                }
                //如果是短信
                else if(item.getShareHandler() instanceof SmsShare) {
                    StatManager.onEvent(getContext(), "event_group_invite_to_sms", "群组邀请短信");
                }
                //如果是系统分享
                else if(item.getShareHandler() instanceof ShareAction.SystemShareAction) {
                    StatManager.onEvent(getContext(), "event_group_invite_to_more", "群组邀请更多");
                }
                item.getShareHandler().share(shareContent, shareResultListener);
            }
        }
    };

    private ShareCallback shareResultListener = new ShareCallback() {

        @Override
        public void onResult(int shareTarget, int resultCode, Object result) {
            // Result code 0 counts as success. Targets 5 and 6 also log per-channel stat events,
            // and any other target only shows the toast.
            if(resultCode == 0) {
                showToast(R.string.share_invite_toast_success);
                switch (shareTarget) {
                    case 5:
                        StatManager.onEvent(getContext(), "event_group_invite_to_qq", "群组邀请QQ好友");
                        break;
                    case 6:
                        StatManager.onEvent(getContext(), "event_group_invite_to_wx", "群组邀请微信好友");
                        break;
                }
            }else {
                showToast(R.string.share_invite_toast_failed);
            }
        }

        @Override
        public void onCancel() {
            // A cancelled share shows the same toast as a non-zero result code.
            showToast(R.string.share_invite_toast_failed);
        }

        @Override
        public void onError() {
        }

    };

    private void openFriendList() {
        GroupInviteFriendUI.start(this, groupRoomId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The null check covers a result arriving before initShareItems has run. The result is
        // forwarded before the base class sees it.
        if(qqShareHandler != null) {
            qqShareHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
