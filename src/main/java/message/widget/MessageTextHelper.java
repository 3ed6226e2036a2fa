package message.widget;

public class MessageTextHelper {
}
