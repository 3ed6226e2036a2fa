/*
 * Focus-list group: reset clears members and calls getFocusList(0); sync passes the stored group
 * id instead.
 */
package friend.util;

import api.cpp.request.UserApi;

/**
 * 关注列表管理
 */
public class NormalFriendGroup extends FriendGroup {

    @Override
    public void reset() {
        getMembers().clear();
        setGroupId(0);
        UserApi.getFocusList(0);
    }

    @Override
    public void sync() {
        UserApi.getFocusList(getGroupId());
    }
}
