package message.content;

import android.os.Parcel;

/** A message of a chat room: a ChatMessage with its room, receiver and category. */
public class MessageInfo extends ChatMessage {

    private int roomId;
    private int receiverId;
    private int category;
    private int version;

    public MessageInfo() {
    }

    public MessageInfo(ChatMessage source, boolean shareContents) {
        super(source, shareContents);
        if (source instanceof MessageInfo) {
            roomId = ((MessageInfo) source).roomId;
            receiverId = ((MessageInfo) source).receiverId;
            category = ((MessageInfo) source).category;
            version = ((MessageInfo) source).version;
        }
    }

    protected MessageInfo(Parcel in) {
        super(in);
        roomId = in.readInt();
        receiverId = in.readInt();
        category = in.readInt();
        version = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(roomId);
        dest.writeInt(receiverId);
        dest.writeInt(category);
        dest.writeInt(version);
    }

    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = (int) roomId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public int getSourceType() {
        return 1;
    }

    public void setCardData(CardData cardData) {
        putContent(cardData);
    }
}
