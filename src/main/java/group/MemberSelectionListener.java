/*
 * Callback with one method that takes a list of group member infos on a selection change.
 */
package group;

import java.util.List;

import group.model.GroupMemberInfo;

public interface MemberSelectionListener {

    void onSelectionChanged(List<GroupMemberInfo> members);
}
