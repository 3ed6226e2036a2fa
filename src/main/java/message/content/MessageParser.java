/*
 * Turns one message JSON object into the matching MessageData subclass. parseMessage reads the
 * type, a sequence number and the data string, then picks a class from the type; for types 2, 9
 * and 12 it looks inside the data through a helper. It then stamps the sequence number and lets
 * the instance parse the same data string. Unknown types, and nested data that cannot be read,
 * give null.
 */
package message.content;

import chatroom.daodao.model.DaodaoCount;
import chatroom.daodao.model.DaodaoNotice;
import chatroom.daodao.model.DaodaoUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    /**
     * Returns null when the type has no case, or when the nested data for types 2, 9 or 12 cannot
     * be turned into the needed object or class. Otherwise it returns an instance whose own parse
     * has run, even if that parse only logged an error.
     */
    public static MessageData parseMessage(JSONObject jsonObject) {
        MessageData messageData = null;
        try {
            // optInt gives 0 for a missing type, and 0 has no case, so such input falls to the
            // default branch and the method returns null.
            int type = jsonObject.optInt("type");
            int seq = jsonObject.optInt("");
            // For types 2, 9 and 12 this string is parsed twice: once here to choose a class and
            // again in the instance's own parse.
            String data = jsonObject.optString("data");
            // For example, an object with type 9 whose data carries code -1 goes through
            // parseActionData and comes back as an ActionCancelData. A type such as 8 or 21 has no
            // case and gives null. The cases are not in numeric order, which has no effect on a
            // switch.
            switch (type) {
                case 1:
                    messageData = new TextData();
                    break;
                case 2:
                    messageData = parseAttachment(new JSONObject(data));
                    break;
                case 3:
                    messageData = new AtMessage();
                    break;
                case 4:
                    messageData = new EmojiMessage();
                    break;
                case 5:
                    messageData = new RoomUriData();
                    break;
                case 6:
                    messageData = new GiftMessage4();
                    break;
                case 7:
                    messageData = new ShareLinkData();
                    break;
                case 9:
                    messageData = parseActionData(new JSONObject(data));
                    break;
                case 10:
                    messageData = new ArticleContent();
                    break;
                case 11:
                    messageData = new RingData();
                    break;
                case 12:
                    messageData = parseTips(new JSONObject(data));
                    break;
                case 13:
                    messageData = new TracelessData();
                    break;
                case 14:
                    messageData = new BubbleMessageInfo();
                    break;
                case 15:
                    messageData = new TagData();
                    break;
                case 16:
                    messageData = new GiftMessage2();
                    break;
                case 17:
                    messageData = new GiftMessage3();
                    break;
                case 18:
                    messageData = new CardData();
                    break;
                case 19:
                    messageData = new DaodaoUserInfo();
                    break;
                case 20:
                    messageData = new DaodaoNotice();
                    break;
                case 22:
                    messageData = new LinkData();
                    break;
                case 23:
                    messageData = new ShareMomentData();
                    break;
                case 25:
                    messageData = new RevokeData();
                    break;
                case 26:
                    messageData = new GiftMessage();
                    break;
                case 30:
                    messageData = new CallInfo();
                    break;
                case 31:
                    messageData = new OrnamentData();
                    break;
                case 40:
                    messageData = new DaodaoCount();
                    break;
                case 33:
                    messageData = new EmotionData();
                    break;
                case 34:
                    messageData = new MomentPushData();
                    break;
                case 39:
                    messageData = new MessageExtraInfo();
                    break;
                case 41:
                    messageData = new ActMessage();
                    break;
                case 37:
                    messageData = new PetAdoptionData();
                    break;
                case 38:
                    messageData = new GiftGrabData();
                    break;
                default:
                    break;
            }

            // The null check covers unknown types and helpers that returned null; without it,
            // setSeq would throw a NullPointerException. parse gets the raw data string again, not
            // a JSONObject built above.
            if (messageData != null) {
                messageData.setSeq(seq);
                messageData.parse(jsonObject.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messageData;
    }

    /**
     * Chooses the attachment class from an integer in the data: 8 and 2 give PictureAttachmentData
     * with that same type, 1 gives FocusInfo and 3 gives ImageContent. Any other value, or a
     * missing one, gives null.
     */
    private static AttachmentData parseAttachment(JSONObject jsonObject) {
        try {
            int attachmentType = jsonObject.getInt("");
            // Checked before the switch, but it acts just as a case 8 would, passing 8 on as the
            // picture's type.
            if (attachmentType == 8) {
                return new PictureAttachmentData(8);
            }
            switch (attachmentType) {
                case 1:
                    return new FocusInfo();
                case 2:
                    return new PictureAttachmentData(2);
                case 3:
                    return new ImageContent();
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A code of -1 gives ActionCancelData and any other integer gives a plain ActionData. A
     * missing or non-integer code gives null, which parseMessage then returns.
     */
    private static ActionData parseActionData(JSONObject jsonObject) {
        try {
            int code = jsonObject.getInt("");
            if (code == -1) {
                return new ActionCancelData();
            } else
                return new ActionData();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Ignores its argument and always returns a new empty TipsData; TipsData.parse fills the tips
     * type afterwards. Malformed data has already given null at the JSONObject built in
     * parseMessage.
     */
    private static TipsData parseTips(JSONObject jsonObject) {
        return new TipsData();
    }

}
