package message.chat;

public class MessageTimeFormatter {
}
