package chatroom.core.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import chatroom.cache.SeatStateCache;
import chatroom.cache.model.GiftInfo;
import chatroom.core.model.DaodaoUserInfo;
import chatroom.core.model.DynamicMessageBody;
import chatroom.core.model.GraffitiInfo;
import chatroom.core.model.GraffitiSeatInfo;
import chatroom.core.model.InviteMessage;
import chatroom.core.model.MemberJoinInfo;
import chatroom.core.model.RoomDataHolder;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.ToastMessage;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.device.PowerHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.audio.AudioDeviceUtils;
import common.audio.AudioSessions;
import common.audio.mode.AudioModeLoader;
import common.cache.NotificationHelper;
import common.cache.UserCardLoader;
import common.config.model.ConfigRow;
import common.config.WealthLevelTable;
import common.settings.UserSettings;
import common.ui.ProfileUiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import message.content.GiftMessage2;
import message.content.GiftMessage3;

/**
 * Every member is static, so there is one room UI state per process; initialize and uninitialize
 * reset it between rooms.
 */
public class RoomUiManager
{

    public static boolean isShowingDialog()
    {
        return showingDialog;
    }

    public static void setShowingDialog(boolean value)
    {
        showingDialog = value;
    }

    public static void setFrozen(boolean value)
    {
        frozen = value;
    }

    public static boolean isInRoom()
    {
        return inRoom;
    }

    /**
     * Setting true drains the pending gift queue in FIFO order and sends each entry through
     * ChatRoomManager.sendGift. The loop advances only through the poll at its end, so it stops
     * once pollPendingMessage returns null, which also covers a queue that does not exist. Setting
     * false only stores the flag.
     */
    public static void setInRoom(boolean value)
    {
        inRoom = value;
        if (inRoom)
        {
            for (GiftMessage2 giftMessage = pollPendingMessage(); giftMessage != null;)
            {
                // Entries whose count is 0 or less are still polled, so they are dropped without
                // being sent.
                if (giftMessage.getGiftCount() > 0)
                {
                    ChatRoomManager.sendGift(giftMessage.getUserId(), giftMessage.getGiftCount());
                }
                giftMessage = pollPendingMessage();
            }

        }
    }

    /**
     * True only when a room is loaded and active, the local user has a nonzero id and the cooldown
     * run by startLikeTimer has reached 0. Before the first startLikeTimer call, likeCountdown
     * still holds its default of 0.
     */
    public static boolean canLike()
    {
        return currentRoom != null && currentRoom.isRoomActive() && MasterManager.getMaster().getUserId() != 0 && likeCountdown == 0;
    }

    public static int getLikeCountdown()
    {
        return likeCountdown;
    }

    public static int getCountdownSeconds()
    {
        return countdownSeconds;
    }

    /**
     * Resets all per-room UI state for a newly entered room. Any earlier handler has its delayed
     * messages cancelled before it is replaced, so stale timeouts from a previous room cannot fire
     * into the new queues. The queues are recreated empty, a partial wake lock is taken, room
     * audio is started with the current audio mode and the like cooldown begins. The add and show
     * methods use the handler and queues directly, so this must run before them.
     */
    static void initialize()
    {
        ChatRoomManager.logMessage("========== RoomUIManager initialize =========");
        currentRoom = ChatRoomManager.getRoomData();
        audioManager = (AudioManager)AppUtils.getContext().getSystemService("audio");
        // These are the what-codes the show methods post as display timeouts, plus 2 for the
        // shutdown tick and 8 for the recover timeout.
        if (handler != null)
        {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(10);
            handler.removeMessages(7);
            handler.removeMessages(8);
            handler.removeMessages(11);
            handler.removeMessages(12);
            handler.removeMessages(13);
            handler.removeMessages(14);
            handler.removeMessages(15);
            handler.removeMessages(16);
            handler.removeMessages(17);
            handler.removeMessages(8);
        }
        // The handler is bound to the main looper, so handleMessage and the Runnables posted by
        // onRoomClosed run on the UI thread whatever thread calls in.
        handler = new RoomHandler();
        // Clearing the bar here keeps text or a message body from the previous room from staying
        // on screen.
        roomNewsView.setMessageBody(null);
        roomNewsView.setText("");
        textQueue = new LinkedBlockingQueue<>();
        memberNewsQueue = new LinkedBlockingQueue<>();
        toastQueue = new LinkedBlockingQueue<>();
        pendingMessages = new LinkedBlockingQueue<>();
        pendingOpQueue = new LinkedBlockingQueue<>();
        giftQueue = new LinkedBlockingQueue<>();
        liveVideoQueue = new LinkedBlockingQueue<>();
        soloModeQueue = new LinkedBlockingQueue<>();
        dynamicQueue = new LinkedBlockingQueue<>();
        thumbUpQueue = new LinkedBlockingQueue<>();
        scrawlQueue = new LinkedBlockingQueue<>();
        magicFingerQueue = new LinkedBlockingQueue<>();
        adminQueue = new LinkedBlockingQueue<>();
        // -1 means no speak-limit tip is pending, so showSpeakLimitTips returns false until
        // setSpeakLimit stores one.
        speakLimitMode = -1;
        lastMessage = null;
        roomSettings.setOpen(false);
        inRoom = true;
        flowersOpen = false;
        displayEnabled = true;
        memberInitialized = false;
        scrawlOpen = false;
        // The list is cleared first so repeated initialize calls do not pile up entries. The three
        // seeded ids are then passed to ServerConfig as the fallback, and the returned list
        // replaces the field.
        thumbUpFlowerIds.clear();
        thumbUpFlowerIds.add(Integer.valueOf(1019));
        thumbUpFlowerIds.add(Integer.valueOf(1025));
        thumbUpFlowerIds.add(Integer.valueOf(1031));
        thumbUpFlowerIds = ServerConfig.getChatRoomThumbUpFlower(ServerConfig.CHAT_ROOM_THUMB_UP_FLOWER, thumbUpFlowerIds);
        shutdownCode = -1;
        idleTimeout = false;
        recovering = false;
        ackPending = false;
        suspended = false;
        // Held for the whole room session; uninitialize releases it through PowerHelper before
        // nulling the field.
        wakeLock = PowerHelper.acquirePartialWakeLock(AppUtils.getContext(), "RoomUI wake lock");
        AudioSessions.getRoomAudio().initAudio(ChatRoomManager.getAudioMode(), audioManager);
        // Starts the like cooldown on entry, so for a signed-in user canLike stays false for the
        // configured interval.
        startLikeTimer();
        loading = false;
        reconnected = true;
        speakMode = 1;
        defaultSpeakMode = 2;
        lastActionTime = 0L;
        lastHint = "";
        musicDisplayed = false;
        thumbUpLimit = 0;
    }

    /**
     * Reapplies the current audio mode, requests room audio focus and sends an event. When
     * audioManager is null, as before initialize or after uninitialize, it only logs and returns.
     */
    static void reloadAudio()
    {
        if (audioManager == null)
        {
            AppLogger.d("sAudioManager == null");
            return;
        } else
        {
            ChatRoomManager.setAudioMode(ChatRoomManager.getAudioMode());
            AudioSessions.getRoomAudio().requestRoomFocus();
            MessageProxy.sendEmptyMessage(40120046);
            return;
        }
    }

    /**
     * Only requests focus again; unlike reloadAudio it does not reapply the audio mode or send an
     * event.
     */
    public static void refreshAudio()
    {
        AudioSessions.getRoomAudio().requestRoomFocus();
    }

