/*
 * Declares a chat-room event listener in two layers. The first is a large set of overloaded
 * notify* methods that implementers supply. The second is default on* methods, each of which
 * forwards its arguments to exactly one notify* overload, nearly always in the same order. Java
 * overload resolution on the argument types picks the target, not the on* name. So
 * onCostRoomCoinChanged lands in notifyRoomTopic, and onRoomCoinNotify lands in notifyRoomKick.
 * The defaults hold no state and need no call order; three notify overloads have empty default
 * bodies that no on* default reaches.
 */
package chatroom.core.manager;

import chatroom.core.model.DaodaoUserInfo;
import chatroom.core.model.AllRoomGift;
import java.util.HashMap;
import java.util.ArrayList;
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
 * Every abstract notify* overload must be implemented. Unrelated events can share one signature,
 * so an implementation can tell them apart only by the int values passed in. For example,
 * notifyRoomMembers(int, int, int) receives both onMemberDynamicExpression and
 * onMemberRandomExpression.
 */
public interface ChatRoomCallback {

    void notifyRoomChange();

    void notifyRoomChange(int type);

    void notifyRoomChange(int type, int state1);

    void notifyRoomChange(int type, int state1, int state2);

    void notifyRoomChange(int type, int state1, int state2, int state3);

    void notifyRoomChange(int type, int state1, int state2, int state3, int state4);

    void notifyRoomChange(int type, int state1, int state2, int state3, int state4, String text);

    void notifyRoomChange(int type, int state1, int state2, int state3, String text);

    /**
     * Empty default: an implementation that does not override this SeatInfo overload drops the
     * event, and none of the on* defaults below calls it.
     */
    default void notifyRoomChange(int type, int state1, int state2, SeatInfo data) {
    }

    void notifyRoomChange(int type, int state1, SparseIntArray data);

    void notifyRoomChange(int type, int state1, SeatLock data);

    void notifyRoomChange(int type, int state1, DynamicMessageBody data);

    /**
     * Also empty by default and not reached from any on* default here.
     */
    default void notifyRoomChange(int type, int state1, SeatInfo data) {
    }

    void notifyRoomChange(int type, int state1, String text);

    void notifyRoomChange(int type, int state1, String text, int state2, String text1);

    void notifyRoomChange(int type, int state1, String text, long value1, int state2, long value2, int state3);

    void notifyRoomChange(int type, GraffitiInfo data);

    void notifyRoomChange(int type, RoomLikeModel data);

    void notifyRoomChange(int type, RoomJoinInfo data);

    void notifyRoomChange(int type, RoomMember data);

    /**
     * Empty default for RoomUserInfo data; no on* default forwards to it.
     */
    default void notifyRoomChange(int type, RoomUserInfo data) {
    }

    void notifyRoomChange(int type, String text);

    void notifyRoomChange(int type, String text, int state1);

    void notifyRoomChange(int type, String text, int state1, int state2, int state3, String text1);

    void notifyRoomChange(int type, String text, int state1, int state2, int state3, String text1, DynamicMessageBody data, MemberJoinInfo data1);

    void notifyRoomChange(int type, String text, String text1);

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

    /**
     * Target of onMemberAllRoomGift; the int and the AllRoomGift pass through as given.
     */
    void notifyRoomChange(int result, AllRoomGift data);

    /**
     * Target of onSelfSetPraiseCost, with the three values arriving in the same order.
     */
    void notifyRoomChange(int result, int action, DaodaoUserInfo data);

    /**
     * Target of onSettingChanged; it is a separate overload from the four-argument SeatInfo one
     * because the last parameter type differs.
     */
    void notifyRoomChange(int result, int bgId, int scene, DaodaoUserInfo data);

    // ---- The reply names the response parser calls, each handed to its handler above. ----

    default void onAdminKickOut() {
        // No data travels with this event; the receiver only learns that the no-argument
        // notifyRoomMembers fired.
        notifyRoomMembers();
    }

    default void onApplyCancelForbid(int p0) {
        notifyRoomInvite(p0);
    }

    default void onClearSupport(int p0) {
        notifyRoomNotice(p0);
    }

    default void onConfirmRoomPay(int p0, int p1) {
        notifyRoomMembers(p0, p1);
    }

    default void onCostRoomCoinChanged(int p0) {
        notifyRoomTopic(p0);
    }

    default void onCreateRoom(int p0, int p1, String p2, long p3, int p4, long p5, int p6) {
        // All seven values keep their order, and both longs stay long because the target overload
        // declares long in those positions.
        notifyRoomChange(p0, p1, p2, p3, p4, p5, p6);
    }

