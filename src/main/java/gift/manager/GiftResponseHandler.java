/*
 * Implements GiftCallback by turning gift results into toasts, local database writes, cache
 * updates and MessageProxy messages. Bag and room updates are stored in GiftBagCache only on code
 * 0, but the message is posted either way. Gifts received from most sources are saved and raise a
 * notification. Depending on the source, they may also be added to home.misc.GiftCache, and the
 * master's bag is updated locally or by a new query. Spread-gift results turn the luck type into a
 * card value and are routed by the info's from type.
 */
package gift.manager;

import api.cpp.request.GiftRequest;
import api.cpp.response.MessageResponse;

import app.database.FunctionDatabase;

import app.db.tables.GiftNotifyTable;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUiManager;

import chatroom.daodao.manager.DaodaoManager;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.config.model.MockProperty;
import common.config.MockPropertyTable;
import common.cache.BadgeManager;
import common.cache.NotificationHelper;

import gift.model.GiftBroadcastInfo;
import gift.model.GiftInfo;
import gift.model.GiftItem;
import gift.model.GiftNotify;
import gift.model.GiftRankItem;
import gift.model.GiftSource;

import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.model.SpreadGiftInfo;


import java.util.List;

import group.chat.GroupChatManager;

import message.chat.MessageUtils;
import message.content.CardData;
import message.content.ChatMessage;
import message.content.GiftMessage;
import message.content.MessageInfo;

/**
 * 礼物结果回调处理
 */
public class GiftResponseHandler implements GiftCallback {

    @Override
    public void onGiftResult(int code, int userId, int comboId, int comboCount, int source) {
        // Code 0 shows the success toast except for the music-room, moment-reward and
        // thumb-up-flower sources. Code 1020017 selects the not-enough-gold toast, and any other
        // code the failure toast.
        if (code == 0) {
            if (source != GiftSource.FROM_MUSIC_ROOM.getValue()
                    && source != GiftSource.FROM_MOMENT_REWARD.getValue()
                    && source != GiftSource.FROM_THUMB_UP_FLOWER.getValue()) {
                AppUtils.showToastInCenter(R.string.gift_giving_success);
            }

        } else if (code == 1020017) {
            AppUtils.showToastInCenter(R.string.chat_room_gold_not_enough);
        } else {
            AppUtils.showToastInCenter(R.string.gift_giving_failed);
        }

        // The result message is posted for every code. Its id depends only on the source, and the
        // combo id and count travel together in a Combo2.
        if (source == GiftSource.FROM_CHAT_GIFT.getValue()) {
            MessageProxy.sendMessage(40150014, code, userId, new Combo2<>(comboId, comboCount));
        } else if (source == GiftSource.FROM_RANDOM_MATCH_SINGLE.getValue()) {
            MessageProxy.sendMessage(40260025, code, userId, new Combo2<>(comboId, comboCount));
        } else {
            MessageProxy.sendMessage(40150001, code, userId, new Combo2<>(comboId, comboCount));
        }
    }

    @Override
    public void onGiftSent(GiftNotify giftNotify, GiftSource source) {
        // Music-room gifts stop here: nothing is saved, notified or added to the bag.
        if (source == GiftSource.FROM_MUSIC_ROOM) {
            return;
        }

        DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).saveNotify(giftNotify);
        // Thumb-up-flower, chat-gift, moment-reward and random-match-single gifts are saved but
        // not added to home.misc.GiftCache.
        if (source != GiftSource.FROM_THUMB_UP_FLOWER &&
                source != GiftSource.FROM_CHAT_GIFT &&
                source != GiftSource.FROM_MOMENT_REWARD &&
                source != GiftSource.FROM_RANDOM_MATCH_SINGLE) {
            home.misc.GiftCache.addGift(giftNotify);
        }

        // 辅导员送礼物时插入一条礼物消息
        if (source == GiftSource.FROM_TUTOR) {
            // For tutor gifts, builds a chat message with the sender as peer and the master as
            // receiver. It is timed by the reach time cast to int, given new sequence and local
            // ids, and fed to the message response as an added message.
            ChatMessage chatMessage = new ChatMessage();
            GiftMessage giftMessage = new GiftMessage();
            giftMessage.setSenderId(giftNotify.getUserId());
            giftMessage.setReceiverId(MasterManager.getMasterId());
            giftMessage.setGiftId(giftNotify.getProductId());
            chatMessage.setTime((int) giftNotify.getReachTime());
            chatMessage.setContent(giftMessage);
            chatMessage.setSeqId(MessageUtils.nextSeqId());
            chatMessage.setLocalId(MessageUtils.nextLocalMsgId());
            chatMessage.setPeerId(giftNotify.getUserId());
            chatMessage.setMsgType(18);
            MessageResponse.getMessageResponse().onMessageAdded(chatMessage);
        }

        // 通知用户已收礼以及刷新礼物包
        MockProperty giftUser = ConfigTableManager.getConfigTable(MockPropertyTable.class).getProperty(giftNotify.getUserId());
        // A local mock property for the sender overrides the name shown in the notification. An
        // unknown product falls back to the default gift-name string.
        String userName = giftUser != null ? giftUser.getName() : giftNotify.getUserName();
        GiftInfo giftInfo = GiftCache.getGift(giftNotify.getProductId());
        String giftName = giftInfo != null ? giftInfo.getName() : AppUtils.getContext().getString(R.string.gift_default_gift_name);
        BadgeManager.markVisitorRead();
        BadgeManager.markWithuRead();
        NotificationHelper.showGiftNotification(userName, giftName);
        // Non-pet gifts add the notify's items to the master's bag locally. Pet gifts instead
        // re-query the bag, but only when the "onGiftNotifyID" transaction with timeout 10 * 1000
        // is not reported as repeated.
        if (giftNotify.getGiveModule() != GiftSource.FROM_PET.getValue()) {
            for (GiftItem giftItem : giftNotify.getGifts()) {
                GiftBagCache.addUserGift(MasterManager.getMasterId(), giftItem);
            }
        } else if (!TransactionManager.newTransaction("onGiftNotifyID", null, 10 * 1000L, null).isRepeated()) {
            GiftRequest.queryUserGift(MasterManager.getMasterId());
        }