    /**
     * Tears down the room session: stops the shutdown and mic countdowns, releases audio,
     * notifications and the wake lock, restores the audio device, cancels every pending handler
     * message and then drops the handler, most queues and the room reference. It synchronizes on
     * the class, as the show methods do, so no show method runs on another thread in the middle of
     * this teardown.
     */
    static synchronized void uninitialize()
    {
        ChatRoomManager.logMessage("========== RoomUIManager uninitialize =========");
        // Runs while handler and the queues still exist, so it can remove message 2, and the
        // processPendingNews call it makes finds live queues.
        stopShutdownCountdown();
        stopCountdownTimer();
        AudioSessions.getRoomAudio().releaseRoomAudio();
        if (AudioModeLoader.getAdapter() != null)
        {
            AudioModeLoader.getAdapter().setRightMode("reset");
        }
        NotificationHelper.cancelRoomNotification();
        NotificationHelper.cancelAllNotification();
        PowerHelper.releaseWakeLock(wakeLock);
        AudioDeviceUtils.restore(audioManager);
        MessageProxy.sendEmptyMessage(40120058);
        micSwitch = null;
        flowersOpen = false;
        displayEnabled = false;
        memberInitialized = false;
        scrawlOpen = false;
        stopLikeTimer();
        // Removing these before handler is set to null means no queued display timeout or
        // countdown tick is delivered after the queues below are dropped.
        if (handler != null)
        {
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.removeMessages(4);
            handler.removeMessages(10);
            handler.removeMessages(7);
            handler.removeMessages(8);
            handler.removeMessages(11);
            handler.removeMessages(12);
            handler.removeMessages(13);
            handler.removeMessages(14);
            handler.removeMessages(15);
            handler.removeMessages(16);
            handler.removeMessages(17);
            handler.removeMessages(8);
        }
        currentRoom = null;
        audioManager = null;
        wakeLock = null;
        handler = null;
        memberNewsQueue = null;
        liveVideoQueue = null;
        soloModeQueue = null;
        dynamicQueue = null;
        thumbUpQueue = null;
        scrawlQueue = null;
        magicFingerQueue = null;
        adminQueue = null;
        roomSettings.setOpen(false);
        toastQueue = null;
        // pendingMessages is emptied instead of dropped, so addPendingMessage, peekPendingMessage
        // and pollPendingMessage keep working between sessions.
        if (pendingMessages != null)
        {
            pendingMessages.clear();
        }
        pendingOpQueue = null;
        giftQueue = null;
        speakLimitMode = -1;
        roomNewsView.setMessageBody(null);
        roomNewsView.setText("");
        lastMessage = null;
        shutdownCountdown = 0;
        inRoom = true;
        roomActive = false;
        stopped = false;
        thumbUpDuration = 0;
        lastActionTime = 0L;
        shutdownCode = -1;
        joinInProgress = false;
        idleTimeout = false;
        recovering = false;
        setSuspended(false);
        // With memberInfo null, updateSeatState must not be called until setMemberInfo supplies a
        // new value.
        setMemberInfo(null);
        ackPending = false;
        suspended = false;
        loading = false;
        reconnected = false;
        speakMode = 1;
        defaultSpeakMode = 2;
        // stopScrawlTimer sends its event whether or not a scrawl timer exists.
        stopRestoreTimer();
        stopScrawlTimer();
        lastHint = "";
        musicDisplayed = false;
        thumbUpLimit = 0;
    }

    /**
     * Maps a close code to user-facing text: 0 and 6 give the normal-shutdown string, 1 its own
     * string, and any other code the generic disconnect string with the code appended in
     * parentheses; for example code 42 yields that string followed by "(42)".
     */
    public static String getShutdownMessage(int code)
    {
        if (code != 6)
        {
            switch (code)
            {
            case 0:
                return AppUtils.getContext().getString(R.string.chat_room_shutdown_normal);

            case 1:
                return AppUtils.getContext().getString(R.string.chat_room_shutdown_pcms_disconnect);

            default:
                return AppUtils.getContext().getString(R.string.chat_room_shutdown_pcc_disconnect) + "(" + code + ")";
            }
        }
        return AppUtils.getContext().getString(R.string.chat_room_shutdown_normal);
    }

