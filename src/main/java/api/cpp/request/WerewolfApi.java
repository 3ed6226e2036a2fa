/*
 * Sends a report on a werewolf-game player, identified by peer id, through WorkerBooter.request.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.WorkerBooter;

public class WerewolfApi {

    public static void reportWerewolfPlayer(int peerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", peerId);
        WorkerBooter.request("reportWerewolfPlayer", params);
    }
}
