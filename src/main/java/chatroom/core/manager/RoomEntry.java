/*
 * Drives entry into a chat room. enterRoom refreshes the room's online state through
 * RoomListCenter and copies its limits into the request. It then hands off to checkAndJoin, which
 * blocks entry during a call or an active mode-3 chat state, offers a switch when another room is
 * connected, or starts a join. Joins go through joinRoom or joinWithPassword, which post to the UI
 * thread, register a JoinResultHandler and call RoomHelper.joinRoom. The handler sends the result
 * code to handleJoinError or showSwitchError, and the room-active flag decides which one. The
 * static joinHandler is replaced on every join and cleared by the handler after the result
 * arrives.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.model.RandomRoomInfo;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.widget.EnterPwdDialog;
import chatroom.invite.cache.InviteCache;
import chatroom.roomlist.manager.RoomListCenter;

import api.cpp.request.ChatRoomApi;
import call.core.CallManager;
import common.cache.OperationGuard;
import common.state.ChatStateHolder;
import common.ui.WaitingDialogHost;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewCompat;
import cn.velmeria.lmkit.utils.MD5Util;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.debug.NetworkDiagnosticsUI;
import common.ui.BaseActivity;
import common.widget.TimerText;

import friend.util.FriendManager;

import group.GroupChatUI;
import group.chat.GroupJoiner;
import group.chat.GroupManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

import login.LoginDialogUI;

/**
 * Every member is static, so the class keeps its shared state in static fields and is used without
 * instances.
 */
public class RoomEntry {

