/*
 * Models one room member as mutable state: user id and name, seat position, speaking and video
 * flags, and gift and magic counts, plus an attached DynamicMessageBody and a SpeakTimer for
 * speaking time. Many accessors are aliases over one field: the seat getters, the user-id getters
 * and the message-body getters each read the same value. A write through any alias setter is
 * therefore seen by all of them. The nested SpeakTimer is created with the member and never
 * replaced, so every timer getter returns that one object for callers to update in place.
 */
package chatroom.core.model;


/**
 * A member of a room: on a seat or in the audience.
 */
public class RoomMember implements SeatData {
    /**
     * Final and created per member; getSeatData, getSpeakTimer, getTimeLimit and getTimeState all
     * return this instance.
     */
    private final SpeakTimer speakTimer = new SpeakTimer();

    /**
     * Set by setUid or setUserId and read by getUid or getUserId.
     */
    private int userId;
    private int seatType;
    private boolean selected;
    private int forbidSpeak;
    private boolean updated;
    /**
     * Shared by getMessageBody, getDynamicMessage and getBody, and set by setDynamicMessage or
     * setBody.
     */
    private DynamicMessageBody body;
    private int seatState;
    private boolean micOn;
    private boolean audioOn;
    private int muteState;
    private boolean needUpdate;
    private int identity;
    private int status;
    private boolean applyCancelForbid;
    /**
     * Returned by getName, getNickname and getUserName; stays null until setUserName is called.
     */
    private String userName;
    private int praiseCount;
    private int joinTime;
    /**
     * Read by getPosition, getSeatId, getSeatIndex and getSeatNumber, and written by setPosition
     * or setSeat. For example, setSeat(3) makes all four return 3.
     */
    private int seat;
    private int receiveGiftCount;
    private int giveGiftCount;
    private int magicCount;
    private int beMagicedCount;
    private int level;
    private int sortKey;
    private boolean blocked;
    private boolean liveVideoInviting;
    private boolean liveVideoOn;
    private boolean liveVideoOpen;
    private boolean shareScreenInviting;
    private boolean sharingScreen;
    private boolean solo;

    public RoomMember() {
    }

    public void setDynamicMessage(DynamicMessageBody body) {
        this.body = body;
    }

    public DynamicMessageBody getMessageBody() {
        return body;
    }

    public DynamicMessageBody getDynamicMessage() {
        return body;
    }

    public DynamicMessageBody getBody() {
        return body;
    }

    /**
     * Returns the value stored by setForbidSpeak.
     */
    public int getForbidState() {
        return forbidSpeak;
    }

    /**
     * Returns the value stored by setJoinTime.
     */
    public int getJoinOrder() {
        return joinTime;
    }

    public int getLevel() {
        return level;
    }

    public int getBeMagicedCount() {
        return beMagicedCount;
    }

    public int getMagicCount() {
        return magicCount;
    }

    public String getName() {
        return userName;
    }

    public String getNickname() {
        return userName;
    }

    public int getPosition() {
        return seat;
    }

    /**
     * Reads receiveGiftCount, set by setReceiveGiftCount.
     */
    public int getReceiveFlowerCount() {
        return receiveGiftCount;
    }

    public SpeakTimer getSeatData() {
        return speakTimer;
    }

    public int getSeatId() {
        return seat;
    }

    public int getSeatIndex() {
        return seat;
    }

    public int getSeatNumber() {
        return seat;
    }

    /**
     * Reads giveGiftCount, set by setGiveGiftCount.
     */
    public int getSendFlowerCount() {
        return giveGiftCount;
    }

    public int getSortKey() {
        return sortKey;
    }

    public SpeakTimer getSpeakTimer() {
        return speakTimer;
    }

    public SpeakTimer getTimeLimit() {
        return speakTimer;
    }

    public SpeakTimer getTimeState() {
        return speakTimer;
    }

