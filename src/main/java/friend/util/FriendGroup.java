/*
 * Keeps one list of PeerRecord members together with an integer group id and ordering fields.
 * Subclasses implement reset and sync as list requests that use the group id, and getMembers and
 * init both return the same mutable list that FriendListManager edits in place.
 */
package friend.util;

import friend.model.PeerRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表管理抽象类
 */
public abstract class FriendGroup {

    /**
     * Subclasses set this to 0 on reset and pass it to their list request on sync.
     */
    int groupId;
    int position;
    int sortOrder;

    List<PeerRecord> members = new ArrayList<>();

    public List<PeerRecord> getMembers() {
        return members;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * 重置清除
     */
    public abstract void reset();

    /**
     * 同步
     */
    public abstract void sync();

    public int getCount() {
        return members.size();
    }

    /** The members; the same list that getMembers returns. */
    public List<PeerRecord> init() {
        return members;
    }

    /** Requests the next page of the list. */
    public void getMasterGroup() {
        sync();
    }
}
