package message.chat;

/**
 * String key-value store; one overload also takes a format.
 * The input boxes also use it to hand on a recorded voice message: recorded, uploaded, and the
 * local path and upload url of a recording.
 */
public interface MessageStore {
    default void putValue(String name, String value) {
    }

    default void putValue(String fileKey, String fileExtra, int format) {
    }

    default String getValue(String name) {
        return null;
    }

    default String removeValue(String name) {
        return null;
    }

    /** A recording ended: its key or path, its upload url and its length in seconds. */
    void onRecordStopped(String path, String url, int duration);

    /** A recording's upload finished. */
    void onRecordFinished(String path, String url);

    String getFilePath(String fileName);

    String getUploadUrl(String fileName);
}
