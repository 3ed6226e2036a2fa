package chatroom.invite.cache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The users already invited to the current room, so that nobody is invited twice. It is cleared
 * when the room or its setting changes.
 */
public class InviteCache {
    private static final Set<Integer> invitedIds = new HashSet<>();
    private static long roomId;
    private static int roomSetting = -1;

    public static synchronized Set<Integer> getInvitedIds() {
        return new HashSet<>(invitedIds);
    }

    /** Returns the ids not invited yet, records them as invited and adds them to newIds. */
    public static synchronized int[] collectNewIds(int[] userIds, Set<Integer> newIds) {
        List<Integer> result = new ArrayList<>();
        if (userIds != null) {
            for (int id : userIds) {
                if (invitedIds.add(id)) {
                    result.add(id);
                    if (newIds != null) newIds.add(id);
                }
            }
        }
        int[] ids = new int[result.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = result.get(i);
        return ids;
    }

    public static int[] filterNewIds(int[] userIds) {
        return collectNewIds(userIds, null);
    }

    public static int[] filterInvitable(int[] userIds, Set<Integer> newIds) {
        return collectNewIds(userIds, newIds);
    }

    /** A new room or a new room setting starts a new invite round. */
    public static synchronized void updateRoomSetting(long newRoomId, int setting) {
        if (newRoomId != roomId || setting != roomSetting) {
            invitedIds.clear();
        }
        roomId = newRoomId;
        roomSetting = setting;
    }

    public static synchronized void clear() {
        invitedIds.clear();
    }

    public static synchronized void reset() {
        invitedIds.clear();
        roomId = 0;
        roomSetting = -1;
    }
}
