/*
 * Mutable profile of a group: ids, counts, visibility and join flags, descriptive text, role,
 * state and owner details. copyFrom overwrites every field except unreadCount from another
 * profile. Only some fields have accessors; the others change only through copyFrom.
 */
package group.model;

public class GroupProfile {
    private int groupId;

    private int roomId;

    private int memberCount;

    private int isVisible;

    private boolean isPublic;

    private boolean joined;


    private String name; // 群名称
    private String notice; // 群公告
    private String area; // 地区
    private int categoryId;	//群类型ID
    private int maxMembers; // 最大房间人数
    private int state; // 群的状态
    /**
     * Starts at -1 rather than zero like the other ints, so an unset role reads as -1.
     */
    private int role = -1; // 当前用户的群角色
    private long createTime; // 创建时间
    private int sortWeight;

    private String ownerName;
    private int seatCount;
    private int limit;
    private int unreadCount;

    /**
     * The source must be non-null, and strings are shared by reference. unreadCount is not copied,
     * so this profile keeps its own unread count.
     */
    public void copyFrom(GroupProfile GroupProfile) {
        this.groupId = GroupProfile.groupId;
        this.roomId = GroupProfile.roomId;
        this.memberCount = GroupProfile.memberCount;
        this.isVisible = GroupProfile.isVisible;
        this.isPublic = GroupProfile.isPublic;
        this.joined = GroupProfile.joined;
        this.name = GroupProfile.name;
        this.notice = GroupProfile.notice;
        this.area = GroupProfile.area;
        this.categoryId = GroupProfile.categoryId;
        this.maxMembers = GroupProfile.maxMembers;
        this.state = GroupProfile.state;
        this.role = GroupProfile.role;
        this.createTime = GroupProfile.createTime;
        this.sortWeight = GroupProfile.sortWeight;
        this.ownerName = GroupProfile.ownerName;
        this.seatCount = GroupProfile.seatCount;
        this.limit = GroupProfile.limit;
    }


    /***** getter/setter *************************************************/

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
