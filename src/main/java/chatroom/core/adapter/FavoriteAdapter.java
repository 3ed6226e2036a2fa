package chatroom.core.adapter;

public class FavoriteAdapter {
}
