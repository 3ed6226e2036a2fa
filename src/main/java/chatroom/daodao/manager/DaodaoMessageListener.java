/*
 * Turns the replies declared in DaodaoCallback into DaodaoManager calls. Member messages get fresh
 * local ids. Gifts, gift notices, magic and pets are wrapped in new MessageInfo objects of types
 * 1001, 1004, 1005 and 1008, with the room id set to the current room's owner id. All of them pass
 * through DaodaoManager.onReceiveMessage, so its room and mask filters apply. None of the built
 * types is on addToDisplay's list, so they reach messageQueue but not displayQueue.
 */
package chatroom.daodao.manager;

import chatroom.core.manager.ChatRoomManager;
import chatroom.daodao.model.DaodaoNotice;
import chatroom.daodao.model.DaodaoUserInfo;
import chatroom.magic.model.MagicInfo;

import gift.model.GiftItem;

import message.chat.MessageUtils;
import message.content.GiftGrabData;
import message.content.GiftMessage2;
import message.content.MessageInfo;

import pet.model.GivePetInfo;

import java.util.ArrayList;
import java.util.List;

public class DaodaoMessageListener implements DaodaoCallback {

    /**
     * token1 is logged as the sequence id and passed to updateSendStatus, which matches it against
     * message ids; token2 is unused. Result 0 means success.
     */
    @Override
    public void onSelfSendResult(int result, int token1, long token2) {
        DaodaoManager.logDebug("----------onSelfSendDaoDaoSMS, result:" + result + ", seqId:" + token1);
        DaodaoManager.updateSendStatus(token1, result == 0);
    }

    @Override
    public void onMemberMessage(MessageInfo message) {
        DaodaoManager.logDebug("----------onMemberDaoDaoSMS, msg:" + message.toString());
        // New sequence and local ids are assigned before the message is filtered and stored.
        message.setSeqId(MessageUtils.nextSeqId());
        message.setLocalId(MessageUtils.nextLocalMsgId());
        DaodaoManager.onReceiveMessage(message);
    }

    @Override
    public void onMemberGift(GiftMessage2 giftInfo) {
        DaodaoManager.logDebug("----------DaoDaoResponse.onMemberReceiveGift");
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setMsgType(1001);
        messageInfo.setCategory(13);
        messageInfo.setContent(giftInfo);
        messageInfo.setRoomId(ChatRoomManager.getRoomData().getOwnerId());
        DaodaoManager.onReceiveMessage(messageInfo);
    }

    @Override
    public void onSetTimeLimit(int result, int seconds, int mode) {
        DaodaoManager.onSetTimeLimit(result, seconds, mode);
    }

    @Override
    public void onSyncTimeLimit(int result, int seconds, int mode) {
        DaodaoManager.onSyncTimeLimit(result, seconds, mode);
    }

    @Override
    public void onGiftNotice(long timeLimit, int giftType, int userId, String userName, int badgeLevel, int giftCategory, String avatarUrl, int giftCount, int giftPrice, List<GiftItem> giftItems) {
        // Only gift types 1 and 2 become a message. timeLimit, badgeLevel, giftCount and giftPrice
        // are not carried into it.
        if (giftType == 1 || giftType == 2) {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setMsgType(1004);
            messageInfo.setContent(new DaodaoUserInfo(userId, userName, giftCategory, avatarUrl, giftItems));
            messageInfo.setRoomId(ChatRoomManager.getRoomData().getOwnerId());
            messageInfo.setCategory(13);
            DaodaoManager.onReceiveMessage(messageInfo);
        }
    }

    @Override
    public void onMemberMagicked(int arg0, ArrayList<MagicInfo> magics) {
        // Builds one notice for each magic with display type 1; the result code is not checked
        // here.
        for (MagicInfo magic : magics) {
            if (magic.getDisplayType() == 1) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.setMsgType(1005);
                messageInfo.setContent(new DaodaoNotice(magic.getType(), magic.getLevel(), magic.getName(), magic.getContent(), magic.getCount()));
                messageInfo.setRoomId(ChatRoomManager.getRoomData().getOwnerId());
                messageInfo.setCategory(13);
                DaodaoManager.onReceiveMessage(messageInfo);
            }
        }
    }

    @Override
    public void onUseMagic(int retCode, MagicInfo magic) {
        // Only a successful use (code 0) shows a notice, built the same way as for members.
        if (retCode == 0) {
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setMsgType(1005);
            messageInfo.setContent(new DaodaoNotice(magic.getType(), magic.getLevel(), magic.getName(), magic.getContent(), magic.getCount()));
            messageInfo.setRoomId(ChatRoomManager.getRoomData().getOwnerId());
            messageInfo.setCategory(13);
            DaodaoManager.onReceiveMessage(messageInfo);
        }
    }

    @Override
    public void onPetReceived(int retCode, GivePetInfo petInfo) {
        // The result code is not checked; only a null pet is ignored. Its fields are copied into a
        // GiftGrabData in category 1005 rather than 13.
        if (petInfo != null) {
            GiftGrabData petGift = new GiftGrabData();
            petGift.setGrabType(petInfo.getGrabType());
            petGift.setTitle(petInfo.getTitle());
            petGift.setCount(petInfo.getCount());
            petGift.setNote(petInfo.getNote());
            petGift.setLevel(petInfo.getLevel());
            petGift.setTag(petInfo.getTag());
            petGift.setProductId(petInfo.getProductId());
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setRoomId(ChatRoomManager.getRoomData().getOwnerId());
            messageInfo.setMsgType(1008);
            messageInfo.setCategory(1005);
            messageInfo.setContent(petGift);
            DaodaoManager.onReceiveMessage(messageInfo);
        }
    }
}
