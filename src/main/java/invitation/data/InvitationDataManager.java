package invitation.data;

public class InvitationDataManager {
}
