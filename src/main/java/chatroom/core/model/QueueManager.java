package chatroom.core.model;

public class QueueManager {
}
