package cn.velmeria.withu.manager;

import booter.WorkerBooter;

import java.util.HashMap;
import java.util.Map;

/**
 * Accompany ("with you") requests to the native client.
 */
public class WithuRequest {

    public static void getAccompanyInfo(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userId);
        WorkerBooter.request("getAccompanyInfo", params);
    }

    public static void getAccompanyFrequency(int userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userId);
        WorkerBooter.request("getAccompanyFrequency", params);
    }

    public static void getAccompanyFrequencyList() {
        WorkerBooter.request("getAccompanyFrequencyList", null);
    }

    /**
     * flag 1 puts the user on the blacklist, 0 takes them off.
     */
    public static void setAccompanyBlackList(int userId, int flag) {
        Map<String, Object> params = new HashMap<>();
        params.put("_peerID", userId);
        params.put("_flag", flag);
        WorkerBooter.request("setAccompanyBlackList", params);
    }

    /**
     * Pages by the last user id of the previous page; 0 asks for the first page.
     */
    public static void getAccompanyBlackList(int lastUserId) {
        Map<String, Object> params = new HashMap<>();
        params.put("_lastUserID", lastUserId);
        WorkerBooter.request("getAccompanyBlackList", params);
    }
}
