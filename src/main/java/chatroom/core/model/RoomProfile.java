/*
 * Mutable record of one room's details and statistics. Most setters return this so calls can
 * chain, and a copy constructor duplicates all data fields except the dirty flag and the update
 * time. A second block of short-named methods forwards to the main accessors, so both namings read
 * and write the same fields. The isDirty flag is only stored and read here; no setter changes it
 * when a field changes.
 */
package chatroom.core.model;

/**
 * 房间信息
 */
public class RoomProfile {
    /**
     * 房主 id
     */
    private int ownerId;
    /**
     * 房间 id
     */
    private int roomId;
    /**
     * 房间名
     */
    private String roomName = "";
    /**
     * 房间介绍
     */
    private String roomIntro = "";
    /**
     * 主题
     */
    private int topicType;
    /**
     * 收费设置
     */
    private int chargeSetting;
    /**
     * 房间头像
     */
    private int roomAvatarToken;
    /**
     * 地区
     */
    private String area = "";
    /**
     * 剩余天数
     */
    private int expireDays;
    /**
     * 订阅数
     */
    private int subscribeCount;
    /**
     * 收藏数
     */
    private int favoriteCount;
    /**
     * 点赞数
     */
    private int likeCount;
    /**
     * 点赞排行
     */
    private int likeRank;
    /**
     * 收藏排行
     */
    private int favoriteRank;
    /**
     * 房间开播时长（秒）
     */
    private long lastOpenSeconds;

    /**
     * 房间最大在线
     */
    private int maxOnline;
    /**
     * 房间达到最大在线的时间
     */
    private long maxOnlineDate;
    /**
     * 最后刷新时间
     */
    private long lastRefreshDt;
    /**
     * 最大热度值
     */
    private int maxHeatValue;
    /**
     * 最大热度值达到时间
     */
    private int maxHeatValueDate;
    /**
     * 房间背景
     */
    private int roomBgId;

