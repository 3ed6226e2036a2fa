package message.item;

import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import message.content.GroupMessage;

/** The row of a group chat in the message list; its type is the group id. */
public class MessageSession extends MessageListItem {

    private final int groupId;
    private GroupMessage message;

    public MessageSession(int groupId, GroupMessage message, int count) {
        super(count);
        this.groupId = groupId;
        this.message = message;
    }

    public GroupMessage getMessage() {
        return message;
    }

    public void setMessage(GroupMessage message) {
        this.message = message;
    }

    @Override
    public CharSequence getTitle() {
        GroupInfo info = GroupInfoManager.getOrCreateGroupInfo(groupId);
        return info != null && info.getName() != null ? info.getName() : String.valueOf(groupId);
    }

    @Override
    public CharSequence getSummary() {
        return message != null ? MessagePreviewFormatter.getPreviewText(message, this) : "";
    }

    @Override
    public int getType() {
        return groupId;
    }

    @Override
    public int getFlag() {
        return message != null ? message.getState() : 0;
    }

    @Override
    public long getSortTime() {
        return message != null ? message.getTime() : 0;
    }
}
