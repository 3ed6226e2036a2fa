/*
 * Declares the replies the daodao side of a chat room receives: own send results, member messages,
 * gifts, magic, pets and time-limit changes. Implementers such as DaodaoMessageListener supply
 * only the abstract handlers. Every default method forwards its arguments unchanged to exactly one
 * of them.
 */
package chatroom.daodao.manager;

import java.util.ArrayList;
import java.util.List;

import chatroom.magic.model.MagicInfo;

import gift.model.GiftItem;

import message.content.GiftMessage2;
import message.content.MessageInfo;

import pet.model.GivePetInfo;

public interface DaodaoCallback {
    /**
     * Reply to the user's own change of the time limit, reached through onSelfSetTextTime.
     * onSyncTimeLimit carries the same three fields and is reached through onTextSettingChanged.
     */
    void onSetTimeLimit(int result, int seconds, int mode);
    /**
     * DaodaoMessageListener uses flag to find the sent message and ignores sequence.
     */
    void onSelfSendResult(int result, int flag, long sequence);
    void onUseMagic(int result, MagicInfo magic);
    void onMemberMagicked(int result, ArrayList<MagicInfo> list);
    void onMemberMessage(MessageInfo message);
    void onMemberGift(GiftMessage2 giftMessage);
    void onGiftNotice(long timeLimit, int giftType, int userId, String userName, int badgeLevel, int giftCategory, String avatarUrl, int giftCount, int giftPrice, List<GiftItem> giftItems);
    void onPetReceived(int result, GivePetInfo pet);
    void onSyncTimeLimit(int result, int seconds, int mode);

    // ---- The reply names the response parser calls, each handed to its handler above. ----

default void onChallengeResult(long timeLimit, int giftType, int userId, String userName, int badgeLevel, int giftCategory, String avatarUrl, int giftCount, int giftPrice, List<GiftItem> giftItems) {
        // Challenge results and gift notices share these ten fields and one handler.
        // DaodaoMessageListener keeps only gift types 1 and 2.
        onGiftNotice(timeLimit, giftType, userId, userName, badgeLevel, giftCategory, avatarUrl, giftCount, giftPrice, giftItems);
    }

    default void onMemberDaoDaoSMS(MessageInfo message) {
        onMemberMessage(message);
    }

    default void onMemberGivePet(int result, GivePetInfo pet) {
        onPetReceived(result, pet);
    }

    default void onMemberReceiveGift(GiftMessage2 giftMessage) {
        onMemberGift(giftMessage);
    }

    default void onSelfSendDaoDaoSMS(int result, int flag, long sequence) {
        onSelfSendResult(result, flag, sequence);
    }

    default void onSelfSetTextTime(int result, int seconds, int mode) {
        onSetTimeLimit(result, seconds, mode);
    }

    default void onTextSettingChanged(int result, int seconds, int mode) {
        onSyncTimeLimit(result, seconds, mode);
    }
}