    public int getUid() {
        return userId;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isCancelForbidApplied() {
        return applyCancelForbid;
    }

    public boolean isLiveVideoInviting() {
        return liveVideoInviting;
    }

    public boolean isLiveVideoOn() {
        return liveVideoOn;
    }

    public boolean isLiveVideoOpen() {
        return liveVideoOpen;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isShareScreenInviting() {
        return shareScreenInviting;
    }

    public boolean isSharingScreen() {
        return sharingScreen;
    }

    /**
     * isSolo and isSoloing both read solo.
     */
    public boolean isSolo() {
        return solo;
    }

    public boolean isSoloing() {
        return solo;
    }

    public void setApplyCancelForbid(boolean value) {
        this.applyCancelForbid = value;
    }

    public void setAudioOn(boolean value) {
        this.audioOn = value;
    }

    public void setBeMagicedCount(int value) {
        this.beMagicedCount = value;
    }

    public void setBody(DynamicMessageBody value) {
        this.body = value;
    }

    public void setForbidSpeak(int value) {
        this.forbidSpeak = value;
    }

    public void setGiveGiftCount(int value) {
        this.giveGiftCount = value;
    }

    public void setIdentity(int value) {
        this.identity = value;
    }

    public void setInviting(boolean value) {
        this.solo = value;
    }

    public void setJoinTime(int value) {
        this.joinTime = value;
    }

    public void setMagicCount(int value) {
        this.magicCount = value;
    }

    public void setMicOn(boolean value) {
        this.micOn = value;
    }

    public void setMuteState(int value) {
        this.muteState = value;
    }

    public void setNeedUpdate(boolean value) {
        this.needUpdate = value;
    }

    public void setPosition(int value) {
        this.seat = value;
    }

    public void setPraiseCount(int value) {
        this.praiseCount = value;
    }

    public void setReceiveGiftCount(int value) {
        this.receiveGiftCount = value;
    }

    public void setSeat(int value) {
        this.seat = value;
    }

    public void setSeatState(int value) {
        this.seatState = value;
    }

    public void setSeatType(int value) {
        this.seatType = value;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setUid(int value) {
        this.userId = value;
    }

    public void setUpdated(boolean value) {
        this.updated = value;
    }

    public void setUserId(int value) {
        this.userId = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }


    @Override
    public String toString() {
        // Shows only id, name, seat and status, so two members that differ in other fields print
        // alike.
        return "RoomMember{userId=" + userId + ", userName=" + userName + ", seat=" + seat + ", status=" + status + "}";
    }

    /**
     * The speaking time of a seated member: when the turn started, how much of it has passed (in
     * seconds), its length, and the time limit set on the seat (-1 for none).
     */
    public static class SpeakTimer {
        /**
         * Epoch milliseconds when the turn started, 0 when unset. A positive value makes
         * getElapsedTime compute from the clock and ignore elapsedSeconds.
         */
        private long startTime;
        /**
         * Fallback value of getElapsedTime, written by either setElapsed or setElapsedSeconds.
         */
        private int elapsedSeconds;
        private int duration;
        /**
         * Stored and returned as given; nothing here derives it from duration or elapsed time.
         */
        private int remaining;
        /**
         * Starts at -1, which getTimeLimit reports as no limit until setSpeakerId stores another
         * value.
         */
        private int speakerId = -1;

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setElapsed(int elapsedSeconds) {
            this.elapsedSeconds = elapsedSeconds;
        }

        public void setElapsedSeconds(int elapsedSeconds) {
            this.elapsedSeconds = elapsedSeconds;
        }

        /** Seconds passed since the turn started. */
        public int getElapsedTime() {
            // With a start time, whole seconds are counted from now. A start 12,500 ms ago gives
            // 12, because integer division drops the fraction.
            if (startTime > 0) {
                return (int) ((System.currentTimeMillis() - startTime) / 1000);
            }
            // Without a start time, returns whatever was last stored through setElapsed or
            // setElapsedSeconds, 0 by default.
            return elapsedSeconds;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Alias of getDuration.
         */
        public int getLimitTime() {
            return duration;
        }

        public int getRemaining() {
            return remaining;
        }

        public void setRemaining(int remaining) {
            this.remaining = remaining;
        }

        public int getSpeakerId() {
            return speakerId;
        }

        public void setSpeakerId(int speakerId) {
            this.speakerId = speakerId;
        }

        /** The seat's time limit, -1 for none. */
        public int getTimeLimit() {
            // Reads the same field as getSpeakerId, so setSpeakerId(30) makes both return 30.
            return speakerId;
        }
    }
}
