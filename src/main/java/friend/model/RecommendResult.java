package friend.model;

import java.util.ArrayList;
import java.util.List;

/** The users recommended to a new user: their ids, the notice title and the group of the test (1 adds them directly). */
public class RecommendResult {

    private List<Integer> userIds = new ArrayList<>();
    private String title;
    private int groupId;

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

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
