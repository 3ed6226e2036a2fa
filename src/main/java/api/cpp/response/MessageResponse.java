/*
 * Turns JSON payloads from native callbacks into message objects and listener calls. Each public
 * on* method parses its data string with org.json and passes the values to the one MessageListener
 * in sIMessageResponse, which the static initializer sets to an InvitationMessageHandler. Pushed
 * and cached chat messages take a longer path: onRecvMsg and onGetMsgCache screen the raw
 * _smsType, jsonToMessage builds a ChatMessage whose parts depend on _mediaType and the keys in
 * _exInfo, and filterMessage drops some of them before onMessageAdded. Parse errors are printed
 * and swallowed. A few handlers still call the listener with zero defaults, and the rest skip the
 * call.
 */
package api.cpp.response;

import api.JsonUtils;

import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

import message.chat.InvitationMessageHandler;
import message.chat.MessageListener;
import message.chat.MessageUtils;
import message.content.ActMessage;
import message.content.ActionCancelData;
import message.content.ActionData;
import message.content.ArticleContent;
import message.content.BubbleMessageInfo;
import message.content.CallNotice;
import message.content.ChatMessage;
import message.content.ChatRoomInfo;
import message.content.EmojiMessage;
import message.content.FocusInfo;
import message.content.GiftMessage;
import message.content.GiftMessage4;
import message.content.ImageContent;
import message.content.LinkData;
import message.content.MessageExtraInfo;
import message.content.MomentPushData;
import message.content.OrnamentData;
import message.content.PictureAttachmentData;
import message.content.RecommendRoomInfo;
import message.content.RevokeData;
import message.content.RingData;
import message.content.RoomUriData;
import message.content.ShareLinkData;
import message.content.ShareMomentData;
import message.content.TextData;
import message.content.TipsData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privilege.model.PrivilegeItem;

public class MessageResponse {

    /**
     * The listener that every handler reports to. Within this class only the static block assigns
     * it, and the handlers that call it without a null check rely on that.
     */
    private static MessageListener sIMessageResponse;

    static {
        sIMessageResponse = new InvitationMessageHandler();
    }

    /**
     * Returns the same listener instance the handlers notify, so other code can reach the object
     * that receives these events.
     */
    public static MessageListener getMessageResponse() {
        return sIMessageResponse;
    }

    /**
     * Reports the result of sending a message. The three fields start at zero and keep whatever
     * was parsed before a failure. For example, a payload with no _leaveDT still passes the parsed
     * seq and sms ids, with leaveDt 0, because getInt throws on the missing key. resultCode is
     * passed through unchanged.
     */
    public static void onSendMsg(int resultCode, String data) {
        int seqId = 0;
        long smsId = 0;
        int leaveDt = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            seqId = jsonObject.getInt("_seqID");
            smsId = JsonUtils.getLong(jsonObject, "_smsID");
            leaveDt = jsonObject.getInt("_leaveDT");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is called even after a parse failure, so it sees zeros rather than no call.
        if (sIMessageResponse != null) {
            sIMessageResponse.onMessageReceived(resultCode, seqId, smsId, leaveDt);
        }
    }

