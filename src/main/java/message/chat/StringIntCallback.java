/*
 * Callback reporting a name together with an error code.
 */
package message.chat;

public interface StringIntCallback {
    void onResult(String name, int errCode);
}
