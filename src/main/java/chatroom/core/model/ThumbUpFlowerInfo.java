package chatroom.core.model;

public class ThumbUpFlowerInfo {
}
