/*
 * Builds parameter maps for chat, message-cache, room-recommendation and accompany or rookie
 * server calls, and hands each map to WorkerBooter.request under a fixed command name. sendMessage
 * does the most work. It fills the sender, receiver and sequence fields from MasterManager and the
 * ChatMessage. It then checks the message for each known attachment type and copies the fields of
 * every type present into one JSON object, which is sent as a string under _exInfo. When
 * TaskListManager reports the receiver's task as completed, the sequence id is registered with
 * MessageManager as pending before the request goes out. giveUpRookieAsync is the only call here
 * that leaves the calling thread.
 */
package api.cpp.request;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.util.HashMap;
import java.util.Map;

import booter.WorkerBooter;
import message.chat.MessageManager;
import message.content.ActMessage;
import message.content.ChatMessage;
import message.content.ClientInfo;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.GiftMessage;
import message.content.ImageContent;
import message.content.OrnamentData;
import message.content.PictureAttachmentData;
import message.content.RevokeData;
import message.content.RoomUriData;
import message.content.ShareLinkData;
import message.content.ShareMomentData;
import message.content.TextData;
import task.manager.TaskListManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageApi {
    /**
     * Each getMessageData lookup below is independent, so a message that carries several
     * attachment types writes the fields of all of them. Where two types share a key ("f", "p",
     * "t" or "ar"), or both set _smsContent, the type checked later overwrites the earlier value.
     * For example, a message holding both TextData and ShareMomentData ends up with the moment's
     * extra string as _smsContent.
     */
    public static void sendMessage(int recverId, ChatMessage chatMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userID", MasterManager.getMasterId());
        params.put("_userName", MasterManager.getMasterName());
        params.put("_recverID", recverId);
        params.put("_seqID", chatMessage.getSeqId());
        // Holds the extra fields collected from the attachments. It is serialized once after the
        // try block, so it is sent even when no attachment matched, as the string "{}".
        JSONObject object = new JSONObject();
        try {
            // A message type of 0 is sent as the default type 101
            if (chatMessage.getSmsType() == 0) {
                params.put("_smsType", 101);
            } else {
                params.put("_smsType", chatMessage.getSmsType());
            }
            params.put("_mediaType", chatMessage.getMediaType());
            // For a receiver whose task is completed, rd=1 is added and the sequence id is
            // recorded as pending against that receiver. The pending id is the same seq id that
            // goes out as _seqID.
            if (TaskListManager.isTaskCompleted(recverId)) {
                object.put("rd", 1);
                MessageManager.putPendingSeqId(chatMessage.getSeqId(), recverId);
            }
            TextData textData = chatMessage.getMessageData(TextData.class);
            if (textData != null) {
                params.put("_smsContent", textData.getText());
            }
            ImageContent imageContent = chatMessage.getMessageData(ImageContent.class);
            if (imageContent != null) {
                params.put("_smsContent", imageContent.getContent());
                object.put("f", imageContent.getFileName());
                object.put("p", imageContent.getFilePath());
            }
            FocusInfo focusInfo = chatMessage.getMessageData(FocusInfo.class);
            if (focusInfo != null) {
                object.put("f", focusInfo.getFileName());
                object.put("p", focusInfo.getFilePath());
                object.put("t", focusInfo.getDuration());
            }
            PictureAttachmentData aboutBattleData = chatMessage.getMessageData(PictureAttachmentData.class);
            if (aboutBattleData != null) {
                object.put("f", aboutBattleData.getFileName());
                object.put("p", aboutBattleData.getFilePath());
                object.put("ar", aboutBattleData.getMode());
            }
            ActMessage actMessage = chatMessage.getMessageData(ActMessage.class);
            if (actMessage != null) {
                object.put("id", actMessage.getActId());
                object.put("at", actMessage.getActType());
                object.put("ar", actMessage.getActArgs());
            }
            EmojiMessage emojiMessage = chatMessage.getMessageData(EmojiMessage.class);
            if (emojiMessage != null) {
                object.put("p", emojiMessage.getFilePath());
                object.put("f", emojiMessage.getFileName());
                // The emoji's file path is written twice, under both p and s_msg_ej.
                object.put("s_msg_ej", emojiMessage.getFilePath());
            }
            ShareLinkData shareLinkData = chatMessage.getMessageData(ShareLinkData.class);
            if (shareLinkData != null) {
                object.put("slt", shareLinkData.getTitle());
                object.put("slc", shareLinkData.getSummary());
                object.put("slu", shareLinkData.getUrl());
            }
            ShareMomentData shareMomentData = chatMessage.getMessageData(ShareMomentData.class);
            if (shareMomentData != null) {
                object.put("uid", shareMomentData.getUid());
                object.put("tid", shareMomentData.getText());
                object.put("i", shareMomentData.getImage());
                object.put("t", shareMomentData.getKind());
                // The moment's extra string replaces any text or image content already put into
                // _smsContent above.
                params.put("_smsContent", shareMomentData.getExtra());
            }
            ClientInfo clientInfo = chatMessage.getMessageData(ClientInfo.class);
            if (clientInfo != null) {
                object.put("i_un", clientInfo.getUserName());
                object.put("i_po", clientInfo.getPhoneOs());
                object.put("i_pn", clientInfo.getPhoneName());
                object.put("i_pov", clientInfo.getPhoneOsVersion());
                object.put("i_pt", clientInfo.getPhoneType());
                object.put("i_cv", clientInfo.getClientVersion());
                object.put("i_wv", clientInfo.getWebVersion());
                object.put("i_wl", clientInfo.getWebLevel());
                object.put("i_gv", clientInfo.getGameVersion());
                object.put("i_gl", clientInfo.getGameLevel());
                object.put("i_c", clientInfo.getChannel());
                object.put("i_cb", clientInfo.getChannelBuild());
            }
            RevokeData revokeData = chatMessage.getMessageData(RevokeData.class);
            if (revokeData != null) {
                object.put("sid", revokeData.getMsgId());
                object.put("ldt", revokeData.getFlag());
            }
            GiftMessage giftMessage = chatMessage.getMessageData(GiftMessage.class);
            if (giftMessage != null) {
                object.put("ggid", giftMessage.getGiverId());
                object.put("ggn", giftMessage.getGiverName());
                object.put("grid", giftMessage.getReceiverId());
                object.put("grn", giftMessage.getReceiverName());
                object.put("pid", giftMessage.getProductId());
            }
            RoomUriData inviteData = chatMessage.getMessageData(RoomUriData.class);
            if (inviteData != null) {
                object.put("ri", inviteData.getRoomId());
                object.put("rt", inviteData.getRoomType());
            }
            OrnamentData ornamentData = chatMessage.getMessageData(OrnamentData.class);
            if (ornamentData != null) {
                object.put("ornamentId", ornamentData.ornamentId);
                object.put("ornamentType", ornamentData.ornamentType);
                object.put("duration", ornamentData.duration);
            }

        } catch (JSONException e) {
            // Only the object.put calls can throw here, and _smsType and _mediaType are set before
            // the first of them. A JSONException stops the filling at the failing put, and the
            // fields added so far are still sent below.
            e.printStackTrace();
        }
        // _exInfo travels as a JSON string, not as a nested object.
        params.put("_exInfo", object.toString());

        WorkerBooter.request("sendMsg", params);
    }


    public static void fetchMsgCache(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userID", userId);

        WorkerBooter.request("getMsgCache", params);
    }

    /**
     * Takes the id as a long, unlike the int ids used by the other calls in this class.
     */
    public static void setMaxRecvMsgId(long maxMsgId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_maxMsgID", maxMsgId);

        WorkerBooter.request("setMaxRecvMsgID", params);
    }

    public static void checkMsg() {
        // No parameters are sent; null is passed in place of a map.
        WorkerBooter.request("checkMsg", null);
    }

    public static void addAccompanyInvite(int rookieId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_rookieID", rookieId);

        WorkerBooter.request("addAccompanyInvite", params);
    }

    /**
     * tid is sent as _type and sex as _gender.
     */
    public static void getRecomRoomList(int userId, int sex, int grade, int tid) {
        Map<String, Object> params = new HashMap<>();
        params.put("_userID", userId);
        params.put("_gender", sex);
        params.put("_type", tid);
        params.put("_grade", grade);

        WorkerBooter.request("getRecomRoomList", params);
    }

    public static void dealAccompanyInvite(int tutorId, int dealType) {
        Map<String, Object> params = new HashMap<>();
        params.put("_tutorID", tutorId);
        params.put("_opType", dealType);

        WorkerBooter.request("dealAccompanyInvite", params);
    }

    /**
     * Runs giveUpRookie on a new thread through Dispatcher, so the caller returns before the
     * request is issued. Nothing is returned or reported back from here.
     */
    public static void giveUpRookieAsync(int rookieId) {
        Dispatcher.runOnNewThread(() -> {
            giveUpRookie(rookieId);
        });
    }

    private static void giveUpRookie(int rookieId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_rookieID", rookieId);

        WorkerBooter.request("giveUpRookie", params);
    }

}
