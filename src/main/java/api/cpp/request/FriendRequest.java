/*
 * Builds and sends friend and blacklist commands. Each static method fills a map with
 * underscore-prefixed keys and hands it, with a command name, to WorkerBooter.request, passing
 * null when there are no arguments. Several calls add an id or name taken from MasterManager. The
 * three update methods share the updFriend command and differ only in which keys they put in the
 * _friendInfo JSON string, so each sends only the fields it sets. No state is kept between calls.
 */
package api.cpp.request;

import android.text.TextUtils;

import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRequest {

    public static void addFriendWithRemark(int friendId, int applyModule, String applyMsg) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userName", MasterManager.getMasterName());
        _map.put("_friendID", friendId);
        _map.put("_applyModule", applyModule);
        Map<String, Object> _extra = new HashMap<>();
        _extra.put("md", applyModule);
        _extra.put("apply_msg", applyMsg);
        // The _remark value is a JSON string, not a nested map: the apply module is repeated there
        // as md next to apply_msg, so module 3 with the message "hi" gives
        // {"md":3,"apply_msg":"hi"}, in either key order.
        _map.put("_remark", new JSONObject(_extra).toString());
        WorkerBooter.request("addFriend", _map);
    }

    /**
     * 添加好友命令
     */
    public static void addFriend(int _friendId, int applyModule) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userName", MasterManager.getMasterName());
        _map.put("_friendID", _friendId);
        _map.put("_applyModule", applyModule);
        Map<String, Object> _extra = new HashMap<>();
        _extra.put("md", applyModule);
        // This sends the same request as addFriendWithRemark, but its _remark JSON holds only md,
        // so no apply_msg key is sent.
        _map.put("_remark", new JSONObject(_extra).toString());
        WorkerBooter.request("addFriend", _map);
    }

    /**
     * 删除好友命令
     */
    public static void deleteFriend(int _friendId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_friendID", _friendId);
        WorkerBooter.request("delFriend", _map);
    }

    /**
     * 更新好友信息命令
     */
    public static void updateFriendInfo(int _friendId, Friend _friend) {
        Map<String, Object> _map = new HashMap<>();
        // The id from MasterManager.getMasterId() goes alongside the friend id.
        _map.put("_userID", MasterManager.getMasterId());
        _map.put("_friendID", _friendId);
        JSONObject _updFriendInfoObj = new JSONObject();
        try {
            // fgid and rt are always sent. fn and rr are added only when their text is non-empty
            // and the relation type is non-zero, so relation type 0 with name "A" yields just fgid
            // and rt.
            _updFriendInfoObj.put("fgid", _friend.getIsXingFriend());
            if (!TextUtils.isEmpty(_friend.getUserName())) {
                if (_friend.getRelationType() != 0) {
                    _updFriendInfoObj.put("fn", _friend.getUserName());
                }
            }

            _updFriendInfoObj.put("rt", _friend.getRelationType());

            if (!TextUtils.isEmpty(_friend.getRelationRemark())) {
                if (_friend.getRelationType() != 0) {
                    _updFriendInfoObj.put("rr", _friend.getRelationRemark());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // _friendInfo is sent as a JSON string, not as a map.
        _map.put("_friendInfo", _updFriendInfoObj.toString());
        WorkerBooter.request("updFriend", _map);
    }

    /**
     * 修改好友分组命令
     */
    public static void updateFriendGroup(int _friendId, int _groupId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userID", MasterManager.getMasterId());
        _map.put("_friendID", _friendId);
        JSONObject _updFriendInfoObj = new JSONObject();
        try {
            // Only fgid is set, so this request changes the group without sending name or relation
            // fields.
            _updFriendInfoObj.put("fgid", _groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _map.put("_friendInfo", _updFriendInfoObj.toString());
        WorkerBooter.request("updFriend", _map);
    }

    /**
     * 修改好友昵称命令
     */
    public static void updateFriendName(int _friendId, String _friendName) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userID", MasterManager.getMasterId());
        _map.put("_friendID", _friendId);
        JSONObject _updFriendInfoObj = new JSONObject();
        try {
            // Only fn is set. Unlike updateFriendInfo, an empty name is not filtered out here.
            _updFriendInfoObj.put("fn", _friendName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _map.put("_friendInfo", _updFriendInfoObj.toString());
        WorkerBooter.request("updFriend", _map);
    }

    /**
     * 添加黑名单命令
     */
    public static void addBlackList(int _peerId) {
        Map<String, Object> _map = new HashMap<>();
        // Adding and removing from the blacklist both send only the peer id, under _peerID.
        _map.put("_peerID", _peerId);
        WorkerBooter.request("addBlackList", _map);
    }

    /**
     * 删除黑名单命令
     */
    public static void removeBlackList(int _peerId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_peerID", _peerId);
        WorkerBooter.request("delBlackList", _map);
    }

    /**
     * 获取黑名单命令
     */
    public static void getBlackList() {
        // Requests without arguments pass null in place of a parameter map.
        WorkerBooter.request("getBlackList", null);
    }

    /**
     * 获取好友列表命令
     */
    public static void getFriendList() {
        WorkerBooter.request("getFriendList", null);
    }

    /**
     * 获取好友申请列表命令
     */
    public static void getFriendApplyList() {
        WorkerBooter.request("getFriendApplyList", null);
    }

    /**
     * 处理好友申请
     */
    public static void dealFriendApply(int _friendId, String _friendName, boolean _isAgree, int _applyModule) {
        Map<String, Object> _map = new HashMap<>();
        // Sends the name from MasterManager together with the applicant's _friendName and the
        // module the application came through.
        _map.put("_userName", MasterManager.getMasterName());
        _map.put("_friendID", _friendId);
        _map.put("_friendName", _friendName);
        // _reason is 0 for agreement and 1 for refusal.
        _map.put("_reason", _isAgree ? 0 : 1);
        _map.put("_module", _applyModule);
        WorkerBooter.request("dealFriendApply", _map);
    }

    /**
     * 同步获取好友属性缓存命令
     */
    public static void getFriendPropertyCache() {
        WorkerBooter.request("getFriendPropertyCache", null);
    }

    /**
     * 获取好友在线状态命令
     */
    public static void getFriendOnlineState(int _friendId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_userID", MasterManager.getMasterId());
        _map.put("_friendID", _friendId);
        WorkerBooter.request("getFriendOnlineState", _map);
    }

    /**
     * 同步获取好友信息和好友动态缓存命令
     */
    public static void getFriendWithDynamic() {
        WorkerBooter.request("getFriendWithDynamic", null);
    }

    /**
     * 获取好友更新信息缓存命令
     */
    public static void getFriendLastUpdateCache() {
        // The command name is shortened to getFriendLastUpdCache and does not match the method
        // name.
        WorkerBooter.request("getFriendLastUpdCache", null);
    }

    /**
     * 查询与某个用户之间的关系
     *
     * @param _beQueryId 被查询者id
     */
    public static void queryUserRelation(int _beQueryId) {
        Map<String, Object> _map = new HashMap<>();
        _map.put("_beQueryID", _beQueryId);
        WorkerBooter.request("queryUserRelation", _map);
    }

    // 只构建列表，不发送请求
    @Deprecated
    public static void buildUserIdList(List<Integer> uidList) {
        JSONArray _uidArray = new JSONArray();
        if (uidList != null) {
            for (int _uid : uidList) {
                try {
                    JSONObject _uidObj = new JSONObject();
                    _uidObj.put("user_id", _uid);

                    _uidArray.put(_uidObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        Map<String, Object> _map = new HashMap<>();
        _map.put("_list", _uidArray);
    }
}
