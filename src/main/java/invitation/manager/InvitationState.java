package invitation.manager;

public class InvitationState {
}
