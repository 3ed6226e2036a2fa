/*
 * Follower-list group for the current master id: reset clears the members and requests with group
 * id 0, and sync requests with the stored group id.
 */
package friend.util;

import api.cpp.request.UserApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * 当前用户的粉丝列表管理
 */
public class MasterFriendGroup extends FriendGroup {

    @Override
    public void reset() {
        getMembers().clear();
        setGroupId(0);
        UserApi.getFollowerList(0, MasterManager.getMasterId());
    }

    @Override
    public void sync() {
        UserApi.getFollowerList(getGroupId(), MasterManager.getMasterId());
    }
}
