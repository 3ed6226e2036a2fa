package chatroom.invite.cache;

public class InviteCache {
}
