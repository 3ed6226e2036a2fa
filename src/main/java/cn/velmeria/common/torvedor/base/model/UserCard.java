/*
 * Plain mutable holder for one user's profile card: a manager builds it by user id, fills it
 * through setters and passes it on, and the copy constructor gives a separate instance with its
 * own relation list. Every field starts at zero or null except the relation list, which starts
 * empty, so readers should take zero and null as unset.
 */
package cn.velmeria.common.torvedor.base.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's profile card. cardType tells how complete it is (0 loaded, 1 being fetched, 2 not found, 3 loaded from a group).
 */
public class UserCard {
    private int userId;
    private String userName;
    private int genderType;
    private int birthday;
    private String area;
    private String signature;
    private String bgUrl;
    private int avatarState;
    private int voiceIntroState;
    private int networkType;
    private int chatOpenState;
    private int callState;
    private int cardType;
    /**
     * Result code of the query that produced this card; UserCardManager fills the profile fields
     * only when this is 0, so a nonzero value means the name, gender and other profile fields were
     * left unset.
     */
    private int queryResult;
    private long lastLoginDT;
    /**
     * Milliseconds since the epoch of the last refresh; UserCardManager sets it from
     * System.currentTimeMillis() whenever a query answer arrives, including a failed one.
     */
    private long lastRefreshDT;
    private int calleeCount;
    private int calleeAnswerCount;
    private String labelSign;
    /**
     * Starts empty rather than null, so callers can iterate it without a check;
     * setUserRelationList can still replace it, null included.
     */
    private List<UserRelationFriend> userRelationList = new ArrayList<>();

    /**
     * Leaves userId at 0, so the card names no user until setUserId is called.
     */
    public UserCard() {
    }

    public UserCard(int userId) {
        this.userId = userId;
    }

    /**
     * Copies field by field; the relation list gets a new ArrayList, so adding or removing
     * relations on one card leaves the other's list alone, though both lists hold the same
     * UserRelationFriend objects. other's relation list must not be null, as new ArrayList rejects
     * a null source.
     */
    public UserCard(UserCard other) {
        userId = other.userId;
        userName = other.userName;
        genderType = other.genderType;
        birthday = other.birthday;
        area = other.area;
        signature = other.signature;
        bgUrl = other.bgUrl;
        avatarState = other.avatarState;
        voiceIntroState = other.voiceIntroState;
        networkType = other.networkType;
        chatOpenState = other.chatOpenState;
        callState = other.callState;
        cardType = other.cardType;
        queryResult = other.queryResult;
        lastLoginDT = other.lastLoginDT;
        lastRefreshDT = other.lastRefreshDT;
        calleeCount = other.calleeCount;
        calleeAnswerCount = other.calleeAnswerCount;
        labelSign = other.labelSign;
        userRelationList = new ArrayList<>(other.userRelationList);
    }

    /**
     * Network type 0 means offline.
     */
    public boolean isOnline() {
        // Any nonzero type, negative ones included, counts as online.
        return networkType != 0;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getGenderType() {
        return genderType;
    }

    public void setGenderType(int genderType) {
        this.genderType = genderType;
    }

    public int getBirthday() {
        return birthday;
    }

    public void setBirthday(int birthday) {
        this.birthday = birthday;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public int getAvatarState() {
        return avatarState;
    }

    public void setAvatarState(int avatarState) {
        this.avatarState = avatarState;
    }

    public int getVoiceIntroState() {
        return voiceIntroState;
    }

    public void setVoiceIntroState(int voiceIntroState) {
        this.voiceIntroState = voiceIntroState;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getChatOpenState() {
        return chatOpenState;
    }

    public void setChatOpenState(int chatOpenState) {
        this.chatOpenState = chatOpenState;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getQueryResult() {
        return queryResult;
    }

    public void setQueryResult(int queryResult) {
        this.queryResult = queryResult;
    }

    public long getLastLoginDT() {
        return lastLoginDT;
    }

    public void setLastLoginDT(long lastLoginDT) {
        this.lastLoginDT = lastLoginDT;
    }

    public long getLastRefreshDT() {
        return lastRefreshDT;
    }

    public void setLastRefreshDT(long lastRefreshDT) {
        this.lastRefreshDT = lastRefreshDT;
    }

    public int getCalleeCount() {
        return calleeCount;
    }

    public void setCalleeCount(int calleeCount) {
        this.calleeCount = calleeCount;
    }

    public int getCalleeAnswerCount() {
        return calleeAnswerCount;
    }

    public void setCalleeAnswerCount(int calleeAnswerCount) {
        this.calleeAnswerCount = calleeAnswerCount;
    }

    public List<UserRelationFriend> getUserRelationList() {
        // Returns the card's own list, not a copy, so changes made through it alter this card.
        return userRelationList;
    }

    public void setUserRelationList(List<UserRelationFriend> userRelationList) {
        // Keeps the given list itself, so later changes the caller makes to that list show in this
        // card.
        this.userRelationList = userRelationList;
    }

    /**
     * The user's labels in their stored form (see LabelManager.parseUserLabels).
     */
    public String getLabelSign() {
        return labelSign;
    }

    public void setLabelSign(String labelSign) {
        this.labelSign = labelSign;
    }
}
