/*
 * Sends ornament commands through WorkerBooter.request. These cover buying an ornament for a peer
 * for a duration, setting the current one, listing them, and querying by peer id or ornament id.
 * Each call builds a fresh map keyed with the server's underscore-prefixed field names.
 */
package api.cpp.request;

import java.util.HashMap;
import java.util.Map;

import booter.WorkerBooter;

public class OrnamentApi {


    /**
     * getterId is sent as the receiving peer and payTime as the duration.
     */
    public static void buyOrnament(int id, int type, int payType, int getterId, int payTime) {
        Map<String, Object> params = new HashMap<>();
        params.put("_ornamentID", id);
        params.put("_ornamentType", type);
        params.put("_payType", payType);
        params.put("_peerID", getterId);
        params.put("_duration", payTime);

        WorkerBooter.request("buyOrnament", params);
    }

    public static void setOrnament(int id, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("_ornamentID", id);
        params.put("_ornamentType", type);

        WorkerBooter.request("setOrnament", params);
    }

    public static void getOrnamentList() {
        // Sends an empty map rather than null, unlike the calls without parameters in the other
        // request classes.
        WorkerBooter.request("getOrnamentList", new HashMap<>());
    }

    public static void queryCurOrnament(int queryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", queryId);

        WorkerBooter.request("queryCurOrnament", params);
    }

    public static void getOrnamentInfo(int ornamentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_ornamentID", ornamentId);

        WorkerBooter.request("getOrnamentInfo", params);
    }
}
