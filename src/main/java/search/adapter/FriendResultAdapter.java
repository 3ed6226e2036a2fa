package search.adapter;

public class FriendResultAdapter {
}
