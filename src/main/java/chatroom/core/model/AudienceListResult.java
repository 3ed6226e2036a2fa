package chatroom.core.model;

public class AudienceListResult {
}
