/*
 * Sends invite-reward queries by placing the peer id, plus a last trade id for the reward list, in
 * a map passed to WorkerBooter.request.
 */
package api.cpp.request;

import booter.WorkerBooter;

import java.util.HashMap;
import java.util.Map;

public class InviteRewardRequest {
    /**
     * 获取邀请奖励用户信息
     *
     * @param _peerId 被查询者id
     */
    public static void getInviteUserInfo(int _peerId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_peerID", _peerId);
        WorkerBooter.request("getInviteUserInfo", _map);
    }

    /**
     * 获取邀请好友奖励列表
     *
     * @param _peerId      被查询者id
     * @param _lastTradeId 上一次拉取的最后一个交易id
     */
    public static void getInviteUserRewardList(int _peerId, long _lastTradeId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_peerID", _peerId);
        // _lastTradeID is a long and is stored as a boxed Long.
        _map.put("_lastTradeID", _lastTradeId);
        WorkerBooter.request("getInviteUserRewardList", _map);
    }
}
