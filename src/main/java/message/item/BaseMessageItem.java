package message.item;

public abstract class BaseMessageItem extends MessageListItem {

    protected BaseMessageItem(int count) {
        super(count);
    }
}
