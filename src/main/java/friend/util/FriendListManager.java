/*
 * Static holder for two shared list groups, one NormalFriendGroup and one MasterFriendGroup, plus
 * an ordered set of blacklisted ids. init and refresh ask both groups to reset, which clears them
 * and requests their lists again. updateMemberState and the two remove methods edit the groups'
 * member lists in place. toggleBlacklist sends a focus operation through UserApi, and asks for
 * confirmation first when action is 1 and FriendManager's xing cache holds the user.
 */
package friend.util;

import android.content.Context;
import android.content.DialogInterface;

import api.cpp.request.FriendRequest;
import api.cpp.request.UserApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import friend.model.PeerRecord;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 好友列表管理
 */
public class FriendListManager {

    private static FriendGroup normalGroup = new NormalFriendGroup();
    private static FriendGroup masterGroup = new MasterFriendGroup();
    /**
     * Insertion-ordered; resetBlacklist seeds it with the master id and removeFromNormalGroup
     * drops ids from it.
     */
    private static Set<Integer> blacklistIds = new LinkedHashSet<>();

    private static boolean initialized = false;

    public static FriendGroup getNormalGroup() {
        return normalGroup;
    }

    public static FriendGroup getMasterGroup() {
        return masterGroup;
    }

    /**
     * 刷新好友列表
     */
    public static void init() {
        // While initialized is false, every call clears both groups and requests them again.
        if (!initialized) {
            getNormalGroup().reset();
            getMasterGroup().reset();
        }
    }

    /**
     * 单个好友状态变更
     */
    public static void updateMemberState(int userId, int action) {
        // Only the normal group is scanned; every record with a matching peer id gets remind set,
        // true only for action 1, so action 0 or 2 clears it.
        List<PeerRecord> members = normalGroup.getMembers();
        if (members != null) {
            for (PeerRecord member : members) {
                if (member.getPeerId() == userId) {
                    member.setRemind(action == 1);
                }
            }
        }
    }

    public static void removeFromNormalGroup(int targetUserId) {
        // The id leaves the blacklist set even when no member matches.
        getBlacklist().remove(targetUserId);
        List<PeerRecord> members = normalGroup.getMembers();
        if (members != null) {
            // Only the first matching record is removed; -1 means no match and leaves the list as
            // it was.
            int removeIndex = -1;
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getPeerId() == targetUserId) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex >= 0 && removeIndex < members.size()) {
                members.remove(removeIndex);
            }
        }
    }

    public static void removeFromMasterGroup(int targetUserId) {
        // Same first-match removal on the master group, without touching the blacklist set.
        List<PeerRecord> members = masterGroup.getMembers();
        if (members != null) {
            int removeIndex = -1;
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).getPeerId() == targetUserId) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex >= 0 && removeIndex < members.size()) {
                members.remove(removeIndex);
            }
        }
    }

    /**
     * 设置黑名单
     */
    public static void toggleBlacklist(final Context context, final int userId, int action, int source) {
        if (action == 1) {
            Friend checkFriend = FriendManager.getXingFriend(userId);
            // A user missing from the xing cache is sent at once; a cached one waits for the
            // dialog's OK, and Cancel has no listener, so it sends nothing.
            if (checkFriend == null) {
                UserApi.operationFocus(userId, action, source);
            } else {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
                builder.setTitle(R.string.common_prompt).setMessage(R.string.my_focus_black_list_tips)
                        .setPositiveButton(R.string.common_ok, (dialog, which) -> applyBlacklist(userId, action, source, dialog, which))
                        .setNegativeButton(R.string.common_cancel, null);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(true);
                builder.create().show();
            }
        } else {
            UserApi.operationFocus(userId, action, source);
        }
    }

    private static void applyBlacklist(final int userId, final int action, final int source, DialogInterface dlg, int which) {
        // Blacklist removal is requested before the focus operation, which gets the same arguments
        // the direct path uses.
        FriendRequest.removeBlackList(userId);
        UserApi.operationFocus(userId, action, source);
    }

    public static Set<Integer> getBlacklist() {
        return blacklistIds;
    }

    public static void resetBlacklist() {
        // Right after a reset the set holds exactly the master id.
        blacklistIds.clear();
        blacklistIds.add(MasterManager.getMasterId());
    }

    /** Loads both lists again. */
    public static void refresh() {
        init();
    }

    /** Follows (action 1) or unfollows (0) the owner of a room, which marks the room as a favorite. */
    public static void setRoomFavorite(Context context, int ownerId, int action, int source) {
        UserApi.operationFocus(ownerId, action, source);
    }
}
