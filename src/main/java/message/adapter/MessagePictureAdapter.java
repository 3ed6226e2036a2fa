package message.adapter;

public class MessagePictureAdapter {
}
