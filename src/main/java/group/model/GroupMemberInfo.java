/*
 * Plain member record. The user id, level, name, seat index and avatar URL have getters; mic
 * state, join time, speak time and rank can be set but have no getters in this class. Strings
 * start null and ints start at zero.
 */
package group.model;

public class GroupMemberInfo {

    private int userId;
    private int level;
    private String name;
    private int micOn;
    private int seatIndex;
    private int joinTime;
    private int speakTime;
    private int rank;
    private String avatarUrl;

    public GroupMemberInfo(){

    }

    public GroupMemberInfo(int userId) {
        // this() runs the empty constructor, which sets nothing, so userId is the only value that
        // differs from the defaults.
        this();
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMicOn(int micOn) {
        this.micOn = micOn;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    public void setJoinTime(int joinTime) {
        this.joinTime = joinTime;
    }

    public void setSpeakTime(int speakTime) {
        this.speakTime = speakTime;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl){
        this.avatarUrl = avatarUrl;
    }

}
