/*
 * Describes one friend group: a numeric id, a title, the member user ids and a count. The list is
 * stored and returned as given, and count is set separately, so nothing here keeps count equal to
 * the list size.
 */
package friend.model;

import java.util.List;

/**
 * 好友分组
 */
public class FriendGroup {
    private int groupId;
    private List<Integer> userIds;

    private String title;

    private int count;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<Integer> userIds) {
        this.userIds = userIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