        MessageProxy.sendEmptyMessage(40150002);
    }

    @Override
    public void onGiftListUpdated(int code, List<GiftRankItem> giftBagBeans) {
        GiftBagCache.updateGiftBag(code == 0, giftBagBeans);
    }

    @Override
    public void onUserBagUpdated(int code, int userId, List<GiftItem> userGiftBagList) {
        synchronized (userGiftBagList) {
            for (GiftItem item : userGiftBagList) {
                item.getCount();
            }
        }
        // Only a successful result replaces the cached bag; the message with code and user id is
        // posted either way.
        if (code == 0) {
            GiftBagCache.setUserGifts(userId, userGiftBagList);
        }
        MessageProxy.sendMessage(40150009, code, userId);
    }

    @Override
    public void onGiftBroadcast(int requestId, int code, List<GiftBroadcastInfo> broadcasts) {
        MessageProxy.sendMessage(40150015, requestId, code, broadcasts);
    }

    @Override
    public void onGiftRecordReceived(int code, GiftRankItem lastWeek) {
        MessageProxy.sendMessage(40150008, lastWeek);
    }

    @Override
    public void onGiftComboUpdated(int code, int finalGift, int comboCount) {
        // Packs the final gift and combo count into one Combo2 payload.
        MessageProxy.sendMessage(40150010, code, new Combo2<>(finalGift, comboCount));
    }

    @Override
    public void onRoomGiftsUpdated(int code, int roomId, List<GiftItem> giftList) {
        // Only a successful result replaces the room's cached list; the message is posted either
        // way.
        if (code == 0) {
            GiftBagCache.setRoomGifts(roomId, giftList);
        }
        MessageProxy.sendMessage(40150003, code, roomId);
    }

    @Override
    public void onGiftNotified(int requestId, int code, int userId) {
        MessageProxy.sendMessage(40150013, requestId, code);
    }

    @Override
    public void onSpreadGiftResult(int code, SpreadGiftInfo info) {
        // mValue is 1 or 2 for luck types 1 and 2 and 3 for any other type or any failed code. It
        // is passed into the CardData built below.
        int mValue;
        if(code == 0) {
            switch (info.getLuckType()) {
                case 1:
                    mValue = 1;
                    break;
                case 2:
                    mValue = 2;
                    break;
                default:
                    mValue = 3;
                    break;
            }
        }else {
            mValue = 3;
        }

        // From types 1 and 4 both refresh the spread's state and inject the same type-13 card
        // message, tagged with the current room id. Only type 1 posts the result message, and only
        // type 4 can open the result screen.
        if (info.getFromType() == 1) {//插入叨叨消息
            DaodaoManager.refreshGiftState(info.getSpreadId());
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setVersion(1002);
            messageInfo.setType(13);
            messageInfo.setCardData(new CardData(info.getSenderId(), info.getSenderName(), MasterManager.getMasterId(), MasterManager.getMasterName(), mValue));
            messageInfo.setRoomId(ChatRoomManager.getRoomData().getRoomId());
            DaodaoManager.onReceiveMessage(messageInfo);
            AppLogger.i("v :", " ====FROM_DAODAO");
            MessageProxy.sendMessage(40150012, code);
        }else if (info.getFromType() == 2) {//红包卡片消息状态
            // Records the spread id as the group's last message id before posting the result.
            GroupChatManager.setGroupLastMsgId(info.getGroupId(), info.getSpreadId());
            MessageProxy.sendMessage(40150012, code);
        }else if(info.getFromType() == 4){
            DaodaoManager.refreshGiftState(info.getSpreadId());
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setVersion(1002);
            messageInfo.setType(13);
            messageInfo.setCardData(new CardData(info.getSenderId(), info.getSenderName(), MasterManager.getMasterId(), MasterManager.getMasterName(), mValue));
            messageInfo.setRoomId(ChatRoomManager.getRoomData().getRoomId());
            DaodaoManager.onReceiveMessage(messageInfo);
            AppLogger.i("GiftResponse :", " ====FROM_ROOM_COMMAND");
            // Outside a room, the result screen is started from a task posted to the UI thread.
            if(!RoomUiManager.isInRoom()){
                //如果不是在房间的时候, 跳出一个dialog
                Dispatcher.runOnUiThread(() -> showSpreadGiftResult(info));
            }
        }
    }

    /*
    弹出房间发红包结果Dialog
     */
    private static void showSpreadGiftResult(SpreadGiftInfo info){
        // Uses whichever activity is current when the posted task runs.
        SpreadGiftResultUI.start(AppUtils.getCurrentActivity(), info.getSenderId(), info.getSpreadId(), info.getTitle());
    }



    @Override
    public void onSpreadGiftRequested(int code, SpreadGiftInfo info) {
        // Forwards the code and spread info unchanged as one message.
        MessageProxy.sendMessage(40150011, code, info);
    }
}
