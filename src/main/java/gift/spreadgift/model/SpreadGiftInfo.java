/*
 * Holds the data of one flower spread as plain mutable fields: who sent it and where, its message,
 * its state and counts, a page of grab records and the current user's own record. getGrabResult
 * wraps the current records list in a GrabResult without copying it. Later changes made to that
 * list show through the result, but a list set afterwards with setRecords does not.
 */
package gift.spreadgift.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包信息: the spread, its state and the page of grab records that came with it.
 */
public class SpreadGiftInfo {
    private long spreadId;
    private int type;
    private int spreadType;
    private int fromType;
    private int luckType;
    private int senderId;
    private String senderName;
    private int groupId;
    private long sessionId;
    private String title;
    private int status;
    private int totalCount;
    private int remainCount;
    private int grabCount;
    private int personNum;
    private int durationSec;
    /**
     * An int flag, not a boolean; getHasMore returns it exactly as set.
     */
    private int hasMore;
    /**
     * Starts as an empty list, so getRecords returns non-null unless setRecords was given null.
     */
    private List<SpreadGiftRecord> records = new ArrayList<>();
    /**
     * Null until setSelfRecord is called.
     */
    private SpreadGiftRecord selfRecord;

    public long getSpreadId() {
        return spreadId;
    }

    public void setSpreadId(long spreadId) {
        this.spreadId = spreadId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSpreadType() {
        return spreadType;
    }

    public void setSpreadType(int spreadType) {
        this.spreadType = spreadType;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getLuckType() {
        return luckType;
    }

    public void setLuckType(int luckType) {
        this.luckType = luckType;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * The chat session the spread was sent in.
     */
    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * 红包留言
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public int getGrabCount() {
        return grabCount;
    }

    public void setGrabCount(int grabCount) {
        this.grabCount = grabCount;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public int getDurationSec() {
        return durationSec;
    }

    public void setDurationSec(int durationSec) {
        this.durationSec = durationSec;
    }

    public int getHasMore() {
        return hasMore;
    }

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public List<SpreadGiftRecord> getRecords() {
        return records;
    }

    /**
     * Replaces the list reference; a GrabResult made before this call keeps the old list.
     */
    public void setRecords(List<SpreadGiftRecord> records) {
        this.records = records;
    }

    public SpreadGiftRecord getSelfRecord() {
        return selfRecord;
    }

    public void setSelfRecord(SpreadGiftRecord selfRecord) {
        this.selfRecord = selfRecord;
    }

    /**
     * 领取结果: the users who have grabbed so far.
     */
    public GrabResult getGrabResult() {
        // Each call makes a new GrabResult, but every one shares this same list object.
        return new GrabResult(records);
    }

    /**
     * Wraps a records list; its constructor is package-private, so code outside this package gets
     * one only through getGrabResult.
     */
    public static class GrabResult {
        private final List<SpreadGiftRecord> grabbers;

        GrabResult(List<SpreadGiftRecord> grabbers) {
            this.grabbers = grabbers;
        }

        /**
         * Returns the shared list itself, so a caller's changes also reach the SpreadGiftInfo's
         * records.
         */
        public List<SpreadGiftRecord> getGrabbers() {
            return grabbers;
        }
    }
}
