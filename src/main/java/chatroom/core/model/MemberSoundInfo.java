/*
 * Keeps two who-and-which-sound pairs, the previous one and the current one, each as user id, user
 * name, sound id and sound name. Only setters exist, and none moves the current pair into the
 * last. Callers write both pairs themselves.
 */
package chatroom.core.model;


public class MemberSoundInfo {

    private int lastUserId;
    private String lastUserName;
    private int lastSoundId;
    private String lastSoundName;
    private int currentUserId;
    private String currentUserName;
    private int currentSoundId;
    private String currentSoundName;

    public MemberSoundInfo() {
    }

    public void setCurrentSoundId(int value) {
        this.currentSoundId = value;
    }

    public void setCurrentSoundName(String value) {
        this.currentSoundName = value;
    }

    public void setCurrentUserId(int value) {
        this.currentUserId = value;
    }

    public void setCurrentUserName(String value) {
        this.currentUserName = value;
    }

    public void setLastSoundId(int value) {
        this.lastSoundId = value;
    }

    public void setLastSoundName(String value) {
        this.lastSoundName = value;
    }

    public void setLastUserId(int value) {
        this.lastUserId = value;
    }

    public void setLastUserName(String value) {
        this.lastUserName = value;
    }

}
