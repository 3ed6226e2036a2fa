/*
 * Callback reporting a file key with a width and height.
 */
package message.chat;

public interface StringIntIntCallback {
    void onResult(String fileKey, int width, int height);
}
