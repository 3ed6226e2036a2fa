package chatroom.magic.loader;

public class MagicImageLoader {
}
