package chatroom.daodao.manager;

import java.util.ArrayList;
import java.util.List;

import chatroom.magic.model.MagicInfo;

import gift.model.GiftItem;

import message.content.GiftMessage2;
import message.content.MessageInfo;

import pet.model.GivePetInfo;

/**
 * Callbacks that DaodaoMessageListener implements to feed DaodaoManager. For the time-limit and
 * magic results, 0 means success.
 */
public interface DaodaoCallback {
    void onSetTimeLimit(int result, int seconds, int mode);
    void onSelfSendResult(int result, int flag, long sequence);
    void onUseMagic(int result, MagicInfo magic);
    void onMemberMagicked(int result, ArrayList<MagicInfo> list);
    void onMemberMessage(MessageInfo message);
    void onMemberGift(GiftMessage2 giftMessage);
    void onGiftNotice(long timeLimit, int giftType, int userId, String userName, int badgeLevel, int giftCategory, String avatarUrl, int giftCount, int giftPrice, List<GiftItem> giftItems);
    void onPetReceived(int result, GivePetInfo pet);
    void onSyncTimeLimit(int result, int seconds, int mode);

    // ---- The reply names the response parser calls, each handed to its handler above. ----

default void onChallengeResult(long p0, int p1, int p2, String p3, int p4, int p5, String p6, int p7, int p8, List<GiftItem> p9) {
        onGiftNotice(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9);
    }

    default void onMemberDaoDaoSMS(MessageInfo p0) {
        onMemberMessage(p0);
    }

    default void onMemberGivePet(int p0, GivePetInfo p1) {
        onPetReceived(p0, p1);
    }

    default void onMemberReceiveGift(GiftMessage2 p0) {
        onMemberGift(p0);
    }

    default void onSelfSendDaoDaoSMS(int p0, int p1, long p2) {
        onSelfSendResult(p0, p1, p2);
    }

    default void onSelfSetTextTime(int p0, int p1, int p2) {
        onSetTimeLimit(p0, p1, p2);
    }

    default void onTextSettingChanged(int p0, int p1, int p2) {
        onSyncTimeLimit(p0, p1, p2);
    }
}