    /**
     * Shows a modal prompt on the current activity explaining why the room closed. The exit button
     * always appears; the rejoin button appears only for a user who is not the owner, when the
     * code is neither 0 nor 6, and while the user is online with a network connection. It returns
     * quietly when no activity is running, and any exception while building or showing the dialog
     * is printed and swallowed.
     */
    public static void showShutdownDialog()
    {
        Activity activity = AppUtils.getCurrentActivity();
        if (!ActivityHelper.isActivityRunning(activity))
        {
            return;
        }
        try
        {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            String message;
            if (shutdownCode == 6)
            {
                message = AppUtils.getContext().getString(R.string.chat_room_shutdown_normal);
            } else
            {
                message = getShutdownMessage(shutdownCode);
            }
            builder.setMessage(message);
            builder.setPositiveButton(R.string.common_exit, new android.content.DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int i)
                {
                    // shutdownCode is read when the button is clicked, not when the dialog is
                    // built. A normal close (code 0) of a room whose state is 0 also removes that
                    // room from RoomListCenter before leaving.
                    if (shutdownCode == 0 && currentRoom != null && currentRoom.getRoomState() == 0)
                    {
                        RoomListCenter.removeRoom(currentRoom.getRoomId());
                    }
                    // Leaving the room and sending both events are handed to
                    // Dispatcher.runOnCommonThread instead of being done inside the click
                    // callback.
                    Dispatcher.runOnCommonThread(new Runnable() {

                        public void run()
                        {
                            ChatRoomManagers.exitRoom();
                            MessageProxy.sendEmptyMessage(40120033);
                            MessageProxy.sendEmptyMessage(40120016);
                        }

                    });
                }

            });
            if (currentRoom != null && currentRoom.getOwnerId() != MasterManager.getMasterId() && shutdownCode != 0 && shutdownCode != 6 && MasterManager.isUserOnline() && NetworkHelper.isConnected(AppUtils.getContext()))
            {
                builder.setNegativeButton(R.string.chat_room_rejoin, new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int i)
                    {
                        Dispatcher.runOnCommonThread(new Runnable() {

                            public void run()
                            {
                                // Rejoin differs from exit only by calling
                                // ChatRoomManager.createSession before exitRoom, and by not
                                // sending 40120016 or touching RoomListCenter.
                                ChatRoomManager.createSession();
                                ChatRoomManagers.exitRoom();
                                MessageProxy.sendEmptyMessage(40120033);
                            }

                        });
                    }

                });
            }
            // Repeats the exit button's room-list removal and exit, but sends only the 40120033
            // event.
            builder.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog)
                {
                    if (shutdownCode == 0 && currentRoom != null && currentRoom.getRoomState() == 0)
                    {
                        RoomListCenter.removeRoom(currentRoom.getRoomId());
                    }
                    Dispatcher.runOnCommonThread(new Runnable() {

                        public void run()
                        {
                            ChatRoomManagers.exitRoom();
                            MessageProxy.sendEmptyMessage(40120033);
                        }

                    });
                }

            });
            Dialog dialog = builder.create();
            // Neither the back key nor a touch outside dismisses the dialog, so the user has to
            // press one of its buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Zero seconds means the room has closed now; the handling is posted to the main-thread
     * handler, where the code is stored in shutdownCode and exactly one outcome is picked. Any
     * other value, including a negative one, only starts the visible shutdown countdown. The
     * handler is used directly, so initialize must have run.
     */
    static void onRoomClosed(int seconds, int code)
    {
        if (seconds == 0)
        {
            handler.post(new Runnable() {

                public void run()
                {
                    shutdownCode = code;
                    // For 107 and 113, when no activity exists or the permission prompt was
                    // already requested, nothing further happens.
                    if (code == 107 || code == 113)
                    {
                        if (AppUtils.getCurrentActivity() != null && !isRecordPermissionRequested())
                        {
                            AppUtils.showRequestRecordPermissionDialog(AppUtils.getCurrentActivity());
                            return;
                        }
                    } else
                    {
                        // Only abnormal codes below 100 try a reconnect, and only when
                        // ChatRoomReconnector allows it; for example code 5 reconnects, while 0, 6
                        // or 150 fall through to the exit or dialog branches.
                        if (shutdownCode != 0 && shutdownCode != 6 && shutdownCode < 100 && ChatRoomReconnector.canReconnect())
                        {
                            Dispatcher.runOnCommonThread(new Runnable() {

                                public void run()
                                {
                                    ChatRoomReconnector.reconnect(ChatRoomManager.getRoomData());
                                }

                            });
                            return;
                        }
                        // While inRoom is true the close is reported with two events and a toast,
                        // and the room is left without a dialog.
                        if (inRoom)
                        {
                            MessageProxy.sendEmptyMessage(40120016);
                            MessageProxy.sendEmptyMessage(40120033);
                            AppUtils.showToast(getShutdownMessage(code));
                            Dispatcher.runOnCommonThread(new Runnable() {

                                public void run()
                                {
                                    ChatRoomManagers.exitRoom();
                                }

                            });
                            return;
                        }
                        // When inRoom is false and the permission prompt was already requested,
                        // the close ends with no UI at all.
                        if (!isRecordPermissionRequested())
                        {
                            showShutdownDialog();
                            return;
                        }
                    }
                }

            });
            return;
        } else
        {
            startShutdownCountdown(seconds);
            return;
        }
    }

    static void cancelShutdown()
    {
        stopShutdownCountdown();
    }

    /**
     * State 1 sets recovering and arms a 5000 ms timeout (message 8), whose handler resets
     * SeatStateCache and sends 40120028 again; any other state clears the flag and cancels that
     * timeout. The same event is sent in both cases.
     */
    static void setRecoverState(int state)
    {
        if (state == 1)
        {
            recovering = true;
            handler.sendEmptyMessageDelayed(8, 5000L);
        } else
        {
            recovering = false;
            handler.removeMessages(8);
        }
        MessageProxy.sendEmptyMessage(40120028);
    }

    /**
     * Returns the shared holder itself, so callers see every later setText, setDuration and
     * setMessageBody made here.
     */
    public static RoomDataHolder getRoomNewsView()
    {
        return roomNewsView;
    }

    /**
     * The duration is in seconds; showNextToast multiplies it by 1000 for the handler delay.
     */
    static void addToast(String text, int duration)
    {
        ToastMessage toast = new ToastMessage(text, duration);
        toastQueue.add(toast);
        processPendingNews();
    }

    /**
     * Stores the remaining seconds and arms the first one-second tick (message 2); RoomHandler
     * decrements and re-arms it. While message 2 is pending, showShutdownTimer wins over every
     * source except toasts.
     */
    static void startShutdownCountdown(int seconds)
    {
        shutdownCountdown = seconds;
        MessageProxy.sendEmptyMessage(40120067);
        handler.sendEmptyMessageDelayed(2, 1000L);
        processPendingNews();
    }

    /**
     * Cancels the tick, sets the count to zero and refreshes the bar, so the countdown text gives
     * way to the next pending item or to an empty bar. The null check lets this run when no
     * handler exists.
     */
    static void stopShutdownCountdown()
    {
        if (handler != null)
        {
            handler.removeMessages(2);
        }
        shutdownCountdown = 0;
        MessageProxy.sendEmptyMessage(40120067);
        processPendingNews();
    }

    /**
     * News about the room owner is ignored. Any waiting member item is dropped before the new one
     * is added, so at most one waits behind the item on screen and only the newest survives.
     */
    static void addMemberNews(InviteMessage news)
    {
        if (currentRoom != null && currentRoom.getOwnerId() != news.getUserId())
        {
            if (memberNewsQueue.size() > 0)
            {
                memberNewsQueue.clear();
            }
            memberNewsQueue.add(news);
            AppLogger.i("sMemberNewsFeeds : ---------------> " + memberNewsQueue.size());
            processPendingNews();
        }
    }

    /**
     * Unlike addMemberNews this neither drops waiting items nor filters out the owner, and it
     * needs memberNewsQueue to exist.
     */
    static void appendMemberNews(InviteMessage news)
    {
        memberNewsQueue.add(news);
        processPendingNews();
    }

    /**
     * Ignored when no room is loaded; otherwise the item is queued and the bar refreshed at once.
     * The solo-mode, scrawl and admin adders follow the same pattern with their own queues.
     */
    public static void addDynamicNews(InviteMessage news)
    {
        if (currentRoom != null)
        {
            dynamicQueue.add(news);
            processPendingNews();
        }
    }

    public static void addScrawlNews(InviteMessage news)
    {
        if (currentRoom != null)
        {
            scrawlQueue.add(news);
            processPendingNews();
        }
    }

    public static void addAdminNews(InviteMessage news)
    {
        if (currentRoom != null)
        {
            adminQueue.add(news);
            processPendingNews();
        }
    }

    public static void addSoloModeNews(InviteMessage news)
    {
        if (currentRoom != null)
        {
            soloModeQueue.add(news);
            processPendingNews();
        }
    }

    /**
     * Kick, blacklist and mute notices share textQueue, and notices about the owner are dropped;
     * showKickNews picks the wording by type.
     */
    static void addKickNews(InviteMessage news)
    {
        if (currentRoom != null && currentRoom.getOwnerId() != news.getUserId())
        {
            textQueue.add(news);
            processPendingNews();
        }
    }

    /**
     * Stores a one-shot tip that showSpeakLimitTips consumes by setting speakLimitMode back to -1.
     * A second call before display overwrites the first, so only the newest values are shown.
     */
    static void setSpeakLimit(int mode, int value)
    {
        if (currentRoom != null)
        {
            speakLimitMode = mode;
            speakLimitValue = value;
            processPendingNews();
        }
    }

    /**
     * Returns the configured interval in seconds, 300 by default; unlike startLikeTimer it does
     * not replace a zero or negative value.
     */
    public static int getLikeInterval()
    {
        return ServerConfig.getInteger(ServerConfig.CHAT_ROOM_LIKE_INTERVAL, 300);
    }

    /**
     * Restarts the cooldown for a signed-in user. The count is the configured interval, replaced
     * by 300 when not positive, plus one, because the first run happens at once and decrements
     * immediately. For an interval of 300 the count is set to 301, the first run reports 300, and
     * 300 seconds later it reaches 0, the timer stops and the zero and ready events are sent.
     */
    public static void startLikeTimer()
    {
        if (MasterManager.getMaster().getUserId() != 0)
        {
            stopLikeTimer();
            likeCountdown = ServerConfig.getInteger(ServerConfig.CHAT_ROOM_LIKE_INTERVAL, 300);
            if (likeCountdown <= 0)
            {
                likeCountdown = 300;
            }
            likeCountdown = likeCountdown + 1;
            likeTimer = new Timer();
            likeTimer.schedule(new TimerTask() {

                public void run()
                {
                    RoomUiManager.likeCountdown = RoomUiManager.likeCountdown - 1;
                    if (RoomUiManager.likeCountdown > 0)
                    {
                        MessageProxy.sendMessage(40120061, RoomUiManager.likeCountdown);
                        return;
                    } else
                    {
                        RoomUiManager.stopLikeTimer();
                        MessageProxy.sendMessage(40120061, 0);
                        MessageProxy.sendEmptyMessage(40120057);
                        return;
                    }
                }

            }, 0L, 1000L);
        }
    }

    private static void stopLikeTimer()
    {
        if (likeTimer != null)
        {
            likeTimer.cancel();
            likeTimer = null;
        }
    }

    /**
     * Keeps the mic switch disabled while a per-second countdown runs, then re-enables it and
     * sends the finish event. Nothing happens without a switch set through setMicSwitch, and for a
     * user with id 0 only countdownSeconds is stored. The first run is immediate, so 10 reports 9
     * at once and finishes about 9 seconds later, while 1 or less finishes on the first run.
     */
    public static void startCountdown(int seconds)
    {
        if (getMicSwitch() == null)
        {
            return;
        }
        countdownSeconds = seconds;
        if (MasterManager.getMaster().getUserId() != 0)
        {
            micSwitch.setEnabled(false);
            stopCountdownTimer();
            // Although named shutdownTimer, this field holds the mic countdown timer;
            // stopCountdownTimer cancels it and the room-close countdown uses handler message 2
            // instead.
            shutdownTimer = new Timer();
            shutdownTimer.schedule(new TimerTask() {

                public void run()
                {
                    RoomUiManager.countdownSeconds = RoomUiManager.countdownSeconds - 1;
                    if (RoomUiManager.countdownSeconds > 0)
                    {
                        MessageProxy.sendMessage(40120298, RoomUiManager.countdownSeconds);
                        return;
                    } else
                    {
                        // micSwitch is read again on the timer thread; uninitialize stops this
                        // timer before it clears micSwitch.
                        RoomUiManager.micSwitch.setEnabled(true);
                        RoomUiManager.stopCountdownTimer();
                        MessageProxy.sendMessage(40120298, 0);
                        MessageProxy.sendMessage(40120299);
                        return;
                    }
                }

            }, 0L, 1000L);
        }
    }

    private static void stopCountdownTimer()
    {
        if (shutdownTimer != null)
        {
            shutdownTimer.cancel();
            shutdownTimer = null;
        }
    }

    // Shows the first pending news source in priority order; clears the news bar when none is pending.
    private static void processPendingNews()
    {
        // Each show method returns true both when it displays something and when its own display
        // timeout is still pending, and the chain stops at the first true. A busy higher source
        // therefore holds back every lower one until its handler message fires and calls this
        // again. The bar is emptied only when all of them return false.
        if (!showNextToast() && !showShutdownTimer() && !showKickNews() && !showSpeakLimitTips() && !showLiveVideoNews() && !showSoloModeNews() && !showGiftNews() && !showMemberNews() && !showDynamicNews() && !showThumbUpNews() && !showScrawlNews() && !showMagicFingerNews() && !showAdminNews())
        {
            roomNewsView.setMessageBody(null);
            roomNewsView.setText("");
            MessageProxy.sendEmptyMessage(40120045);
        }
    }

    /**
     * A pending message 1 means a toast is on screen, so the method returns true and lower sources
     * wait; with no handler it also returns true, so nothing else is shown or cleared. Toasts come
     * first, so a new toast replaces the current item at once, even before that item's own timeout
     * has run.
     */
    private static synchronized boolean showNextToast()
    {
        if (handler != null && !handler.hasMessages(1))
        {
            if (!toastQueue.isEmpty())
            {
                // Cancels a pending member-news timeout (message 3), so that item's timer no
                // longer refreshes the bar once the toast replaces it.
                handler.removeMessages(3);
                ToastMessage toast = toastQueue.poll();
                roomNewsView.setText(toast.getText());
                // For example a duration of 2 keeps the toast up for 2000 ms before message 1 runs
                // processPendingNews again.
                handler.sendEmptyMessageDelayed(1, toast.getDuration() * 1000);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Counts as shown for as long as a tick (message 2) is pending. The text is rebuilt on every
     * call, so the processPendingNews run by each tick refreshes the digits.
     */
    @SuppressLint("DefaultLocale")
    private static synchronized boolean showShutdownTimer()
    {
        boolean shown = true;
        if (handler != null && handler.hasMessages(2))
        {
            String prefix = AppUtils.getContext().getString(R.string.chat_room_shutdown_timer_prefix);
            String suffix = AppUtils.getContext().getString(R.string.chat_room_shutdown_timer_suffix);
            // Minutes, an apostrophe, two-digit seconds, then a double quote; for example 125
            // seconds becomes 2'05".
            String time = shutdownCountdown / 60 + "'" + String.format("%02d", Integer.valueOf(shutdownCountdown % 60)) + "\"";
            roomNewsView.setText(TextUtils.concat(prefix, RoomHelper.tintText(time), suffix));
            MessageProxy.sendEmptyMessage(40120045);
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Shows one kick, blacklist or mute notice for 3 seconds (message 4). The name comes from the
     * user card, falling back to the name carried in the message, and is emoji-parsed and tinted
     * before the suffix.
     */
    private static synchronized boolean showKickNews()
    {
        if (textQueue != null && !textQueue.isEmpty())
        {
            if (handler.hasMessages(4))
            {
                return true;
            }
            InviteMessage news = textQueue.poll();
            CharSequence cardName = UserCardLoader.getUserName(news.getUserId());
            CharSequence userName = cardName;
            if (TextUtils.isEmpty(cardName))
            {
                userName = news.getUserName();
            }
            SpannableStringBuilder containFaceString = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), (String)userName, ParseIOSEmoji.EmojiType.SMALL);
            String suffix = "";
            // Type 3 formats a fixed suffix with an empty name; types 4 to 6 name the operator's
            // role through formatRoleText; any other type leaves the suffix empty.
            if (news.getType() == 3)
            {
                suffix = formatWithName("", R.string.chat_room_kick_out_suffix);
            } else
            if (news.getType() == 4)
            {
                suffix = formatRoleText(news.getOperatorId(), R.string.chat_room_be_added_blacklist);
            } else
            if (news.getType() == 5)
            {
                suffix = formatRoleText(news.getOperatorId(), R.string.chat_room_forbid_by_owner_suffix);
            } else
            if (news.getType() == 6)
            {
                suffix = formatRoleText(news.getOperatorId(), R.string.chat_room_forbid_by_admin_suffix);
            }
            roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), " ", suffix));
            handler.sendEmptyMessageDelayed(4, 3000L);
            MessageProxy.sendEmptyMessage(40120045);
            return true;
        }
        return false;
    }

    /**
     * While message 7 is pending the earlier tip stays up and the new values remain stored for the
     * next pass. Otherwise the values are consumed and text is set only when ChatRoomManager's
     * speak mode is 1: a positive mode gives the formatted tip with a role title and the mode
     * number, 0 or less gives the default tip.
     */
    private static synchronized boolean showSpeakLimitTips()
    {
        int mode = speakLimitMode;
        if (mode == -1)
        {
            return false;
        }
        if (handler.hasMessages(7))
        {
            return true;
        }
        // Cleared before display, so the same tip is not shown twice. In speak modes other than 1
        // the bar keeps its previous text, yet the 3-second timeout is armed and true is returned.
        speakLimitMode = -1;
        if (ChatRoomManager.getSpeakMode() == 1)
        {
            if (mode > 0)
            {
                String format = AppUtils.getContext().getString(R.string.chat_room_limit_speak_mode_tips_format);
                // speakLimitValue goes to getRoleTitle, which treats it as a user id to choose the
                // owner or manager title.
                roomNewsView.setText(String.format(Locale.getDefault(), format, getRoleTitle(speakLimitValue), String.valueOf(mode)));
            } else
            {
                roomNewsView.setText(AppUtils.getContext().getString(R.string.chat_room_limit_speak_mode_tips_default));
            }
        }
        handler.sendEmptyMessageDelayed(7, 3000L);
        MessageProxy.sendEmptyMessage(40120045);
        return true;
    }

    /**
     * Shows one gift item for 3 seconds (message 10). A type 2 item is still consumed and holds
     * the bar for 3 seconds, but leaves its text unchanged.
     */
    private static synchronized boolean showGiftNews()
    {
        boolean shown;
        if (giftQueue != null && !giftQueue.isEmpty())
        {
            if (handler.hasMessages(10))
            {
                shown = true;
            } else
            {
                GiftMessage3 giftMessage = giftQueue.poll();
                if (giftMessage.getType() != 2)
                {
                    String name = ProfileUiHelper.resolveDisplayName(giftMessage.getUserId(), UserCardLoader.getUserCard(giftMessage.getUserId(), null), giftMessage.getUserName());
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(name), " ", AppUtils.getContext().getText(R.string.chat_room_distribute_gift_news_notify)));
                }
                handler.sendEmptyMessageDelayed(10, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Start and stop notices for two features, chosen by type: 7 and 12 start, 8 and 14 stop. Any
     * other type is consumed without changing the text, but still holds the bar for 3 seconds
     * (message 11). Types 8 and 14 read currentRoom, so a room must be loaded.
     */
    private static synchronized boolean showLiveVideoNews()
    {
        boolean shown;
        if (liveVideoQueue != null && !liveVideoQueue.isEmpty())
        {
            if (handler.hasMessages(11))
            {
                shown = true;
            } else
            {
                InviteMessage news = liveVideoQueue.poll();
                if (news == null)
                {
                    return false;
                }
                String name = UserCardLoader.getUserName(news.getUserId());
                SpannableStringBuilder containFaceString = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                if (news.getType() == 7)
                {
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.chat_room_live_video_start_message)));
                } else
                if (news.getType() == 8)
                {
                    // A stop reported by someone other than the target, when the target is the
                    // owner, wraps the reporter's name between two fixed strings. A stop by the
                    // owner uses a fixed tinted label instead of a name, and any other stop uses
                    // the reporter's name.
                    if (news.getUserId() != news.getTargetId() && news.getTargetId() == currentRoom.getOwnerId())
                    {
                        roomNewsView.setText(TextUtils.concat(AppUtils.getContext().getString(R.string.chat_room_live_video_stop_message_1), RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.chat_room_live_video_stop_message_2)));
                    } else
                    if (news.getUserId() == currentRoom.getOwnerId())
                    {
                        roomNewsView.setText(TextUtils.concat(RoomHelper.tintText("\u623F\u4E3B"), AppUtils.getContext().getString(R.string.chat_room_live_video_stop_message)));
                    } else
                    {
                        roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.chat_room_live_video_stop_message)));
                    }
                } else
                if (news.getType() == 12)
                {
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.chat_room_share_screen_start_message)));
                } else
                if (news.getType() == 14)
                {
                    if (news.getUserId() != news.getTargetId() && news.getTargetId() == currentRoom.getOwnerId())
                    {
                        roomNewsView.setText(TextUtils.concat(AppUtils.getContext().getString(R.string.chat_room_live_video_stop_message_1), RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.chat_room_share_screen_stop_message_2)));
                    } else
                    if (news.getUserId() == currentRoom.getOwnerId())
                    {
                        roomNewsView.setText(TextUtils.concat(RoomHelper.tintText("\u623F\u4E3B"), AppUtils.getContext().getString(R.string.chat_room_share_screen_stop_message)));
                    } else
                    {
                        roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.chat_room_share_screen_stop_message)));
                    }
                }
                handler.sendEmptyMessageDelayed(11, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Shows the user's emoji-parsed, tinted name followed by one fixed string for 3 seconds
     * (message 13); the item's type is not checked.
     */
    private static synchronized boolean showDynamicNews()
    {
        boolean shown;
        if (dynamicQueue != null && !dynamicQueue.isEmpty())
        {
            if (handler.hasMessages(13))
            {
                shown = true;
            } else
            {
                InviteMessage news = dynamicQueue.poll();
                if (news == null)
                {
                    return false;
                }
                String name = UserCardLoader.getUserName(news.getUserId());
                SpannableStringBuilder containFaceString = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.music_room_dynamic_message)));
                handler.sendEmptyMessageDelayed(13, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Types 10 and 11 use the host's name from ChatRoomManager's current room data, not the item's
     * user. Other types are consumed without changing the text but still hold the bar for 3
     * seconds (message 14).
     */
    private static synchronized boolean showThumbUpNews()
    {
        boolean shown;
        if (thumbUpQueue != null && !thumbUpQueue.isEmpty())
        {
            if (handler.hasMessages(14))
            {
                shown = true;
            } else
            {
                InviteMessage news = thumbUpQueue.poll();
                if (news == null)
                {
                    return false;
                }
                int type = news.getType();
                if (type == 10)
                {
                    CharSequence hostName = UserCardLoader.getUserName(ChatRoomManager.getRoomData().getHostId());
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(hostName), AppUtils.getContext().getString(R.string.chat_room_room_open_thumb_up_flowers)));
                } else
                if (type == 11)
                {
                    CharSequence hostName = UserCardLoader.getUserName(ChatRoomManager.getRoomData().getHostId());
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(hostName), AppUtils.getContext().getString(R.string.chat_room_room_close_thumb_up_flowers)));
                }
                handler.sendEmptyMessageDelayed(14, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Only the presence of an item matters: every item shows the same fixed tinted label and text
     * for 3 seconds (message 15).
     */
    private static synchronized boolean showScrawlNews()
    {
        boolean shown;
        if (scrawlQueue != null && !scrawlQueue.isEmpty())
        {
            if (handler.hasMessages(15))
            {
                shown = true;
            } else
            {
                InviteMessage news = scrawlQueue.poll();
                if (news == null)
                {
                    return false;
                }
                CharSequence text = RoomHelper.tintText("\u623F\u4E3B");
                text = TextUtils.concat(text, AppUtils.getContext().getString(R.string.chat_room_owner_open_scrawl));
                roomNewsView.setText(text);
                handler.sendEmptyMessageDelayed(15, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * The item's type selects the effect name through RoomHelper.getMagicFingerName, and that name
     * fills all three arguments of the format string; the result shows for 3 seconds (message 16).
     */
    private static synchronized boolean showMagicFingerNews()
    {
        boolean shown;
        if (magicFingerQueue != null && !magicFingerQueue.isEmpty())
        {
            if (handler.hasMessages(16))
            {
                shown = true;
            } else
            {
                InviteMessage news = magicFingerQueue.poll();
                if (news == null)
                {
                    return false;
                }
                String name = ProfileUiHelper.resolveDisplayName(news.getUserId(), null, UserCardLoader.getUserName(news.getUserId()));
                SpannableStringBuilder containFaceString = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                String magicName = RoomHelper.getMagicFingerName(news.getType());
                String tips = String.format(AppUtils.getContext().getString(R.string.magic_finger_use_tips), magicName, magicName, magicName);
                roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), tips));
                handler.sendEmptyMessageDelayed(16, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Formats the resolved, emoji-parsed name into the tip string, places a tinted title string in
     * front and shows the result for 3 seconds (message 17).
     */
    private static synchronized boolean showAdminNews()
    {
        boolean shown;
        if (adminQueue != null && !adminQueue.isEmpty())
        {
            if (handler.hasMessages(17))
            {
                shown = true;
            } else
            {
                InviteMessage news = adminQueue.poll();
                if (news == null)
                {
                    return false;
                }
                String name = ProfileUiHelper.resolveDisplayName(news.getUserId(), null, UserCardLoader.getUserName(news.getUserId()));
                SpannableStringBuilder containFaceString = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                String tips = String.format(AppUtils.getContext().getString(R.string.chat_room_daodao_admin_dynamic_tips), containFaceString);
                CharSequence text = RoomHelper.tintText(AppUtils.getContext().getString(R.string.werewolf_room_master));
                text = TextUtils.concat(text, tips);
                roomNewsView.setText(text);
                handler.sendEmptyMessageDelayed(17, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * An item from the room owner shows a fixed tinted label, any other user their emoji-parsed
     * name, both followed by the same text for 3 seconds (message 12). currentRoom must be loaded.
     */
    private static synchronized boolean showSoloModeNews()
    {
        boolean shown;
        if (soloModeQueue != null && !soloModeQueue.isEmpty())
        {
            if (handler.hasMessages(12))
            {
                shown = true;
            } else
            {
                InviteMessage news = soloModeQueue.poll();
                if (news == null)
                {
                    return false;
                }
                if (news.getUserId() == currentRoom.getOwnerId())
                {
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText("\u623F\u4E3B"), AppUtils.getContext().getString(R.string.chat_room_solo_open_mode)));
                } else
                {
                    String name = UserCardLoader.getUserName(news.getUserId());
                    SpannableStringBuilder containFaceString = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), name, ParseIOSEmoji.EmojiType.SMALL);
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(containFaceString), AppUtils.getContext().getString(R.string.chat_room_solo_open_mode)));
                }
                handler.sendEmptyMessageDelayed(12, 3000L);
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Member news ranks below gift news and above dynamic news. Unlike the other sources, its
     * timeout (message 3) uses roomNewsView's duration, which type 1 items set from the joiner's
     * wealth level.
     */
    private static synchronized boolean showMemberNews()
    {
        boolean shown;
        if (memberNewsQueue != null && !memberNewsQueue.isEmpty())
        {
            if (handler.hasMessages(3))
            {
                shown = true;
            } else
            {
                InviteMessage news = memberNewsQueue.poll();
                if (news == null)
                {
                    return false;
                }
                // The profile display name is used when it is not empty; otherwise the name
                // carried in the message.
                CharSequence displayName = ProfileUiHelper.getDisplayName(news.getUserId(), UserCardLoader.getUserCard(news.getUserId(), null));
                CharSequence name;
                if (TextUtils.isEmpty(displayName))
                {
                    name = news.getUserName();
                } else
                {
                    name = displayName;
                }
                CharSequence nameText = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), (String)name, ParseIOSEmoji.EmojiType.SMALL);
                // Sets the plain-string name first, with any spans dropped by toString; types 1, 2
                // and 12 then replace it with spanned text, and other types keep this plain name.
                roomNewsView.setText(RoomHelper.tintText(nameText).toString());
                if (news.getType() == 1)
                {
                    DynamicMessageBody body = news.getMessageBody();
                    if (body != null)
                    {
                        // Higher wealth levels keep the join news on screen longer.
                        ConfigRow levelRow = ConfigTableManager.getConfigTable(WealthLevelTable.class).getLevelByNumber(body.getLevelId());
                        // Levels 11 to 19 give 3000 ms, 20 to 28 give 4000 ms, 29 to 38 give 5000
                        // ms, and any other level 3000 ms; for example level 25 stays 4 seconds. A
                        // type 1 item without a body keeps whatever duration was set before.
                        if (levelRow.getLevel() >= 11 && levelRow.getLevel() <= 19)
                        {
                            roomNewsView.setDuration(3000);
                        } else
                        if (levelRow.getLevel() >= 20 && levelRow.getLevel() <= 28)
                        {
                            roomNewsView.setDuration(4000);
                        } else
                        if (levelRow.getLevel() >= 29 && levelRow.getLevel() <= 38)
                        {
                            roomNewsView.setDuration(5000);
                        } else
                        {
                            roomNewsView.setDuration(3000);
                        }
                    }
                    String targetName = ProfileUiHelper.getDisplayName(news.getTargetId(), UserCardLoader.getUserCard(news.getTargetId(), null));
                    if (TextUtils.isEmpty(targetName))
                    {
                        targetName = news.getTargetName();
                    }
                    SpannableStringBuilder targetText = ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), targetName, ParseIOSEmoji.EmojiType.SMALL);
                    // Join type 1 and 2 texts include the target's name, taken from the profile or
                    // the message; any other join type uses the plain joined text. Every branch
                    // also attaches the item's message body to the holder.
                    switch (news.getJoinType())
                    {
                    default:
                        roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(nameText), " \u8FDB\u5165\u623F\u95F4"));
                        roomNewsView.setMessageBody(news.getMessageBody());
                        break;

                    case 1:
                        roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(nameText), "\u8DDF\u7740", RoomHelper.tintText(targetText), " \u8FDB\u5165\u623F\u95F4"));
                        roomNewsView.setMessageBody(news.getMessageBody());
                        break;

                    case 2:
                        roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(nameText), "\u88AB", RoomHelper.tintText(targetText), "\u9080\u8BF7 \u8FDB\u5165\u623F\u95F4"));
                        roomNewsView.setMessageBody(news.getMessageBody());
                        break;
                    }
                } else
                if (news.getType() == 2)
                {
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText(nameText), " \u9000\u51FA\u623F\u95F4"));
                    roomNewsView.setDuration(3000);
                } else
                if (news.getType() == 12)
                {
                    roomNewsView.setText(TextUtils.concat(RoomHelper.tintText("\u623F\u4E3B"), AppUtils.getContext().getString(R.string.chat_room_daodao_msg_restore_tips)));
                    roomNewsView.setDuration(3000);
                }
                // getDuration returns the last value set, so an item that sets none reuses the
                // previous item's duration.
                handler.sendEmptyMessageDelayed(3, roomNewsView.getDuration());
                MessageProxy.sendEmptyMessage(40120045);
                return true;
            }
        } else
        {
            shown = false;
        }
        return shown;
    }

    /**
     * Caps the backlog: with more than 11 gifts waiting, the whole queue is dropped before adding,
     * so it never holds more than 12; for example the 13th add clears 12 entries and leaves 1.
     */
    public static void addPendingMessage(GiftMessage2 giftMessage)
    {
        if (pendingMessages.size() > 11)
        {
            pendingMessages.clear();
        }
        pendingMessages.add(giftMessage);
    }

    /**
     * Returns null both when the queue is empty and when it does not exist.
     */
    public static GiftMessage2 peekPendingMessage()
    {
        if (pendingMessages != null)
        {
            return pendingMessages.peek();
        } else
        {
            return null;
        }
    }

    public static GiftMessage2 pollPendingMessage()
    {
        if (pendingMessages != null)
        {
            return pendingMessages.poll();
        } else
        {
            return null;
        }
    }

    public static void setLastMessage(GiftMessage2 giftMessage)
    {
        lastMessage = giftMessage;
    }

    public static void clearLastMessage()
    {
        lastMessage = null;
    }

    /**
     * Stored only while inRoom is false; while in a room the info is discarded.
     */
    public static void addPendingOp(MemberJoinInfo joinInfo)
    {
        if (!inRoom)
        {
            pendingOpQueue.add(joinInfo);
        }
    }

    public static int getThumbUpDuration()
    {
        return thumbUpDuration;
    }

    public static void setThumbUpDuration(int value)
    {
        thumbUpDuration = value;
    }

    public static boolean isRecovering()
    {
        return recovering;
    }

    public static DaodaoUserInfo getRoomSettings()
    {
        return roomSettings;
    }

    /**
     * The open flag and update time are always copied. Counts, level, duration and limit are
     * copied only when positive, so a 0 in the update keeps the earlier value. The argument must
     * not be null.
     */
    public static void updateRoomSettings(DaodaoUserInfo userInfo)
    {
        roomSettings.setOpen(userInfo.isOpen());
        if (userInfo.getThumbUpCount() > 0)
        {
            roomSettings.setThumbUpCount(userInfo.getThumbUpCount());
        }
        if (userInfo.getFlowerCount() > 0)
        {
            roomSettings.setFlowerCount(userInfo.getFlowerCount());
        }
        if (userInfo.getLevel() > 0)
        {
            roomSettings.setLevel(userInfo.getLevel());
        }
        if (userInfo.getDuration() > 0)
        {
            roomSettings.setDuration(userInfo.getDuration());
        }
        if (userInfo.getLimit() > 0)
        {
            roomSettings.setLimit(userInfo.getLimit());
        }
        roomSettings.setUpdateTime(userInfo.getUpdateTime());
    }

    public static long getLastShowTime()
    {
        return lastShowTime;
    }

    public static void setLastShowTime(long l)
    {
        lastShowTime = l;
    }

    /**
     * Shown at most once per install: skipped when UserSettings already records the idle tip.
     * Otherwise, after 30 seconds the task records it, sets idleTimeout and sends the event. An
     * existing Timer is reused, so a second call before stopRestoreTimer schedules another task on
     * the same timer.
     */
    public static void startRestoreTimer()
    {
        if (UserSettings.isIdleTipShown())
        {
            return;
        }
        if (restoreTimer == null)
        {
            restoreTimer = new Timer();
        }
        restoreTimer.schedule(new TimerTask() {

            public void run()
            {
                UserSettings.setIdleTipShown(true);
                RoomUiManager.idleTimeout = true;
                MessageProxy.sendEmptyMessage(40120273);
            }

        }, 30000L);
    }

    public static void stopRestoreTimer()
    {
        if (restoreTimer != null)
        {
            restoreTimer.cancel();
            restoreTimer = null;
        }
    }

    public static boolean isIdleTimeout()
    {
        return idleTimeout;
    }

    public static void setIdleTimeout(boolean value)
    {
        idleTimeout = value;
    }

    public static void setSuspended(boolean value)
    {
        suspended = value;
    }

    public static boolean isSuspended()
    {
        return suspended;
    }

    public static GraffitiInfo getMemberInfo()
    {
        return memberInfo;
    }

    public static void setMemberInfo(GraffitiInfo graffitiInfo)
    {
        memberInfo = graffitiInfo;
    }

    public static void setReconnected(boolean value)
    {
        reconnected = value;
    }

    public static String getRoomNotice()
    {
        return roomNotice;
    }

    public static void setRoomNotice(String value)
    {
        roomNotice = value;
    }

    /**
     * Splits thumbUpDuration seconds into minutes and leftover seconds for the format string; for
     * example 150 gives 2 and 30.
     */
    public static String getThumbUpCloseTips()
    {
        int i = thumbUpDuration / 60;
        int j = thumbUpDuration - i * 60;
        return String.format(AppUtils.getContext().getString(R.string.chat_room_room_owner_close_thumb_up_flowers_tips), Integer.valueOf(i), Integer.valueOf(j));
    }

    public static void setSpeakMode(int value)
    {
        speakMode = value;
    }

    /**
     * Changes only the first seat whose id matches, and the change event is sent even when none
     * matches. memberInfo must be set, and uninitialize clears it.
     */
    public static void updateSeatState(int seatId, int state)
    {
        for (GraffitiSeatInfo seat : memberInfo.getSeats())
        {
            if (seat.getSeatId() == seatId)
            {
                seat.setState(state);
                break;
            }
        }

        MessageProxy.sendEmptyMessage(40120287);
    }

    public static int getSpeakMode()
    {
        return speakMode;
    }

    public static void setDefaultSpeakMode(int value)
    {
        defaultSpeakMode = value;
    }

    public static void stopScrawlTimer()
    {
        if (scrawlTimer != null)
        {
            scrawlTimer.cancel();
            scrawlTimer = null;
        }
        MessageProxy.sendEmptyMessage(40120408);
    }

    public static int getRoomType()
    {
        return roomType;
    }

    public static void setRoomType(int value)
    {
        roomType = value;
    }

    public static boolean isRecordPermissionRequested()
    {
        return recordPermissionRequested;
    }

    public static void setRecordPermissionRequested(boolean value)
    {
        recordPermissionRequested = value;
    }

    public static String getLastHint()
    {
        return lastHint;
    }

    public static void setLastActionTime(long l)
    {
        lastActionTime = l;
    }

    public static GiftInfo getMicSwitch()
    {
        return micSwitch;
    }

    public static void setMicSwitch(GiftInfo micSwitchInfo)
    {
        micSwitch = micSwitchInfo;
    }

    /**
     * Chooses the owner or manager title by whether userId owns the room and formats the resource
     * with that title as its one argument.
     */
    public static String formatRoleText(int userId, int resId)
    {
        String role;
        if (ChatRoomManager.isRoomOwner(userId))
        {
            role = AppUtils.getContext().getString(R.string.draw_guess_room_master);
        } else
        {
            role = AppUtils.getContext().getString(R.string.chat_room_daodao_room_manager);
        }
        return String.format(AppUtils.getContext().getString(resId), role);
    }

    /**
     * showKickNews calls this with an empty name.
     */
    public static String formatWithName(String name, int resId)
    {
        return String.format(AppUtils.getContext().getString(resId), name);
    }

    /**
     * Same owner-or-manager choice as formatRoleText, returned without formatting.
     */
    public static String getRoleTitle(int userId)
    {
        if (ChatRoomManager.isRoomOwner(userId))
        {
            return AppUtils.getContext().getString(R.string.draw_guess_room_master);
        } else
        {
            return AppUtils.getContext().getString(R.string.chat_room_daodao_room_manager);
        }
    }

    /**
     * Runs once per room session, because memberInitialized is reset by initialize and
     * uninitialize and set at the end even when nothing is queued. The local user's music info
     * must exist. Its message body, when present, is marked shown; at wealth level 11 or higher a
     * type 1 join item with join type 0 and no target is queued for the local user.
     */
    public static void showMasterJoinNews()
    {
        if (!memberInitialized)
        {
            DynamicMessageBody body = ChatRoomManagers.getMusicManager().getMusicInfo(MasterManager.getMasterId()).getMessageBody();
            if (body != null)
            {
                body.setShown(true);
                if (ConfigTableManager.getConfigTable(WealthLevelTable.class).getLevelByNumber(body.getLevelId()).getLevel() >= 11)
                {
                    InviteMessage news = new InviteMessage(MasterManager.getMasterId(), MasterManager.getMasterName(), 1);
                    news.setJoinType(0);
                    news.setTargetId(0);
                    news.setTargetName("");
                    news.setMessageBody(body);
                    // Goes through addMemberNews, which drops the item when the local user owns
                    // the room and otherwise replaces any waiting member item.
                    addMemberNews(news);
                }
            }
            memberInitialized = true;
        }
    }

    public static boolean isFlowersOpen()
    {
        return flowersOpen;
    }

    public static void setFlowersOpen(boolean value)
    {
        flowersOpen = value;
    }

    public static boolean isScrawlOpen()
    {
        return scrawlOpen;
    }

    public static int getThumbUpLimit()
    {
        return thumbUpLimit;
    }

    public static void setThumbUpLimit(int value)
    {
        thumbUpLimit = value;
    }

    private static boolean roomActive;
    private static boolean inRoom;
    private static boolean frozen;
    private static boolean recordPermissionRequested;
    /**
     * -1 while no close has happened; set inside onRoomClosed's posted runnable and read by the
     * dialog buttons when they are clicked.
     */
    private static int shutdownCode;
    private static GraffitiInfo memberInfo;
    private static AudioManager audioManager;
    private static GiftInfo micSwitch;
    private static PowerManager.WakeLock wakeLock;
    private static RoomInfo currentRoom;
    /**
     * Created by initialize and nulled by uninitialize; its pending what-codes are the busy flags
     * of the news bar's sources.
     */
    private static Handler handler;
    private static Timer likeTimer;
    private static Timer shutdownTimer;
    private static Queue<InviteMessage> textQueue;
    private static Queue<InviteMessage> memberNewsQueue;
    private static Queue<ToastMessage> toastQueue;
    private static Queue<GiftMessage2> pendingMessages;
    private static Queue<MemberJoinInfo> pendingOpQueue;
    private static Queue<GiftMessage3> giftQueue;
    private static Queue<InviteMessage> liveVideoQueue;
    private static Queue<InviteMessage> soloModeQueue;
    private static Queue<InviteMessage> dynamicQueue;
    private static Queue<InviteMessage> thumbUpQueue;
    private static Queue<InviteMessage> scrawlQueue;
    private static Queue<InviteMessage> magicFingerQueue;
    private static Queue<InviteMessage> adminQueue;
    /**
     * -1 means no speak-limit tip is pending.
     */
    private static int speakLimitMode;
    private static int speakLimitValue;
    /**
     * Seconds left before the room closes, shown by showShutdownTimer and decremented by the code
     * 2 tick.
     */
    private static int shutdownCountdown;
    /**
     * Seconds until the next like is allowed; 0 means allowed. Written by the like Timer's thread.
     */
    private static int likeCountdown;
    private static GiftMessage2 lastMessage;
    /**
     * Never reassigned in this class, so the holder returned by getRoomNewsView stays valid across
     * sessions.
     */
    private static RoomDataHolder roomNewsView = new RoomDataHolder();
    /**
     * -1 until startCountdown stores a value.
     */
    private static int countdownSeconds = -1;
    private static boolean closing = false;
    private static boolean switching = false;
    private static boolean joinInProgress = false;
    /**
     * Replaced in initialize by the list ServerConfig returns.
     */
    private static List<Integer> thumbUpFlowerIds = new ArrayList<>();
    /**
     * updateRoomSettings merges into this object field by field instead of replacing it.
     */
    private static DaodaoUserInfo roomSettings = new DaodaoUserInfo();
    private static int thumbUpDuration = 0;
    private static long lastActionTime = 0L;
    private static long lastShowTime = 0L;
    private static boolean showingDialog = false;
    private static Timer restoreTimer = null;
    private static boolean idleTimeout = false;
    private static boolean recovering = false;
    private static boolean stopped = false;
    private static boolean suspended = false;
    private static boolean ackPending = false;
    private static boolean loading = false;
    private static boolean reconnected = false;
    private static int speakMode = 1;
    private static int defaultSpeakMode = 2;
    private static Timer scrawlTimer = null;
    private static String lastHint = "";
    private static boolean displayEnabled = true;
    private static boolean musicDisplayed = false;
    private static boolean flowersOpen = false;
    private static boolean scrawlOpen = false;
    private static boolean giftNewsShown = false;
    private static String roomNotice = "";
    private static int roomType = 0;
    private static boolean memberInitialized = false;
    private static int thumbUpLimit = 0;

    /**
     * Runs on the main looper. Every display-timeout code only calls processPendingNews again;
     * when it runs, hasMessages for that code is already false, so the source that posted it no
     * longer reports busy and the next item can be chosen.
     */
    private static class RoomHandler extends Handler
    {

        public RoomHandler()
        {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
            case 1:
                RoomUiManager.processPendingNews();
                break;

            // The tick re-arms itself and refreshes the bar only while the count was above 0
            // before decrementing; the count event below is sent on every tick.
            case 2:
                if (RoomUiManager.shutdownCountdown > 0)
                {
                    RoomUiManager.shutdownCountdown--;
                    sendEmptyMessageDelayed(2, 1000L);
                    RoomUiManager.processPendingNews();
                }
                MessageProxy.sendEmptyMessage(40120067);
                break;

            case 3:
            case 4:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                RoomUiManager.processPendingNews();
                break;

            // The recover timeout set by setRecoverState: seat state is reset and the recovery
            // event is sent again.
            case 8:
                SeatStateCache.reset();
                MessageProxy.sendEmptyMessage(40120028);
                break;

            default:
                break;
            }
        }
    }

    // ---- The forms the room code calls. ----

    private static boolean ready;
    /**
     * Maps seat index to the last thumb-up gift id; every access is synchronized on the map
     * itself.
     */
    private static final android.util.SparseIntArray seatThumbUps = new android.util.SparseIntArray();

    /**
     * The one-line methods from here forward their arguments unchanged to the methods above and
     * add no logic.
     */
    public static void cancelScrawlTimer() { stopScrawlTimer(); }

    public static void enqueueDynamic(InviteMessage message) { addDynamicNews(message); }

    public static void enqueueSoloMode(InviteMessage message) { addSoloModeNews(message); }

    public static void enqueueKickNews(InviteMessage message) { addKickNews(message); }

    public static void enqueueAdminNews(InviteMessage message) { addAdminNews(message); }

    public static void enqueueScrawl(InviteMessage message) { addScrawlNews(message); }

    public static void enqueuePendingOp(MemberJoinInfo info) { addPendingOp(info); }

    public static void enqueueToast(String text, int seconds) { addToast(text, seconds); }

    /**
     * Despite the name this only queues into pendingMessages, the gift backlog drained by
     * setInRoom, not into any news queue.
     */
    public static void addGiftNews(GiftMessage2 message) { addPendingMessage(message); }

    /**
     * A GiftMessage2 argument goes to the pending gift queue, unlike addMemberNews(InviteMessage),
     * which queues member news.
     */
    public static void addMemberNews(GiftMessage2 message) { addPendingMessage(message); }

    public static void appendBestGiftNews(GiftMessage2 message) { setLastMessage(message); }

    public static GiftMessage2 peekMessage() { return peekPendingMessage(); }

    public static GiftMessage2 pollMessage() { return pollPendingMessage(); }

    /** A like can be given now. */
    public static boolean isRoomReady() { return canLike(); }

    public static void startLikeCountdown() { startLikeTimer(); }

    public static void startIdleTimeout() { startRestoreTimer(); }

    public static void cancelIdleTimeout() { stopRestoreTimer(); }

    /**
     * releaseAudio reapplies the audio mode and requests focus through reloadAudio; pauseAudio
     * only requests focus again through refreshAudio.
     */
    public static void releaseAudio() { reloadAudio(); }

    public static void pauseAudio() { refreshAudio(); }

    public static void initMemberInfo() { showMasterJoinNews(); }

    /**
     * A timeout of 0 means the room closed now; any other value starts the visible countdown, as
     * in onRoomClosed.
     */
    public static void onRoomError(int timeout, int reason) { onRoomClosed(timeout, reason); }

    public static void resetShutdownCountdown() { stopShutdownCountdown(); }

    public static void setRecovering(int state) { setRecoverState(state); }

    public static void applyRoomSettings(DaodaoUserInfo info) { updateRoomSettings(info); }

    public static void startMicCountdown(int seconds) { startCountdown(seconds); }

    public static String formatThumbUpTips() { return getThumbUpCloseTips(); }

    /** The room's drawing (graffiti) is ready. */
    public static void setReady(boolean value) { ready = value; }

    public static boolean isReady() { return ready; }

    /** The thumb-up gift last given on a seat (1 to 9). */
    public static void updateMemberThumbUp(int seatIndex, int giftId) {
        synchronized (seatThumbUps) {
            seatThumbUps.put(seatIndex, giftId);
        }
    }

    /**
     * Returns 0 for a seat with no recorded gift, as SparseIntArray.get does for a missing key.
     */
    public static int getMemberThumbUp(int seatIndex) {
        synchronized (seatThumbUps) {
            return seatThumbUps.get(seatIndex);
        }
    }
}
