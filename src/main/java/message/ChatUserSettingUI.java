/*
 * Settings screen for a one-to-one chat with userId. It shows the user's avatar, name and id, and
 * offers changing the background, opening the profile, clearing the conversation, toggling the
 * blacklist and reporting. Blacklist changes go out through FriendRequest, and their outcome comes
 * back as messages 40060005 and 40060006, whose handlers update the toggle label and show a toast.
 * Message 40500003, which BackgroundSelectorUI sends after storing a background, closes this
 * screen as well. The toggle label and the confirm dialog both follow FriendManager.isXingFriend
 * at the moment it is checked.
 */
package message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request.FriendRequest;

import call.core.CallManager;

import chatroom.core.manager.RoomHelper;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.AccuseUI;
import friend.FriendHomeUI;
import friend.util.FriendManager;

import login.LoginDialogUI;

import message.item.SessionManager;

public class ChatUserSettingUI extends BaseActivity implements View.OnClickListener, RoomHelper.UserCardListener {
    private RecyclingImageView avatarView;
    private TextView usernameView;
    private TextView useridView;
    private RelativeLayout changeBgLayout;

    private TextView addBlackView;

    private int userId;

    /**
     * Registered in onCreate; these are the codes handleMessage acts on.
     */
    private int[] messageIds = {
            40060005, 40060006, 40500003
    };

    /**
     * The id travels under the extra chat_user_setting_user_id, which onInitData reads back.
     */
    public static void launch(Context context, int userId) {
        Intent intent = new Intent(context, ChatUserSettingUI.class);
        intent.putExtra("chat_user_setting_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40060005:
                // An arg1 of 0 marks success, and on success the toggle label switches to the
                // remove action.
                if (msg.arg1 == 0) {
                    addBlackView.setText(getString(R.string.profile_friend_menu_remove_blacklist));
                    showToast(R.string.friends_toast_add_blacklist_success);
                } else {
                    // Any non-zero arg1 is reported as a poor network.
                    showToast(R.string.common_network_poor);
                }
                break;
            case 40060006:
                if (msg.arg1 == 0) {
                    addBlackView.setText(getString(R.string.chat_user_setting_add_black));
                    showToast(R.string.friends_toast_del_blacklist_success);
                } else {
                    // A failed removal shows its own message rather than the network one.
                    showToast(R.string.blacklist_del_failed);
                }

                break;
            // BackgroundSelectorUI sends this after returning a background, so this screen closes
            // along with it.
            case 40500003:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_new_chat_setting);
        registerMessages(messageIds);
    }


    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.chat_user_setting);
        avatarView = (RecyclingImageView) findViewById(R.id.chat_setting_avatar);
        usernameView = (TextView) findViewById(R.id.chat_setting_username);
        useridView = (TextView) findViewById(R.id.chat_setting_userid);
        addBlackView = (TextView) findViewById(R.id.chat_setting_add_black_view);

        changeBgLayout = (RelativeLayout) findViewById(R.id.chat_setting_change_bg);
        changeBgLayout.setOnClickListener(this);
        findViewById(R.id.chat_setting_profile).setOnClickListener(this);
        findViewById(R.id.chat_setting_clear_msg).setOnClickListener(this);
        findViewById(R.id.chat_setting_add_black).setOnClickListener(this);
        findViewById(R.id.chat_setting_report).setOnClickListener(this);

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Defaults to 0 when launched without the extra.
        userId = getIntent().getIntExtra("chat_user_setting_user_id", 0);
        OrnamentAvatarLoader.loadAvatarWithOptions(userId, avatarView, RoomHelper.getAvatarOptions());
        usernameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), UserCardLoader.getUserName(userId), ParseIOSEmoji.EmojiType.SMALL));
        // The name is shown first from UserCardLoader. When the fetched card arrives,
        // onUserCardLoaded replaces it.
        RoomHelper.fetchUserCard(userId, this);
        useridView.setText(getString(R.string.profile_torvedor_id) + userId);
        // The background option is offered only to friends, matching BackgroundSelectorUI, which
        // closes for non-friends.
        if (!FriendManager.isFriend(userId)) {
            changeBgLayout.setVisibility(View.GONE);
        }
        // Only the remove label is set here; otherwise the layout's own text stays.
        if (FriendManager.isXingFriend(userId)) {
            addBlackView.setText(getString(R.string.profile_friend_menu_remove_blacklist));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_setting_change_bg:
                // This class has no onActivityResult; the selector's 40500003 broadcast closes
                // this screen instead.
                BackgroundSelectorUI.launchForResult(this, userId);
                break;
            case R.id.chat_setting_profile:
                FriendHomeUI.start(this, userId, 0, Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            case R.id.chat_setting_clear_msg:
                confirmClearMessages();
                break;
            case R.id.chat_setting_add_black:
                // Status is read at click time rather than cached from onInitData.
                if (FriendManager.isXingFriend(userId)) {
                    confirmRemoveBlacklist(this, userId);
                } else {
                    confirmAddBlacklist(this, userId);
                }

                break;
            case R.id.chat_setting_report:
                AccuseUI.start(this, userId);
                break;
        }
    }


    /**
     * The context must be a BaseActivity because the toasts cast to it; this class passes itself.
     * A master user id of 0 opens the login dialog instead. An active call with this same user
     * blocks the action with a toast before any dialog appears.
     */
    private void confirmAddBlacklist(Context context, int friendId) {
        if (MasterManager.getMaster().getUserId() == 0) {
            LoginDialogUI.start(context);
        } else {
            if (CallManager.isCallActive() && CallManager.getInstance().getCalleeUid() == friendId) {
                (((BaseActivity) context)).showToast(R.string.common_toast_calling_not_operate);
            } else {
                new AlertDialogEx.Builder(context).setTitle(R.string.common_prompt).setMessage(R.string.friends_tip_confirm_add_blacklist)
                        .setNegativeButton(R.string.common_cancel, null).
                        setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The network is checked when OK is tapped, not when the dialog
                                // opens; with no network nothing is sent and a toast explains why.
                                if (NetworkHelper.isAvailable(context)) {
                                    FriendRequest.addBlackList(friendId);
                                } else {
                                    (((BaseActivity) context)).showToast(R.string.common_network_unavailable);
                                }
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Same confirm-then-check-network flow as adding, but without the login and active-call
     * checks.
     */
    private void confirmRemoveBlacklist(Context context, int friendId) {
        new AlertDialogEx.Builder(context).setTitle(R.string.common_prompt).setMessage(R.string.friends_tip_confirm_del_blacklist)
                .setNegativeButton(R.string.common_cancel, null).
                setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetworkHelper.isAvailable(context)) {
                            FriendRequest.removeBlackList(friendId);
                        } else {
                            (((BaseActivity) context)).showToast(R.string.common_network_unavailable);
                        }
                    }
                }).create().show();
    }

    /**
     * Confirming removes the private session for userId and broadcasts 40070001 with userId as the
     * payload; cancelling changes nothing.
     */
    private void confirmClearMessages() {
        new AlertDialogEx.Builder(getContext()).setTitle(R.string.common_prompt)
                .setMessage(R.string.chat_user_setting_cleat_all_msg)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionManager.removePrivateSessionById(userId);
                        MessageProxy.sendMessage(40070001, userId);
                    }
                })
                .create().show();
    }

    /**
     * Uses the same small-emoji parsing as the first text set in onInitData, so only the name's
     * value changes.
     */
    @Override
    public void onUserCardLoaded(UserCard userCard) {
        usernameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), userCard.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
    }
}