    default void onEnterLimitChanged(int p0) {
        // The first argument becomes muteNum of the single-argument notifyRoomMute.
        notifyRoomMute(p0);
    }

    default void onExitRoom(int p0) {
        notifyRoomChange(p0);
    }

    default void onForbidSpeak(int p0, int p1, int p2, int p3, int p4, String p5) {
        notifyRoomChange(p0, p1, p2, p3, p4, p5);
    }

    default void onGetMemberList(int p0, List<RoomMember> p1, int p2, int p3, boolean p4) {
        // The member list, both ints and the boolean pass through in order, null included.
        notifyRoomChange(p0, p1, p2, p3, p4);
    }

    default void onGetPraiseList(int p0, RoomLikeModel p1) {
        notifyRoomChange(p0, p1);
    }

    default void onGraffitiColourChanged(int p0, int p1, int p2) {
        notifyRoomGift(p0, p1, p2);
    }

    default void onJoinRoom(int p0, RoomJoinInfo p1) {
        notifyRoomChange(p0, p1);
    }

    default void onMdsAliveDelay(int p0, int p1) {
        notifyRoomPrivate(p0, p1);
    }

    default void onMemberAction(SparseIntArray p0) {
        notifyRoomChange(p0);
    }

    default void onMemberAllRoomGift(int p0, AllRoomGift p1) {
        notifyRoomChange(p0, p1);
    }

    default void onMemberBeckonGift(int p0, int p1, int p2, int p3) {
        notifyRoomGift(p0, p1, p2, p3);
    }

    default void onMemberChallengeState(SparseIntArray p0) {
        notifyRoomMembers(p0);
    }

    default void onMemberDynamicExpression(int p0, int p1, int p2) {
        // Passes p2 before p1, so a call with (1, 7, 9) reaches notifyRoomMembers as (1, 9, 7).
        notifyRoomMembers(p0, p2, p1);
    }

    default void onMemberExit(int p0, String p1, int p2) {
        notifyRoomChange(p0, p1, p2);
    }

    default void onMemberGiftInfo(ArrayList<GiftRecord> p0) {
        // No ArrayList overload exists, so the argument resolves to the List<GiftRecord> overload.
        notifyRoomChange(p0);
    }

    default void onMemberJoin(int p0, String p1, int p2, int p3, int p4, String p5, DynamicMessageBody p6, MemberJoinInfo p7) {
        // The widest overload receives all eight values as given; DynamicMessageBody and
        // MemberJoinInfo are passed on even when null.
        notifyRoomChange(p0, p1, p2, p3, p4, p5, p6, p7);
    }

    default void onMemberKickOut(int p0, String p1, int p2, int p3, int p4, String p5) {
        notifyRoomChange(p0, p1, p2, p3, p4, p5);
    }

    default void onMemberKickToListen(int p0, int p1, int p2, int p3, String p4) {
        notifyRoomChange(p0, p1, p2, p3, p4);
    }

    default void onMemberListenList(int p0, List<RoomMember> p1) {
        notifyRoomInvite(p0, p1);
    }

    default void onMemberLockSeat(int p0, HashMap<Integer,SeatLock> p1) {
        // The HashMap resolves to the Map<Integer, SeatLock> overload.
        notifyRoomChange(p0, p1);
    }

    default void onMemberNotification(int p0, String p1) {
        notifyRoomChange(p0, p1);
    }

    default void onMemberRandomExpression(int p0, int p1, int p2, int p3) {
        // Drops p2 and passes p3 before p1, so (1, 7, 8, 9) reaches notifyRoomMembers as (1, 9,
        // 7). This is the same overload onMemberDynamicExpression uses.
        notifyRoomMembers(p0, p3, p1);
    }

    default void onMemberRankParam(int p0, int p1, int p2, int p3) {
        notifyRoomMembers(p0, p1, p2, p3);
    }

    default void onMemberReceiveBestGift(GiftMessage2 p0) {
        notifyRoomChange(p0);
    }

    default void onMemberReceiveGift(GiftMessage2 p0, int p1) {
        notifyRoomChange(p0, p1);
    }

    default void onMemberRequestTransfer(AccompanyTransfer p0) {
        // AccompanyTransfer events are split across five families. This one goes to
        // notifyRoomAction, onMemberTransferRoom to notifyRoomInvite, onNotifyJoinRoom to
        // notifyRoomLeave, onSelfDealTransfer to notifyRoomMembers and onSelfTransferAccompanyRoom
        // to notifyRoomChange.
        notifyRoomAction(p0);
    }

