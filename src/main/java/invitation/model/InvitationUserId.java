/*
 * Wraps the integer id of one invited user.
 */
package invitation.model;

public class InvitationUserId {
    private int userId;
    public InvitationUserId(int userId){
        this.userId=userId;
    }

    public int getUserId(){
        return userId;
    }
}
