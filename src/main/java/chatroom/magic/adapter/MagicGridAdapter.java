package chatroom.magic.adapter;

public class MagicGridAdapter {
}
