package message.chat;

public class MessageCopyHelper {
}
