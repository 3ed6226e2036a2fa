package chatroom.magic.response;

public interface MagicResponse {
}
