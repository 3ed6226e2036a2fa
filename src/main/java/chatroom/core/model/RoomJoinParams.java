/*
 * Carries the fields of a room-join request, which can be set only through the nested Builder
 * because the constructor is private. The Builder writes straight into a single RoomJoinParams it
 * creates up front, and build returns that same object. Callers then read the values through the
 * getters. Builder method names differ from the fields they fill: for example, setEnterSource sets
 * joinType and setLayoutType sets roomType.
 */
package chatroom.core.model;

/**
 * The parameters of a joinChatRoom request, made by its {@link Builder}.
 */
public class RoomJoinParams {
    private long roomId;
    private int clientVersion;
    private int joinType;
    /**
     * String fields start empty and each Builder string setter turns null into an empty string, so
     * the string getters do not return null.
     */
    private String userName = "";
    private String reserved = "";
    private int joinSelfRoom;
    private int roomType;
    private String phoneType = "";
    private int phoneOS;
    private int gender;
    private int birthDay;
    private long wealth;
    private int onlineDuration;
    private int charm;
    private String extra = "";
    private int followUserId;
    private int inviteType;
    private int mountsId;
    private String chatRoomName = "";
    private String password = "";
    private int switchRoom;
    private String followUserName = "";

    /**
     * Private so that instances come only from Builder.
     */
    private RoomJoinParams() {
    }

    public long getRoomId() {
        return roomId;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public int getJoinType() {
        return joinType;
    }

    public String getUserName() {
        return userName;
    }

    public String getReserved() {
        return reserved;
    }

    public int getJoinSelfRoom() {
        return joinSelfRoom;
    }

    public int getRoomType() {
        return roomType;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public int getPhoneOS() {
        return phoneOS;
    }

    public int getGender() {
        return gender;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public long getWealth() {
        return wealth;
    }

    public int getOnlineDuration() {
        return onlineDuration;
    }

    public int getCharm() {
        return charm;
    }

    public int getFollowUserId() {
        return followUserId;
    }

    public int getMountsId() {
        return mountsId;
    }

    public String getChatRoomName() {
        return chatRoomName;
    }

    public String getPassword() {
        return password;
    }

    public int getSwitchRoom() {
        return switchRoom;
    }

    public String getFollowUserName() {
        return followUserName;
    }

    public static class Builder {
        /**
         * The one instance every setter writes into. build does not copy it, so setters called
         * after build still change the object already returned, and calling build twice yields the
         * same object.
         */
        private final RoomJoinParams params = new RoomJoinParams();

        /**
         * Each setter stores its value and returns this, so calls chain: new
         * Builder().setRoomId(5).setVersion(2).build() gives getRoomId() 5 and getClientVersion()
         * 2.
         */
        public Builder setRoomId(long value) {
            params.roomId = value;
            return this;
        }

        public Builder setVersion(int value) {
            params.clientVersion = value;
            return this;
        }

        /**
         * Fills joinType, read back by getJoinType.
         */
        public Builder setEnterSource(int value) {
            params.joinType = value;
            return this;
        }

        public Builder setNickname(String value) {
            // Null becomes an empty string, so setNickname(null) leaves getUserName() returning
            // "".
            params.userName = value == null ? "" : value;
            return this;
        }

        public Builder setExtensionData(String value) {
            params.reserved = value == null ? "" : value;
            return this;
        }

        /** The room password that RoomHelper.joinRoom hands on (sent as _password). */
        public Builder setReportExp(String value) {
            params.password = value == null ? "" : value;
            return this;
        }

        public Builder setIsOwner(int value) {
            // Stored as joinSelfRoom, read by getJoinSelfRoom.
            params.joinSelfRoom = value;
            return this;
        }

        /** 1 when switching from another room (sent as _isSwitchRoom). */
        public Builder setReportDelayTime(int value) {
            params.switchRoom = value;
            return this;
        }

        public Builder setLayoutType(int value) {
            // Fills roomType, not a separate layout field.
            params.roomType = value;
            return this;
        }

        public Builder setDeviceModel(String value) {
            params.phoneType = value == null ? "" : value;
            return this;
        }

        public Builder setPlatform(int value) {
            params.phoneOS = value;
            return this;
        }

        public Builder setGender(int value) {
            params.gender = value;
            return this;
        }

        /**
         * Fills birthDay; setOnlineMinutes below fills onlineDuration.
         */
        public Builder setBirthday(int value) {
            params.birthDay = value;
            return this;
        }

        public Builder setWealth(long value) {
            params.wealth = value;
            return this;
        }

        public Builder setOnlineMinutes(int value) {
            params.onlineDuration = value;
            return this;
        }

        public Builder setCharm(int value) {
            params.charm = value;
            return this;
        }

        public Builder setExtra(String value) {
            params.extra = value == null ? "" : value;
            return this;
        }

        public Builder setInviterId(int value) {
            // Fills followUserId, read by getFollowUserId.
            params.followUserId = value;
            return this;
        }

        public Builder setInviteType(int value) {
            params.inviteType = value;
            return this;
        }

        public Builder setOrnamentId(int value) {
            // Fills mountsId, read by getMountsId.
            params.mountsId = value;
            return this;
        }

        public RoomJoinParams build() {
            // Returns the builder's own instance rather than a new one.
            return params;
        }
    }
}
