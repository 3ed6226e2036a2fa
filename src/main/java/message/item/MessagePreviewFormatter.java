/*
 * Builds the one-line preview texts shown for chat messages in the message list. getPreviewText
 * uses the message's own text when it has any. Otherwise it picks, by message type, a fixed label,
 * a formatted resource string or a field of a typed content part, and it passes every result
 * through small-emoji parsing. getPreviewWithSender builds what goes before that text: a tinted
 * failure marker when a message's failed status is not covered by a pending resend, then the
 * sender name and a colon for group messages. The only outside object involved is the list item
 * given to getPreviewText, which a background user-card load may tell to refresh.
 */
package message.item;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.cache.UserCardLoader;

import friend.util.FriendManager;

import gift.model.GiftInfo;
import gift.manager.GiftCache;

import group.chat.GroupChatManager;

import message.chat.MessageManager;

import message.content.CallInfo;
import message.content.ChatMessage;
import message.content.GiftGrabData;
import message.content.GiftMessage;
import message.content.GroupMessage;
import message.content.ImageContent;
import message.content.LinkData;
import message.content.MomentPushData;
import message.content.PetAdoptionData;
import message.content.ShareLinkData;
import message.content.TextData;
import message.content.TipsData;

/**
 * Description :消息预览文本处理工具
 */
public class MessagePreviewFormatter {

    /** A message's parts are parsed when it is read, so nothing is left to prepare for its preview. */
    public static void preparePreview(ChatMessage chatMessage) {
    }

