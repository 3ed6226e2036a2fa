/*
 * Holds one chat room's data as the room lists, the join reply and the room screen fill it. Many
 * getters and setters under different names reach the same field, for example the member count,
 * the access limit type, the lock state, the owner id and the heat. Identity is the room id alone:
 * equals and hashCode read nothing else. Derived states combine fields: isEntered and isRoomActive
 * read joinTime, and isLocked reads both lock fields. copyFrom overwrites fields from another room
 * by reflection. The string setters for the server address and creation time parse their input and
 * handle failure as described there.
 */
package chatroom.core.model;


/**
 * A chat room as the lists, the join reply and the room screen know it.
 */
public class RoomInfo {

    /**
     * Stored as long. getId narrows it to int, while setRoomId(int) widens an int id into it.
     */
    private long roomId;
    /**
     * Read by getOwnerId, getCreatorId, getHostId and getOwnerUid, and written by setOwnerId,
     * setMasterId and setOwner(int), so all of these share one value.
     */
    private int ownerId;
    private String roomName;
    /**
     * Also returned by getIntro and getNotice, and written by setIntro.
     */
    private String description;
    /**
     * Also returned by getLocation.
     */
    private String area;
    private RoomTopicLabel topicLabel;
    private int roomType;
    /**
     * One count behind getCurrUsers, getCurrentUserCount, getCurrentUserNum, getListenerCount,
     * getPersonCount, getUserCount and getOnlineCount. It is written by setCurrUsers,
     * setCurrentUsers, setMemberCount and setOnlineCount.
     */
    private int onlineCount;
    /**
     * Nonzero means locked for isLocked. setLock, setLockState, setLockType, setLockStatus and
     * setLocked(int) all write it, but only setLocked(int) also updates the locked flag.
     */
    private int lockState;
    /**
     * A closed room (open false) can still be active once joinTime is set.
     */
    private boolean open;
    /**
     * Milliseconds, from setCreateTime or parsed by setCreateDt, and read by getCreateDt.
     * createSec is a separate int read by getCreateDT and getCreateSeconds.
     */
    private long createTime;
    private int createSec;
    private boolean hasPraiseGift;
    private int avatarState;
    /**
     * Second lock source. isLocked is true if either this or lockState says so.
     */
    private boolean locked;
    private int enterSource;
    /**
     * Shared by getMaxSpeakerNum and getSpeakerLimit, and written by setMaxSpeakers and
     * setSpeakerLimit.
     */
    private int maxSpeakers;
    private int roomLevel;
    private int seatIndex;
    private int seatState;
    private int bgId;
    private int category;
    /**
     * One value under several names: getAccessType, getInviteType and getLimitType read it, and
     * setAccessType, setEnterLimitType, setInviteMode and setLimitType write it.
     */
    private int limitType;
    private long pcmsIp;
    private int pcmsPort;
    /**
     * Positive once the join reply is stamped. isEntered and isRoomActive test it, and 0, the
     * default, means not entered.
     */
    private long joinTime;
    private int enterType;
    private int joinMode;
    private int roomSetting;
    private boolean joined;
    private int sourceType;
    private boolean groupRoom;
    private int itemType;
    private boolean banner;
    private int topicType;
    private int avatarToken;
    private boolean specialRoom;
    private int roomState;
    /**
     * Read by both getMaxUserNum and getMemberLimit.
     */
    private int maxUsers;
    private int currSpeakers;
    private int masterClientVersion;
    /**
     * Read by both getRoomTag and getTagType.
     */
    private int tagValue;
    private int charge;
    private int currOrder;
    /**
     * Returned by getHeatNum, getHotNum, getPopularity and getPopularityNum, and written by
     * setHeat and setPopular.
     */
    private int heat;
    private int roomIcon;
    private int videoType;
    private boolean graffitiEnabled;
    /**
     * isDataLoaded, isLoaded and isPropertyLoaded all report this one flag.
     */
    private boolean loaded;
    private int maleUsers;
    private int femaleUsers;
    private String musicName;
    private int giftCount;
    private int onceGiftCount;
    private int powerLevel;
    private int praiseRank;
    private int wealthRank;
    private int giftProductId;
    private int praiseNum;
    /**
     * Read by both getGradeValue and getOwnerGrade.
     */
    private int grade;
    private int openDuration;
    private int source;
    private boolean idOnly;
    private int joinDeniedReason;
    private int chatType;
    private String coverUrl;
    private int enterClientCount;
    private int favoriteNum;
    private int flowerCount;
    private int gameState;
    private String giftName;
    private String giftTitle;
    private long lastActiveTime;
    private int micState;
    private int micStatus;
    private int orderId;
    private String ownerName;
    private int praisePower;
    private int rank;
    private int rankType;
    private int registerClientCount;
    private int robotCount;
    private int roomAttribute;
    private int roomIndex;
    private int roomMode;
    private String roomPassword;
    private String searchKey;
    private int sessionId;
    private String shareContent;
    /**
     * Also returned by getRoomTopic, which reads this field, not topicType.
     */
    private int shareSource;
    private String shareTitle;
    private int singType;
    private int sortIndex;
    private int speakerMode;
    private int token;
    private String topic;
    private int warningState;
    private boolean owner;
    private boolean alwaysListed;
    private boolean available;
    private boolean favorite;
    private boolean playingGame;
    private boolean playingVideo;
    private boolean randomRoom;
    private boolean reportable;
    private boolean scrawling;
    private boolean videoRoom;
    private boolean syncJoinMode;

