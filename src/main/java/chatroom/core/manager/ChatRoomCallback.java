package chatroom.core.manager;

import android.util.SparseIntArray;

import chatroom.core.model.AccompanyTransfer;
import chatroom.core.model.DynamicMessageBody;
import chatroom.core.model.GiftInfo;
import chatroom.core.model.GiftRecord;
import chatroom.core.model.GraffitiInfo;
import chatroom.core.model.MemberJoinInfo;
import chatroom.core.model.QueueEntry;
import chatroom.core.model.RoomJoinInfo;
import chatroom.core.model.RoomLikeModel;
import chatroom.core.model.RoomMember;
import chatroom.core.model.RoomUserInfo;
import chatroom.core.model.SeatInfo;
import chatroom.core.lock.SeatLock;

import message.content.GiftMessage2;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callback surface for room events. Every method is an overload chosen at compile time from the
 * static argument types, so adding, removing or reordering a parameter can silently send existing
 * callers to a different overload.
 */
public interface ChatRoomCallback {

    /**
     * Implementers must supply every overload, because the interface declares no default bodies.
     */
    void notifyRoomChange();

    void notifyRoomChange(int type);

    void notifyRoomChange(int type, int state1);

    void notifyRoomChange(int type, int state1, int state2);

    void notifyRoomChange(int type, int state1, int state2, int state3);

    void notifyRoomChange(int type, int state1, int state2, int state3, int state4);

    void notifyRoomChange(int type, int state1, int state2, int state3, int state4, String text);

    void notifyRoomChange(int type, int state1, int state2, int state3, String text);

    /**
     * This differs from the (int, int, SeatInfo) form only by the extra int. A call with three
     * ints and a SeatInfo lands here, not there.
     */
    void notifyRoomChange(int type, int state1, int state2, SeatInfo data);

    /**
     * A literal null as the third argument does not compile, because it matches the
     * SparseIntArray, SeatLock, DynamicMessageBody, SeatInfo and String forms alike. Callers must
     * cast the null to pick one.
     */
    void notifyRoomChange(int type, int state1, SparseIntArray data);

    void notifyRoomChange(int type, int state1, SeatLock data);

    void notifyRoomChange(int type, int state1, DynamicMessageBody data);

    void notifyRoomChange(int type, int state1, SeatInfo data);

    void notifyRoomChange(int type, int state1, String text);

    void notifyRoomChange(int type, int state1, String text, int state2, String text1);

    void notifyRoomChange(int type, int state1, String text, long value1, int state2, long value2, int state3);

    void notifyRoomChange(int type, GraffitiInfo data);

    void notifyRoomChange(int type, RoomLikeModel data);

    void notifyRoomChange(int type, RoomJoinInfo data);

    void notifyRoomChange(int type, RoomMember data);

    void notifyRoomChange(int type, RoomUserInfo data);

    /**
     * (int, null) is ambiguous in the same way across the single-object overloads, such as String,
     * RoomMember and List. The boolean form never takes null.
     */
    void notifyRoomChange(int type, String text);

    void notifyRoomChange(int type, String text, int state1);

    void notifyRoomChange(int type, String text, int state1, int state2, int state3, String text1);

    void notifyRoomChange(int type, String text, int state1, int state2, int state3, String text1, DynamicMessageBody data, MemberJoinInfo data1);

    void notifyRoomChange(int type, String text, String text1);

    /**
     * List<Integer> and List<RoomMember> have the same erasure. Any further (int, List<X>)
     * overload would clash with this one and fail to compile.
     */
    void notifyRoomChange(int type, List<Integer> data);

    void notifyRoomChange(int type, List<RoomMember> data, int state1, int state2, boolean state3);

    void notifyRoomChange(int type, Map<Integer, SeatLock> data);

    void notifyRoomChange(int type, GiftMessage2 data);

    void notifyRoomChange(int type, boolean flag);

    void notifyRoomChange(SparseIntArray data);

    void notifyRoomChange(SparseIntArray data, int state1);

    void notifyRoomChange(AccompanyTransfer data);

    void notifyRoomChange(GiftInfo data);

    void notifyRoomChange(String text, int state1);

    void notifyRoomChange(String text, int state1, String text1, String text2);

    void notifyRoomChange(List<GiftRecord> data);

    void notifyRoomChange(Set<Integer> data);

    void notifyRoomChange(GiftMessage2 data);

    void notifyRoomChange(GiftMessage2 data, int state1);

    void notifyRoomAction();

    void notifyRoomAction(int type);

    void notifyRoomAction(int type, int state1);

    void notifyRoomAction(int type, int state1, int state2);

    void notifyRoomAction(int type, int state1, int state2, int state3);

    void notifyRoomAction(int type, RoomMember data);

    void notifyRoomAction(int type, String text);

    void notifyRoomAction(int type, List<Integer> data);

    void notifyRoomAction(SparseIntArray data);

    void notifyRoomAction(AccompanyTransfer data);

    void notifyRoomAction(List<Integer> data);

    void notifyRoomMembers();

    void notifyRoomMembers(int arg0);

    void notifyRoomMembers(int arg0, int arg1);

    void notifyRoomMembers(int arg0, int arg1, int arg2);

    void notifyRoomMembers(int arg0, int arg1, int arg2, int arg3);

    void notifyRoomMembers(int arg0, List<QueueEntry> data);

    void notifyRoomMembers(SparseIntArray data);

    void notifyRoomMembers(AccompanyTransfer data);

    void notifyRoomMembers(List<RoomMember> data);

    void notifyRoomInvite(int type);

    void notifyRoomInvite(int type, int state1);

    void notifyRoomInvite(int type, int state1, int state2);

    void notifyRoomInvite(int type, int state1, int state2, int state3);

    void notifyRoomInvite(int type, List<RoomMember> data);

    void notifyRoomInvite(AccompanyTransfer data);

    void notifyRoomLeave(int type);

    void notifyRoomLeave(int type, int state1);

    void notifyRoomLeave(int type, int state1, int state2);

    void notifyRoomLeave(int type, int state1, int state2, int state3);

    void notifyRoomLeave(AccompanyTransfer data);

    void notifyRoomFollow(int type);

    void notifyRoomFollow(int type, int state1);

    void notifyRoomFollow(int type, int state1, int state2);

    void notifyRoomFollow(int type, int state1, int state2, int state3);

    void notifyRoomGift(int type);

    void notifyRoomGift(int type, int state1);

    void notifyRoomGift(int type, int state1, int state2);

    void notifyRoomGift(int type, int state1, int state2, int state3);

    /**
     * The counter notifiers below take plain ints in a fixed order. Swapping two arguments still
     * compiles, so every call site must keep the order declared here.
     */
    void notifyRoomMute(int muteNum);

    void notifyRoomMute(int muteNum, int maxMute);

    void notifyRoomMute(int muteNum, int maxMute, int mute);

    void notifyRoomKick(int kickNum);

    void notifyRoomKick(int kickNum, int maxKick);

    void notifyRoomLock(int lock);

    void notifyRoomLock(int lock, int opened);

    void notifyRoomTopic(int topic);

    void notifyRoomTopic(int topic, int max);

    void notifyRoomNotice(int notice);

    void notifyRoomNotice(int notice, int max);

    void notifyRoomSeat(int seat, int maxSeat);

    void notifyRoomMic(int mic, int maxMic);

    void notifyRoomOnline(int online, int maxOnline);

    void notifyRoomPrivate(int private1, int max);

    void notifyRoomFavorite(int favorite, int max);

    void notifyRoomReport(int report, int max);

}
