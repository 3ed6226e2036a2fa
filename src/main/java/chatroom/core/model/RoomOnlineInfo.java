/*
 * Holds a room's online state as plain fields, with a few getters that derive a value instead of
 * returning a field. The open flag alone drives isOpen, canJoin and isOnline, and it overrides
 * status in getStatus. getPersonCount falls back from personCount to memberCount. personCount,
 * joinMode, status, interruptState, limitDeadline and limitCount have getters but no setters here.
 */
package chatroom.core.model;

/**
 * The online state of a room (reply to getRoomOnlineInfo): open or closed, its lock, member
 * count and room type.
 */
public class RoomOnlineInfo {
    private long roomId;
    private boolean open;
    private int lock;
    private int memberCount;
    private int roomType;
    private int personCount;
    private int joinMode;
    private int status;
    private int interruptState;
    private long updateTime;

    public RoomOnlineInfo() {
    }

    /** Person count. */
    public int getRawPersonCount() {
        // Returns the stored personCount unchanged, without the memberCount fallback that
        // getPersonCount applies.
        return personCount;
    }

    /** Room status. */
    public int getRoomStatus() {
        return status;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Gives the same result as isOpen and isOnline; neither lock nor joinMode takes part.
     */
    public boolean canJoin() {
        return open;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getLockType() {
        return lock;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getOnlineCount() {
        return memberCount;
    }

    public int getPersonCount() {
        // A positive personCount wins, and 0 or a negative value falls back to memberCount. For
        // example, personCount 0 and memberCount 12 give 12, while personCount 5 gives 5.
        return personCount > 0 ? personCount : memberCount;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getRoomType() {
        return roomType;
    }

    public boolean isVoiceRoom() {
        // True only for roomType 1; the default 0 and every other value give false.
        return roomType == 1;
    }

    public int getJoinMode() {
        return joinMode;
    }

    /** 1 when the room is open. */
    public int getStatus() {
        // When the room is not open, returns the stored status, which getRoomStatus returns
        // unchanged in every case.
        return open ? 1 : status;
    }

    public int getInterruptState() {
        return interruptState;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    private int limitType;
    private long limitDeadline;
    private int limitCount;
    private boolean favorite;

    public boolean isOnline() {
        return open;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public long getLimitDeadline() {
        return limitDeadline;
    }

    public int getLimitCount() {
        return limitCount;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
