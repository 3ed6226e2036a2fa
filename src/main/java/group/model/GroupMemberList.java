/*
 * Page of group members with a total count and a more-pages flag.
 */
package group.model;

import java.util.List;

public class GroupMemberList {
    public List<GroupMemberInfo> members;
    public int total;
    public boolean hasMore;
}
