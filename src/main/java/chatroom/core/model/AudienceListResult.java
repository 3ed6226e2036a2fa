package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the room's member list (reply to getMemberList).
 */
public class AudienceListResult {
    public int result;
    public List<RoomMember> members = new ArrayList<>();
    public int opType;
    /** True when this page is the last one. */
    public boolean finished;
    /** Position of this page in the list; 0 for the first page. */
    public int offset;
}
