/*
 * Rejoins a chat room after it is lost, as a small static state machine shared by every caller.
 * startReconnect saves the room and a few display settings, leaves the room and, when online,
 * calls reconnectIfNeeded, which queries the room's online info and joins the room if that info is
 * usable. The join result comes back through handleRetryResult, which ends in failure, schedules
 * another try through retryReconnect, or restores the saved settings and returns to idle. Every
 * state change goes through setReconnectState, whose guards decide which changes take effect, and
 * the number of tries is capped at ten.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import api.cpp.request.ChatRoomApi;

import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import java.util.concurrent.TimeUnit;

public class ChatRoomReconnector {
    public static void logReconnect(String message) {
        AppLogger.d("ChatRoomReconnect", message, false);
    }

    //1 空闲, 2 暂停, 3 等待重连, 4 查询房间信息中, 5 进房中, 6 重连失败
    private static int state = 1;
    private static int reconnectCount;
    /**
     * Room being rejoined; set to null when the reconnect is declared failed, which stops
     * reconnectIfNeeded from trying again.
     */
    private static RoomInfo room;
    private static ChatRoomManager.SavedRoomState savedRoomState;

    /**
     * 仅在空闲状态下开始重连
     */
    public static void startReconnect(RoomInfo info) {
        logReconnect("startReconnect");
        // A call in any other state is ignored, so a second loss does not reset the count; after a
        // failure, stopReconnect must first bring the state back to 1.
        if (state != 1) return;
        setReconnectState(3);
        room = info;
        reconnectCount = 0;
        savedRoomState = new ChatRoomManager.SavedRoomState();
        savedRoomState.specialRoom = ChatRoomManager.isSpecialRoom();
        savedRoomState.miniMode = ChatRoomManager.isMiniMode();
        savedRoomState.danmakuOpen = DanmakuPlugin.isDanmakuTempOpen();
        ChatRoomManagers.exitRoom();
        MessageProxy.sendEmptyMessage(40120239);
        //有网则立即重连
        if (NetworkHelper.isConnected(AppUtils.getContext())) {
            reconnectIfNeeded();
        }
    }

    /** A reconnect can start only from idle. */
    public static boolean canReconnect() {
        return isIdle();
    }

    public static void reconnect(RoomInfo info) {
        startReconnect(info);
    }

    public static void pauseReconnect() {
        // Pausing blocks later moves to 3 and 5, so scheduled retries that fire while paused leave
        // the state at 2 and do nothing.
        setReconnectState(2);
    }

    public static void stopReconnect() {
        // Refused while joining (state 5), so a stop during a join leaves that join's result to
        // handleRetryResult.
        setReconnectState(1);
    }

    public static boolean isIdle() {
        return state == 1;
    }

    public static boolean isReconnecting() {
        return state == 3
                || state == 4
                || state == 5;
    }

    /**
     * Moving to 1 is refused while in 5, and moving to 3 or 5 is refused while in 2 or 8; any
     * other target always takes effect. The return value tells whether the state now equals the
     * request: from 2, a call with 3 leaves 2 and returns false.
     */
    public static boolean setReconnectState(int mState) {
        switch (mState) {
            case 1:
                if (state != 5) {
                    state = mState;
                }
                break;
            case 3:
            case 5:
                //当前状态为8或暂停时不设置
                if (state != 8 && state != 2) {
                    state = mState;
                }
                break;
            default:
                state = mState;
                break;
        }
        logReconnect("setState, state = " + mState);
        return state == mState;
    }

    public static int getRetryDelay() {
        // Simplifies to reconnectCount times ten seconds: the first try waits 10 s, the fifth 50 s
        // and the tenth 100 s.
        return (reconnectCount - 1) * 10 + 10;
    }

    public static void reconnectIfNeeded() {
        logReconnect("chatRoomReconnectIfNeed, sState = " + state + ", sRoom=null?" + (room == null) + ", isJoining = " + ChatRoomManager.isAudioEnabled());
        // Proceeds only while waiting to retry, with a room saved and audio not enabled; in any
        // other case the call does nothing.
        if (state == 3 && room != null && !ChatRoomManager.isAudioEnabled()) {
            //超过最大次数则判定重连失败
            reconnectCount++;
            MessageProxy.sendEmptyMessage(40120243);
            // The count is raised before this check, so ten queries run and the eleventh call ends
            // the reconnect with a failure message.
            if (reconnectCount > 10) {
                setReconnectState(6);
                room = null;
                MessageProxy.sendMessage(40120244, 6, R.string.chat_room_retry_failed);
            } else {
                setReconnectState(4);
                RoomListCenter.queryRoomProperty(room.getRoomId(),true, new CallbackCache.Callback() {

                    @Override
                    public void onCallback(boolean success, Object object) {
                        handleOnlineInfo(success, (RoomOnlineInfo) object);
                    }

                    private void handleOnlineInfo(boolean success, RoomOnlineInfo dataResult) {
                        logReconnect("getOnlineInfo, success = " + success + ", state = " + state);
                        // Drops the reply unless a query is still the current step, which a pause
                        // or stop in the meantime would have changed.
                        if (state != 4) return;
                        if (dataResult == null || !dataResult.isOpen()) {
                            // With no usable online info, the only case that joins anyway is the
                            // user's own room. The request is built from the master id and the
                            // saved room's getRoomType() value.
                            if (room.getRoomId() == MasterManager.getMasterId()) {
                                RoomInfo info = new RoomInfo();
                                info.setRoomId(MasterManager.getMasterId());
                                info.setJoinMode(0);
                                info.setRoomState(0);
                                info.setRoomType(room.getRoomType());
                                if (setReconnectState(5)) {
                                    //房主离线,允许直接进房
                                    logReconnect("willJoin");
                                    RoomHelper.joinRoom(new RoomEnterRequest(info), "", false);
                                }
                            } else {
                                // For another user's closed or unknown room, waits getRetryDelay
                                // seconds, then clears the audio flag and tries again, which
                                // counts as a new try.
                                Dispatcher.runOnScheduledThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ChatRoomManager.setAudioEnabled(false);
                                        setReconnectState(3);
                                        reconnectIfNeeded();
                                    }
                                }, getRetryDelay(), TimeUnit.SECONDS);
                            }
                            return;
                        }
                        // The online info supplies the join request's fields, so the rejoin uses
                        // the room's current lock, join mode, state and type.
                        RoomInfo info = new RoomInfo();
                        info.setRoomId(dataResult.getRoomId());
                        info.setLockState(dataResult.getLockType());
                        info.setOnlineCount(dataResult.getRawPersonCount());
                        info.setJoinMode(dataResult.getJoinMode());
                        info.setRoomState(dataResult.getRoomStatus());
                        info.setOnlineCount(dataResult.getOnlineCount());
                        info.setRoomType(dataResult.getRoomType());
                        if (setReconnectState(5)) {
                            logReconnect("willJoin");
                            RoomHelper.joinRoom(new RoomEnterRequest(info), "", false);
                        }
                    }
                });
            }
        }
    }

    public static void handleRetryResult(int roomId, int result, int roomType) {
        logReconnect("handlerRoomRetryIfNeed, result = " + result);
        // Handled only in the joining state (5); results that arrive while idle, paused or failed
        // are ignored.
        if (state != 5) return;
        int tipId = -1;
        switch (result) {
            case 22:
                tipId = R.string.chat_room_join_failed_blacklist;
                break;
            case 60:
                tipId = R.string.chat_room_join_failed_blacklist_for_owner;
                break;
            case 52:
                tipId = R.string.chat_room_not_been_invite;
                break;
            case 29:
                tipId = roomId == MasterManager.getMasterId() ? R.string.chat_room_in_sys_blacklist_by_create : R.string.chat_room_in_sys_blacklist_by_join;
                break;
            case 28:
                tipId = R.string.chat_room_limit_password_tip;
                break;
            case 44:
                tipId = R.string.chat_room_limit_member_tip_1;
                break;
            case 43:
                tipId = R.string.chat_room_limit_friend_tip_1;
                break;
        }
        // A mapped code ends the reconnect at once with that tip; for example, result 28 sends the
        // password tip instead of retrying.
        if (tipId != -1) {
            setReconnectState(6);
            room = null;
            MessageProxy.sendMessage(40120244, 6, tipId);
        } else if (result != 0) {
            Dispatcher.runOnScheduledThread(ChatRoomReconnector::retryReconnect, getRetryDelay(), TimeUnit.SECONDS);
        } else if (isReconnecting() && roomType != RoomUiManager.getRoomType()) {
            Activity activity = AppUtils.getCurrentActivity();
            if (ActivityHelper.isActivityRunning(activity)) {
                Dispatcher.runOnUiThread(() -> showRetryFailedDialog(activity));
            }
            // Passing through 7 first lets the move to 1 take effect, since setReconnectState
            // refuses 1 while the state is still 5.
            setReconnectState(7);
            setReconnectState(1);
        } else {
            // Restores the settings captured in startReconnect, then drops them so a later success
            // does not apply them again.
            if (savedRoomState != null) {
                ChatRoomManager.setSpecialRoom(savedRoomState.specialRoom);
                ChatRoomManager.setAudioMuted(savedRoomState.miniMode);
                DanmakuPlugin.setDanmakuTempOpen(savedRoomState.danmakuOpen);
                savedRoomState = null;
            }
            setReconnectState(7);
            setReconnectState(1);
            RoomUiManager.setRoomType(roomType);
            MessageProxy.sendEmptyMessage(40120058);
        }
        MessageProxy.sendMessage(40120241, result);
    }

    private static void retryReconnect() {
        // Refused while paused; reconnectIfNeeded then sees a state other than 3 and does nothing.
        setReconnectState(3);
        reconnectIfNeeded();
    }

    private static void showRetryFailedDialog(Activity activity) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(RoomUiManager.getShutdownMessage(6));
        builder.setPositiveButton(AppUtils.getContext().getString(R.string.common_i_known), (dialogInterface, i) -> onDialogConfirmed(dialogInterface, i));
        Dialog dialog = builder.create();
        // The dialog can only be closed with its button, which runs onDialogConfirmed.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void onDialogConfirmed(DialogInterface dialogInterface, int i) {
        MessageProxy.sendEmptyMessage(40120004);
        MessageProxy.sendEmptyMessage(40120016);
        ChatRoomApi.exitChatRoom();
        dialogInterface.dismiss();
    }
}
