package chatroom.core.model;


public class RoomMember {

    private int userId;
    private int seatType;
    private boolean selected;
    private int forbidSpeak;
    private boolean updated;
    private boolean inviting;
    private int uid;
    private DynamicMessageBody body;
    private int seatState;
    private int position;
    private boolean micOn;
    private boolean audioOn;
    private int muteState;
    private boolean needUpdate;
    private int identity;
    private int status;
    private boolean applyCancelForbid;
    private String userName;
    private int praiseCount;
    private int joinTime;
    private int seat;
    private int receiveGiftCount;
    private int giveGiftCount;
    private int magicCount;
    private int beMagicedCount;
    private int forbidState;
    private int joinOrder;
    private int level;
    private String name;
    private String nickname;
    private int receiveFlowerCount;
    private int seatData;
    private int seatId;
    private int seatIndex;
    private int seatNumber;
    private int sendFlowerCount;
    private String sortKey;
    private int speakTimer;
    private int timeLimit;
    private int timeState;
    private boolean blocked;
    private boolean cancelForbidApplied;
    private boolean liveVideoInviting;
    private boolean liveVideoOn;
    private boolean liveVideoOpen;
    private boolean shareScreenInviting;
    private boolean sharingScreen;
    private boolean solo;
    private boolean soloing;

    public RoomMember() {
    }

    public DynamicMessageBody getBody() {
        return body;
    }

    public int getForbidState() {
        return forbidState;
    }

    public int getJoinOrder() {
        return joinOrder;
    }

    public int getLevel() {
        return level;
    }

    public int getMagicCount() {
        return magicCount;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPosition() {
        return position;
    }

    public int getReceiveFlowerCount() {
        return receiveFlowerCount;
    }

    public int getSeatData() {
        return seatData;
    }

    public int getSeatId() {
        return seatId;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public int getSendFlowerCount() {
        return sendFlowerCount;
    }

    public String getSortKey() {
        return sortKey;
    }

    public int getSpeakTimer() {
        return speakTimer;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getTimeState() {
        return timeState;
    }

    public int getUid() {
        return uid;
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
        return cancelForbidApplied;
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

    public boolean isSolo() {
        return solo;
    }

    public boolean isSoloing() {
        return soloing;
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
        this.inviting = value;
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
        this.position = value;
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
        this.uid = value;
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

}
