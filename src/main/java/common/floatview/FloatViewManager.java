/*
 * Decides whether an incoming room-invite chat message should pop up as a floating window and, if
 * so, builds the InviteFloatView, registers it with FloatWindow and starts FloatMonkService.
 * showFloatingInvite runs a chain of early returns first: the payload must parse, the activity
 * must be visible, and the room type, cache flag, current room, current screen, sender id, chat
 * state and overlay permission must all allow it. showFloatView clears FloatWindow's previous view
 * and stops the service before registering the new view and restarting the service. A tap on the
 * view goes through onSpeakClicked, which handles the invite and then stops the service.
 */
package common.floatview;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import booter.SplashUI;

import call.CallUI;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.lmkit.debug.AppLogger;

import common.floatview.invite.InviteFloatView;
import common.floatview.permission.FloatPermissionHelper;
import common.floatview.service.FloatMonkService;
import common.service.ServiceStarter;
import common.state.ChatStateHolder;
import common.ui.BaseActivity;

import login.LoginUI;
import login.RegisterUI;

import message.ChatUI;
import message.content.ChatMessage;
import message.content.RoomUriData;

/**
 * @desc 悬浮窗口管理类
 */

public class FloatViewManager {

    private FloatViewListener listener;

    private FloatViewManager() {
    }

    /**
     * Lazy holder idiom: the instance is created when SingletonHolder is first loaded, and JVM
     * class initialisation makes that creation thread-safe without locking.
     */
    public static FloatViewManager getInstance() {
        return FloatViewManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final FloatViewManager instance = new FloatViewManager();
    }

    /**
     * 显示邀请进房的悬浮窗
     */
    public void showFloatingInvite(BaseActivity activity, ChatMessage message) {
        // A message whose payload does not parse as RoomUriData gives null here and never shows a
        // popup; neither does an activity that is not visible.
        RoomUriData inviteEnterRoomBody = message.getData(RoomUriData.class);
        if (inviteEnterRoomBody == null || !activity.isVisible()){
            return;
        }

        AppLogger.i("showFloatingInviteRoom  ", "  ===  " + inviteEnterRoomBody.toString());
        // Invites with room type 1 and cached invites are dropped before any other check.
        if ((inviteEnterRoomBody.getRoomType() == 1) || inviteEnterRoomBody.isCached()){
            return;
        }

        // 已在被邀请的普通房间中则不显示
        if (ChatRoomManager.isRoomConnected()
                && inviteEnterRoomBody.getRoomType() == 0
                && inviteEnterRoomBody.getRoomId() == ChatRoomManager.getRoomData().getRoomId()){
            return;
        }

        // The popup is suppressed while the user is on the chat, splash, login, register or call
        // screens.
        if (activity instanceof ChatUI
                || activity instanceof SplashUI
                || activity instanceof LoginUI
                || activity instanceof RegisterUI
                || activity instanceof CallUI) {
            return;
        }

        // Messages sent by user id 10001 never produce the popup.
        if (message.getUserId() == 10001) {
            return;
        }

        // 处于这些会话状态时不显示
        ChatStateHolder.ChatState chatState = ChatStateHolder.getChatState();
        // Only an active state of 2, 3 or 4 blocks the popup; a state of 3 that is not active, or
        // any other state, lets it through.
        if (chatState != null
                && ((chatState.getState() == 3 && chatState.isActive())
                    || (chatState.getState() == 2 && chatState.isActive())
                    || (chatState.getState() == 4 && chatState.isActive()))){
            return;
        }

        // 用户有权限，或者系统版本低于 7.0
        if (!FloatPermissionHelper.getInstance().hasPermission(activity) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)){
            return;
        }

        // inviteType selects the layout, and bindInvite also starts the countdown, so the timer is
        // already running before the view reaches a window.
        InviteFloatView inviteFloatView = new InviteFloatView(activity, message.getInviteType());
        inviteFloatView.bindInvite(inviteEnterRoomBody.getRoomType(), message.getUserId());
        // The lambda keeps the message and activity so a tap can act on this exact invite.
        inviteFloatView.setOnSpeakListener(() -> onSpeakClicked(inviteFloatView, message, activity));
        FloatViewManager.getInstance().showFloatView(activity, inviteFloatView);
    }

    private void onSpeakClicked(InviteFloatView floatView, ChatMessage chatMessage, BaseActivity activity) {
        // The invite is handled first, while the view still holds the activity as its context;
        // only then is the service stopped.
        floatView.handleInvite(chatMessage);
        hideFloatView(activity);
    }

    public void showFloatView(Context context, InviteFloatView floatView) {
        // 先将之前的删除掉
        FloatWindow.removeImmediately();
        // 停止悬浮窗服务
        hideFloatView(context);

        // 显示邀请悬浮窗
        FloatWindow.setFloatView(floatView);
        // The new view is registered with FloatWindow before the service starts, so it is already
        // in place when the service starts.
        Intent floatMonkService = new Intent(context, FloatMonkService.class);
        ServiceStarter.startServiceSafely(context, floatMonkService);
    }

    public void hideFloatView(Context context) {
        Intent floatMonkService = new Intent(context, FloatMonkService.class);
        // Only stops the service; FloatWindow's static view and flags are not changed here.
        context.stopService(floatMonkService);
    }

    public void setListener(FloatViewListener listener) {
        this.listener = listener;
    }

}
