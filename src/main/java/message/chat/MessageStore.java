package message.chat;

/**
 * String key-value store; one overload also takes a format.
 */
public interface MessageStore {
    void putValue(String name, String value);

    void putValue(String fileKey, String fileExtra, int format);

    String getValue(String name);

    String removeValue(String name);
}
