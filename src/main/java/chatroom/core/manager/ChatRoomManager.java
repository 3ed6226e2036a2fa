/*
 * Holds the state of the one chat room the app is in, in static fields shared by every caller: the
 * RoomInfo, a solo-session state and speaker, per-seat status codes, queue entries, gift counts
 * and several mode flags. initRoomData resets these and starts the collaborators when a room is
 * entered. clearRoomData tears them down on exit, then re-enters any saved session request after
 * one second. Seat lookups all go through the music manager from ChatRoomManagers. Most getters
 * read roomData directly, so they depend on it having been set by one of those two methods.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseIntArray;

import chatroom.challenge.ChallengeManager;
import chatroom.cache.SeatInfoCache;
import chatroom.cache.SeatStateCache;
import chatroom.cache.UserCardCache;
import chatroom.core.model.InviteMessage;
import chatroom.core.model.QueueEntry;
import chatroom.core.model.QueueManager;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomMember;
import chatroom.core.model.RoomTopicLabel;
import chatroom.daodao.manager.DaodaoManager;
import chatroom.debug.info.RoomDebugData;
import chatroom.invite.cache.InviteCache;
import chatroom.music.control.MusicPlayController;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.state.AccompanyState;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.VoiceCallApi;
import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.ReportApi;

import common.audio.AudioSessions;
import common.settings.UserSettings;
import common.ui.WaitingDialogHost;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomManager {

    /**
     * Replaced whole by initRoomData and clearRoomData; the async rank callback compares against
     * this reference by identity to spot a room change.
     */
    private static RoomInfo roomData = new RoomInfo();
    /**
     * 1 while a solo session started by startRoomSession is running, 0 otherwise; getSpeakerId
     * reports currentSpeakerId only in state 1.
     */
    private static int roomState = 0;
    private static boolean audioEnabled;
    private static int currentSpeakerId = 0;
    private static boolean dataReady;
    /**
     * Keyed by seat index; cleared by clearRoomData but left as is by initRoomData.
     */
    private static SparseIntArray seatStatusMap = new SparseIntArray();
    private static boolean specialRoom;
    private static boolean diceMode;
    private static boolean musicModeSuspended;
    private static QueueManager queueManager = new QueueManager();
    /**
     * Both requests are re-entered by clearRoomData one second after the room is cleared,
     * staleSession first.
     */
    private static RoomEnterRequest currentSession = null;
    private static RoomEnterRequest staleSession = null;
    private static int roomBgId = 0;
    private static boolean inviteInProgress = false;
    private static boolean pendingFlag = false;
    private static int pendingCount;
    private static List<QueueEntry> queueEntries = new ArrayList<>();
    private static int lastReportedValue = 0;
    /**
     * While true, the next computeDelta call only sets a new baseline; both resets set it back to
     * true.
     */
    private static boolean firstUpdate = true;
    private static boolean miniMode = false;

    public static void logMessage(String msg) {
        AppLogger.d("ChatRoom", msg, false);
    }

    public static int getRoomBgId() {
        return roomBgId;
    }

    public static void setRoomBgId(int roomBgId) {
        AppLogger.i("setRoomBgId :", "" + roomBgId);
        ChatRoomManager.roomBgId = roomBgId;
    }

    public static void setPendingFlag(boolean pendingFlag) {
        ChatRoomManager.pendingFlag = pendingFlag;
    }

    /**
     * Uses the owner id as the seat key, so this is null when the room is invalid or the owner has
     * no seat.
     */
    public static RoomMember getCurrentSeat() {
        if (roomData == null || !roomData.isValid()) {
            return null;
        }
        return getSeat(roomData.getOwnerId());
    }

    /**
     * Resets this class's fields before starting the collaborators, so they see a clean room. Room
     * mode 1 sets specialRoom directly, without the VoiceCallApi.pauseMic call that setSpecialRoom
     * makes.
     */
    static void initRoomData(RoomInfo roomInfo) {
        logMessage("==========chat room data init=========");
        queueEntries.clear();
        roomData = roomInfo;
        roomBgId = 0;
        pendingCount = 0;
        dataReady = false;
        roomState = 0;
        if (roomData.getRoomMode() == 1)specialRoom=true;else specialRoom=false;
        diceMode = false;
        musicModeSuspended = false;
        roomActive = false;
        firstUpdate = true;
        lastReportedValue = 0;
        queueManager.reset();
        currentSession = null;
        staleSession = null;
        MusicPlayController.setBufferPercent(50);
        RoomUiManager.initialize();
        RoomDebugData.reset();
        DaodaoManager.enterRoom((int) roomData.getRoomId());
        ChatRoomReconnector.stopReconnect();
        RoomRecord.init();
        InviteCache.clear();
        MusicPlaylistManager.resetAll();
        ChatRoomSettings2.setEnabled(false);
        // The rank request is asynchronous; if another init or a clear replaced roomData before it
        // returns, the identity check drops the result so the rank never lands on a different
        // room.
        ChatRoomWebApi.checkRoomRank(roomInfo.getOwnerId(), result -> {
            if (roomData == roomInfo) {
                onRoomDataLoaded(result);
            }
        });
    }

    /**
     * Copies only rank and rank type onto the current room, then posts a fixed message so
     * listeners can refresh. A failed result or null data changes nothing and posts nothing.
     */
    private static void onRoomDataLoaded(ApiResult result) {
        if (result.isSuccess()) {
            RoomInfo fetched = (RoomInfo) result.getData();
            if (fetched != null) {
                roomData.setRank(fetched.getRank());
                roomData.setRankType(fetched.getRankType());
                MessageProxy.sendEmptyMessage(40120418);
            }
        }
    }

    public static void clearRoomData() {
        logMessage("==========chat room data clear=========");
        queueEntries.clear();
        // An empty RoomInfo rather than null, so the getters that call roomData without a null
        // check keep working after exit.
        roomData = new RoomInfo();
        dataReady = false;
        diceMode = false;
        specialRoom = false;
        musicModeSuspended = false;
        queueManager.reset();

        currentSpeakerId = 0;
        roomBgId = 0;
        pendingCount = 0;
        firstUpdate = true;
        lastReportedValue = 0;
        roomState = 0;
        roomLocked = false;
        seatStatusMap.clear();
        ChatRoomManagers.getMusicManager().clearSeats();
        ChatRoomManagers.getMusicManager().clearStates();

        logMessage("==========chat room base data clear complete=========");
        // An exception here skips the remaining teardown calls in this block, but it is logged and
        // the session re-entry and cache clears below still run.
        try {
            RoomRecord.clear();
            logMessage("==========chat room SpeakOrderManager clear complete=========");
            RoomUiManager.uninitialize();
            logMessage("==========chat room RoomUIStateManager clear complete=========");
            RoomDebugData.reset();
            logMessage("==========chat room RoomDebugManager clear complete=========");
            DaodaoManager.clearQueues();
            DaodaoManager.setPinnedMessage(null);
            logMessage("==========chat room DaoDaoManager clear complete=========");
            MusicPlayController.resetPlayer();
            logMessage("==========chat room MusicPlayerManager clear complete=========");
            MusicPlaylistManager.resetAll();
            logMessage("==========chat room MusicManager clear complete=========");
            ChallengeManager.resetChallenge();
            logMessage("==========chat room ChallengeManager clear complete=========");
            DanmakuPlugin.uninit();
            logMessage("==========chat room DanmakuPlugin clear complete=========");
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("==========chat room data clear Exception=========");
        }
        // Each field is nulled right after scheduling, so a second clear before the delay ends
        // does not schedule the same request again.
        if (staleSession != null) {
            dismissSessionDelayed(staleSession);
            staleSession = null;
        }
        if (currentSession != null) {
            dismissSessionDelayed(currentSession);
            currentSession = null;
        }
        AccompanyState.reset();
        RoomRecord.release();
        UserCardCache.clearCards();
        SeatInfoCache.clearAllSeats();
        SeatStateCache.clearSeatInfo();
        InviteCache.clear();
        ChatRoomSettings2.setEnabled(false);
    }

    private static void dismissSessionDelayed(RoomEnterRequest request) {
        // Runs on the UI thread after 1000 ms, giving the teardown above time to finish before the
        // room is entered again.
        Dispatcher.delayRunOnUiThread(() -> dismissSessionDialog(request), 1000L);
    }

    /**
     * Re-enters the room for the request through RoomEntry; if no running activity is in front,
     * the request is dropped.
     */
    private static void dismissSessionDialog(RoomEnterRequest request) {
        Activity currentActivity = AppUtils.getCurrentActivity();
        if (ActivityHelper.isActivityRunning(currentActivity)) {
            RoomEntry.enterRoom(currentActivity, request);
        }
    }

    public static RoomInfo getRoomData() {
        // The fallback instance is not stored, so changes made to it are lost.
        return roomData != null ? roomData : new RoomInfo();
    }

    public static void setCurrentSession(RoomEnterRequest request) {
        currentSession = request;
    }

    /**
     * Snapshots the current valid room into a request, which clearRoomData will then re-enter
     * after exit.
     */
    public static void createSession() {
        if (roomData == null || !roomData.isValid())
            return;
        currentSession = new RoomEnterRequest(roomData, 0);
    }

    public static int getMemberLimit() {
        return roomData.getMemberLimit();
    }

    /**
     * Negative counts are stored as 0: -3 becomes 0, 12 stays 12.
     */
    static void setClampedCount(int count) {
        if (count < 0) {
            roomData.setMemberCount(0);
        } else {
            roomData.setMemberCount(count);
        }
    }

    public static boolean isSpecialRoom() {
        return specialRoom;
    }

    public static boolean isMiniMode() {
        return miniMode;
    }

    public static void setMiniMode(boolean miniMode) {
        ChatRoomManager.miniMode = miniMode;
    }

    public static boolean isAudioEnabled() {
        return audioEnabled;
    }

    public static void setAudioEnabled(boolean audioEnabled) {
        ChatRoomManager.audioEnabled = audioEnabled;
    }

    public static boolean isDiceMode() {
        return diceMode;
    }

    public static void setDiceMode(boolean diceMode) {
        ChatRoomManager.diceMode = diceMode;
    }

    public static int getOnlineCount() {
        return roomData.getOnlineCount();
    }

    public static int getRoomType() {
        return roomData.getRoomType();
    }

    public static void setSpeakerLimit(int limit) {
        roomData.setSpeakerLimit(limit);
    }

    public static int getSpeakerLimit() {
        return roomData.getSpeakerLimit();
    }

    public static void setRoomLevel(int level) {
        roomData.setRoomLevel(level);
    }

    public static int getRoomIndex() {
        return roomData.getRoomIndex();
    }

    public static int getRoomStatus() {
        return roomData.getRoomStatus();
    }

    /**
     * Writes the index and state onto roomData, not into seatStatusMap.
     */
    static void setSeatStatus(int index, int status) {
        roomData.setSeatIndex(index);
        roomData.setSeatState(status);
    }

    /**
     * Returns only increases since the last reported value. Trace: first call with 10 returns 0
     * and sets baseline 10; 15 returns 5, baseline 15; 12 returns 0 and keeps 15; 20 returns 5.
     */
    public static int computeDelta(int value) {
        boolean isFirst = firstUpdate;

        if (isFirst) {
            firstUpdate = false;
            lastReportedValue = value;
            return 0;
        }

        if (value > lastReportedValue) {
            int delta = value - lastReportedValue;
            lastReportedValue = value; // 记得更新基准值
            return delta;
        }

        return 0;
    }

        public static int getSpeakerMode() {
            return roomData.getSpeakerMode();
        }

        public static void setRoomTypeCode(int typeCode) {
            roomData.setRoomTypeCode(typeCode);
        }

        private static boolean roomLocked;

        public static void setLocked(boolean locked) {
            roomData.setLocked(locked);
        }

        public static boolean isCurrentUserOwner() {
            // False when the room has no owner, even if the ids would match.
            return roomData.hasOwner() && roomData.getOwnerId() == MasterManager.getMasterId();
        }

        public static boolean hasOwnerPrivilege(int uid) {
            return isCurrentUserOwner() && getSpeakerMode() >= uid;
        }

        /**
         * Reads the seat before removing it from the music manager, so the removed member (or
         * null) is returned.
         */
        static RoomMember removeSeat(int seatIndex) {
            RoomMember member = getSeat(seatIndex);
            ChatRoomManagers.getMusicManager().removeSeat(seatIndex);
            return member;
        }

        /**
         * Detaches any existing seat, or builds a member whose user id is the seat index; the
         * caller must add it back.
         */
        static RoomMember getOrCreateSeat(int seatIndex) {
            RoomMember member = removeSeat(seatIndex);
            if (member == null) {
                member = new RoomMember();
                member.setUserId(seatIndex);
            }
            return member;
        }

        static void applyRoomEvent(RoomTopicLabel label) {
            if (roomData == null || !roomData.isValid())
                return;
            roomData.setTopicLabel(label);
        }

        /**
         * Null or empty input, or an invalid room, keeps the previous queueEntries. An entry whose
         * count reached its capacity, for example 5 of 5, marks that user full on roomData.
         */
        public static void updateSeatQueue(List<QueueEntry> entries) {
            if (roomData == null || !roomData.isValid())
                return;
            if (entries == null || entries.isEmpty()) {
                return;
            }

            for (QueueEntry entry : entries) {
                if (entry.getCount() >= entry.getCapacity()) {
                    roomData.markEntryFull(entry.getUserId());
                }
            }

            // Replace entries to avoid accumulating stale items
            queueEntries.clear();
            queueEntries.addAll(entries);
        }

        /**
         * Linear search; the first entry with a matching user id wins.
         */
        public static QueueEntry findQueueEntry(int userId) {
            if (queueEntries == null || queueEntries.isEmpty())
            { return null;  }
            for (QueueEntry entry : queueEntries)
            {
                if (entry.getUserId() == userId) {
                    return entry;
                }
            }
            return null;
        }

        public static boolean isQuickLimitForbidEnabled() {
            return ServerConfig.isOpen(ServerConfig.ENABLE_QUICK_LIMIT_FORBID, false);
        }

        /**
         * Only update type 0 is handled. A forbidSpeak of 0 restarts the speak timer from zero at
         * the current time; other values keep the elapsed time and start time and only change the
         * flag and duration.
         */
        static void updateSeatState(int updateType, int seatIndex, int forbidSpeak, int duration) {
            if (updateType == 0) {
                RoomMember seat = getSeat(seatIndex);
                if (seat != null) {
                    if (forbidSpeak == 0) {
                        seat.getSpeakTimer().setElapsed(0);
                        seat.getSpeakTimer().setStartTime(System.currentTimeMillis());
                    }
                    seat.setForbidSpeak(forbidSpeak);
                    seat.getSpeakTimer().setDuration(duration);
                    seat.setUpdated(false);
                }
            }
        }

        /**
         * Prefers the speaker id already on the seat's timer; if the seat is missing or that id is
         * -1, falls back to getSpeakerId, which is -1 outside solo state. seatTime is passed as
         * the forbidSpeak argument.
         */
        public static void updateSeatTimer(int seatIndex, int seatTime) {
            int speakerId = getSpeakerId();
            RoomMember seat = getSeat(seatIndex);
            updateSeatDuration(seatIndex, seatTime,
                    seat != null && seat.getSpeakTimer().getSpeakerId() != -1 ? seat.getSpeakTimer().getSpeakerId()
                            : speakerId);
        }

        public static void updateSeatDuration(int seatIndex, int forbidSpeak,
                                              int duration) {
            RoomMember seat = getSeat(seatIndex);
            if (seat != null) {
                seat.getSpeakTimer().setSpeakerId(duration);
            }
            // The stored speaker id keeps the raw value, while the request clamps negatives to 0:
            // -5 is sent as 0.
            ChatRoomApi.forbidSpeak(seatIndex, forbidSpeak, duration < 0 ? 0 : duration);
        }

        public static boolean isInSoloState() {
            return roomState == 1;
        }

        static void startRoomSession(int speakerId, String songName) {
            // State is set before the speaker so getSpeakerId already returns the new speaker when
            // the music manager starts the solo.
            setRoomState(1);
            setCurrentSpeakerId(speakerId);
            ChatRoomManagers.getMusicManager().startSolo(songName);
        }

        public static void endRoomSession() {
            setRoomState(0);
            setCurrentSpeakerId(0);
            ChatRoomManagers.getMusicManager().stopSolo();
        }

        public static void setRoomState(int state) {
            roomState = state;
        }

        public static int getRoomState() {
            return roomState;
        }

        public static int getSpeakerId() {
            return getRoomState() == 1
                    ? currentSpeakerId
                    : -1;
        }

        public static void setCurrentSpeakerId(int speakerId) {
            currentSpeakerId = speakerId;
            // Pushed to the music manager as well, so its seats track the same speaker as this
            // class.
            ChatRoomManagers.getMusicManager().setSpeakerId(speakerId);
        }

        public static RoomMember getSeat(int seatIndex) {
            return ChatRoomManagers.getMusicManager().getSeat(seatIndex);
        }

        public static boolean isRoomConnected() {
            // Needs a valid room and a voice state that is not idle.
            return roomData != null && roomData.isValid() && !ChatRoomApi.isVoiceStateIdle();
        }

        /** Connected to a room that the user is a member of. */
        public static boolean isRoomConnected(int userId) {
            return isRoomConnected() && isRoomMember(userId);
        }

        public static boolean hasSeat(int seatIndex) {
            return getSeat(seatIndex) != null;
        }

        public static boolean isOwnerSeated() {
            return roomData != null && roomData.isValid() && hasSeat(roomData.getOwnerId());
        }

        public static void setAudioMuted(boolean muted) {
            AudioSessions.getRoomAudio().setMuted(muted);
        }

        public static void setSpecialRoom(boolean specialRoom) {
            ChatRoomManager.specialRoom = specialRoom;
            // Also pauses or resumes the mic to match the flag, which initRoomData does not do.
            VoiceCallApi.pauseMic(specialRoom);
        }

        public static void uploadOfflineLog(final int reason) {
            RoomInfo roomInfo = ChatRoomManager.roomData;
            // Validity is checked on the calling thread; the report task reads roomData again when
            // it runs on the HTTP thread.
            if (roomInfo == null || !roomInfo.isValid()) {
                return;
            }
            Dispatcher.runOnHttpThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.d("upload room offline log, reason: " + reason);
                    ReportApi.reportRoomOffline((int) ChatRoomManager.roomData.getRoomId(), reason);
                }
            });
        }

        /**
         * Writes the new values to a RoomProfile copy that is saved first, then to the in-memory
         * room, then broadcasts the change. The lookup passes no callback.
         */
        public static void updateRoomInfo(int bgId, String name, String desc) {
            RoomInfo info = getRoomData();
            if (info == null || !info.isValid()) {
                return;
            }
            // The profile returned by the lookup is copied into a new RoomProfile, so the edits
            // below go to that new object.
            RoomProfile existing = RoomInfoManager.getRoomInfo(info.getOwnerId(), (Callback) null);
            RoomProfile updated = new RoomProfile(existing);
            updated.setBgId(bgId);
            updated.setName(name);
            updated.setDescription(desc);
            RoomInfoManager.saveRoomInfo(updated);
            info.setDescription(desc);
            info.setName(name);
            info.setBgId(bgId);
            // Posted after both the saved profile and the in-memory room hold the new values, so
            // listeners read the update.
            MessageProxy.sendEmptyMessage(40120225);
        }

        /**
         * Off unless the room is valid, the server switch is open (missing config counts as off),
         * and the user owns the room; then the stored user setting decides.
         */
        public static boolean isDynamicBgOn() {
            if (roomData == null || !roomData.isValid()) {
                return false;
            }
            if (!ServerConfig.isOpen(ServerConfig.DYNAMIC_BG_OPEN, false)) {
                return false;
            }
            if (roomData.getOwnerId() != MasterManager.getMasterId()) {
                return false;
            }
            return UserSettings.isShowRedDotRoomTool();
        }

        public static void setDynamicBgOn(boolean enabled) {
            // Here a missing server config counts as open, unlike isDynamicBgOn.
            if (!ServerConfig.isOpen(ServerConfig.DYNAMIC_BG_OPEN, true)) {
                return;
            }
            if (roomData == null || !roomData.isValid()) {
                return;
            }
            if (roomData.getOwnerId() != MasterManager.getMasterId()) {
                return;
            }
            boolean shown = UserSettings.isShowRedDotRoomTool();
            // Writes the setting only when it changes.
            if (enabled == shown) {
                return;
            }
            UserSettings.setShowRedDotRoomTool(enabled);
        }

        public static void putSeatStatus(int seatIndex, int status) {
            seatStatusMap.put(seatIndex, status);
        }

        public static int getSeatStatus(int seatIndex) {
            // -1 means no status was stored for the seat.
            return seatStatusMap.get(seatIndex, -1);
        }

        public static void removeSeatStatus(int seatIndex) {
            seatStatusMap.delete(seatIndex);
        }

        public static boolean isSoloMode() {
            return getRoomType() == 3;
        }

        /**
         * True when any seat from the music manager is soloing; false with no seats.
         */
        public static boolean hasSpeakingSeat() {
            for (RoomMember seat : ChatRoomManagers.getMusicManager().getSeats()) {
                if (seat.isSoloing()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * In room type 3 this suspends music mode, closes it on the server and shows a toast;
         * otherwise it starts a solo. The suspended flag lets resumeMusicMode start it again
         * later.
         */
        public static void toggleMusicMode() {
            if (isSoloMode()) {
                suspendMusicMode();
                ChatRoomApi.closeMusicMode();
                AppUtils.showToast(R.string.chat_room_solo_close_music_mode);
                return;
            }
            ChatRoomApi.startSolo();
        }

        public static void suspendMusicMode() {
            musicModeSuspended = true;
        }

        public static void resumeMusicMode() {
            // Restarts the solo only once per suspend, since the flag is cleared first.
            if (musicModeSuspended) {
                musicModeSuspended = false;
                ChatRoomApi.startSolo();
            }
        }

        /**
         * inviteInProgress is set even when the seat is missing; only an existing seat is marked
         * inviting and gets an invite message queued with the UI manager.
         */
        public static void sendInvite(int seatIndex, int duration) {
            inviteInProgress = true;
            RoomMember seat = getSeat(seatIndex);
            if (seat != null) {
                seat.setInviting(true);
                InviteMessage msg = new InviteMessage(
                        seat.getUserId(),
                        seat.getNickname(),
                        7);
                msg.setDuration(duration);
                RoomUiManager.enqueueSoloMode(msg);
            }
        }

        public static void cancelInvite(int seatIndex) {
            inviteInProgress = false;
            RoomMember seat = getSeat(seatIndex);
            if (seat != null) {
                seat.setInviting(false);
            }
        }

        /**
         * Checks run in order and the first failure shows its toast: in solo state with dice mode
         * also on, only the solo-state toast appears.
         */
        public static boolean canChangeSeat() {
            if (getRoomState() == 1) {
                AppUtils.showToast(R.string.shake_change_seat_condition_speak_limit);
                return false;
            }
            if (hasSpeakingSeat()) {
                AppUtils.showToast(R.string.shake_change_seat_condition_solo);
                return false;
            }
            if (isDiceMode()) {
                AppUtils.showToast(R.string.shake_change_seat_condition_dice);
                return false;
            }
            return true;
        }

        public static boolean isShakeChangeSeatEnabled() {
            return ServerConfig.isOpen(ServerConfig.ENABLE_SHAKE_CHANGE_SEAT, false);
        }

        public static QueueManager getQueueManager() {
            return queueManager;
        }

        public static boolean isNormalRoom() {
            return (getRoomData().getRoomMode() == 0);
        }

        public static boolean isSoloRoom() {
            return (getRoomData().getRoomMode() == 1);
        }
        public static boolean isPartyRoom() {
            return (getRoomData().getRoomMode()== 2);
        }
        public static boolean isPublicRoom() {
            // Modes 0 and 2 count as public; mode 1, which initRoomData treats as special, does
            // not.
            return (getRoomData().getRoomMode()== 2||getRoomData().getRoomMode()== 0);
        }

        public static boolean isRoomCreator(int userId) {
            return roomData != null ? (roomData.getCreatorId() == userId) : false;
        }

        public static void setRoomCategory(int category) {
            if (roomData != null) {
                roomData.setCategory(category);
            }
        }

        /**
         * Does nothing for a null activity; the dialog's only button runs
         * onBlacklistDialogConfirmed.
         */
        public static void showJoinBlacklistDialog(Activity activity) {
            if (activity == null) {
                return;
            }
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_join_failed_blacklist_for_owner);

            builder.setNegativeButton(R.string.common_i_known, (dialog, which) -> onBlacklistDialogConfirmed(activity, dialog, which));
            builder.create().show();
        }

        private static void onBlacklistDialogConfirmed(Activity activity, DialogInterface dialog, int which) {
            // Posts three fixed messages before closing anything, then dismisses the host's
            // waiting dialog when the activity provides one, then this dialog.
            MessageProxy.sendEmptyMessage(40120033);
            MessageProxy.sendEmptyMessage(40120016);
            MessageProxy.sendEmptyMessage(40120295);
            if (activity != null && activity instanceof WaitingDialogHost) {
                ((WaitingDialogHost) activity).dismissWaitingDialog();
            }
            dialog.dismiss();
        }

        private static int layoutType;

        public static int getLayoutType() {
            return layoutType;
        }

        public static void setLayoutType(int layoutType) {
            ChatRoomManager.layoutType = layoutType;
        }

        private static boolean roomActive;

        public static boolean isRoomActive() {
            return roomActive;
        }

        public static void setRoomActive(boolean roomActive) {
            ChatRoomManager.roomActive = roomActive;
        }

        public static boolean isRoomOwner(int userId) {
        return roomData != null ? (roomData.getOwnerId() == userId) : false;
    }

        public static boolean isRoomMember(int userId) {
        return getRoomData() != null && (getRoomData().getRoomId() == userId || getRoomData().getCreatorId() == userId);
    }

        public static boolean isSeatBlocked(int seatIndex) {
            // False when the seat does not exist.
            RoomMember seat = getSeat(seatIndex);
            return seat != null ? seat.isBlocked() : false;
        }

        public static class RoomStateFlags {
            public boolean enabled;
            public boolean visible;
            public boolean muted;
        }

        private static boolean overlayEnabled;

        public static void setOverlayEnabled(boolean enabled) {
            overlayEnabled = enabled;
        }

        public static boolean isOverlayEnabled() {
            return overlayEnabled;
        }

    // ---- The forms the room code calls. ----

    /** Whether the speaker was on when the room audio started. */
    private static boolean audioMode;
    private static boolean musicStarted;
    /**
     * Guarded by synchronizing on the array itself; SparseIntArray.get returns 0 for a missing
     * key, so counting starts from 0.
     */
    private static final SparseIntArray giftCounts = new SparseIntArray();

    /** The room state kept across a reconnect. */
    public static class SavedRoomState {
        public boolean specialRoom;
        public boolean miniMode;
        public boolean danmakuOpen;
    }

    public static boolean isForbidControlEnabled() {
        return isQuickLimitForbidEnabled();
    }

    public static void onSelfMusicStarted() {
        musicStarted = true;
    }

    public static boolean isMusicStarted() {
        return musicStarted;
    }

    /** 1 while the room is in music mode, else 0. */
    public static int getMusicState() {
        return isSoloMode() ? 1 : 0;
    }

    /** Counts the gifts a member received while this user was out of the room screen. */
    public static void sendGift(int userId, int count) {
        synchronized (giftCounts) {
            // Adds to the running total: 3 then 2 for the same user gives 5.
            giftCounts.put(userId, giftCounts.get(userId) + count);
        }
    }

    /**
     * Returns 0 for a user with no recorded gifts.
     */
    public static int getGiftCount(int userId) {
        synchronized (giftCounts) {
            return giftCounts.get(userId);
        }
    }

    public static boolean getAudioMode() {
        return audioMode;
    }

    public static void setAudioMode(boolean speakerOn) {
        audioMode = speakerOn;
    }

    public static int getSpeakMode() {
        return RoomUiManager.getSpeakMode();
    }
}
