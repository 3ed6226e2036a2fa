package chatroom.magic;

public class MagicInfoUI {
}
