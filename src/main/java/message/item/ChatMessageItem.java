/*
 * Wraps one ChatMessage as an entry in a conversation list and derives its title, summary, flag
 * and sort time from that message. When no display name is available, getTitle and getSummary
 * start an asynchronous user-card load. A matching result writes the name back into the message
 * and calls notifyDataChanged, so the entry is drawn again with the name. The callbacks read the
 * message field and setMessage can replace it, so each callback checks the card's user id against
 * the message current at that moment.
 */
package message.item;

import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.utils.DataUtils;

import common.cache.UserCardLoader;

import friend.util.FriendManager;

import message.chat.MessageManager;
import message.content.ChatMessage;

public class ChatMessageItem extends BaseMessageItem {

    /**
     * May be null. getType, getTitle, getSummary and getSortTime then fall back to 0 or an empty
     * string.
     */
    private ChatMessage message;

    public ChatMessageItem(ChatMessage message) {
        // The count passed to the base class defaults to 0.
        this(message, 0);
    }

    public ChatMessageItem(ChatMessage message, int count) {
        super(count);
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    @Override
    public int getType() {
        // The sender's user id serves as the type, or 0 when there is no message.
        return message != null ? message.getUserId() : 0;
    }

    @Override
    public CharSequence getTitle() {
        if (message == null) {
            return "";
        }
        String alias = FriendManager.getNameOrDefault(message.getUserId(), message.getUserName());
        // An empty alias starts a card load. This call still returns the empty alias, and the name
        // appears only after the callback calls notifyDataChanged.
        if (TextUtils.isEmpty(alias)) {
            UserCardLoader.loadUserCard(message.getUserId(), new Callback<UserCard>() {
                @Override
                public void onCallback(int id, int result, UserCard content) {
                    // Drops failures (-1), a null card, an empty name and a card for a different
                    // user. That last case arises when setMessage swapped the message before the
                    // load finished.
                    if (result == -1 || content == null || content.getUserId() != message.getUserId() ||
                            TextUtils.isEmpty(content.getUserName())) {
                        return;
                    }
                    message.setUserName(content.getUserName());
                    notifyDataChanged();
                }

                @Override
                public void onTimeout(int id) {

                }
            });
        }
        return DataUtils.ensureStrNonNull(alias);
    }

    @Override
    public int getFlag() {
        // User ids accepted by MessageManager.containsMessageType always report flag 1. Any other
        // user id reports the message's own flag.
        if (MessageManager.containsMessageType(message.getUserId())) {
            return 1;
        }
        return message.getFlag();
    }

    @Override
    public CharSequence getSummary() {
        if (message == null) {
            return "";
        } else if (TextUtils.isEmpty(message.getUserName())) {
            // Uses the same card load as getTitle when the message has no user name. The preview
            // text is still built right away from the message as it is now.
            UserCardLoader.loadUserCard(message.getUserId(), new Callback<UserCard>() {
                @Override
                public void onCallback(int requestId, int result, UserCard userCard) {
                    if (result == -1 || userCard == null || userCard.getUserId() != message.getUserId() ||
                            TextUtils.isEmpty(userCard.getUserName())) {
                        return;
                    }
                    message.setUserName(userCard.getUserName());
                    notifyDataChanged();
                }

                @Override
                public void onTimeout(int requestId) {
                }
            });
        }
        return buildContentText();
    }

    private CharSequence buildContentText() {
        if (message != null) {
            // Keeps this order: preparePreview first, then getPreviewText on the same message with
            // this item passed in.
            MessagePreviewFormatter.preparePreview(message);
            return MessagePreviewFormatter.getPreviewText(message, this);
        }
        return "";
    }

    @Override
    public long getSortTime() {
        return message != null ? message.getTime() : 0;
    }

    /** The preview text of the last message. */
    public CharSequence getContent() {
        // Gives the same result as getSummary, including its card-load side effect.
        return getSummary();
    }
}
