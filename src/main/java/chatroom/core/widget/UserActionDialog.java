/*
 * Shows an action menu and profile card for one chat room user. The constructor builds the views
 * and picks the menu items from the viewer's and the target's roles. onCreate registers a
 * WeakMessageHandler for messageCodes that forwards messages to dispatchMessage, which updates the
 * profile or closes the dialog; onDetachedFromWindow unregisters it. Clicks, menu item picks,
 * touches on the menu and several messages all call dismiss(). dismiss() animates menuLayout out
 * before the real dismissal, and the clicked flag lets onClick act only once.
 */
package chatroom.core.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.UserApi;

import chatroom.core.RoomNoticeUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomTools;
import chatroom.core.model.RoomMember;
import chatroom.magic.MagicInfoUI;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.cache.SeatInfoCache;
import chatroom.cache.model.SeatInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.music.scan.MusicCache;
import common.widget.BaseDialog;
import common.widget.glidemenu.YWGlideMenuView;
import common.widget.glidemenu.model.GlideMenuItem;
import common.widget.glidemenu.model.GlideMenuListener;

import friend.model.PeerRecordWithFlag;
import friend.util.FriendManager;

import gift.SendGiftUI;
import gift.model.GiftSource;

import pet.model.BeckonInfo;
import pet.util.PetActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室用户操作菜单
 */
public class UserActionDialog extends BaseDialog implements View.OnClickListener, GlideMenuListener {
    /**
     * Static, so the 1200 ms gap in show() is shared by all instances.
     */
    private static long lastShowTime;
    /**
     * Registered in onCreate and unregistered in onDetachedFromWindow. dispatchMessage has a case
     * for each code.
     */
    private int[] messageCodes = {40120219, 40120215, 40120227, 40120249, 40120016, 40120290, 40030034, 40030035, 40320015,
            40320016, 40320010};
    /**
     * Because the handler holds the dialog only through a weak reference, the registration does
     * not keep the dialog alive.
     */
    private Handler messageHandler = new WeakMessageHandler(this);

    private int userId;

    private View menuLayout;
    private LinearLayout sendGiftButton;

    private ChatRoomProfileView profileView;
    private YWGlideMenuView menuView;
    /** 连续点击会有弹出子界面的情况，第一次弹出需要屏蔽此后的点击事件 */
    private boolean clicked;

    /**
     * The context must be an Activity, or the cast throws. lastShowTime is updated even when the
     * activity is finishing, so another call within 1200 ms is ignored.
     */
    public static void show(Context context, int userId) {
        if (System.currentTimeMillis() - lastShowTime > 1200) {
            lastShowTime = System.currentTimeMillis();
            if (!((Activity)context).isFinishing()) {
                UserActionDialog dialog = new UserActionDialog(context, userId);
                dialog.show();
            }

        }
    }

    public UserActionDialog(Context context, int userId) {
        super(context , R.style.RecommendDialogStyle);
        if (VersionHelper.hasKitKat()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The content view is set in the constructor so initViews and setupMenu can find the views
        // before the dialog is shown.
        setContentView(R.layout.ui_chat_room_user_action);
        setCanceledOnTouchOutside(true);
        clicked = false;
        this.userId = userId;
        initViews();
        setupMenu();
    }

    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 40320016:
                BeckonInfo info = (BeckonInfo) msg.obj;
                // arg1 of 0 closes the dialog with a success toast. Any other value shows the
                // failure and puts the returned info on the profile.
                if (msg.arg1 == 0) {
                    dismiss();
                    AppUtils.showToast(R.string.pet_beckon_success);
                }else {
                    PetActions.showBeckonFailure(info);
                    profileView.setBeckonInfo(info);
                }
                break;

            case 40320015:
                if (msg.arg1 == 0) {
                    BeckonInfo beckonInfo = (BeckonInfo) msg.obj;
                    profileView.setBeckonInfo(beckonInfo);
                }
                break;

            case 40320010:
                profileView.refreshBeckon();
                break;

            case 40030034:
                PeerRecordWithFlag attentionInfo = (PeerRecordWithFlag) msg.obj;
                // Only applies to this dialog's user; a null obj is ignored.
                if (attentionInfo != null && attentionInfo.getPeerId() == userId) {
                    profileView.setInviteVisible(attentionInfo.isEnabled());
                }
                break;

            case 40030035:
                // arg1 carries the peer id and arg2 the state: 1 shows the invite control, any
                // other value hides it.
                int peerId = msg.arg1;
                int isEnabled = msg.arg2;
                if (peerId == userId) {
                    if (isEnabled == 1) {
                        profileView.setInviteVisible(true);
                    }else {
                        profileView.setInviteVisible(false);
                    }
                }
                break;

            case 40120219:
            case 40120290:
            case 40120215:
                dismiss();
                break;

            case 40120227:
                // In this case and the next, the profile counts change only when arg1 is 0.
                if (msg.arg1 == 0) {
                    RoomMember room = (RoomMember) msg.obj;
                    profileView.setFlowerCounts(room);
                }
                break;
            case 40120249:
                if (msg.arg1 == 0) {
                    RoomMember room = (RoomMember) msg.obj;
                    profileView.setMagicCount(room);
                }
                break;

            case 40120016:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageProxy.register(messageCodes, messageHandler);
    }

