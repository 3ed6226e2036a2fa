package message.adapter;

public class BackgroundAdapter {
}
