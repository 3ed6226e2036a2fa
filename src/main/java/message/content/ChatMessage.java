/*
 * Holds one chat message as a set of scalar fields plus an ordered list of MessageData parts. The
 * scalar fields cover ids, the other user, types, direction and state, and times. The parts travel
 * as one JSON string: getData builds an array from each part's getType and toJson, and
 * setData(String) rebuilds the list through MessageParser.parseMessage. Parceling writes the
 * scalar fields and then that string, so the Parcel constructor must read them back in the same
 * order. Many accessors are other names for one backing field, so a write through one name shows
 * through all the others. equals and hashCode key on msgId, falling back to seqId with localId.
 */
package message.content;

import android.os.Parcel;
import android.os.Parcelable;

import cn.velmeria.common.torvedor.base.model.UserCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One message with its content parts (MessageData). The parts are stored in the "data" column as a
 * JSON array of {"type", "data"} objects that MessageParser reads back. Callers use several names
 * for the same field; each group of names below reads and writes one field.
 */
public class ChatMessage implements Parcelable {

    /**
     * Server id; equals and hashCode treat 0 as not yet set.
     */
    private long msgId;
    private long localId;
    /**
     * Read through getId, getSeqId and getSeq, and part of the message's identity while msgId is
     * 0.
     */
    private int seqId;
    private int userId;
    /**
     * May be null; getUserName and the accessors built on it return an empty string instead.
     */
    private String userName;
    private int smsType;
    private int msgType;
    private int chatType;
    private int direction;
    private int state;
    /**
     * Backs getTime, getLeaveTime, getLeaveDt, getCreateTime, getSortTime and every time setter
     * except setReachTime, setReachDt and setExtraTime, so setting the sort key also changes the
     * send time.
     */
    private int leaveTime;
    private int reachTime;
    private int extraTime;
    private int flag;
    private int sendFlag;
    private boolean expanded;
    private boolean displayed;
    private String description;
    /**
     * Starts empty and is never set to null by this class. setData(String) swaps in a new list
     * rather than clearing this one, so a copy that shared the old list keeps it.
     */
    private List<MessageData> contents = new ArrayList<>();

    public ChatMessage() {
    }