    /**
     * Assigned in doJoinRoom and doJoinWithPassword. It is unregistered from 40120003 before each
     * new join is posted, and reset to null by the handler once a join result has been handled.
     */
    private static Handler joinHandler; // 加入房间结果handler
    private static JoinWaitingTask joinTask; // 加入房间等待任务
    private static String[] permissions = new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}; // 录音、相机权限

    /**
     * 进入房间
     *
     * @param activity        要跳转的activity
     * @param chatRoomRequest 房间信息
     */
    public static void enterRoom(final Activity activity, RoomEnterRequest chatRoomRequest) {
        // Cleared first so that a failure of this join is reported by handleJoinError;
        // forceEnterRoom sets the flag to true, which routes failures to showSwitchError instead.
        ChatRoomManager.setRoomActive(false);

        // Stops when the request has no RoomInfo or the activity is not a WaitingDialogHost. It
        // also stops when showNetworkUnavailableIfNeed returns true, which checkNetwork likewise
        // treats as no usable network.
        if ((chatRoomRequest.getRoomInfo() == null || !(activity instanceof WaitingDialogHost) || ((WaitingDialogHost) activity).showNetworkUnavailableIfNeed())) {
            // 不符合进入房间条件
            return;
        }
        // An active call blocks entry; the toast uses the application context rather than the
        // activity.
        if (CallManager.isCallActive()) {
            Toast.makeText(AppUtils.getContext(), R.string.common_toast_calling_not_operate, Toast.LENGTH_SHORT).show();
            return;
        }
        final WaitingDialogHost dialogHost = (WaitingDialogHost) activity;
        // The callback may run off the main thread, so its work is posted with runOnUiThread. The
        // liveness check uses the activity that was passed in.
        RoomListCenter.queryRoomProperty(chatRoomRequest.getRoomId(), true, (success, roomOnlineInfo) -> {
            // 切换到主线程
            if (ActivityHelper.isActivityRunning(activity)) {
                // Nothing happens if the activity has stopped running by the time the query
                // answers. Otherwise the work runs on the activity's UI thread, because the
                // dialogs and toasts below need it.
                activity.runOnUiThread(() -> {
                    dialogHost.dismissWaitingDialog();
                    // Online room: only room type 1 is accepted. Any other type shows a toast, and
                    // the join does not start.
                    if (roomOnlineInfo != null && roomOnlineInfo.isOnline()) {
                        int roomType = roomOnlineInfo.getRoomType();
                        if (roomType != 1) {
                            AppUtils.showToast("房间类型错误，请稍后尝试!");
                            return;
                        }
                        // The fresh limit type, online count, deadline, limit count and room type
                        // overwrite the request's RoomInfo. Later steps therefore see current
                        // values, for example joinWithInputPassword, which re-queries only when
                        // deadline or count is 0.
                        chatRoomRequest.getRoomInfo().setLimitType(roomOnlineInfo.getLimitType());
                        chatRoomRequest.getRoomInfo().setOnlineCount(roomOnlineInfo.getOnlineCount());
                        chatRoomRequest.getRoomInfo().setLimitDeadline(roomOnlineInfo.getLimitDeadline());
                        chatRoomRequest.getRoomInfo().setLimitCount(roomOnlineInfo.getLimitCount());
                        chatRoomRequest.getRoomInfo().setRoomType(roomOnlineInfo.getRoomType());
                        checkAndJoin(activity, chatRoomRequest);
                    } else { // 房间已经被关闭
                        // Offline room whose id equals the current user's id: this is the user's
                        // own room, so the code goes on to join it instead of reporting it closed.
                        if (chatRoomRequest.getRoomId() == MasterManager.getMasterId()) { // 自己的房间
                            InviteCache.reset();
                            // If OperationGuard.checkCalling returns true, only the waiting dialog
                            // is dismissed and no join is attempted.
                            if (OperationGuard.checkCalling()) {
                                dialogHost.dismissWaitingDialog();
                            } else {
                                // Already connected and enter type is not 26. If that same room is
                                // already entered it is simply reopened; otherwise the user is
                                // asked before switching, with isSwitch true.
                                if (ChatRoomManager.isRoomConnected() && chatRoomRequest.getEnterType() != 26) { // 处于房间
                                    if (ChatRoomManager.getRoomData() != null && ChatRoomManager.getRoomData()
                                            .isEntered() && ChatRoomManager.getRoomData().getRoomId() == chatRoomRequest.getRoomId()) {
                                        RoomLauncher.openRoom(activity, ChatRoomManager.getRoomData());
                                    } else {
                                        showSwitchRoomDialog(activity, chatRoomRequest, true);
                                    }
                                } else if (chatRoomRequest.getEnterType() == 26) {
                                    // Enter type 26 leaves the current room first and joins with
                                    // isSwitch true; any other type joins with isSwitch false. The
                                    // empty string means no password is sent.
                                    ChatRoomManagers.exitRoom();
                                    joinWithPassword(activity, chatRoomRequest, "", true);
                                } else {
                                    joinWithPassword(activity, chatRoomRequest, "", false);
                                }
                            }
                        } else if (chatRoomRequest.getRoomId() != MasterManager.getMasterId()) { // 他人的房间关闭了
                            // Another user's room is offline. Both buttons remove the room from
                            // RoomListCenter and send 40120017 and 40120069 with the room id; only
                            // the positive button first opens RoomOfflineInfoUI.
                            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                            builder.setTitle(R.string.common_prompt);
                            builder.setMessage(R.string.chat_room_shutdown_normal);
                            builder.setPositiveButton(R.string.chat_room_shutdown_view_info, (dialog, which) -> {
                                // 显示房间信息
                                RoomOfflineInfoUI.start(activity, (int) chatRoomRequest.getRoomId());
                                RoomListCenter.removeRoom(chatRoomRequest.getRoomId());
                                MessageProxy.sendMessage(40120017, -1, true);
                                MessageProxy.sendMessage(40120069, (int) chatRoomRequest.getRoomId());
                            });
                            builder.setNegativeButton(R.string.common_i_known, (dialog, which) -> {
                                RoomListCenter.removeRoom(chatRoomRequest.getRoomId());
                                MessageProxy.sendMessage(40120017, -1, true);
                                MessageProxy.sendMessage(40120069, (int) chatRoomRequest.getRoomId());
                            });
                            builder.create().show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 检测网络是否可用
     **/
    private static boolean checkNetwork(Activity activity, RoomInfo roomData) {
        // Returns true only when room data exists, the activity implements WaitingDialogHost and
        // the network check reports no problem. checkAndJoin relies on this before it casts the
        // activity.
        if (roomData == null || !(activity instanceof WaitingDialogHost)) {
            return false;
        }
        return !((WaitingDialogHost) activity).showNetworkUnavailableIfNeed();
    }

    /**
     * 直接进入房间（强制切换）
     */
    public static void forceEnterRoom(Activity activity, RoomEnterRequest chatRoomRequest) {
        // Setting the flag to true sends any failure of this join to showSwitchError. The join
        // skips the online query in enterRoom and the call and state checks in checkAndJoin, and
        // always passes isSwitch true.
        ChatRoomManager.setRoomActive(true);
        joinRoom(activity, chatRoomRequest, "", true);
    }

    /**
     * 加入房间
     */
    public static void checkAndJoin(final Activity activity, final RoomEnterRequest chatRoomRequest) {
        if (chatRoomRequest.getRoomInfo() == null || !checkNetwork(activity, chatRoomRequest.getRoomInfo())) {
            return;
        }
        final WaitingDialogHost dialogHost = (WaitingDialogHost) activity;
        // The call and chat-state checks run on Dispatcher's common thread. The connected-room
        // branch hops back with Dispatcher.runOnUiThread, and joinWithPassword posts its own work
        // to the UI thread.
        Dispatcher.runOnCommonThread(() -> {
            if (CallManager.isCallActive()) {
                dialogHost.dismissWaitingDialog();
                AppUtils.showToast(R.string.common_toast_calling_not_operate);
            } else {
                // An active chat state whose mode is 3 blocks entry and shows the
                // draw_guess_in_room_tips toast.
                ChatStateHolder.ChatState chatState = ChatStateHolder.getState();
                if (chatState != null && chatState.getMode() == 3
                        && chatState.isActive()) {
                    dialogHost.dismissWaitingDialog();
                    AppUtils.showToast(R.string.draw_guess_in_room_tips);
                } else {
                    // Same decision as the online branch of enterRoom: reopen the room if it is
                    // already entered, otherwise ask first. Here isSwitch is false.
                    if (ChatRoomManager.isRoomConnected() && chatRoomRequest.getEnterType() != 26) {
                        Dispatcher.runOnUiThread(() -> {
                            dialogHost.dismissWaitingDialog();
                            if (ChatRoomManager.getRoomData() != null && ChatRoomManager.getRoomData()
                                    .isEntered() && ChatRoomManager.getRoomData().getRoomId() == chatRoomRequest.getRoomId()) {
                                RoomLauncher.openRoom(activity, ChatRoomManager.getRoomData());
                            } else {
                                showSwitchRoomDialog(activity, chatRoomRequest, false);
                            }
                        });
                    } else {
                        // InviteCache is reset before every fresh join. Enter type 26 joins with
                        // isSwitch true, and any other type with false.
                        InviteCache.reset();
                        if (chatRoomRequest.getEnterType() == 26) {
                            joinWithPassword(activity, chatRoomRequest, "", true);
                        } else {
                            joinWithPassword(activity, chatRoomRequest, "", false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 自动匹配房间相关
     */
    public static void requestRandomRoom(final Activity activity, int sex, int isOnline, int showLocate) {
        // The key includes the user id, so requests from the same user share one transaction,
        // created with the argument 15000. The server request is sent only when newTransaction
        // reports the transaction is not a repeat.
        final String KEY1 = "getRandomRoomId_" + MasterManager.getMasterId();
        if (!TransactionManager.newTransaction(KEY1, MasterManager.getMaster(), 15000, new ClientTransaction.TransactionListener() {

            @Override
            public void onTransactionCompleted(Object key, Object param) {
                // The result is used only when the key is the same KEY1 object and the info is not
                // null. Match types 4 and 5 force entry without the online query; every other
                // match type goes through checkAndJoin.
                RandomRoomInfo randomRoomInfo = (RandomRoomInfo) param;
                if (key == KEY1 && randomRoomInfo != null) {
                    RoomEnterRequest chatRoomRequest = new RoomEnterRequest(randomRoomInfo.getRoomId(),
                            randomRoomInfo.getEnterType());
                    if (randomRoomInfo.getMatchType() == 4 || randomRoomInfo.getMatchType() == 5) {
                        forceEnterRoom(activity, chatRoomRequest);
                    } else {
                        RoomEntry.checkAndJoin(activity, chatRoomRequest);
                    }
                }
            }

            // Timeouts and creation events are ignored, so a request that times out ends without
            // feedback.
            @Override
            public void onTransactionTimeout(Object key) {
            }

            @Override
            public void onTransactionCreated(Object key, boolean extra) {
            }
        }).isRepeated()) {
            ChatRoomApi.getRandomRoomId(sex, isOnline, showLocate);
        }
    }

    private static void joinRoom(Activity activity, RoomEnterRequest chatRoomRequest, String password,
                                 boolean isSwitch) {
        // Removing the previous handler from the join-result message before posting keeps an
        // earlier join's handler from also receiving this join's result.
        MessageProxy.unregister(40120003, joinHandler);
        Dispatcher.runOnUiThread(() -> doJoinRoom(activity, chatRoomRequest, password, isSwitch));
    }

    /**
     * 加入房间
     */
    private static void doJoinRoom(Activity activity, RoomEnterRequest chatRoomRequest, String password,
                                   boolean isSwitch) {
        // The new handler is bound to this activity and request and replaces the static field. It
        // listens for the join result and for 40120295, which it reports as a wrong room type.
        joinHandler = new JoinResultHandler(activity, chatRoomRequest);
        MessageProxy.register(40120003, joinHandler);
        MessageProxy.register(40120295, joinHandler);
        // Unlike doJoinWithPassword, this path shows no waiting dialog before the request.
        RoomHelper.joinRoom(chatRoomRequest, password, isSwitch);
    }

    private static void joinWithPassword(Activity activity, RoomEnterRequest chatRoomRequest,
                                         String inputPassword, boolean isSwitch) {
        AppLogger.i("joinWithPassword");
        // Same unregister-then-post order as joinRoom, so at most one handler stays registered for
        // 40120003 when the new one is added.
        MessageProxy.unregister(40120003, joinHandler);
        Dispatcher.runOnUiThread(() -> doJoinWithPassword(activity, chatRoomRequest, inputPassword, isSwitch));
    }

    /**
     * 加入房间，带密码
     */
    private static void doJoinWithPassword(Activity activity, RoomEnterRequest chatRoomRequest,
                                           String inputPassword, boolean isSwitch) {
        // Same as doJoinRoom, except that it also shows the fly waiting dialog (second argument
        // 10000) before the request. JoinResultHandler dismisses that dialog when either message
        // arrives. The activity must implement WaitingDialogHost, or the cast throws.
        joinHandler = new JoinResultHandler(activity, chatRoomRequest);
        MessageProxy.register(40120003, joinHandler);
        MessageProxy.register(40120295, joinHandler);
        ((WaitingDialogHost) activity).showFlyWaitingDialog(R.string.chat_room_joining_new, 10000);
        RoomHelper.joinRoom(chatRoomRequest, inputPassword, isSwitch);
    }

    /**
     * Used for result 25. Back and outside touches cannot close it, so the user has to tap the
     * button.
     */
    private static void showPasswordError(Activity activity) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_pwd_error);
        builder.setPositiveButton(R.string.common_i_known, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 输入加密房间密码，加入房间
     */
    private static void askPasswordAndJoin(final Activity activity, final RoomEnterRequest chatRoomRequest) {
        // A user id of 0 opens the login dialog instead of the password prompt, and no join is
        // attempted.
        if (MasterManager.getMaster().getUserId() == 0) {
            LoginDialogUI.start(activity);
            return;
        }
        // The dialog is built on AppUtils.getCurrentActivity, while the soft keyboard is shown
        // through the passed activity. The entered text goes to joinWithInputPassword.
        EnterPwdDialog dialog = new EnterPwdDialog(AppUtils.getCurrentActivity());
        dialog.setListener(password -> joinWithInputPassword(chatRoomRequest, activity, password));
        dialog.show();
        ActivityHelper.showSoftInput(activity, dialog.getPasswordEdit());
    }

    /**
     * 带密码加入有密码的房间
     *
     * @param chatRoomRequest 加入房间的请求
     * @param activity        activity
     * @param password        房间密码
     */
    private static void joinWithInputPassword(final RoomEnterRequest chatRoomRequest, final Activity activity,
                                              final String password) {
        // If the deadline or the limit count is 0, the room properties are fetched again first.
        // The join then goes ahead only when the query succeeds and the room is online. Both paths
        // send the MD5 hash of the typed password, not the text itself, with isSwitch false.
        if (chatRoomRequest.getRoomInfo().getLimitDeadline() == 0 || chatRoomRequest.getRoomInfo().getLimitCount() == 0) {
            RoomListCenter.queryRoomProperty(chatRoomRequest.getRoomId(), true,
                    (success, roomOnlineInfo) -> {
                        if (ActivityHelper.isActivityRunning(activity)) {
                            activity.runOnUiThread(() -> {
                                WaitingDialogHost dialogHost = (WaitingDialogHost) activity;
                                if (success) {
                                    if (roomOnlineInfo.isOnline()) {
                                        chatRoomRequest.getRoomInfo().setLimitDeadline(roomOnlineInfo.getLimitDeadline());
                                        chatRoomRequest.getRoomInfo().setLimitCount(roomOnlineInfo.getLimitCount());
                                        joinWithPassword(activity, chatRoomRequest, MD5Util.getMD5(password), false);
                                    } else {
                                        // A successful query for a room that is no longer online
                                        // ends with the shutdown toast; a failed query ends with
                                        // the join-failed toast.
                                        dialogHost.showToast(activity.getString(R.string.chat_room_shutdown_normal));
                                    }
                                } else {
                                    dialogHost.showToast(activity.getString(R.string.chat_room_join_failed));
                                }
                            });
                        }
                    });
        } else {
            joinWithPassword(activity, chatRoomRequest, MD5Util.getMD5(password), false);
        }
    }

    private static void showRoomNotFound(final Activity activity,
                                         final RoomEnterRequest chatRoomRequest) {
        // A null activity shows nothing.
        if (activity == null) {
            return;
        }
        // For the user's own room, the positive button restarts entry through
        // enterRoomOnCommonThread, which requires the activity to be a BaseActivity because of the
        // cast. Both buttons send 40120017, and only cancel removes the room from RoomListCenter.
        boolean isMyRoom = chatRoomRequest.getRoomId() == MasterManager.getMasterId();
        if (isMyRoom) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_my_room_not_found);
            builder.setPositiveButton(R.string.chat_room_create_now_1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            enterRoomOnCommonThread((BaseActivity) activity, chatRoomRequest);
                            MessageProxy.sendMessage(40120017, -1, true);
                        }
                    });
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RoomListCenter.removeRoom(chatRoomRequest.getRoomId());
                    MessageProxy.sendMessage(40120017, -1, true);
                }
            });
            builder.create().show();
        } else {
            // For another user's room the choices match the offline dialog in enterRoom, but only
            // 40120017 is sent, not 40120069.
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_other_room_not_found);
            builder.setPositiveButton(R.string.chat_room_shutdown_view_info,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 显示房间信息
                            RoomOfflineInfoUI.start(activity, (int) chatRoomRequest.getRoomId());
                            RoomListCenter.removeRoom(chatRoomRequest.getRoomId());
                            MessageProxy.sendMessage(40120017, -1, true);
                        }
                    });
            builder.setNegativeButton(R.string.common_i_known, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RoomListCenter.removeRoom(chatRoomRequest.getRoomId());
                    MessageProxy.sendMessage(40120017, -1, true);
                }
            });
            builder.create().show();
        }
    }

    /**
     * 进入被黑名单的自己的房间
     */
    private static void showBlacklistOwnerDialog(final Activity activity) {
        // A null activity shows nothing. The single button sends 40120033 and then 40120016 before
        // dismissing.
        if (activity == null) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_join_failed_blacklist_for_owner);
        builder.setNegativeButton(R.string.common_i_known,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageProxy.sendEmptyMessage(40120033);
                        MessageProxy
                                .sendEmptyMessage(40120016);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * creatId is compared with the current user id to choose between the creator and joiner texts.
     * A maxDuration of 0 or less hides the countdown. Otherwise the TimerText is capped at that
     * value and restarted every time the dialog is shown.
     */
    private static void showSysForbidDialog(Activity activity, int creatId, int maxDuration) {
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        boolean isMy = creatId == MasterManager.getMasterId();
        // Inflated with a light theme wrapper around the activity, so the custom view is styled on
        // that theme.
        View view = View.inflate(ViewCompat.getLightContextThemeWrapper(activity), R.layout.view_sys_forbid_dialog,
                null);
        TextView description = view.findViewById(R.id.tip);
        description.setText(isMy ? R.string.chat_room_in_sys_blacklist_by_create
                : R.string.chat_room_in_sys_blacklist_by_join);
        final TimerText timer = view.findViewById(R.id.time);
        timer.setOrder(0);
        timer.setFormat(3);
        timer.setAffixes(activity.getString(R.string.chat_room_in_sys_blacklist_time_out), "");
        if (maxDuration > 0) {
            timer.setMaxDuration(maxDuration);
        } else {
            timer.setVisibility(View.GONE);
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setView(view);
        builder.setPositiveButton(R.string.common_i_known, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            timer.reset();
            timer.resetAndStart();
        });
        dialog.show();
    }

    /**
     * isGroup chooses the positive action: join the group userId, or send a friend request to
     * userId with argument 3. In the friend case a neutral button that opens group chat is added
     * only when GroupManager.isJoined(userId) is true. handleJoinError passes the room id as
     * userId.
     */
    private static void showInviteDialog(Activity activity, String msg, int btnId,
                                         final Boolean isGroup, final int userId) {
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(msg);
        builder.setPositiveButton(btnId, (dialog, which) -> {
            if (isGroup) {
                GroupJoiner.joinGroup(activity, userId);
            } else {
                FriendManager.addFriend(activity, userId, 3, false);
            }
        });
        if (!isGroup && GroupManager.isJoined(userId)) {
            builder.setNeutralButton(R.string.chat_room_group_chat, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GroupChatUI.start(activity, userId);
                }
            });
        }
        // Cancel does nothing beyond closing; back and outside touches also close the dialog.
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialogInner = builder.create();
        dialogInner.setCancelable(true);
        dialogInner.setCanceledOnTouchOutside(true);
        dialogInner.show();
    }

    /**
     * Shown for member or friend rooms when the request's room id differs from its target user id,
     * so no invite action is offered.
     */
    private static void showLimitRoomDialog(Activity activity) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_can_not_enter_limit_room);
        builder.setPositiveButton(R.string.common_i_known, null);
        Dialog dialogInner = builder.create();
        dialogInner.setCancelable(true);
        dialogInner.setCanceledOnTouchOutside(true);
        dialogInner.show();
    }

    /**
     * 房间切换提示框
     *
     * @param activity        activity
     * @param chatRoomRequest 房间请求信息
     * @param isSwitch        是否通过切换房间进入
     */
    private static void showSwitchRoomDialog(final Activity activity,
                                             final RoomEnterRequest chatRoomRequest, final boolean isSwitch) {
        // With isSwitch true, the request is stored as the current session and the room is exited,
        // and no join is called here. With isSwitch false, 40120004 is sent, and then the common
        // thread exits the room and joins the new one.
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_switch_tips);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isSwitch) { // 通过切换房间进入
                    ChatRoomManager.setCurrentSession(chatRoomRequest);
                    ChatRoomApi.exitChatRoom();
                } else {
                    MessageProxy.sendMessage(40120004, 0);
                    Dispatcher.runOnCommonThread(new Runnable() {
                        @Override
                        public void run() {
                            // Read before exitRoom, so the isSwitch passed to the join reflects
                            // whether a room was connected before leaving.
                            boolean isActive = ChatRoomManager.isRoomConnected();
                            ChatRoomManager.logMessage("click switch, isSwitch = " + isActive);
                            ChatRoomManagers.exitRoom();
                            joinWithPassword(activity, chatRoomRequest, "", isActive);
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialogInner = builder.create();
        dialogInner.setCancelable(true);
        // Back closes the dialog, but a touch outside does not.
        dialogInner.setCanceledOnTouchOutside(false);
        dialogInner.show();
    }

    /**
     * 显示加入房间失败
     *
     * @param activity activity
     * @param resCode  加入房间失败原因
     */
    private static void showJoinFailedDialog(final Activity activity, final int resCode) {
        // Shows nothing once the activity has stopped. The code fills the chat_room_join_failed
        // format, so for example result 99 puts "99" into the message. The positive button opens
        // network diagnostics.
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        String content = String.format(activity.getString(R.string.chat_room_join_failed),
                String.valueOf(resCode));
        builder.setMessage(content);
        builder.setPositiveButton(R.string.chat_room_guide_network_check, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NetworkDiagnosticsUI.start(activity);
            }
        });
        builder.setNeutralButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 加入房间等待任务
     *
     */
    public static class JoinWaitingTask implements Runnable {

        private WeakReference<Activity> activityRef;

        /**
         * Does nothing while activityRef is null. When it is set, it shows the fly waiting dialog
         * with 0 as the second argument.
         */
        @Override
        public void run() {
            if (activityRef != null) {
                ((WaitingDialogHost) activityRef.get()).showFlyWaitingDialog(R.string.chat_room_joining_new, 0);
            }
        }
    }

    /**
     * 房间请求结果handler
     */
    private static class JoinResultHandler extends Handler {

        /**
         * Held weakly so that a pending join does not keep a finished activity alive; cleared and
         * nulled after the result is handled.
         */
        private WeakReference<Activity> activityRef;
        /**
         * The original request, passed to handleJoinError for its room id, target user id and
         * owner name.
         */
        private RoomEnterRequest roomInfo;

        public JoinResultHandler(Activity activity, RoomEnterRequest chatRoomRequest) {
            activityRef = new WeakReference<Activity>(activity);
            roomInfo = chatRoomRequest;
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the result code, arg2 a user id and obj extra data. After handling,
            // both registrations are removed, the static joinHandler is cleared and activityRef is
            // set to null, so each handler acts on only one join result.
            if (msg.what == 40120003 && activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null && activity instanceof WaitingDialogHost) {
                    ((WaitingDialogHost) activity).dismissWaitingDialog();
                }

                handleJoinResult(activity, msg.arg1, msg.arg2, msg.obj);
                MessageProxy.unregister(40120003, this);
                MessageProxy.unregister(40120295, this);
                joinHandler = null;
                activityRef.clear();
                activityRef = null;
            } else if (msg.what == 40120295 && activityRef != null) {
                Activity activity = activityRef.get();
                if (activity != null && activity instanceof WaitingDialogHost) {
                    ((WaitingDialogHost) activity).dismissWaitingDialog();
                }
                AppUtils.showToast("房间类型错误，请稍后尝试!");
                MessageProxy.unregister(40120295, this);
            }
        }

        private void handleJoinResult(Activity activity, int result, int userId, Object obj) {
            ChatRoomManager.logMessage("join room result:" + result);
            // Result 0 is success: the gift store is attached to the activity and the current room
            // is opened. A failure goes to showSwitchError when the room-active flag is set, and
            // otherwise to handleJoinError, after which the flag is cleared.
            WaitingDialogHost dialogHost = (WaitingDialogHost) activity;
            if (result == 0) {
                ChatRoomManager.logMessage("join room success, ready jump to RoomFrameworkUI");
                ChatRoomManagers.getGiftStore().attach((BaseActivity) activity);
                if (activity != null) {
                    RoomLauncher.openRoom(activity, ChatRoomManager
                            .getRoomData());
                }
            } else if (ChatRoomManager.isRoomActive()) {
                showSwitchError(activity, result, userId);
            } else {
                // -1 means no toast. handleJoinError replaces it with a string id for the codes
                // that end with a toast.
                int resId = -1;
                RoomEntry.handleJoinError(activity, result, roomInfo, resId, userId, obj);
                ChatRoomManager.setRoomActive(false);
            }
        }
    }

    /**
     * 显示切房错误
     *
     * @param activity activity
     * @param resCode  错误码
     */
    private static void showSwitchError(final Activity activity, int resCode, int creatId) {
        // Maps a result code to a message. Most known codes use the switch-failed text when the
        // room-active flag is set and the plain join-failure text otherwise. For example, 28 with
        // the flag set gives switch_room_failed_limit, while 7 always gives the closed text.
        // Unknown codes format the number into chat_room_join_failed, and resId -1 marks that
        // case.
        int resId;
        String content = "";
        switch (resCode) {
            case 7: // 房间已关闭
                resId = R.string.chat_room_switch_room_failed_close;
                break;
            case 22:
                if (ChatRoomManager.isRoomActive()) {
                    resId = R.string.chat_room_switch_room_failed_black_list;
                } else {
                    resId = R.string.chat_room_join_failed_blacklist;
                }
                break;
            case 28:// 房间密码
                if (ChatRoomManager.isRoomActive()) {
                    resId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    resId = R.string.chat_room_limit_password_tip;
                }
                break;
            case 29:
                // Code 29 with the flag clear compares creatId with the current user id to pick
                // the creator or joiner text.
                boolean isMy = creatId == MasterManager.getMasterId();
                if (ChatRoomManager.isRoomActive()) {
                    resId = R.string.chat_room_switch_room_failed_black_list;
                } else {
                    if (isMy) {
                        resId = R.string.chat_room_in_sys_blacklist_by_create;
                    } else {
                        resId = R.string.chat_room_in_sys_blacklist_by_join;
                    }
                }
                break;
            case 43:// 好友房
                if (ChatRoomManager.isRoomActive()) {
                    resId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    resId = R.string.chat_room_limit_friend_tip_1;
                }
                break;
            case 44:// 成员房
                if (ChatRoomManager.isRoomActive()) {
                    resId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    resId = R.string.chat_room_limit_member_tip_1;
                }
                break;
            case 52:// 无邀请房间
                if (ChatRoomManager.isRoomActive()) {
                    resId = R.string.chat_room_switch_room_failed_limit;
                } else {
                    resId = R.string.chat_room_not_been_invite;
                }
                break;
            case 60:// 进入被黑名单的自己的房间
                if (ChatRoomManager.isRoomActive()) {
                    resId = R.string.chat_room_switch_room_failed_black_list;
                } else {
                    resId = R.string.chat_room_join_failed_blacklist_for_owner;
                }
                break;
            default:
                resId = -1;
                content = String.format(AppUtils.getContext().getString(R.string.chat_room_join_failed), String.valueOf(resCode));
                break;
        }
        if (activity != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            if (resId == -1) {
                builder.setMessage(content);
            } else {
                builder.setMessage(resId);
            }

            // Keep on: with the flag clear it sends 40120033 and 40120303, and with the flag set
            // it sends 40120309. Either way the flag is then cleared. Cancel exits the chat room
            // and sends 40120303.
            builder.setPositiveButton(R.string.common_keep_on, (dialog, which) -> {
                if (!ChatRoomManager.isRoomActive()) {
                    MessageProxy.sendEmptyMessage(40120033);
                    MessageProxy.sendEmptyMessage(40120303);
                } else {
                    MessageProxy.sendEmptyMessage(40120309);
                }
                ChatRoomManager.setRoomActive(false);
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.common_cancel, (dialog, which) -> {
                ChatRoomApi.exitChatRoom();
                MessageProxy.sendEmptyMessage(40120303);
                dialog.dismiss();
            });
            builder.create().show();

        }
    }

    /**
     * Builds a request for the user's own room, whose room id is the current user id. It uses the
     * given type and capacity, an empty password and the stored room name. Entry then runs through
     * the common-then-UI thread path. It always returns true, and the outcome arrives later
     * through the join handler.
     */
    public static boolean createRoom(BaseActivity activity, int type, int capacity) {
        RoomProfile roomInfo = RoomInfoManager.getMyRoomInfo();
        RoomEnterRequest request = new RoomEnterRequest(MasterManager.getMasterId(), type);
        request.setCapacity(capacity);
        request.setPassword("");// 房间密码为空
        request.getRoomInfo().setRoomName(roomInfo.getRoomName());
        enterRoomOnCommonThread(activity, request);
        return true;
    }

    public static void createAndJoinRoom(BaseActivity activity, int type, int capacity, int masterId) {
        RoomProfile roomInfo = RoomInfoManager.getMyRoomInfo();
        RoomEnterRequest request = new RoomEnterRequest(MasterManager.getMasterId(), type);
        request.setCapacity(capacity);
        request.setPassword(""); // 房间密码为空
        request.getRoomInfo().setRoomName(roomInfo.getRoomName());
        // If already connected, masterId is invited to the connected room and that room is opened.
        // Otherwise the own room is entered with join mode 0, and the invitation, which uses the
        // stored profile's id and name, is sent as soon as enterRoom returns.
        if (ChatRoomManager.isRoomConnected()) {
            RoomInfo room = ChatRoomManager.getRoomData();
            if (room != null) {
                ChatRoomApi.inviteFriendJoinRoom(room.getRoomId(), room.getRoomName(), 0, 0, new
                        int[]{masterId});
                RoomLauncher.openRoom(activity, room);
            }
        } else {
            request.setJoinMode(0);
            enterRoom(activity, request);
            ChatRoomApi.inviteFriendJoinRoom(roomInfo.getRoomId(), roomInfo
                    .getRoomName(), 0, 0, new int[]{masterId});
        }
    }

    /**
     * Two hops: the connection state is read on the common thread, and the decision then runs on
     * the UI thread with that snapshot.
     */
    private static void enterRoomOnCommonThread(final BaseActivity activity, final RoomEnterRequest request) {
        Dispatcher.runOnCommonThread(() -> enterRoomOnUiThread(activity, request));
    }

    private static void enterRoomOnUiThread(BaseActivity activity, RoomEnterRequest request) {
        boolean isActive = ChatRoomManager.isRoomConnected();
        Dispatcher.runOnUiThread(() -> enterRoomByState(isActive, activity, request));
    }

    /**
     * If connected and the gift store is ready, the room owner reopens the current room, and any
     * other user enters the request with join mode 0. If not connected or not ready, enter type 44
     * goes to leaveAndEnterOther and every other type to leaveAndEnter, both with isForce false.
     */
    private static void enterRoomByState(boolean isActive, BaseActivity activity, RoomEnterRequest request) {
        if (isActive && ChatRoomManagers.getGiftStore().isReady()) {
            if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                RoomLauncher.openRoom(activity, ChatRoomManager.getRoomData());
            } else if (request.getRoomInfo().getOwnerId() == MasterManager.getMasterId()
                    && !ChatRoomManagers.getGiftStore().isReady()) {
                if (request.getEnterType() == 44) {
                    leaveAndEnterOther(activity, request, true);
                } else {
                    leaveAndEnter(activity, request, true);
                }
            } else {
                request.setJoinMode(0);
                enterRoom(activity, request);
            }
        } else {
            if (request.getEnterType() == 44) {
                leaveAndEnterOther(activity, request, false);
            } else {
                leaveAndEnter(activity, request, false);
            }
        }
    }

    /**
     * An owner already connected to a solo room just reopens it. Otherwise, being connected or
     * being an owner triggers exitChatRoom, and the request is entered with join mode 1.
     */
    public static void leaveAndEnter(BaseActivity activity,
                                     RoomEnterRequest request, boolean isForce) { // 离开房间并进入另一个房间
        if (ChatRoomManager.isRoomConnected()
                && ChatRoomManager.isRoomOwner(MasterManager.getMasterId())
                && ChatRoomManager.isSoloRoom()) {
            RoomLauncher.openRoom(activity, ChatRoomManager.getRoomData());
        } else {
            if (ChatRoomManager.isRoomConnected()
                    || ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                ChatRoomApi.exitChatRoom();
            }
            request.setJoinMode(1);
            enterRoom(activity, request);
        }
    }

    /**
     * Same decisions as leaveAndEnter; enterRoomByState uses this one for enter type 44.
     */
    public static void leaveAndEnterOther(BaseActivity activity,
                                          RoomEnterRequest request, boolean isForce) {
        if (ChatRoomManager.isRoomConnected()
                && ChatRoomManager.isRoomOwner(MasterManager.getMasterId())
                && ChatRoomManager.isSoloRoom()) {
            RoomLauncher.openRoom(activity, ChatRoomManager.getRoomData());
        } else {
            if (ChatRoomManager.isRoomConnected()
                    || ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                ChatRoomApi.exitChatRoom();
            }
            request.setJoinMode(1);
            enterRoom(activity, request);
        }
    }

    /**
     * Clears the current session and sends 40110003 and 40120058 before branching on the result
     * code. Branches that need a dialog show it themselves, and branches that set resId end with a
     * toast, provided the activity is not null. Example: result 18 with obj 2 sends 40120338 and
     * toasts chat_room_has_full_accompany, while any other obj gives chat_room_has_full.
     */
    private static void handleJoinError(Activity activity, int result, RoomEnterRequest chatRoomRequest,
                                        int resId, int userId, Object obj) {
        WaitingDialogHost dialogHost = (WaitingDialogHost) activity;
        ChatRoomManager.setCurrentSession((RoomEnterRequest) null);
        MessageProxy.sendEmptyMessage(40110003);
        MessageProxy.sendEmptyMessage(40120058);
        if (result == 6) {
            RoomHelper.showAudioPermissionDialog(activity, null);
        } else if (result == 7 || result == 8) {
            showRoomNotFound(activity, chatRoomRequest);
        } else if (result == 1020063) { //超出可匹配的房间范围
            dialogHost.showToast(R.string.chat_room_other_room_not_found_random);
        } else if (result == 18) {
            // obj must be an Integer here; the unboxing cast would throw for null or any other
            // type.
            if ((Integer) obj == 2) {
                MessageProxy.sendEmptyMessage(40120338);
                resId = R.string.chat_room_has_full_accompany;
            } else {
                resId = R.string.chat_room_has_full;
            }
        } else if (result == 22) {
            resId = R.string.chat_room_join_failed_blacklist;
        } else if (result == 60) { // 进入被黑名单的自己的房间
            showBlacklistOwnerDialog(activity);
        } else if (result == 21) {
            resId = R.string.chat_room_join_failed_kick_out;
        } else if (result == 27) { // 不能进入高版本创建的房间
            resId = R.string.chat_room_client_version_low;
        } else if (result == 32) {// 非好友不能进入好友房间
            resId = R.string.chat_room_none_friend_cannot_join_friend_room;
        } else if (result == 26) {
            resId = R.string.chat_room_join_failed_not_enough_coin;
        } else if (result == 28) {// 房间密码
            // Password room: the code takes the RoomInfo from the room list. If none exists, it
            // creates one with the room id and attaches it to the request. It sets limit type 1,
            // refreshing the list only if the type changed, then prompts for the password.
            RoomInfo roomInfo = RoomListCenter.findRoom(chatRoomRequest.getRoomId());
            if (roomInfo == null) {
                roomInfo = new RoomInfo();
                roomInfo.setRoomId(chatRoomRequest.getRoomId());
                chatRoomRequest.setRoomInfo(roomInfo);
            }
            if (roomInfo.getLimitType() != 1) {
                roomInfo.setLimitType(1);
                MessageProxy.sendMessage(40120017, -1, true);
            }

            askPasswordAndJoin(activity, chatRoomRequest);
        } else if (result == 44) {// 成员房
            // Member room, limit type 2: the invite dialog appears only when the room id equals
            // the target user id. The owner name fills the tip's placeholder, and the room id
            // becomes the group id to join.
            if (chatRoomRequest.getRoomId() == chatRoomRequest.getTargetUserId()) {
                RoomInfo roomInfo = RoomListCenter.findRoom(chatRoomRequest.getRoomId());
                if (roomInfo == null) {
                    roomInfo = new RoomInfo();
                    roomInfo.setRoomId(chatRoomRequest.getRoomId());
                    chatRoomRequest.setRoomInfo(roomInfo);
                }
                if (roomInfo.getLimitType() != 2) {
                    roomInfo.setLimitType(2);
                    MessageProxy.sendMessage(40120017, -1, true);
                }

                String memberTip = AppUtils.getContext().getString(R.string.chat_room_limit_member_tip);
                showInviteDialog(activity, String.format(Locale.getDefault(), memberTip, chatRoomRequest.getOwnerName()), R.string.chat_room_member_apply_member, Boolean
                        .TRUE, (int) roomInfo.getRoomId());
            } else {
                showLimitRoomDialog(activity);
            }
        } else if (result == 43) {// 好友房
            // Friend room, limit type 3: same pattern as the member room, but the dialog offers a
            // friend request to the room id instead of a group join.
            if (chatRoomRequest.getRoomId() == chatRoomRequest.getTargetUserId()) {
                RoomInfo roomInfo = RoomListCenter.findRoom(chatRoomRequest.getRoomId());
                if (roomInfo == null) {
                    roomInfo = new RoomInfo();
                    roomInfo.setRoomId(chatRoomRequest.getRoomId());
                    chatRoomRequest.setRoomInfo(roomInfo);
                }
                if (roomInfo.getLimitType() != 3) {
                    roomInfo.setLimitType(3);
                    MessageProxy.sendMessage(40120017, -1, true);
                }

                String friendTip = AppUtils.getContext().getString(R.string.chat_room_limit_friend_tip);
                showInviteDialog(activity, String.format(Locale.getDefault(), friendTip, chatRoomRequest.getOwnerName()), R.string.profile_friend_menu_add_friend,
                        Boolean.FALSE, (int) roomInfo.getRoomId());
            } else {
                showLimitRoomDialog(activity);
            }
        } else if (result == 25) {
            showPasswordError(activity);
        } else if (result == 52) { // 无邀请房间
            // Invite-only room: limit type 4 is recorded the same way, then the not-invited toast
            // follows at the end.
            RoomInfo roomInfo = RoomListCenter.findRoom(chatRoomRequest.getRoomId());
            if (roomInfo == null) {
                roomInfo = new RoomInfo();
                roomInfo.setRoomId(chatRoomRequest.getRoomId());
                chatRoomRequest.setRoomInfo(roomInfo);
            }
            if (roomInfo.getLimitType() != 4) {
                roomInfo.setLimitType(4);
                MessageProxy.sendMessage(40120017, -1, true);
            }
            resId = R.string.chat_room_not_been_invite;
        } else if (result == 29) {// 系统黑名单
            // obj is expected to be an Integer duration. If it is null or of another type, the
            // exception is caught, time stays 0 and the countdown is hidden.
            int time = 0;
            try {
                time = (Integer) obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            showSysForbidDialog(activity, userId, time);
        } else if (result == 30 || result == 31) { // 已存在房间，创建失败
            // Codes 30, 31 and 1020052 dismiss the waiting dialog and toast directly, without
            // setting resId.
            dialogHost.dismissWaitingDialog();
            dialogHost.showToast(R.string.chat_room_create_failed_because_exist_room);
        } else if (result == 1020052) {
            dialogHost.dismissWaitingDialog();
            dialogHost.showToast(R.string.chat_room_client_version_too_low_no_join);
        } else {
            // Any code not listed above gets the generic failure dialog with its number and the
            // network-check button.
            if (activity != null) {
                showJoinFailedDialog(activity, result);
            }
        }

        // Applies only to the branches that replaced the initial -1 with a string id.
        if (resId != -1 && activity != null) {
            dialogHost.showToast(resId);
        }
    }
}