    /**
     * Handles a single pushed message. The type check reads the raw _smsType before jsonToMessage,
     * so a payload of an ignored type is never parsed further. A JSON error in an accepted payload
     * is printed and the message is dropped.
     */
    public static void onRecvMsg(int resultCode, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int smsType = jsonObject.getInt("_smsType");

            // only these sms types are turned into messages
            if (smsType != 0 && smsType != 10 && smsType != 6 && smsType != 7 && smsType != 8
                    && smsType != 101 && smsType != 102) {
                return;
            }
            // isCache is false, so room links from live pushes are not marked as cached. Of the
            // accepted types, only 0, 8 and 101 (which jsonToMessage rewrites to 0) appear in
            // filterMessage's allow list. The other accepted types end in its default branch.
            ChatMessage message = jsonToMessage(jsonObject, false);

            filterMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The last gate before a parsed message reaches onMessageAdded. Each early return drops the
     * message without any callback. Room links, ornament types, cancel actions and the media type
     * are checked before the sms-type allow list.
     */
    private static void filterMessage(ChatMessage message) {
        RoomUriData roomUriData = message.getContent(RoomUriData.class);
        if (roomUriData != null) {
            // A message that carries a RoomUriData part goes on only when isRoomConnected() is
            // false and the link's room type is 0. Any other combination drops it.
            if (ChatRoomManager.isRoomConnected() || roomUriData.getRoomType() != 0) {
                return;
            } else {
                // Even then, a link to the room id in ChatRoomManager's room data is dropped. For
                // example, a link to room 42 is dropped while getRoomData() reports room 42. Both
                // checks read ChatRoomManager state at delivery time, so the same cached message
                // can pass or fail depending on that state.
                if (roomUriData.getRoomId() == ChatRoomManager.getRoomData().getRoomId()) {
                    return;
                }
            }
        }

        // Ornament parts pass only with ornament types 1, 3 and 10000. A type of 0, which
        // jsonToMessage's optInt gives when ornamentType is missing, is dropped.
        OrnamentData ornamentData = message.getContent(OrnamentData.class);
        if (ornamentData != null && ornamentData.ornamentType != 1 &&
                ornamentData.ornamentType != 3 &&
                ornamentData.ornamentType != 10000) {
            return;
        }

        // Any ActionCancelData part is built by jsonToMessage from an mid key on media type 0, and
        // such a message is dropped here. Cancel notices therefore never reach onMessageAdded.
        ActionCancelData actionCancelData = message.getContent(ActionCancelData.class);
        if (actionCancelData != null)
            return;

        if(message.getMediaType() == 10002)
            return;

        // The allow list tests the sms type after jsonToMessage has rewritten it. Type 101 has
        // become 0 and passes. A media-type-0 message with tid or mid has been set to 10001, which
        // is not listed, so it falls to default and is dropped.
        switch (message.getSmsType()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 17:
            case 18:
            case 27:
            case 29:
            case 26:
            case 8:
                sIMessageResponse.onMessageAdded(message);
                break;
            default:
                break;
        }
    }

    /**
     * Delivers the offline message cache. The transaction named getMessageCache_ plus the current
     * master id is ended before the result check, so a failed or unparsable response still closes
     * it. For example, master id 1001 ends getMessageCache_1001.
     */
    public static void onGetMsgCache(int result, String data) {
        TransactionManager.endTransaction("getMessageCache_" + MasterManager.getMasterId(), null);
        // Only result 0 is parsed. Any other code delivers nothing.
        if (result == 0) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int count = jsonObject.getInt("_count");
                // A _count of zero returns before _list is read, so a missing list causes no error
                // in that case.
                if (count == 0) {
                    return;
                }
                JSONArray jsonArray = new JSONArray(jsonObject.getString("_list"));
                // Every cached entry in _list is parsed in turn. A non-zero _count with an empty
                // list delivers nothing.
                for (int i = 0; i < jsonArray.length(); i++) {
                    // An exception in one entry leaves the loop through the outer catch. Entries
                    // before it have already been delivered, and the entries after it are not.
                    JSONObject messageObject = jsonArray.getJSONObject(i);
                    // Unlike onRecvMsg, this builds the message before the type check. A malformed
                    // payload of an ignored type therefore ends in the catch instead of a silent
                    // skip. isCache is true here, so room links are marked as cached.
                    ChatMessage message = jsonToMessage(messageObject, true);
                    int smsType = messageObject.getInt("_smsType");

                    // only these sms types are turned into messages
                    if (smsType != 0 && smsType != 10 && smsType != 6 && smsType != 7 && smsType != 8
                            && smsType != 101 && smsType != 102) {
                        continue;
                    }
                    filterMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads _rookieID and reports it through onMessageDeleted. If the data is not JSON or the key
     * is missing, the caught JSONException leaves rookieId at 0 and the listener is still called.
     */
    public static void onAddAccompanyInvite(int resultCode, String data) {
        int rookieId = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            rookieId = jsonObject.getInt("_rookieID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (sIMessageResponse != null) {
            sIMessageResponse.onMessageDeleted(resultCode, rookieId);
        }
    }

    /**
     * Parses only when resultCode is 0. Any other code reaches onMessageSent with userId,
     * smsSenderId, seqId and smsId all 0. A partial parse keeps the fields read before the key
     * that failed.
     */
    public static void onSendReadNotification(int resultCode, String data) {
        /** on send read notification */
        int userId = 0;
        int smsSenderId = 0;
        int seqId = 0;
        long smsId = 0;
        if (resultCode == 0) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                userId = jsonObject.getInt("_userID");
                smsSenderId = jsonObject.getInt("_smsSenderID");
                seqId = jsonObject.getInt("_seqID");
                smsId = JsonUtils.getLong(jsonObject, "_smsID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (sIMessageResponse != null) {
            sIMessageResponse.onMessageSent(resultCode, userId, smsSenderId, seqId, smsId);
        }
    }

    /**
     * resultCode is ignored. onMessageAcked gets only _maxMsgID, and nothing is reported if
     * parsing throws.
     */
    public static void onUpdMaxRecvMsgID(int resultCode, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            long maxMsgId = JsonUtils.getLong(jsonObject, "_maxMsgID");
            if (sIMessageResponse != null) {
                sIMessageResponse.onMessageAcked(maxMsgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a call record into a CallNotice and sends it as a system message. Every field is read
     * with getInt, so one missing key drops the whole notice. resultCode is not checked.
     */
    public static void onCallRecordNotify(int resultCode, String data) {
        try {
            CallNotice callNotice = new CallNotice();
            JSONObject jsonObject = new JSONObject(data);
            int callerId = jsonObject.getInt("_callerID");
            int calleeId = jsonObject.getInt("_calleeID");
            int recordStatus = jsonObject.getInt("_recordState");
            int talkDuration = jsonObject.getInt("_talkDur");
            int callDt = jsonObject.getInt("_callDT");
            callNotice.setStatus(recordStatus);
            callNotice.setCalleeId(calleeId);
            callNotice.setCallerId(callerId);
            callNotice.setCallTime(callDt);
            callNotice.setTalkDuration(talkDuration);
            sIMessageResponse.onSystemMessage(callNotice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only _tutorID and _rookieID are required. The other fields default to 0 or an empty string.
     * The values are stored in ChatRoomInfo setters by position: tutor id goes to mode, rookie id
     * to kind, _state to count, _step to level, _sendDT to rank, _exInfo to remark and _content to
     * title. The listener must read them back from those same fields.
     */
    public static void onNotifyTutorStep(int resultCode, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int tutorId = jsonObject.getInt("_tutorID");
            int rookieId = jsonObject.getInt("_rookieID");
            int rookieStep = jsonObject.optInt("_step");
            int expectHours = jsonObject.optInt("_state");
            int stepTime = jsonObject.optInt("_sendDT");
            String appraise = jsonObject.optString("_content", "");
            String reason = jsonObject.optString("_exInfo", "");
            ChatRoomInfo info = new ChatRoomInfo();
            info.setMode(tutorId);
            info.setKind(rookieId);
            info.setCount(expectHours);
            info.setLevel(rookieStep);
            info.setRemark(reason);
            info.setTitle(appraise);
            info.setRank(stepTime);
            sIMessageResponse.onMessageExtraChanged(resultCode, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a ChatMessage from one message object. The common fields are read first with getInt
     * and getString, so a missing _leaveDT, _senderID, _senderName, _exInfo, _smsType or
     * _mediaType throws before anything is built. _exInfo must itself be a string holding a JSON
     * object. The seq id comes from MessageUtils.nextSeqId, not from the payload. Content parts
     * are chosen by _mediaType, and a few trailing _exInfo keys add parts for every media type.
     */
    private static ChatMessage jsonToMessage(JSONObject jsonObject, boolean isCache) throws JSONException {
        long smsId = JsonUtils.getLong(jsonObject, "_smsID");
        int leaveDt = jsonObject.getInt("_leaveDT");
        int senderId = jsonObject.getInt("_senderID");
        String senderName = jsonObject.getString("_senderName");
        String exInfo = jsonObject.getString("_exInfo");
        JSONObject exInfoObject = new JSONObject(exInfo);
        int smsType = jsonObject.getInt("_smsType");
        int mediaType = jsonObject.getInt("_mediaType");
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMsgId(smsId);
        chatMessage.setSeqId(MessageUtils.nextSeqId());
        chatMessage.setLeaveTime(leaveDt);
        chatMessage.setSenderId(senderId);
        chatMessage.setSenderName(senderName);
        chatMessage.setSmsType(smsType);
        chatMessage.setMediaType(mediaType);
        // Incoming type 101 is stored as 0, which lets it pass filterMessage's allow list. The
        // local smsType still holds 101 for the checks below.
        if (smsType == 101) {
            chatMessage.setSmsType(0);
        }
        switch (mediaType) {
            case 0:
                // For media type 0, sms type 11 yields only a PrivilegeItem built from
                // s_prvlg_type, s_prvlg_data and _smsContent. The break skips the text and
                // optional parts below.
                if (smsType == 11) {
                    PrivilegeItem privilege = new PrivilegeItem();
                    privilege.setType(exInfoObject.getInt("s_prvlg_type"));
                    privilege.setDescription(jsonObject.getString("_smsContent"));
                    privilege.setData(exInfoObject.getString("s_prvlg_data"));
                    chatMessage.addContent(privilege);
                    break;
                }
                // In every other case the text is the first part, and each optional _exInfo key
                // appends one more. For example, a message with both tid and ri carries TextData,
                // ActionData and RoomUriData in that order.
                chatMessage.addContent(new TextData(jsonObject.getString("_smsContent")));
                // A tid key also requires addr, since getString throws without it, and it changes
                // the sms type to 10001.
                if (exInfoObject.has("tid")) {
                    chatMessage.setSmsType(10001);
                    ActionData actionData = new ActionData();
                    actionData.setCode(exInfoObject.getInt("tid"));
                    actionData.setName(exInfoObject.optString("sn"));
                    actionData.setAddress(exInfoObject.getString("addr"));
                    chatMessage.addContent(actionData);
                }
                if (exInfoObject.has("ri")) {
                    RoomUriData roomUriData = new RoomUriData();
                    roomUriData.setRoomId(exInfoObject.optInt("ri"));
                    roomUriData.setRoomType(exInfoObject.optInt("rt"));
                    roomUriData.setCached(isCache);
                    chatMessage.addContent(roomUriData);
                }
                // A gift part needs both gi and mi. Its status starts at 0.
                if (exInfoObject.has("gi")) {
                    GiftMessage4 giftData = new GiftMessage4();
                    giftData.setGiftId(exInfoObject.getInt("gi"));
                    giftData.setMessageId(exInfoObject.getInt("mi"));
                    giftData.setStatus(0);
                    chatMessage.addContent(giftData);
                }
                // slc alone triggers the share link. The title and url default to empty strings
                // through optString.
                if (exInfoObject.has("slc")) {
                    ShareLinkData shareLinkData = new ShareLinkData();
                    shareLinkData.setTitle(exInfoObject.optString("slt"));
                    shareLinkData.setSummary(exInfoObject.optString("slc"));
                    shareLinkData.setUrl(exInfoObject.optString("slu"));
                    chatMessage.addContent(shareLinkData);
                }
                // An mid key also sets type 10001 and requires ms. The ActionCancelData part added
                // here makes filterMessage drop the message.
                if (exInfoObject.has("mid")) {
                    chatMessage.setSmsType(10001);
                    ActionCancelData actionCancelData = new ActionCancelData();
                    actionCancelData.setMid(exInfoObject.getInt("mid"));
                    actionCancelData.setMs(exInfoObject.getInt("ms"));
                    chatMessage.addContent(actionCancelData);
                }
                break;
            case 1:
                FocusInfo focusInfo = new FocusInfo();
                focusInfo.setFrom(exInfoObject.getString("f"));
                focusInfo.setPicture(exInfoObject.getString("p"));
                focusInfo.setType(exInfoObject.getInt("t"));
                chatMessage.addContent(focusInfo);
                break;
            // Media types 2 and 27 build the same picture part and differ only in the number
            // passed to the PictureAttachmentData constructor. Both require f and p.
            case 2:
                PictureAttachmentData attachmentData = new PictureAttachmentData(2);
                attachmentData.setFrom(exInfoObject.getString("f"));
                attachmentData.setPicture(exInfoObject.getString("p"));
                attachmentData.setMode(exInfoObject.optInt("ar"));
                chatMessage.addContent(attachmentData);
                break;
            case 3:
                ImageContent imageContent = new ImageContent();
                imageContent.setFrom(exInfoObject.getString("f"));
                imageContent.setPicture(exInfoObject.getString("p"));
                imageContent.setContent(jsonObject.getString("_smsContent"));
                chatMessage.addContent(imageContent);
                break;
            case 4:
                EmojiMessage emojiMessage = new EmojiMessage();
                int emojiId = 0;
                try {
                    // A non-numeric p leaves the emoji id at 0 and keeps the message, because only
                    // NumberFormatException is caught here. A missing p still throws JSONException
                    // to the caller.
                    emojiId = Integer.parseInt(exInfoObject.getString("p"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                emojiMessage.setEmojiId(emojiId);
                emojiMessage.setFlag(exInfoObject.optInt("f"));
                chatMessage.addContent(emojiMessage);
                break;
            case 8:
                TipsData noticeData = new TipsData();
                noticeData.setTitle(jsonObject.getString("_smsContent"));
                noticeData.setTipsType(0);
                chatMessage.addContent(noticeData);
                break;
            // Builds the same picture part as media type 2, then appends optional parts: the sn
            // name as TextData at position 1, _smsContent at position 2, one ArticleContent for
            // each other_list entry, and an ActionData for tid.
            case 11:
                PictureAttachmentData pictureData = new PictureAttachmentData(2);
                pictureData.setFrom(exInfoObject.getString("f"));
                pictureData.setPicture(exInfoObject.getString("p"));
                pictureData.setMode(exInfoObject.optInt("ar"));
                chatMessage.addContent(pictureData);
                if (exInfoObject.has("sn")) {
                    TextData nameText = new TextData(exInfoObject.getString("sn"));
                    nameText.setPosition(1);
                    chatMessage.addContent(nameText);
                }
                if (jsonObject.has("_smsContent")) {
                    TextData contentText = new TextData(jsonObject.getString("_smsContent"));
                    contentText.setPosition(2);
                    chatMessage.addContent(contentText);
                }
                if (exInfoObject.has("other_list")) {
                    JSONArray otherList = exInfoObject.getJSONArray("other_list");
                    for (int i = 0; i < otherList.length(); i++) {
                        JSONObject otherObject = otherList.getJSONObject(i);
                        ArticleContent article = new ArticleContent();
                        ActionData articleAction = new ActionData();
                        // Entries without tid get action code 4. url and title are required, so
                        // one incomplete entry fails the whole message.
                        articleAction.setCode(otherObject.optInt("tid", 4));
                        articleAction.setAddress(otherObject.getString("url"));
                        articleAction.setName(otherObject.getString("title"));
                        article.setTitle(otherObject.getString("title"));
                        article.setAction(articleAction);
                        article.setContent(otherObject.optString("c"));
                        article.setPicture(otherObject.optString("p"));
                        article.setFrom(otherObject.optString("f"));
                        chatMessage.addContent(article);
                    }
                }
                // Unlike on media type 0, a tid key here leaves the sms type unchanged.
                if (exInfoObject.has("tid")) {
                    ActionData pictureAction = new ActionData();
                    pictureAction.setCode(exInfoObject.getInt("tid"));
                    pictureAction.setName(exInfoObject.optString("sn"));
                    pictureAction.setAddress(exInfoObject.getString("addr"));
                    chatMessage.addContent(pictureAction);
                }
                break;
            case 15:
                LinkData linkData = new LinkData();
                linkData.setPid(exInfoObject.getInt("pid"));
                linkData.setContent(jsonObject.getString("_smsContent"));
                chatMessage.addContent(linkData);
                break;
            case 16:
                ShareMomentData momentData = new ShareMomentData();
                momentData.setUid(exInfoObject.getInt("uid"));
                // The tid value is read as a string into the moment's text.
                momentData.setText(exInfoObject.getString("tid"));
                momentData.setImage(exInfoObject.getString("i"));
                momentData.setKind(exInfoObject.getInt("t"));
                momentData.setExtra(jsonObject.getString("_smsContent"));
                chatMessage.addContent(momentData);
                break;
            // A revoke part carries the revoked message id from sid and the ldt value as its flag,
            // followed by a TipsData built with 10.
            case 17:
                RevokeData revokeData = new RevokeData();
                revokeData.setFlag(exInfoObject.getInt("ldt"));
                revokeData.setMsgId(JsonUtils.getLong(exInfoObject,"sid"));
                chatMessage.addContent(revokeData);
                TipsData tipsData = new TipsData(10);
                chatMessage.addContent(tipsData);
                break;
            case 18:
                GiftMessage giftMessage= new GiftMessage();
                giftMessage.setGiftGroupId(exInfoObject.getInt("ggid"));
                giftMessage.setGiftGroupName(exInfoObject.getString("ggn"));
                giftMessage.setGroupId(exInfoObject.getInt("grid"));
                giftMessage.setGroupName(exInfoObject.getString("grn"));
                giftMessage.setPeerId(exInfoObject.getInt("pid"));
                chatMessage.addContent(giftMessage);
                break;
            case 19:
            case 23:
                // For media types 19 and 23 the room link also gets a timestamp and a priority.
                // Without ri the message has no content part at all.
                if (exInfoObject.has("ri")) {
                    RoomUriData roomUriData = new RoomUriData();
                    roomUriData.setRoomId(exInfoObject.optInt("ri"));
                    roomUriData.setTimestamp(JsonUtils.getLongValue(exInfoObject, "pi"));
                    roomUriData.setPriority(exInfoObject.optInt("pp"));
                    roomUriData.setRoomType(exInfoObject.optInt("rt"));
                    roomUriData.setCached(isCache);
                    chatMessage.addContent(roomUriData);
                }
                break;
            case 25:
                if (exInfoObject.has("slc")) {
                    ShareLinkData shareLinkData = new ShareLinkData();
                    shareLinkData.setTitle(exInfoObject.optString("slt"));
                    shareLinkData.setSummary(exInfoObject.optString("slc"));
                    shareLinkData.setUrl(exInfoObject.optString("slu"));
                    chatMessage.addContent(shareLinkData);
                }
                break;
            case 26:
                // Missing keys become 0. An ornament type of 0 is later rejected by filterMessage.
                int ornamentId = exInfoObject.optInt("ornamentId");
                int ornamentType = exInfoObject.optInt("ornamentType");
                int duration = exInfoObject.optInt("duration");
                chatMessage.addContent(new OrnamentData(ornamentType, ornamentId, duration));
                break;
            case 27:
                PictureAttachmentData care = new PictureAttachmentData(8);
                care.setFrom(exInfoObject.getString("f"));
                care.setPicture(exInfoObject.getString("p"));
                care.setMode(exInfoObject.optInt("ar"));
                chatMessage.addContent(care);
                break;
            case 28:
                TextData textData = new TextData();
                // Media type 28 ignores _smsContent and builds its text and tip from string and
                // color resources through the application context.
                textData.setText(AppUtils.getContext().getString(R.string.moment_push_tips));

                TipsData tips = new TipsData();
                tips.setTipsType(0);
                tips.setTitle(AppUtils.getContext().getString(R.string.moment_push_tips));
                tips.setContent(AppUtils.getContext().getString(R.string.moment_push_tips_highlight));
                tips.setLevel(AppUtils.getContext().getResources().getColor(R.color.group_tips_name_highlight));

                MomentPushData pushData = new MomentPushData();
                pushData.setUid(exInfoObject.getInt("uid"));
                pushData.setText(exInfoObject.getString("tid"));
                // The parts are added as MomentPushData, then TipsData, then TextData, which is
                // not the order in which they are built.
                chatMessage.addContent(pushData);
                chatMessage.addContent(tips);
                chatMessage.addContent(textData);
                break;
            case 29:
                ActMessage actMessage = new ActMessage(exInfoObject.optString("id"),
                        exInfoObject.optInt("at"), exInfoObject.optInt("ar"));
                chatMessage.addContent(actMessage);
                break;
            default: // unsupported media type
                // An unknown media type keeps the message but gives it only a tip of type 7, and
                // sets the media type to -1. Later checks therefore see -1 instead of the raw
                // value.
                TipsData unknownTypeTips = new TipsData();
                unknownTypeTips.setTipsType(7);
                chatMessage.addContent(unknownTypeTips);
                chatMessage.setMediaType(-1);
                break;
        }
        // These trailing keys apply to every media type, including the type-11 privilege branch.
        // Their parts come after the type-specific ones.
        if (exInfoObject.has("s_msg_bb")) {
            BubbleMessageInfo bubbleMessageInfo = new BubbleMessageInfo(exInfoObject.getInt("s_msg_bb"));
            chatMessage.addContent(bubbleMessageInfo);
        }

        if(exInfoObject.has("rd")){
            chatMessage.addContent(new MessageExtraInfo(41,exInfoObject.optInt("rd")));
        }
        if(exInfoObject.has("ring")) {
            RingData ringData = new RingData();
            ringData.setRing(exInfoObject.getInt("ring"));
            chatMessage.addContent(ringData);
        }
        return chatMessage;
    }

    /**
     * Logs the raw payload, then builds one RecommendRoomInfo for each _list entry. An entry's
     * _userID becomes its room id, _roomState becomes its room type, and the top-level _type is
     * copied into every entry's rank. The count passed on is _count from the payload, not the list
     * size, so the two can differ.
     */
    public static void onGetRecomRoomList(int resultCode, String data) {
        try {
            AppLogger.d("onGetRecomRoomList json=" + data);
            JSONObject jsonObject = new JSONObject(data);
            int userId = jsonObject.getInt("_userID");
            int listCount = jsonObject.getInt("_count");
            int rank = jsonObject.optInt("_type");
            String roomList = jsonObject.getString("_list");
            List<RecommendRoomInfo> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(roomList);
            int count = jsonArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject roomObject = jsonArray.getJSONObject(i);
                RecommendRoomInfo info = new RecommendRoomInfo();
                info.setRoomId(roomObject.getInt("_userID"));
                info.setGender(roomObject.getInt("_gender"));
                info.setRoomType(roomObject.getInt("_roomState"));
                info.setRank(rank);
                list.add(info);
            }
            sIMessageResponse.onMessagesLoaded(resultCode, rank, userId, listCount, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the payload and forwards _tutorID and _opType with resultCode. A missing key skips the
     * callback.
     */
    public static void onDealAccompanyInvite(int resultCode, String data) {
        try {
            AppLogger.d("onDealAccompanyInvite json=" + data);
            JSONObject jsonObject = new JSONObject(data);
            int tutorId = jsonObject.getInt("_tutorID");
            int optType = jsonObject.getInt("_opType");
            sIMessageResponse.onMessageStatusChanged(resultCode, tutorId, optType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the payload and passes _rookieID to onSessionStateChanged. If the key is missing, no
     * callback is made.
     */
    public static void onGiveUpRookie(int resultCode, String data) {
        try {
            AppLogger.d("onGiveUpRookie json=" + data);
            JSONObject jsonObject = new JSONObject(data);
            int rookieId = jsonObject.getInt("_rookieID");
            sIMessageResponse.onSessionStateChanged(resultCode, rookieId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both _rookieID and _sendDT are required. If either is missing, onSessionCleared is not
     * called.
     */
    public static void onNotifyTutorGiveUp(int resultCode, String data) {
        try {
            AppLogger.d("onNotifyTutorGiveUp json=" + data);
            JSONObject jsonObject = new JSONObject(data);
            int rookieId = jsonObject.getInt("_rookieID");
            int sendDt = jsonObject.getInt("_sendDT");
            sIMessageResponse.onSessionCleared(resultCode, rookieId, sendDt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All three praise fields are required. They are passed with resultCode to
     * onMessageTextChanged.
     */
    public static void onNotifyCardPraise(int resultCode, String data) {
        try {
            AppLogger.d("onNotifyCardPraise json=" + data);
            JSONObject jsonObject = new JSONObject(data);
            int praiseId = jsonObject.getInt("_praiseID");
            String praiseName = jsonObject.getString("_praiseName");
            int praiseDt = jsonObject.getInt("_praiseDT");
            sIMessageResponse.onMessageTextChanged(resultCode, praiseId, praiseName, praiseDt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
