/*
 * Follows a room-owner switch through its server replies and the screen that joins the new room.
 * On success, onEnterRoom and onSwitchRoom set inRoom and snapshot the special-room, mini-mode and
 * danmaku flags. onLeaveRoom, also reached through attach, runs once per such switch. It clears
 * inRoom, shows or sends the switch notice, writes flags from the gift store back into
 * ChatRoomManager and DanmakuPlugin, and sends any pending seat change. Invitations go through
 * inviteWithCooldown, whose interval comes from onSetResult.
 */
package chatroom.roomswitch;

import chatroom.cache.SeatInfoCache;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomRecord;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.GraffitiInfo;

import api.cpp.request.ChatRoomApi;

import chatroom.music.control.MusicPlaylistManager;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;

public class RoomSwitchController implements RoomSwitchCallback {
    private boolean inRoom;
    /**
     * Seat id recorded by a non-owner in onSwitchRoom; 0 means nothing is pending.
     */
    private int targetMasterId;
    private boolean micEnabled = false;
    private boolean cameraEnabled = false;
    private boolean danmakuEnabled;
    private long lastInviteTime;
    /**
     * Invite cooldown in seconds. It stays 20 until onSetResult reports success, and every
     * onSwitchRoom reply sets it to 0.
     */
    private int inviteIntervalSec = 20;


    @Override
    public void onSetResult(int retCode, int interval, int ignored1, int ignored2) {
        // Code 0 stores the new interval. Codes 0x18 and 0x1b show the rejection toast; anything
        // else shows a generic failure. The request type and id are ignored.
        if (retCode == 0) {
            inviteIntervalSec = interval;
        } else if (retCode == 0x18 || retCode == 0x1b) {
            AppUtils.showToast(R.string.chat_room_owner_switch_rejected);
        } else {
            AppUtils.showToast(R.string.common_operate_fail);
        }
    }

    @Override
    public void sendRequest(int type) {
        // Forwards the member's invite type to screens as message 40120284.
        MessageProxy.sendMessage(40120284, type);
    }

    @Override
    public void onEnterRoom(int retCode, int resultType) {
        // Acts only on code 0 with result type 1. A suspended room UI is resumed in speak mode 1
        // before seats and the last message are cleared. The flags are then snapshotted for the
        // getters, and 40120285 is posted with 0 and the current room id, followed by 40120033.
        if (retCode == 0 && resultType == 1) {
            inRoom = true;
            if (RoomUiManager.isSuspended()) {
                RoomUiManager.setSuspended(false);
                RoomUiManager.setMemberInfo((GraffitiInfo) null);
                RoomUiManager.setSpeakMode(1);
                MessageProxy.sendMessage(40120279, 1);
            }
            SeatInfoCache.clearAllSeats();
            RoomUiManager.clearLastMessage();

            micEnabled = ChatRoomManager.isSpecialRoom();
            cameraEnabled = ChatRoomManager.isMiniMode();
            danmakuEnabled = DanmakuPlugin.isDanmakuTempOpen();
            MessageProxy.sendMessage(40120285, 0, (int) ChatRoomManager.getRoomData().getRoomId());
            MessageProxy.sendMessage(40120033, 1);
        }
    }

