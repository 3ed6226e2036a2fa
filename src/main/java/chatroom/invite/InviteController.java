package chatroom.invite;

public class InviteController {
}