    /**
     * A copy of the message with the same ids and fields. With shareContents the copy holds the
     * same list of parts; without, it holds a list of its own with the same parts.
     */
    public ChatMessage(ChatMessage source, boolean shareContents) {
        msgId = source.msgId;
        localId = source.localId;
        seqId = source.seqId;
        userId = source.userId;
        userName = source.userName;
        smsType = source.smsType;
        msgType = source.msgType;
        chatType = source.chatType;
        direction = source.direction;
        state = source.state;
        leaveTime = source.leaveTime;
        reachTime = source.reachTime;
        extraTime = source.extraTime;
        flag = source.flag;
        sendFlag = source.sendFlag;
        expanded = source.expanded;
        displayed = source.displayed;
        description = source.description;
        // With shareContents, parts added or replaced on either message show on both until one of
        // them calls setData(String), which gives that message a fresh list. Without it, the list
        // is new but holds the same MessageData instances, so editing a part still affects both
        // messages.
        contents = shareContents ? source.contents : new ArrayList<>(source.contents);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must go in the same
     * position in the other.
     */
    protected ChatMessage(Parcel in) {
        msgId = in.readLong();
        localId = in.readLong();
        seqId = in.readInt();
        userId = in.readInt();
        userName = in.readString();
        smsType = in.readInt();
        msgType = in.readInt();
        chatType = in.readInt();
        direction = in.readInt();
        state = in.readInt();
        leaveTime = in.readInt();
        reachTime = in.readInt();
        extraTime = in.readInt();
        flag = in.readInt();
        sendFlag = in.readInt();
        // Booleans travel as ints: 1 reads as true, any other value as false.
        expanded = in.readInt() == 1;
        displayed = in.readInt() == 1;
        description = in.readString();
        // Rebuilds the parts from the JSON string that getData wrote; parts for which
        // MessageParser returns null are dropped on the way through.
        setData(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgId);
        dest.writeLong(localId);
        dest.writeInt(seqId);
        dest.writeInt(userId);
        dest.writeString(userName);
        dest.writeInt(smsType);
        dest.writeInt(msgType);
        dest.writeInt(chatType);
        dest.writeInt(direction);
        dest.writeInt(state);
        dest.writeInt(leaveTime);
        dest.writeInt(reachTime);
        dest.writeInt(extraTime);
        dest.writeInt(flag);
        dest.writeInt(sendFlag);
        dest.writeInt(expanded ? 1 : 0);
        dest.writeInt(displayed ? 1 : 0);
        dest.writeString(description);
        // Written last, as one JSON string, so the reading constructor can call setData(String)
        // after all the scalar fields.
        dest.writeString(getData());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR so Android can rebuild a ChatMessage from a Parcel.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    // ids

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * getMessageId, getSmsId and getAttachmentOwnerId all return msgId.
     */
    public long getMessageId() {
        return msgId;
    }

    public long getSmsId() {
        return msgId;
    }

    public void setSmsId(long smsId) {
        this.msgId = smsId;
    }

    public long getAttachmentOwnerId() {
        return msgId;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public void setLocalMsgId(long localId) {
        this.localId = localId;
    }

    /** The sequence id, which keys pending sends and uploads. */
    public int getId() {
        return seqId;
    }

    public int getSeqId() {
        return seqId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public int getSeq() {
        return seqId;
    }

    // the other user of the conversation

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /** Sets the name shown for the other user (a call record passes the phone number). */
    public void setUserId(String name) {
        // Writes userName, not userId; only the int overload writes userId.
        this.userName = name;
    }

    public int getSenderId() {
        return userId;
    }

    public void setSenderId(int senderId) {
        this.userId = senderId;
    }

    public int getTargetId() {
        return userId;
    }

    public void setTargetId(int targetId) {
        this.userId = targetId;
    }

    public int getPeerId() {
        return userId;
    }

    public void setPeerId(int peerId) {
        this.userId = peerId;
    }

    /**
     * Returns the same userId as the sender, target and peer accessors.
     */
    public int getSessionId() {
        return userId;
    }

    public String getUserName() {
        // A null name becomes an empty string, so callers need no null check; getSenderName and
        // getNickName go through here.
        return userName == null ? "" : userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSenderName() {
        return getUserName();
    }

    public void setSenderName(String senderName) {
        this.userName = senderName;
    }

    public String getNickName() {
        return getUserName();
    }

    /** Takes the user's name from the card, when there is one. */
    public void setUserCard(UserCard card) {
        // A null card leaves the current name in place.
        if (card != null) {
            this.userName = card.getUserName();
        }
    }

    /** Adds the sender's client information as a content part. */
    public void setSender(ClientInfo clientInfo) {
        // Goes through putContent, so a second call replaces the earlier ClientInfo part instead
        // of adding another.
        putContent(clientInfo);
    }

    // types

    public int getSmsType() {
        return smsType;
    }

    public void setSmsType(int smsType) {
        this.smsType = smsType;
    }

    /**
     * The sub type and the sms type are the same smsType value.
     */
    public int getSubType() {
        return smsType;
    }

    public void setSubType(int subType) {
        this.smsType = subType;
    }

    /**
     * msgType backs the message, media, content, display and invite type accessors as well as
     * getType and setType.
     */
    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMessageType() {
        return msgType;
    }

    public void setMessageType(int messageType) {
        this.msgType = messageType;
    }

    public int getMediaType() {
        return msgType;
    }

    public void setMediaType(int mediaType) {
        this.msgType = mediaType;
    }

    public int getType() {
        return msgType;
    }

    public void setType(int type) {
        this.msgType = type;
    }

    public int getContentType() {
        return msgType;
    }

    public void setContentType(int contentType) {
        this.msgType = contentType;
    }

    public int getDisplayType() {
        return msgType;
    }

    public int getInviteType() {
        return msgType;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /** Where a forwarded message comes from: 0 a private chat, 1 a room, 2 a group. */
    public int getSourceType() {
        return 0;
    }

    // direction and state

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getIoType() {
        return direction;
    }

    public void setIoType(int ioType) {
        this.direction = ioType;
    }

    /**
     * state backs the status, send state and send status accessors; setting any one of them
     * changes them all.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return state;
    }

    public void setStatus(int status) {
        this.state = status;
    }

    public int getSendState() {
        return state;
    }

    public void setSendState(int sendState) {
        this.state = sendState;
    }

    public int getSendStatus() {
        return state;
    }

    public void setSendStatus(int sendStatus) {
        this.state = sendStatus;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMessageFlag(int flag) {
        this.flag = flag;
    }

    public int getSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(int sendFlag) {
        this.sendFlag = sendFlag;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    // times, in seconds

    public int getTime() {
        return leaveTime;
    }

    public void setTime(int time) {
        this.leaveTime = time;
    }

    public int getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(int leaveTime) {
        this.leaveTime = leaveTime;
    }

    public int getLeaveDt() {
        return leaveTime;
    }

    public void setLeaveDt(int leaveDt) {
        this.leaveTime = leaveDt;
    }

    public void setSendTime(int sendTime) {
        this.leaveTime = sendTime;
    }

    public void setSendDate(int sendDate) {
        this.leaveTime = sendDate;
    }

    public void setTimestamp(int timestamp) {
        this.leaveTime = timestamp;
    }

    public int getCreateTime() {
        return leaveTime;
    }

    public int getReachTime() {
        return reachTime;
    }

    public void setReachTime(int reachTime) {
        this.reachTime = reachTime;
    }

    public int getReachDt() {
        return reachTime;
    }

    public void setReachDt(int reachDt) {
        this.reachTime = reachDt;
    }

    public int getSortTime() {
        return leaveTime;
    }

    public void setSortTime(int sortTime) {
        this.leaveTime = sortTime;
    }

    public void setSortKey(int sortKey) {
        this.leaveTime = sortKey;
    }

    public int getExtraTime() {
        return extraTime;
    }

    public void setExtraTime(int extraTime) {
        this.extraTime = extraTime;
    }

    /**
     * A null description reads as an empty string.
     */
    public String getDescription() {
        return description == null ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // content parts

    public List<MessageData> getDataList() {
        // Returns the live list, not a copy; changes made through it change this message and what
        // getData serialises.
        return contents;
    }

    /**
     * A null part is ignored. Several parts of the same class can be added this way, unlike with
     * putContent.
     */
    public void addContent(MessageData data) {
        if (data != null) {
            contents.add(data);
        }
    }

    public void addData(MessageData data) {
        addContent(data);
    }

    public void addItem(MessageData data) {
        addContent(data);
    }

    /** Replaces the part of the same class, or adds it when there is none. */
    public void putContent(MessageData data) {
        if (data == null) {
            return;
        }
        // Matches on the exact runtime class, so a subclass of an existing part is added instead
        // of replacing it, and only the first match is replaced. Example: with [TextData,
        // EmojiMessage], putting a new EmojiMessage replaces index 1 and the size stays 2.
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i).getClass() == data.getClass()) {
                contents.set(i, data);
                return;
            }
        }
        contents.add(data);
    }

    public void setContent(MessageData data) {
        putContent(data);
    }

    public void setData(MessageData data) {
        putContent(data);
    }

    /**
     * Index 0, so this returns the first part of that class.
     */
    public <T> T getContent(Class<T> clazz) {
        return getContent(clazz, 0);
    }

    /** The index-th part of the given class, or null. */
    public <T> T getContent(Class<T> clazz, int index) {
        // Counts only parts that are instances of clazz, subclasses included. Example: for
        // [TextData a, EmojiMessage, TextData b], index 1 skips the emoji and returns b, while
        // index 2 or any negative index returns null.
        int n = 0;
        for (MessageData data : contents) {
            if (clazz.isInstance(data)) {
                if (n == index) {
                    return clazz.cast(data);
                }
                n++;
            }
        }
        return null;
    }

    public <T> T getContentAt(Class<T> clazz, int index) {
        return getContent(clazz, index);
    }

    public <T> T getFirstContent(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T findContent(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T getMessageData(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T getMessageContent(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T getAttachment(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T getItem(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T getComponent(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T getData(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> T getExtraData(Class<T> clazz) {
        return getContent(clazz);
    }

    public <T> List<T> getContents(Class<T> clazz) {
        // A new list in the parts' order; it is empty, not null, when nothing matches.
        List<T> list = new ArrayList<>();
        for (MessageData data : contents) {
            if (clazz.isInstance(data)) {
                list.add(clazz.cast(data));
            }
        }
        return list;
    }

    public <T> List<T> getComponents(Class<T> clazz) {
        return getContents(clazz);
    }

    public <T> List<T> getItems(Class<T> clazz) {
        return getContents(clazz);
    }

    public boolean hasContent(Class<?> clazz) {
        // True when at least one part is an instance of clazz.
        return getContent(clazz) != null;
    }

    public boolean hasItem(Class<?> clazz) {
        return hasContent(clazz);
    }

    public boolean hasComponent(Class<?> clazz) {
        return hasContent(clazz);
    }

    public void removeContent(Class<?> clazz) {
        // Removes every instance, subclasses included. It uses the iterator's remove so the list
        // is not changed under a for-each loop.
        Iterator<MessageData> it = contents.iterator();
        while (it.hasNext()) {
            if (clazz.isInstance(it.next())) {
                it.remove();
            }
        }
    }

    /** The text of the first text part, or an empty string. */
    public CharSequence getText() {
        TextData text = getContent(TextData.class);
        return text != null ? text.getText() : "";
    }

    /** The parts as the JSON array that the "data" column keeps. */
    public String getData() {
        // Each element pairs the part's getType value with its toJson output, stored as a nested
        // string rather than a JSON object. An empty list gives "[]". If a put throws, the
        // elements added before it are still returned.
        JSONArray array = new JSONArray();
        try {
            for (MessageData data : contents) {
                JSONObject object = new JSONObject();
                object.put("type", data.getType());
                object.put("data", data.toJson());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /** Reads the parts back from the "data" column; unknown types are skipped. */
    public void setData(String data) {
        // The old list is replaced before any parsing. Null or empty input, or text that is not a
        // JSON array, leaves no parts; a failure partway keeps the parts read before it.
        contents = new ArrayList<>();
        if (data == null || data.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                MessageData content = MessageParser.parseMessage(array.getJSONObject(i));
                if (content != null) {
                    contents.add(content);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Two messages are the same message when their server ids match, or, before the server gave one, their local ids. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage other = (ChatMessage) o;
        // Once either side has a server id, only server ids are compared. Example: msgId 5 against
        // msgId 0 is unequal even with the same localId.
        if (msgId != 0 || other.msgId != 0) {
            return msgId == other.msgId;
        }
        // Both server ids are 0, so seqId and localId must both match.
        return seqId == other.seqId && localId == other.localId;
    }

    @Override
    public int hashCode() {
        // Uses the same split as equals, so equal messages hash alike. Example: msgId 0, seqId 3
        // and localId 10 give 31*3+10 = 103.
        return msgId != 0 ? Long.hashCode(msgId) : 31 * seqId + Long.hashCode(localId);
    }
}
