/*
 * Holds one invited user's record: id, time, nickname and avatar.
 */
package invitation.model;

public class InvitationRecord {
    public int userId;
    public long time;
    public String nickname;
    public String avatar;
}
