package message.content;

import android.os.Parcel;

/** A message of a group chat: a ChatMessage with its group and the vice sms id of repeated sms ids. */
public class GroupMessage extends ChatMessage {

    private int groupId;
    private int viceSmsId;

    public GroupMessage() {
    }

    public GroupMessage(ChatMessage source, boolean shareContents) {
        super(source, shareContents);
        if (source instanceof GroupMessage) {
            groupId = ((GroupMessage) source).groupId;
            viceSmsId = ((GroupMessage) source).viceSmsId;
        }
    }

    protected GroupMessage(Parcel in) {
        super(in);
        groupId = in.readInt();
        viceSmsId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(groupId);
        dest.writeInt(viceSmsId);
    }

    public static final Creator<GroupMessage> CREATOR = new Creator<GroupMessage>() {
        @Override
        public GroupMessage createFromParcel(Parcel in) {
            return new GroupMessage(in);
        }

        @Override
        public GroupMessage[] newArray(int size) {
            return new GroupMessage[size];
        }
    };

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getViceSmsId() {
        return viceSmsId;
    }

    public void setViceSmsId(int viceSmsId) {
        this.viceSmsId = viceSmsId;
    }

    @Override
    public int getSessionId() {
        return groupId;
    }

    @Override
    public int getSourceType() {
        return 2;
    }
}