    default void onMemberSeatStateChanged(int p0, int p1, DynamicMessageBody p2) {
        notifyRoomChange(p0, p1, p2);
    }

    default void onMemberSettingChange(int p0, String p1, String p2) {
        notifyRoomChange(p0, p1, p2);
    }

    default void onMemberShakeResponse(List<Integer> p0) {
        notifyRoomAction(p0);
    }

    default void onMemberShakeResult(List<RoomMember> p0) {
        notifyRoomMembers(p0);
    }

    default void onMemberShakeState(int p0, int p1) {
        notifyRoomLock(p0, p1);
    }

    default void onMemberSpeaking(Set<Integer> p0) {
        // Resolves to the Set<Integer> overload, which is distinct from the List<Integer> ones.
        notifyRoomChange(p0);
    }

    default void onMemberStartGraffiti(int p0, GraffitiInfo p1) {
        notifyRoomChange(p0, p1);
    }

    default void onMemberStartSolo(int p0, int p1, String p2) {
        notifyRoomChange(p0, p1, p2);
    }

    default void onMemberStopGraffiti(int p0, int p1, int p2) {
        notifyRoomFollow(p0, p1, p2);
    }

    default void onMemberStopSolo(int p0) {
        // The single value becomes the lock argument of notifyRoomLock(int).
        notifyRoomLock(p0);
    }

    default void onMemberSupportSpeaker(SparseIntArray p0) {
        notifyRoomAction(p0);
    }

    default void onMemberTips(int p0, String p1) {
        notifyRoomAction(p0, p1);
    }

    default void onMemberTransferRoom(AccompanyTransfer p0) {
        notifyRoomInvite(p0);
    }

    default void onMemberUnApplyCancelForbid(int p0) {
        notifyRoomLeave(p0);
    }

    default void onMusicRoomGift(GiftInfo p0) {
        notifyRoomChange(p0);
    }

    default void onNotifyJoinRoom(AccompanyTransfer p0) {
        notifyRoomLeave(p0);
    }

    default void onPcsAliveDelay(int p0, int p1) {
        notifyRoomOnline(p0, p1);
    }

    default void onPlayDiceGame(SparseIntArray p0, int p1) {
        notifyRoomChange(p0, p1);
    }

    default void onPurchaseRoomPower(int p0) {
        notifyRoomFollow(p0);
    }

    default void onQueryMagicInfo(int p0, RoomMember p1) {
        notifyRoomAction(p0, p1);
    }

    default void onQueryRoomCoin(int p0, int p1, int p2) {
        notifyRoomInvite(p0, p1, p2);
    }

    default void onQuerySpeakOrderList(int p0, List<Integer> p1) {
        // Same argument types as onSpeakOrderListChanged, but this one goes to notifyRoomChange
        // while that one goes to notifyRoomAction.
        notifyRoomChange(p0, p1);
    }

    default void onQuerySpeakOrderListSize(int p0, int p1) {
        notifyRoomLeave(p0, p1);
    }

    default void onQueryUserGiftInfo(int p0, RoomMember p1) {
        notifyRoomChange(p0, p1);
    }

    default void onRoomCoinNotify(int p0) {
        // The value arrives as kickNum of the one-argument notifyRoomKick.
        notifyRoomKick(p0);
    }

    default void onRoomRestore() {
        // Carries no data; the receiver sees only the no-argument notifyRoomAction.
        notifyRoomAction();
    }

    default void onRoomShutDown(int p0, int p1) {
        notifyRoomInvite(p0, p1);
    }

    default void onRoomSpecialPower(int p0, List<QueueEntry> p1) {
        notifyRoomMembers(p0, p1);
    }

    default void onRoomWarn(String p0, int p1) {
        // Reaches the String-first overload (String, int), not the int-first (int, String) one.
        notifyRoomChange(p0, p1);
    }

    default void onSelfApplyCancelForbid(int p0) {
        notifyRoomAction(p0);
    }

    default void onSelfDealTransfer(AccompanyTransfer p0) {
        notifyRoomMembers(p0);
    }

    default void onSelfForbidSpeak(int p0, int p1, int p2, int p3) {
        notifyRoomAction(p0, p1, p2, p3);
    }

    default void onSelfKickMemberToListen(int p0, int p1) {
        notifyRoomFollow(p0, p1);
    }