    public RoomInfo() {
    }

    public int getAccessType() {
        return limitType;
    }

    public String getArea() {
        return area;
    }

    public int getCategory() {
        return category;
    }

    public int getCharge() {
        return charge;
    }

    public int getChatType() {
        return chatType;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCreateDT() {
        return createSec;
    }

    public long getCreateDt() {
        return createTime;
    }

    public int getCreateSeconds() {
        return createSec;
    }

    public int getCreatorId() {
        return ownerId;
    }

    public int getCurOrder() {
        return currOrder;
    }

    public int getCurrUsers() {
        return onlineCount;
    }

    public int getCurrentOrder() {
        return currOrder;
    }

    public int getCurrentUserCount() {
        return onlineCount;
    }

    public int getCurrentUserNum() {
        return onlineCount;
    }

    public String getDescription() {
        return description;
    }

    public int getEnterClientCount() {
        return enterClientCount;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public int getFemaleCount() {
        return femaleUsers;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public int getGameState() {
        return gameState;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftProductId() {
        return giftProductId;
    }

    public String getGiftTitle() {
        return giftTitle;
    }

    public int getGradeValue() {
        return grade;
    }

    public int getHeatNum() {
        return heat;
    }

    public int getHostId() {
        return ownerId;
    }

    public int getHotNum() {
        return heat;
    }

    public int getId() {
        // Keeps only the low 32 bits: room id 4294967301 gives 5.
        return (int) roomId;
    }

    public String getIntro() {
        return description;
    }

    public int getInviteType() {
        return limitType;
    }

    public int getItemType() {
        return itemType;
    }

    public int getJoinDeniedReason() {
        return joinDeniedReason;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public int getLevel() {
        return roomLevel;
    }

    public int getLikeCount() {
        return praiseNum;
    }

    public int getLikeNum() {
        return praiseNum;
    }

    public int getLimitType() {
        return limitType;
    }

    public int getListenerCount() {
        return onlineCount;
    }

    public String getLocation() {
        return area;
    }

    public int getLockState() {
        return lockState;
    }

    public int getLockStatus() {
        return lockState;
    }

    public int getLockType() {
        return lockState;
    }

    public int getMaleCount() {
        return maleUsers;
    }

    public int getMaxSpeakerNum() {
        return maxSpeakers;
    }

    public int getMaxUserNum() {
        return maxUsers;
    }

    public int getMemberLimit() {
        return maxUsers;
    }

    public int getMicState() {
        return micState;
    }

    public int getMicStatus() {
        return micStatus;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getName() {
        return roomName;
    }

    public String getNotice() {
        return description;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getOwnerGrade() {
        return grade;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getOwnerUid() {
        return ownerId;
    }

    public long getPcmsAddress() {
        return pcmsIp;
    }

    public int getPcmsPort() {
        return pcmsPort;
    }

    public int getPersonCount() {
        return onlineCount;
    }

    public String getPlayingSong() {
        return musicName;
    }

    public int getPopularity() {
        return heat;
    }

    public int getPopularityNum() {
        return heat;
    }

    public int getPraisePower() {
        return praisePower;
    }

    public int getPraiseRank() {
        return praiseRank;
    }

    public int getRank() {
        return rank;
    }

    public int getRankType() {
        return rankType;
    }

    public int getRegisterClientCount() {
        return registerClientCount;
    }

    public int getRobotCount() {
        return robotCount;
    }

    public int getRoomAttribute() {
        return roomAttribute;
    }

    public int getRoomIcon() {
        return roomIcon;
    }

    public long getRoomId() {
        return roomId;
    }

    public int getRoomIndex() {
        return roomIndex;
    }

    public int getRoomMode() {
        return roomMode;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public int getRoomState() {
        return roomState;
    }

    public int getRoomStatus() {
        return roomState;
    }

    public int getRoomTag() {
        return tagValue;
    }

    public int getRoomTopic() {
        return shareSource;
    }

    public int getRoomType() {
        return roomType;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getShareContent() {
        return shareContent;
    }

    public int getShareSource() {
        return shareSource;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public int getSingType() {
        return singType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getSpeakerLimit() {
        return maxSpeakers;
    }

    public int getSpeakerMode() {
        return speakerMode;
    }

    public int getTagType() {
        return tagValue;
    }

    public int getToken() {
        return token;
    }

    public String getTopic() {
        return topic;
    }

    public RoomTopicLabel getTopicLabel() {
        return topicLabel;
    }

    public int getUserCount() {
        return onlineCount;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getWarningState() {
        return warningState;
    }

    public int getWealthRank() {
        return wealthRank;
    }

    public boolean hasAvatar() {
        // Any nonzero avatar state counts as having one.
        return avatarState != 0;
    }

    public boolean hasGift() {
        return hasPraiseGift;
    }

    public boolean hasOwner() {
        return owner;
    }

    public boolean isActive() {
        return isRoomActive();
    }

    public boolean isAlwaysListed() {
        return alwaysListed;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isDataLoaded() {
        return loaded;
    }

    /** The room joined now: the join reply's data, stamped with its join time. */
    public boolean isEntered() {
        return joinTime > 0;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isGiftEnabled() {
        return hasPraiseGift;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isPlayingGame() {
        return playingGame;
    }

    public boolean isPlayingVideo() {
        return playingVideo;
    }

    public boolean isPropertyLoaded() {
        return loaded;
    }

    public boolean isRandomRoom() {
        return randomRoom;
    }

    public boolean isReportable() {
        return reportable;
    }

    /** A room listed as open, or the room joined now (the join reply's data, stamped with its join time). */
    public boolean isRoomActive() {
        // Example: open false and joinTime 0 gives false. Setting joinTime positive makes it true
        // while open stays false.
        return open || joinTime > 0;
    }

    public boolean isScrawlRoom() {
        return graffitiEnabled;
    }

    public boolean isScrawling() {
        return scrawling;
    }

    public boolean isShowGift() {
        return hasPraiseGift;
    }

    public boolean isSpecialRoom() {
        return specialRoom;
    }

    public boolean isVideoRoom() {
        return videoRoom;
    }

    public void setAccessType(int value) {
        this.limitType = value;
    }

    public void setArea(String value) {
        this.area = value;
    }

    public void setAvatarState(int value) {
        this.avatarState = value;
    }

    public void setAvatarToken(int value) {
        this.avatarToken = value;
    }

    public void setBanner(boolean value) {
        this.banner = value;
    }

    public void setBgId(int value) {
        this.bgId = value;
    }

    public void setCategory(int value) {
        this.category = value;
    }

    public void setChargeValue(int value) {
        this.charge = value;
    }

    public void setCreateSec(int value) {
        this.createSec = value;
    }

    public void setCreateTime(long value) {
        this.createTime = value;
    }

    public void setCurrOrder(int value) {
        this.currOrder = value;
    }

    public void setCurrSpeakers(int value) {
        this.currSpeakers = value;
    }

    public void setCurrUsers(int value) {
        this.onlineCount = value;
    }

    public void setCurrentUsers(int value) {
        this.onlineCount = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setEnterLimitType(int value) {
        this.limitType = value;
    }

    public void setEnterSource(int value) {
        this.enterSource = value;
    }

    public void setEnterType(int value) {
        this.enterType = value;
    }

    public void setFemaleUsers(int value) {
        this.femaleUsers = value;
    }

    public void setGrade(int value) {
        this.grade = value;
    }

    public void setGraffitiEnabled(boolean value) {
        this.graffitiEnabled = value;
    }

    public void setGroupRoom(boolean value) {
        this.groupRoom = value;
    }

    public void setHasPraiseGift(boolean value) {
        this.hasPraiseGift = value;
    }

    public void setHeat(int value) {
        this.heat = value;
    }

    public void setId(long value) {
        this.roomId = value;
    }

    public void setIdOnly(boolean value) {
        this.idOnly = value;
    }

    public void setIntro(String value) {
        this.description = value;
    }

    public void setInviteMode(int value) {
        this.limitType = value;
    }

    public void setItemType(int value) {
        this.itemType = value;
    }

    public void setJoinDeniedReason(int value) {
        this.joinDeniedReason = value;
    }

    public void setJoinMode(int value) {
        this.joinMode = value;
    }

    public void setJoinTime(long value) {
        this.joinTime = value;
    }

    public void setJoined(boolean value) {
        this.joined = value;
    }

    public void setLastUpdated(long value) {
        this.lastActiveTime = value;
    }

    public void setLimitType(int value) {
        this.limitType = value;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public void setLock(int value) {
        this.lockState = value;
    }

    public void setLockState(int value) {
        this.lockState = value;
    }

    public void setLockType(int value) {
        this.lockState = value;
    }

    public void setMaleUsers(int value) {
        this.maleUsers = value;
    }

    public void setMasterClientVersion(int value) {
        this.masterClientVersion = value;
    }

    public void setOwnerId(int value) {
        this.ownerId = value;
    }

    public void setMasterId(int value) {
        this.ownerId = value;
    }

    public void setMaxSpeakers(int value) {
        this.maxSpeakers = value;
    }

    public void setMaxUsers(int value) {
        this.maxUsers = value;
    }

    public void setMemberCount(int value) {
        this.onlineCount = value;
    }

    public void setMusicName(String value) {
        this.musicName = value;
    }

    public void setName(String value) {
        this.roomName = value;
    }

    public void setOnceGiftCount(int value) {
        this.onceGiftCount = value;
    }

    public void setOpen(boolean value) {
        this.open = value;
    }

    public void setOpenDuration(int value) {
        this.openDuration = value;
    }

    public void setPcmsIp(long value) {
        this.pcmsIp = value;
    }

    public void setPcmsPort(int value) {
        this.pcmsPort = value;
    }

    public void setPopular(int value) {
        this.heat = value;
    }

    public void setPowerLevel(int value) {
        this.powerLevel = value;
    }

    public void setPraiseGiftCount(int value) {
        this.giftCount = value;
    }

    public void setPraiseGiftId(int value) {
        this.giftProductId = value;
    }

    public void setPraiseNum(int value) {
        this.praiseNum = value;
    }

    public void setPraiseRank(int value) {
        this.praiseRank = value;
    }

    public void setRoomIcon(int value) {
        this.roomIcon = value;
    }

    public void setRoomId(int value) {
        // The int is widened, so negative ints stay negative as longs.
        this.roomId = (long) value;
    }

    public void setRoomId(long value) {
        this.roomId = value;
    }

    public void setRoomLevel(int value) {
        this.roomLevel = value;
    }

    public void setRoomName(String value) {
        this.roomName = value;
    }

    public void setRoomSetting(int value) {
        this.roomSetting = value;
    }

    public void setRoomState(int value) {
        this.roomState = value;
    }

    public void setRoomType(int value) {
        this.roomType = value;
    }

    public void setRoomTypeCode(int value) {
        this.roomType = value;
    }

    public void setSeatIndex(int value) {
        this.seatIndex = value;
    }

    public void setSeatState(int value) {
        this.seatState = value;
    }

    public void setSource(int value) {
        this.source = value;
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setSpeakerLimit(int value) {
        this.maxSpeakers = value;
    }

    public void setSpecialRoom(boolean value) {
        this.specialRoom = value;
    }

    public void setTagValue(int value) {
        this.tagValue = value;
    }

    public void setTopicLabel(RoomTopicLabel value) {
        this.topicLabel = value;
    }

    public void setTopicType(int value) {
        this.topicType = value;
    }

    public void setVideoType(int value) {
        this.videoType = value;
    }

    public void setWealthRank(int value) {
        this.wealthRank = value;
    }

    /**
     * No setter writes syncJoinMode, so it stays false unless copyFrom takes a true value from
     * another room.
     */
    public boolean shouldSyncJoinMode() {
        return syncJoinMode;
    }


    public RoomInfo(long roomId) {
        this.roomId = roomId;
    }

    public boolean isClosed() {
        // Only the negation of open, so a room entered while listed closed reports both closed and
        // active.
        return !open;
    }

    public boolean isValid() {
        // The default id is 0, so a room built without an id is not valid.
        return roomId != 0;
    }

    public boolean isLocked() {
        // Example: locked false and lockState 2 gives true; locked true and lockState 0 also gives
        // true.
        return locked || lockState != 0;
    }

    public void setLocked(int lockState) {
        this.lockState = lockState;
        // Keeps the flag in step with the state: setLocked(0) clears both, and setLocked(3) sets
        // both.
        this.locked = lockState != 0;
    }

    public void setLocked(boolean locked) {
        // Leaves lockState alone, so setLocked(false) with lockState 2 still leaves isLocked true.
        this.locked = locked;
    }

    /** Copies every field of another room into this one. */
    public void copyFrom(RoomInfo other) {
        // A null source or the room itself changes nothing.
        if (other == null || other == this) return;
        // getDeclaredFields lists only RoomInfo's own fields, including those declared after this
        // method.
        for (java.lang.reflect.Field field : RoomInfo.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Static and final fields are skipped, so the final fullEntries set keeps this room's
            // own entries and is not replaced.
            if (java.lang.reflect.Modifier.isStatic(modifiers) || java.lang.reflect.Modifier.isFinal(modifiers)) continue;
            try {
                // Needed to read and write the private fields through reflection.
                field.setAccessible(true);
                // Primitive values are copied, while object fields such as topicLabel then refer
                // to the same instance in both rooms.
                field.set(this, field.get(other));
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    private int hallId;
    private int roomFlag;
    private String roomCode = "";
    private String urlFrom = "";
    private long limitDeadline;
    private int limitCount;
    /**
     * User ids whose queue entry is full. As a set, it ignores marking the same user twice.
     */
    private final java.util.Set<Integer> fullEntries = new java.util.HashSet<>();

    public int getHallId() {
        return hallId;
    }

    public void setHallId(int hallId) {
        this.hallId = hallId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /** The queue entry of this user is full. */
    public void markEntryFull(int userId) {
        fullEntries.add(userId);
    }

    public boolean isEntryFull(int userId) {
        return fullEntries.contains(userId);
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public long getLimitDeadline() {
        return limitDeadline;
    }

    public void setLimitDeadline(long limitDeadline) {
        this.limitDeadline = limitDeadline;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setRoomCode(String roomCode) {
        // null becomes "", so getRoomCode never returns null.
        this.roomCode = roomCode == null ? "" : roomCode;
    }

    /**
     * Overloaded by argument type: the int form sets the owner id, the String form the owner name.
     */
    public void setOwner(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwner(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setLockStatus(int lockState) {
        this.lockState = lockState;
    }

    public void setMicState(int micState) {
        this.micState = micState;
    }

    public void setLevel(int level) {
        this.roomLevel = level;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getUrlFrom() {
        return urlFrom;
    }

    public void setPcmsAddress(long pcmsIp) {
        this.pcmsIp = pcmsIp;
    }

    public void setPcmsAddress(String pcmsIp) {
        try {
            // Trims, then parses a decimal number: " 42 " gives 42, and null gives 0.
            this.pcmsIp = pcmsIp == null ? 0 : Long.parseLong(pcmsIp.trim());
        } catch (NumberFormatException e) {
            // Unparsable text resets the address to 0 rather than keeping the previous value.
            this.pcmsIp = 0;
        }
    }

    /** Takes a "yyyy-MM-dd HH:mm:ss" creation time. */
    public void setCreateDt(String createDt) {
        // A null string leaves the earlier creation time unchanged.
        if (createDt == null) return;
        try {
            // A new formatter per call, since SimpleDateFormat is not safe to share between
            // threads. It parses in the default time zone, and on a ParseException createTime
            // keeps its old value.
            this.createTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).parse(createDt).getTime();
        } catch (java.text.ParseException ignored) {
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two rooms with the same id are equal whatever their other fields, so a hash set keeps
        // only one of them.
        return obj instanceof RoomInfo && ((RoomInfo) obj).roomId == roomId;
    }

    @Override
    public int hashCode() {
        // Xors the high and low halves of the id, so room id 5 hashes to 5, matching equals on
        // roomId.
        return (int) (roomId ^ (roomId >>> 32));
    }

}
