package chatroom.core.avatar;

import chatroom.core.image.AvatarImageLoader;

/**
 * Loads room avatars; the same loader as {@link AvatarImageLoader}, under the name the search
 * list uses.
 */
public class RoomAvatarLoader extends AvatarImageLoader {
}