    default void onSelfKickOut(int p0, int p1) {
        notifyRoomChange(p0, p1);
    }

    default void onSelfLockSeat(int p0, int p1, SeatLock p2) {
        notifyRoomChange(p0, p1, p2);
    }

    default void onSelfOperateSpeakOrder(int p0, int p1, int p2, int p3) {
        notifyRoomLeave(p0, p1, p2, p3);
    }

    default void onSelfPlayDiceGame(int p0, int p1) {
        notifyRoomAction(p0, p1);
    }

    default void onSelfReceiveBeckonGift(int p0, int p1, int p2) {
        notifyRoomMute(p0, p1, p2);
    }

    default void onSelfRoomShake(int p0, int p1) {
        notifyRoomKick(p0, p1);
    }

    default void onSelfSeatStateChanged(int p0, int p1, int p2, int p3) {
        notifyRoomChange(p0, p1, p2, p3);
    }

    default void onSelfSendNotification(int p0) {
        notifyRoomGift(p0);
    }

    default void onSelfSetAction(int p0, int p1, int p2) {
        notifyRoomLeave(p0, p1, p2);
    }

    default void onSelfSetBackground(int p0, int p1) {
        notifyRoomNotice(p0, p1);
    }

    default void onSelfSetBlackList(int p0, int p1, int p2) {
        notifyRoomChange(p0, p1, p2);
    }

    default void onSelfSetDynamicExpression(int p0, int p1) {
        notifyRoomMic(p0, p1);
    }

    default void onSelfSetEnterLimit(int p0, int p1, int p2, int p3) {
        notifyRoomInvite(p0, p1, p2, p3);
    }

    default void onSelfSetManager(int p0, int p1) {
        notifyRoomReport(p0, p1);
    }

    default void onSelfSetPraiseCost(int p0, int p1, DaodaoUserInfo p2) {
        // Three values resolve to the (result, action, DaodaoUserInfo) overload.
        notifyRoomChange(p0, p1, p2);
    }

    default void onSelfSetRandomExpression(int p0, int p1, int p2, int p3, int p4) {
        // Five ints resolve to the overload with type followed by state1 to state4.
        notifyRoomChange(p0, p1, p2, p3, p4);
    }

    default void onSelfSetSubsSpeakerOrderState(int p0, boolean p1) {
        notifyRoomChange(p0, p1);
    }

    default void onSelfSetTimeLimitSpeakState(int p0, int p1, int p2) {
        notifyRoomAction(p0, p1, p2);
    }

    default void onSelfShakeResponse(int p0, int p1) {
        notifyRoomTopic(p0, p1);
    }

    default void onSelfStartSolo(int p0, int p1) {
        notifyRoomGift(p0, p1);
    }

    default void onSelfStopSolo(int p0, int p1) {
        notifyRoomMute(p0, p1);
    }

    default void onSelfSupportSpeaker(int p0, int p1, SparseIntArray p2) {
        notifyRoomChange(p0, p1, p2);
    }

    default void onSelfTransferAccompanyRoom(AccompanyTransfer p0) {
        notifyRoomChange(p0);
    }

    default void onSelfUnApplyCancelForbid(int p0) {
        notifyRoomMembers(p0);
    }

    default void onSelfUnlockSeat(int p0, int p1) {
        notifyRoomSeat(p0, p1);
    }

    default void onSettingChanged(int p0, int p1, int p2, DaodaoUserInfo p3) {
        // The three ints keep their order as result, bgId and scene ahead of the DaodaoUserInfo.
        notifyRoomChange(p0, p1, p2, p3);
    }

    default void onSpeakOrderListChanged(int p0, List<Integer> p1) {
        notifyRoomAction(p0, p1);
    }

    default void onSpeakerOrderCount(int p0, int p1) {
        notifyRoomFavorite(p0, p1);
    }

    default void onStartMedia() {
        // Carries no data; the receiver sees only the no-argument notifyRoomChange.
        notifyRoomChange();
    }

    default void onThumbUpFlowerGift(int p0, GiftMessage2 p1) {
        notifyRoomChange(p0, p1);
    }

    default void onTimeLimitSpeakStateChanged(int p0, int p1, String p2, int p3, String p4) {
        notifyRoomChange(p0, p1, p2, p3, p4);
    }

    default void onTipsChanged(String p0, int p1, String p2, String p3) {
        // Goes to the String-first overload that takes (String, int, String, String).
        notifyRoomChange(p0, p1, p2, p3);
    }
}
