/*
 * Sends the getEmojiList command to WorkerBooter.request with no parameter map.
 */
package api.cpp.request;

import booter.WorkerBooter;

public class EmojiRequest {
    public static void getEmojiList() {
        WorkerBooter.request("getEmojiList", null);
    }
}