    /**
     * Returns empty text for a null message. The item is used only by type 15, which tells it to
     * refresh once a missing user name arrives, so it must be non-null whenever that case starts a
     * card load.
     */
    public static CharSequence getPreviewText(ChatMessage chatMessage, MessageListItem item) {
        if (chatMessage == null) {
            return "";
        }

        // Non-empty message text wins over any type-specific content; only empty or null text
        // falls through to the switch below.
        CharSequence preview = chatMessage.getText();
        if (!TextUtils.isEmpty(preview)) {
            return ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), preview, ParseIOSEmoji.EmojiType.SMALL);
        }

        // A NullPointerException from any branch, such as a missing content part, ends in the same
        // fallback text as an unknown type instead of propagating.
        try {
            switch (chatMessage.getMsgType()) {
                case 0: {
                    // A type-0 message with a share-link part shows that part's title; otherwise
                    // it must have a text part, and if that is absent the catch below takes over.
                    ShareLinkData shareLinkData = chatMessage.getContent(ShareLinkData.class);
                    if (shareLinkData != null) {
                        preview = shareLinkData.getTitle();
                    } else {
                        preview = chatMessage.getContent(TextData.class).getText();
                    }
                    break;
                }
                case 2:
                case 27: {
                    preview = "[图片]";
                    break;
                }
                case 3: {
                    ImageContent imageContent = chatMessage.getContent(ImageContent.class);
                    preview = imageContent.getDescription();
                    break;
                }
                case 4: {
                    preview = "[动态表情]";
                    break;
                }
                case 18: {
                    GiftMessage giftMessage = chatMessage.getContent(GiftMessage.class);
                    // The gift name comes from the cache when the gift is known, and from a
                    // generic resource string otherwise.
                    GiftInfo giftInfo = GiftCache.getGift(giftMessage.getGiftId());
                    String giftName;
                    if (giftInfo != null) {
                        giftName = giftInfo.getName();
                    } else {
                        giftName = AppUtils.getContext().getString(R.string.message_chat_gift_tips);
                    }
                    // The wording depends on which side the current user is on; when the user is
                    // neither sender nor receiver, preview keeps the empty message text read
                    // above.
                    if (giftMessage.getSenderId() == MasterManager.getMasterId()) {
                        String receiverName = FriendManager.getUserDisplayName(giftMessage.getReceiverId());
                        preview = AppUtils.getContext().getString(R.string.message_chat_gift_giver_tips,
                                receiverName, giftName);
                    } else if (giftMessage.getReceiverId() == MasterManager.getMasterId()) {
                        String senderName = FriendManager.getUserDisplayName(giftMessage.getSenderId());
                        preview = AppUtils.getContext().getString(R.string.message_chat_gift_receiver_tips,
                                senderName, giftName);
                    }
                    break;
                }
                case 1: {
                    preview = "[语音]";
                    break;
                }
                case 28: {
                    MomentPushData momentData = chatMessage.getContent(MomentPushData.class);
                    preview = AppUtils.getContext().getString(R.string.moment_push_tips);
                    break;
                }
                case 13:
                    // Joins a prefix resource with a second resource formatted around the sender
                    // name.
                    preview = TextUtils.concat(AppUtils.getContext().getString(R.string.gift_spread_pending_tips_prefix),
                            AppUtils.getContext().getString(R.string.gift_spread_pending_tips, chatMessage.getSenderName()));
                    break;
                case 15: {
                    LinkData linkData = chatMessage.getContent(LinkData.class);
                    if (linkData != null) {
                        // A cached name is used directly; otherwise the user id is shown for now
                        // and a card load is started.
                        String userName = UserCardLoader.getCachedUserName(linkData.getUserId());
                        if (TextUtils.isEmpty(userName)) {
                            UserCardLoader.loadUserCard(linkData.getUserId(), new Callback() {
                                @Override
                                public void onCallback(int reqType, int code, Object obj) {
                                    handleUserCard(reqType, code, (UserCard)obj);
                                }

                                @Override
                                public void onTimeout(int reqType) {

                                }

                                public void handleUserCard(int reqType, int code, UserCard userCard) {
                                    // Refreshes the item only for a code other than -1 with a card
                                    // for the same user and a non-empty name; timeouts do nothing,
                                    // so the id text stays in place.
                                    if (code != -1 && userCard != null &&
                                            userCard.getUserId() == linkData.getUserId() &&
                                            !TextUtils.isEmpty(userCard.getUserName())) {
                                        item.notifyDataChanged();
                                    }
                                }
                            });
                            // Example: user id 42 with no cached name is formatted with the string
                            // "42".
                            preview = AppUtils.getContext().getString(R.string.match_game_spread_pending_tips_prefix, String.valueOf(linkData.getUserId()));
                        } else {
                            preview = AppUtils.getContext().getString(R.string.match_game_spread_pending_tips_prefix, userName);
                        }
                    }
                    break;
                }
                case 19:
                    preview = AppUtils.getContext().getString(R.string.werewolf_chat_invite_tips, chatMessage.getSenderName());
                    break;
                case 25:
                    ShareLinkData shareLinkData = chatMessage.getContent(ShareLinkData.class);
                    preview = shareLinkData.getTitle();
                    break;
                case 23:
                    preview = AppUtils.getContext().getString(R.string.draw_guess_chat_invite_tips, chatMessage.getSenderName());
                    break;
                case 26:
                    preview = "[个性装扮礼物]";
                    break;
                case 29:
                    preview = "[表情]";
                    break;
                case 8: {
                    TipsData tipsData = chatMessage.getContent(TipsData.class);
                    // Tips type 7 shows the same resource text as the default branch; any other
                    // tips type uses its own title.
                    if (tipsData.getTipsType() == 7) {
                        preview = AppUtils.getContext().getString(R.string.group_chat_client_version_lower);
                    } else {
                        preview = tipsData.getTitle();
                    }
                    break;
                }
                case 1002:
                    preview = "收徒任务已开启";
                    break;
                case 1003:
                    preview = "邀请你成为Ta的徒弟";
                    break;
                case 24:
                    CallInfo callInfo = chatMessage.getContent(CallInfo.class);
                    preview = "[陪我听电话] " + callInfo.getTitle();
                    break;
                case 11:
                    // Tries the text part at index 1, then the one at index 2, and falls back to
                    // the image label when neither exists.
                    TextData text1 = chatMessage.getContentAt(TextData.class, 1);
                    if (text1 != null) {
                        preview = text1.getText();
                    } else {
                        TextData text2 = chatMessage.getContentAt(TextData.class, 2);
                        if (text2 != null) {
                            preview = text2.getText();
                        } else {
                            preview = "[图片]";
                        }
                    }
                    break;
                case 17: {
                    // Direction 0 selects the revoke text without a name; any other direction
                    // names the sender.
                    String revokeTips = chatMessage.getDirection() == 0 ?
                            AppUtils.getContext().getString(R.string.message_self_revoke_tips) :
                            AppUtils.getContext().getString(R.string.message_friend_revoke_tips, chatMessage.getSenderName());
                    preview = revokeTips;
                    break;
                }
                case 1004: {
                    // Without this part, or when it comes back null, the preview stays the empty
                    // message text.
                    if (chatMessage.hasContent(PetAdoptionData.class)) {
                        PetAdoptionData data = chatMessage.getContent(PetAdoptionData.class);
                        if (data != null) {
                            preview = AppUtils.getContext().getString(R.string.pet_adoption_message, data.getLabel());
                        }
                    }
                    break;
                }
                case 1005: {
                    // Without this part, or when it comes back null, the preview stays the empty
                    // message text.
                    if (chatMessage.hasContent(GiftGrabData.class)) {
                        GiftGrabData data = chatMessage.getContent(GiftGrabData.class);
                        if (data != null) {
                            // The grab type is checked with MasterManager.isMaster to choose
                            // between the note wording and the title wording, both formatted with
                            // the tag.
                            if (MasterManager.isMaster(data.getGrabType())) {
                                preview = AppUtils.getContext().getString(R.string.pet_give_message_pending_give, data.getNote(), data.getTag());
                            } else {
                                preview = AppUtils.getContext().getString(R.string.pet_give_message_pending_receive, data.getTitle(), data.getTag());
                            }
                        }
                    }
                    break;
                }
                default:
                    // Any type not listed gets this fallback text, which the catch below also
                    // uses.
                    preview = AppUtils.getContext().getString(R.string.group_chat_client_version_lower);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            preview = AppUtils.getContext().getString(R.string.group_chat_client_version_lower);
        }
        // Every branch's result, including the fallback, is parsed for emoji at the small size.
        return ParseIOSEmoji.getContainFaceString(AppUtils.getContext(), preview, ParseIOSEmoji.EmojiType.SMALL);
    }

    /**
     * Returns only the prefix placed before a preview, not the preview itself. Example: a group
     * message from sender S with direction 0, status 3 and no pending resend yields the tinted
     * failure marker followed by "S:".
     */
    public static CharSequence getPreviewWithSender(ChatMessage chatMessage) {

        CharSequence preview = getStatusPrefix(chatMessage);
        if (chatMessage instanceof GroupMessage) { //群聊显示发送者
            // The type-13 preview already formats the sender name into its text, so the name is
            // not added again here.
            if (chatMessage.getMsgType() != 13) {
                preview = TextUtils.concat(preview, chatMessage.getSenderName(), ":");
            }
        }
        return preview;
    }

    private static CharSequence getStatusPrefix(ChatMessage chatMessage) {
        // Only a message with direction 0 and status 3 can get the failure marker; every other
        // message gets empty text.
        if (chatMessage.getDirection() == 0 && chatMessage.getStatus() == 3) {
            if (chatMessage instanceof GroupMessage) {
                /**群消息的状态为失败不一定代表失败，可能处于重发状态**/
                if (GroupChatManager.hasPendingMessage(chatMessage.getId())) {
                    return "";
                }
            } else {  /**消息状态为失败不一定代表失败，可能处于重发状态**/
                if (MessageManager.hasPendingMessage(chatMessage.getId())) {
                    return "";
                }
            }

            // Reached when the manager that matches the message kind has no pending resend for
            // this id.
            return getFailedText();
        }

        return "";
    }

    private static CharSequence getFailedText() {
        // Wraps the localized failure word in square brackets before tinting.
        return tintText("[" + AppUtils.getContext().getString(R.string.common_failed) + "]");
    }

    private static CharSequence tintText(CharSequence text) {
        // Colors the whole text with the theme color resource read through the current context.
        return TextHelper.tint(text, AppUtils.getContext().getResources().getColor(R.color.v5_theme_color));
    }
}
