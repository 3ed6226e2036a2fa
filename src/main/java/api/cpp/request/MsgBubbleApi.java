/*
 * Sends message-bubble commands through WorkerBooter.request: listing all bubbles, buying one for
 * a peer for a duration, selecting one, and querying one bubble by id.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.WorkerBooter;

public class MsgBubbleApi {

    public static void getMsgBubbleList() {
        WorkerBooter.request("getMsgBubbleList", null);
    }

    public static void buyMsgBubble(int bubbleId, boolean usePoint, int peerId, int payTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("_bubbleID", bubbleId);
        // The boolean is sent as an int flag under _isPayGold: 1 when usePoint is true and 0
        // otherwise.
        params.put("_isPayGold", usePoint ? 1 : 0);
        params.put("_peerID", peerId);
        params.put("_duration", payTime);

        WorkerBooter.request("buyMsgBubble", params);
    }

    public static void setMsgBubble(int bubbleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_bubbleID", bubbleId);

        WorkerBooter.request("setMsgBubble", params);
    }

    public static void getMsgBubbleInfo(int bubbleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_bubbleID", bubbleId);

        WorkerBooter.request("getMsgBubbleInfo", params);
    }

}
