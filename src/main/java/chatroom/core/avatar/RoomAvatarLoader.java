package chatroom.core.avatar;

public class RoomAvatarLoader {
}
