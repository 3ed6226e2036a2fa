/*
 * Static helpers for currency actions: each packs its arguments into a map under
 * underscore-prefixed keys and passes it, with a command name, to WorkerBooter.request. None of
 * them keeps state, so they can be called in any order.
 */
package api.cpp.request;

import booter.WorkerBooter;

import java.util.HashMap;
import java.util.Map;

public class CoinRequest {
    public static void queryCurrencyInfo(int userId, int queryUserId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userID", userId);
        _map.put("_queryUserID", queryUserId);
        WorkerBooter.request("getCurrencyInfo", _map);
    }

    public static void exchangeCoin(int userId, double bean) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userID", userId);
        // The bean amount is stored in the map as a boxed Double, unlike the integer ids.
        _map.put("_exchgBean", bean);
        WorkerBooter.request("exchgCoin", _map);
    }

    public static void queryFirstBuyCoin() {
        // This command takes no parameters, so null is passed in place of a map.
        WorkerBooter.request("isFirstBuyCoin", null);
    }


    /**
     * 充值渠道配置申请
     *
     * @param _type 通道类型
     */
    public static void getPayKey(int _type) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_type", _type);
        WorkerBooter.request("getPayKey", _map);
    }

    public static void exchangeCash(int _type, String _cashId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_type", _type);
        _map.put("_payID", _cashId);
        WorkerBooter.request("exchgCash", _map);
    }
}