    /**
     * Only setDirty changes this flag. The other setters leave it as it is, and the copy
     * constructor starts every copy at false.
     */
    private boolean isDirty;
    /**
     * No method in this class assigns it, and the copy constructor does not copy it, so a copy
     * reads 0 from getLastUpdateTime.
     */
    private long lastUpdateTime;

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        this.isDirty = dirty;
    }

    /**
     * All numbers start at 0, the flag at false and the three strings at empty text. A fresh
     * profile therefore returns "" rather than null for its name, intro and area.
     */
    public RoomProfile() {
    }

    /**
     * Returns this so calls chain, e.g. new RoomProfile().setOwnerId(7).setRoomId(9). Void setters
     * such as setArea or setLikeCount cannot continue such a chain.
     */
    public RoomProfile setOwnerId(int ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getRoomId() {
        return roomId;
    }

    public RoomProfile setRoomId(int roomId) {
        this.roomId = roomId;
        return this;
    }

    public String getRoomName() {
        return roomName;
    }

    public RoomProfile setRoomName(String roomName) {
        this.roomName = roomName;
        return this;
    }

    public String getRoomIntro() {
        return roomIntro;
    }

    /**
     * Unlike the neighbouring setters, this returns void, and no alias below writes area.
     * getLocation is its read alias.
     */
    public void setArea(String area) {
        this.area = area;
    }

    public RoomProfile setRoomIntro(String roomIntro) {
        this.roomIntro = roomIntro;
        return this;
    }

    public int getTopicType() {
        return topicType;
    }

    public RoomProfile setTopicType(int topicType) {
        this.topicType = topicType;
        return this;
    }

    public int getChargeSetting() {
        return chargeSetting;
    }

    public RoomProfile setChargeSetting(int chargeSetting) {
        this.chargeSetting = chargeSetting;
        return this;
    }

    public int getRoomAvatarToken() {
        return roomAvatarToken;
    }

    public RoomProfile setRoomAvatarToken(int roomAvatarToken) {
        this.roomAvatarToken = roomAvatarToken;
        return this;
    }

    public String getArea() {
        return area;
    }

    public int getExpireDays() {
        return expireDays;
    }

    public RoomProfile setExpireDays(int expireDays) {
        this.expireDays = expireDays;
        return this;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    /**
     * This setter and the next four count and rank setters return void. setSubscribe, setResvn,
     * setResvr, setPrazn and setPrazr below forward to them.
     */
    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeRank() {
        return likeRank;
    }

    public void setLikeRank(int likeRank) {
        this.likeRank = likeRank;
    }

    public int getFavoriteRank() {
        return favoriteRank;
    }

    public void setFavoriteRank(int favoriteRank) {
        this.favoriteRank = favoriteRank;
    }

    /**
     * Copies field by field. this() runs first, so a null info gives a profile identical to new
     * RoomProfile(). isDirty and lastUpdateTime are not copied, so the copy is not dirty and its
     * update time is 0 whatever the source holds. Strings are shared, but Java strings are
     * immutable, so sharing them cannot tie the two objects together.
     */
    public RoomProfile(RoomProfile info) {
        this();
        if (info == null) return;
        this.ownerId = info.ownerId;
        this.roomId = info.roomId;
        this.roomName = info.roomName;
        this.roomIntro = info.roomIntro;
        this.topicType = info.topicType;
        this.chargeSetting = info.chargeSetting;
        this.roomAvatarToken = info.roomAvatarToken;
        this.expireDays = info.expireDays;

        this.subscribeCount = info.subscribeCount;
        this.favoriteCount = info.favoriteCount;
        this.likeCount = info.likeCount;
        this.likeRank = info.likeRank;
        this.favoriteRank = info.favoriteRank;
        this.lastOpenSeconds = info.lastOpenSeconds;

        this.maxOnline = info.maxOnline;
        this.maxOnlineDate = info.maxOnlineDate;
        this.lastRefreshDt = info.lastRefreshDt;
        this.maxHeatValue = info.maxHeatValue;
        this.maxHeatValueDate = info.maxHeatValueDate;
        this.roomBgId = info.roomBgId;
        // messageFrequency is declared lower in the class, but an instance field is visible
        // throughout the class, so copying it here works.
        this.messageFrequency = info.messageFrequency;
        this.area = info.area;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public int getMaxOnline() {
        return maxOnline;
    }

    public RoomProfile setMaxOnline(int maxOnline) {
        this.maxOnline = maxOnline;
        return this;
    }

    public long getLastOpenSeconds() {
        return lastOpenSeconds;
    }

    public RoomProfile setLastOpenSeconds(long lastOpenSeconds) {
        this.lastOpenSeconds = lastOpenSeconds;
        return this;
    }

    public long getMaxOnlineDate() {
        return maxOnlineDate;
    }

    public RoomProfile setMaxOnlineDate(long maxOnlineDate) {
        this.maxOnlineDate = maxOnlineDate;
        return this;
    }

    public long getLastRefreshDt() {
        return lastRefreshDt;
    }

    public RoomProfile setLastRefreshDt(long lastRefreshDt) {
        this.lastRefreshDt = lastRefreshDt;
        return this;
    }

    public int getMaxHeatValue() {
        return maxHeatValue;
    }

    public RoomProfile setMaxHeatValue(int maxHeatValue) {
        this.maxHeatValue = maxHeatValue;
        return this;
    }

    public int getMaxHeatValueDate() {
        return maxHeatValueDate;
    }

    public RoomProfile setMaxHeatValueDate(int maxHeatValueDate) {
        this.maxHeatValueDate = maxHeatValueDate;
        return this;
    }

    public int getRoomBgId() {
        return roomBgId;
    }

    public RoomProfile setRoomBgId(int roomBgId) {
        this.roomBgId = roomBgId;
        return this;
    }

    /**
     * The output includes isDirty but not messageFrequency or lastUpdateTime, and it is labelled
     * RoomInfo.
     */
    @Override
    public String toString() {
        return "RoomInfo{" +
                "mIsDirty=" + isDirty +
                ", mOwnerId=" + ownerId +
                ", mRoomId=" + roomId +
                ", mRoomName='" + roomName + '\'' +
                ", mRoomIntro='" + roomIntro + '\'' +
                ", mTopicType=" + topicType +
                ", mChargeSetting=" + chargeSetting +
                ", mRoomAvatarToken=" + roomAvatarToken +
                ", mArea='" + area +
                ", mExpireDays=" + expireDays +
                ", mSubscribeCount=" + subscribeCount +
                ", mFavoriteCount=" + favoriteCount +
                ", mLikeCount=" + likeCount +
                ", mLikeRank=" + likeRank +
                ", mFavoriteRank=" + favoriteRank +
                ", mLastOpenSeconds=" + lastOpenSeconds +
                ", mMaxOnline=" + maxOnline +
                ", mMaxOnlineDate=" + maxOnlineDate +
                ", mLastRefreshDT=" + lastRefreshDt +
                ", mMaxHeatValue=" + maxHeatValue +
                ", mMaxHeatValueDate=" + maxHeatValueDate +
                ", mRoomBgId=" + roomBgId +
                '}';
    }

    // ---- The forms other code calls. ----

    public String getName() {
        // Each method from here down forwards to, or writes, a field used above, so a value set
        // under one name reads back under the other. For example, setName("A") makes getRoomName()
        // return "A".
        return getRoomName();
    }

    public RoomProfile setName(String name) {
        return setRoomName(name);
    }

    public String getIntro() {
        return getRoomIntro();
    }

    /**
     * Writes roomIntro, which getIntro and getRoomIntro both read back.
     */
    public RoomProfile setDescription(String description) {
        return setRoomIntro(description);
    }

    public String getLocation() {
        return getArea();
    }

    /**
     * Writes roomBgId, as setRoomBackground further down also does. getRoomBgId reads it.
     */
    public RoomProfile setBgId(int bgId) {
        return setRoomBgId(bgId);
    }

    /** How long the room has been open, in seconds. */
    public long getOpenDuration() {
        return getLastOpenSeconds();
    }

    /**
     * Returns maxOnlineDate, the moment stored by setMaxOnlineDate or setMaxNumDate, not a length
     * of time.
     */
    public long getMaxOnlineTime() {
        return getMaxOnlineDate();
    }

    /** How long the room has been open, in seconds. */
    public long getTime() {
        return getLastOpenSeconds();
    }

    /**
     * Only setSubn and the copy constructor assign this field, and getMessageFrequency reads it.
     */
    private int messageFrequency;

    /**
     * Writes topicType but discards the this returned by setTopicType, so this call cannot be
     * chained.
     */
    public void setRtt(int topicType) {
        setTopicType(topicType);
    }

    /**
     * Forwards to setSubscribeCount. setToken, next, forwards to setRoomAvatarToken in the same
     * way.
     */
    public void setSubscribe(int subscribeCount) {
        setSubscribeCount(subscribeCount);
    }

    public void setToken(int avatarToken) {
        setRoomAvatarToken(avatarToken);
    }

    /** How often the room may send messages. */
    public void setSubn(int messageFrequency) {
        this.messageFrequency = messageFrequency;
    }

    public int getMessageFrequency() {
        return messageFrequency;
    }

    /**
     * setResvn and setResvr write favoriteCount and favoriteRank. setPrazn and setPrazr write
     * likeCount and likeRank.
     */
    public void setResvn(int favoriteCount) {
        setFavoriteCount(favoriteCount);
    }

    public void setResvr(int favoriteRank) {
        setFavoriteRank(favoriteRank);
    }

    public void setPrazn(int likeCount) {
        setLikeCount(likeCount);
    }

    public void setPrazr(int likeRank) {
        setLikeRank(likeRank);
    }

    /**
     * Stores its argument in lastOpenSeconds, the value getTime and getOpenDuration return. For
     * example, setOpenDate(3600) makes getTime() give 3600.
     */
    public void setOpenDate(long openSeconds) {
        setLastOpenSeconds(openSeconds);
    }

    /**
     * setMaxNum and setMaxNumDate write maxOnline and maxOnlineDate. getMaxOnlineTime reads the
     * latter back.
     */
    public void setMaxNum(int maxOnline) {
        setMaxOnline(maxOnline);
    }

    public void setMaxNumDate(long maxOnlineDate) {
        setMaxOnlineDate(maxOnlineDate);
    }

    /**
     * Writes maxHeatValue, the same field setMaxHeatValue sets. setHeatValueDate likewise writes
     * maxHeatValueDate.
     */
    public void setHeatValue(int heatValue) {
        setMaxHeatValue(heatValue);
    }

    public void setHeatValueDate(int heatValueDate) {
        setMaxHeatValueDate(heatValueDate);
    }

    public void setRoomBackground(int bgId) {
        setRoomBgId(bgId);
    }
}
