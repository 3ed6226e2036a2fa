package chatroom.invite.widget;

public class InviteEntryView {
}