    @Override
    public void onSwitchRoom(int retCode, final int targetRoomId) {
        // Here success is code 1, not 0. The interval is zeroed and the invite transaction ended
        // before the code is checked, so even a failed switch lifts the cooldown.
        inviteIntervalSec = 0;
        TransactionManager.endTransaction("inviteChangeRoom", null);
        if (retCode == 1) {
            inRoom = true;
            // A non-owner notes its seat for sendPendingRoomSwitch; an owner with a suspended UI
            // stops graffiti first.
            if (!ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                int musicOwnerId = ChatRoomManagers.getMusicManager().getSeatId(MasterManager.getMasterId());
                targetMasterId = musicOwnerId;
            } else if (RoomUiManager.isSuspended()) {
                ChatRoomApi.stopGraffiti();
            }
            micEnabled = ChatRoomManager.isSpecialRoom();
            cameraEnabled = ChatRoomManager.isMiniMode();
            danmakuEnabled = DanmakuPlugin.isDanmakuTempOpen();
            if (RoomUiManager.isSuspended()) {
                RoomUiManager.setSuspended(false);
                RoomUiManager.setMemberInfo((GraffitiInfo) null);
                RoomUiManager.setSpeakMode(1);
                MessageProxy.sendMessage(40120279, 1);
            }
            // Clears room records, seats, the scrawl timer, the room session and playlists before
            // announcing the new room id with 40120285.
            RoomRecord.clear();
            RoomRecord.setEnabled(false);
            SeatInfoCache.clearAllSeats();
            RoomUiManager.cancelScrawlTimer();
            ChatRoomManager.endRoomSession();
            MusicPlaylistManager.resetAll();
            MessageProxy.sendMessage(40120116, 0);
            MessageProxy.sendMessage(40120285, targetRoomId);
            MessageProxy.sendMessage(40120033, 1);
        } else if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            AppUtils.showToast(R.string.chat_room_owner_switch_rejected);
        }
    }

    public void inviteWithCooldown(int targetUserId) {
        long currentTime = System.currentTimeMillis();
        // Example: with a 20 s interval and the last invite 7.5 s ago, 12500 ms remain, shown as
        // 12 by integer division. The time is recorded only when an invite is posted, so refused
        // taps don't extend the wait.
        if (currentTime - this.lastInviteTime < inviteIntervalSec * 1000) {
            long remaining = inviteIntervalSec * 1000 - (currentTime - this.lastInviteTime);
            AppUtils.showToast(AppUtils.getContext().getString(
                    R.string.chat_room_owner_switch_invite_frequently, remaining / 1000));
        } else {
            this.lastInviteTime = currentTime;
            MessageProxy.sendMessage(40120283, targetUserId);
        }
    }

    public void onLeaveRoom(BaseActivity baseActivity) {
        // This guard makes the method run once per accepted switch. Members see a toast naming the
        // owner, while the owner instead notifies the server through notifyChangeRoom. Flags are
        // then taken from the gift store, not from this controller's snapshot.
        if (!this.inRoom) {
            return;
        }
        this.inRoom = false;
        int ownerId = ChatRoomManager.getRoomData().getOwnerId();
        if (ownerId != MasterManager.getMasterId() && baseActivity != null) {
            showSwitchedToast(baseActivity, ownerId);
        }
        if (ownerId == MasterManager.getMasterId()) {
            ChatRoomApi.notifyChangeRoom(ChatRoomManager.getRoomData().getOwnerId(), MasterManager.getMasterId());
        }
        ChatRoomManager.setSpecialRoom(ChatRoomManagers.getGiftStore().getSpecialRoomFlag());
        ChatRoomManager.setRoomTypeCode(ChatRoomManagers.getGiftStore().getRoomTypeCode());
        DanmakuPlugin.setDanmakuTempOpen(ChatRoomManagers.getGiftStore().getDanmakuFlag());
        sendPendingRoomSwitch();
    }

    private void showSwitchedToast(BaseActivity baseActivity, int TargetId) {
        // Falls back to the numeric id when no nickname is cached; the nickname is coloured within
        // the text.
        String nickname = UserCardLoader.getNickname(TargetId);
        if (nickname == null) {
            nickname = "" + TargetId;
        }
        String text = baseActivity.getString(R.string.chat_room_member_switch_to_new_room, nickname);
        baseActivity.showToast(ParseIOSEmoji.getColorString(text, nickname,
                -10973504));
    }

    private void sendPendingRoomSwitch() {
        // Clearing the id after sending keeps the seat change from going out twice.
        if (this.targetMasterId != 0) {
            ChatRoomApi.changeSeatState(this.targetMasterId, null);
            this.targetMasterId = 0;
        }
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public boolean isDanmakuEnabled() {
        return danmakuEnabled;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    // ---- The forms the room code calls. ----

    public boolean getSpecialRoomFlag() {
        // These return the snapshots taken in onEnterRoom or onSwitchRoom. The room type code is 1
        // for mini mode and 0 otherwise.
        return isMicEnabled();
    }

    public int getRoomTypeCode() {
        return isCameraEnabled() ? 1 : 0;
    }

    public boolean getDanmakuFlag() {
        return isDanmakuEnabled();
    }

    /** A switched room was joined: finishes the switch for the screen that joined it. */
    public void attach(BaseActivity activity) {
        onLeaveRoom(activity);
    }

    /** No room switch is under way (inRoom marks an accepted switch until the joined screen attaches). */
    public boolean isReady() {
        return !isInRoom();
    }

    /** Invites a member to take over the room (owner switch). */
    public void upSeat(int userId) {
        inviteWithCooldown(userId);
    }

    /** Invites a member to take over the room (owner switch). */
    public void switchOwner(int userId) {
        inviteWithCooldown(userId);
    }
}
