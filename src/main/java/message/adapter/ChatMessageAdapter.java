package message.adapter;

public class ChatMessageAdapter {

    public interface ForwardListener {
    }
}