    @SuppressLint("WrongViewCast")
    private void initViews() {
        menuView = (YWGlideMenuView) findViewById(R.id.chat_room_user_menu_view);
        profileView = (ChatRoomProfileView) findViewById(R.id.chat_room_profile_view);
        // The profile's close button simply dismisses the dialog.
        profileView.setOnCloseClickListener(() -> closeProfile());

        menuLayout = findViewById(R.id.chat_room_user_action_menu_layout);
        menuLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.chat_room_user_action_menu_layout).setOnClickListener(this);

        sendGiftButton = (LinearLayout) findViewById(R.id.chat_room_user_menu_send_gift);
        sendGiftButton.setOnClickListener(this);
    }

    private void closeProfile() {
        dismiss();
    }

    private void setupMenu() {
        ChatRoomApi.queryUserGiftInfo(userId);
        ChatRoomApi.queryMagicInfo(userId);

        profileView.setUser(userId);
        // The focus query and the send gift button are only for other users; for the master's own
        // card the button is gone.
        if (userId != MasterManager.getMasterId()) {
            UserApi.queryFocusInfo(userId);
            sendGiftButton.setVisibility(View.VISIBLE);
        }else {
            sendGiftButton.setVisibility(View.GONE);
        }

        // Choosing by role: a self target gets seat items, and a room-owner viewer gets owner
        // items. A creator viewer gets guest items for an owner target, user items for a seated
        // target, and otherwise none, so no menu is set up. Any other viewer gets member items if
        // a member or seatless, else guest items.
        List<? extends GlideMenuItem> items = null;
        if (userId == MasterManager.getMasterId()) {
            items = RoomTools.getSeatMenuItems(userId);
        }else if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            items = RoomTools.getOwnerMenuItems(userId);
        }else if (ChatRoomManager.isRoomCreator(MasterManager.getMasterId())) {
            if (ChatRoomManager.isRoomOwner(userId)) {
                items = RoomTools.getGuestMenuItems(userId);
            }else if (ChatRoomManager.hasSeat(userId)){
                items = RoomTools.getUserMenuItems(userId);
            }
        }else {
            if (ChatRoomManager.isRoomMember(MasterManager.getMasterId())
                    || !ChatRoomManager.hasSeat(MasterManager.getMasterId())) {
                items = RoomTools.getMemberMenuItems(userId);
            }else {
                items = RoomTools.getGuestMenuItems(userId);
            }
        }
        if (items != null) {
            // The second argument is 2 when there are more than four items (six items give 2) and
            // 1 otherwise. The items are copied into a new list.
            menuView.setupMenu(new ArrayList<GlideMenuItem>(items), items.size() > 4 ? 2 : 1, 4, R.drawable.icon_room_user_menu_indicator_selected, R.drawable.icon_room_user_menu_indicator_unselected);
            menuView.setOnMenuItemClickListener(this);
            // Any touch on the menu view closes the dialog.
            menuView.setOnTouchListener((v, event) -> onMenuTouch(v, event));
        }
    }

    private boolean onMenuTouch(View v, MotionEvent event) {
        // 直接关闭
        dismiss();
        return v.performClick();
    }

    @Override
    public void onClick(View v) {
        // Only the first click acts. The menu layout id does nothing beyond the dismiss every
        // click ends with.
        if (clicked) {
            return;
        }
        clicked = true;
        switch (v.getId()) {
            case R.id.chat_room_user_action_menu_layout:
                break;
            case R.id.chat_room_user_menu_send_gift:
                sendGift();
                break;
        }
        dismiss();
    }

    private void sendGift() {
        // Needs current room data; the room id goes to the gift screen with the avatar source.
        long roomId = ChatRoomManager.getRoomData().getRoomId();
        SendGiftUI.startWithRoom(getContext(), userId, roomId, GiftSource.FROM_ROOM_USER_AVATAR);
    }

    @Override
    public void dismiss() {
        // Plays the exit animation on menuLayout and defers the real dismissal until it ends.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit_anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting runs the hide and dismissal after the animation callback has returned.
                menuLayout.post(() -> hideMenuAndDismiss());
            }

            private void hideMenuAndDismiss() {
                menuLayout.setVisibility(View.INVISIBLE);
                dismissDialogNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        menuLayout.startAnimation(anim);
    }

    private void dismissDialogNow() {
        // The base dismiss runs only while a window exists.
        if (getWindow() != null) {
            super.dismiss();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before detaching so no further messages reach this dialog.
        MessageProxy.unregister(messageCodes, messageHandler);
        super.onDetachedFromWindow();
    }

    @Override
    public void onMenuItemClick(GlideMenuItem item, View view, int index) {
        // Every branch, including unmatched ids, falls through to the dismiss at the end. Some ids
        // share a branch, for example 101 and 151.
        switch (item.getId()) {
            case 101:
            case 151:
                long roomId = ChatRoomManager.getRoomData().getRoomId();
                SendGiftUI.startWithRoom(getContext(), userId, roomId, GiftSource.FROM_ROOM_USER_AVATAR);
                break;

            case 103:
            case 153:
                RoomMember seat = ChatRoomManager.getSeat(userId);
                if (seat == null) {
                    AppUtils.showToast(R.string.chat_room_vote_fail_peer_not_at_seat);
                }else {
                    // 当前被选中，取消选中
                    SeatInfo seatInfo = SeatInfoCache.getSeat(seat.getSeatId());
                    // Missing seat info counts as not selected, so it sends support for the user.
                    // A selected seat sends 0 instead.
                    if (seatInfo == null || !seatInfo.isSelected()) {
                        ChatRoomApi.supportSpeaker(userId);
                    }else {
                        ChatRoomApi.supportSpeaker(0);
                    }
                }
                break;

            case 105:
                RoomNoticeUI.start(getContext(), userId);
                break;

            case 107:
                ChatRoomApi.kickMemberToListen(userId);
                break;

            case 111:
            case 157:
                // Magic info opens only for a seated user; otherwise a toast is shown.
                if (ChatRoomManager.getSeat(userId) == null) {
                    AppUtils.showToast(R.string.chat_room_vote_fail_peer_not_at_seat);
                }else {
                    MagicInfoUI.show(getContext(), userId);
                }
                break;

            case 112:
                ChatRoomManagers.getSeatManager().upSeat(userId);
                break;

            case 158:
                // This case and several below only post a message carrying the user id for other
                // code to handle; 163 and 165 post the same code.
                MessageProxy.sendMessage(40120410, userId);
                break;

            case 159:
                handleMusicAction();
                break;

            case 160:
                FriendManager.addFriend(getContext(), userId, 3, false);
                break;

            case 161:
                MessageProxy.sendMessage(40120308, userId);
                break;

            case 162:
                ChatRoomApi.kickOut(userId);
                break;

            case 163:
                MessageProxy.sendMessage(40122022, userId);
                break;

            case 164:
                MessageProxy.sendMessage(40122023, userId);
                break;

            case 165:
                MessageProxy.sendMessage(40122022, userId);
                break;
        }
        dismiss();
    }

    private void handleMusicAction() {
        // In a normal room, a confirmation dialog appears first when the playing music has a
        // cached path; otherwise the music is reset at once. Other rooms send a seat state change
        // of 0 with an empty string.
        if (ChatRoomManager.isNormalRoom()) {
            if (MusicCache.getPathById(MusicPlaylistManager.getPlayingMusic().getId()) != null) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(getContext().getResources().getString(R.string.chat_room_music_play_leave_seat_tip));
                builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onLeaveSeatConfirmed(dialog, which));
                builder.setNegativeButton(getContext().getResources().getString(R.string.common_cancel), null);
                AlertDialogEx dialog = builder.create();
                dialog.show();
            }else {
                MusicPlaylistManager.resetPlayMusic();
                MessageProxy.sendEmptyMessage(40120092);
            }
        }else {
            ChatRoomApi.changeSeatState(0, "");
        }
    }

    /**
     * Performs the same reset and message post as the unconfirmed branch; it is static because it
     * uses no dialog state.
     */
    private static void onLeaveSeatConfirmed(DialogInterface dialog, int which) {
        MusicPlaylistManager.resetPlayMusic();
        MessageProxy.sendEmptyMessage(40120092);
    }

    private static class WeakMessageHandler extends Handler {
        WeakReference<UserActionDialog> dialogRef;

        WeakMessageHandler(UserActionDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message message) {
            UserActionDialog dialog = dialogRef.get();
            // Messages arriving after the dialog has been collected are dropped.
            if (dialog != null) {
                dialog.dispatchMessage(message);
            }
        }
    }
}
