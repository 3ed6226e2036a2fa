package chatroom.core.model;

public class DynamicMessage {
}
