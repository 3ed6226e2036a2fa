package chatroom.cache.model;

public class GiftInfo {
}
