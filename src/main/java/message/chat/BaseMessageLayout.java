package message.chat;

/** Which message types carry a file (voice 1, picture 2, picture of kind 8 27), whose state marks whether it was opened. */
public class BaseMessageLayout {

    public static boolean isSpecialType(int msgType) {
        return msgType == 1 || msgType == 2 || msgType == 27;
    }
}
