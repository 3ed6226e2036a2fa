/*
 * Voice room record that links a group id to a room id, with a name and an open flag. The fields
 * are package-private, so classes in group.model can assign roomName, which has no accessor.
 */
package group.model;

public class GroupVoiceRoom {

    int groupId;
    int roomId;
    String roomName;
    boolean isOpen;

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

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    @Override
    public String toString() {
        // The labels use an m prefix the fields lack, which matters when matching log output
        // against field names.
        return "GroupVoiceRoom{" +
                "mGroupId=" + groupId +
                ", mRoomId=" + roomId +
                ", mRoomName='" + roomName + '\'' +
                ", isOpen=" + isOpen +
                '}';
    }

}
