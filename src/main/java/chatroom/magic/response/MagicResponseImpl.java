package chatroom.magic.response;

public class MagicResponseImpl implements MagicResponse {
}
