/*
 * Keeps a map from user id to invitation item, rebuilt from the mission id list on each reload.
 * Existing items are carried over so their merged info is kept. Server info is routed to the
 * matching item by user id. Bulk operations walk the map to send invites or to fold ranks into
 * scores. A running score total is also tracked and broadcast. reload must run before the other
 * methods, because the map stays null until then.
 */
package invitation.manager;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import invitation.model.InvitationInfo;
import invitation.model.InvitationUserId;

import java.util.ArrayList;
import java.util.List;

public class InvitationManager {
    /**
     * Keyed by user id; null until the first reload.
     */
    private SparseArray<InvitationItem> items;


    public void reload() {
        List<InvitationUserId> ids = invitation.data.InvitationManager.getMissions();
        // Creates an empty map on the first call so the lookup of previous items below works.
        if (items == null)
            items = new SparseArray<>();
        // The previous map serves only as a lookup: ids still listed reuse their item and its
        // info, and ids no longer listed are dropped.
        SparseArray<InvitationItem> old = items;
        items = new SparseArray<>();

        if (ids != null) {
            for (InvitationUserId id : ids) {
                if (old.get(id.getUserId()) == null) {
                    InvitationItemImpl item = new InvitationItemImpl(id);
                    items.put(id.getUserId(), item);
                } else {
                    items.put(id.getUserId(), old.get(id.getUserId()));
                }
            }
        }
        // Message 40400005 is posted after every reload, even when no mission ids came back.
        MessageProxy.sendMessage(40400005);
    }

    public void inviteAll() {
        for (int i = 0; i < items.size(); i++) {
            InvitationItem item = items.valueAt(i);
            if (item != null)
                item.invite();
        }
    }

    public void updateItem(InvitationInfo info) {
        InvitationItem item = items.get(info.getUserId());
        // Info for a user who is not in the map is ignored.
        if (item != null) {
            item.applyInfo(info);
            // Posts 40400001 with the user id after the merge.
            MessageProxy.sendMessage(40400001, info.getUserId());
        }
    }

    public List<InvitationItem> getItems() {
        // Order follows the mission list, not the map. An id with no item, for example after
        // removeItem, adds a null entry.
        List<InvitationItem> result = new ArrayList<>();
        List<InvitationUserId> ids = new ArrayList<>(invitation.data.InvitationManager.getMissions());
        for (InvitationUserId id : ids) {
            result.add(items.get(id.getUserId()));
        }
        return result;
    }

    public void syncRanks() {
        for (int i = 0; i < items.size(); i++) {
            // Passing the current rank to updateRank adds it to the score and zeroes it, so a
            // second sync adds nothing: rank 5, score 10 becomes score 15 and then stays 15.
            InvitationInfo info = items.valueAt(i).getInfo();
            if (info != null)
                items.valueAt(i).updateRank(info.getRank());
        }
    }

    public void removeItem(int userId) {
        items.remove(userId);
    }

    public InvitationItem getItem(int userId) {
        return items.get(userId);
    }

    private int score;

    public void addScore(int points) {
        // Posts 40400004 with the new running total. setScore changes the total without posting.
        score += points;
        MessageProxy.sendMessage(40400004, score);
    }

    public void setScore(int score) {
        this.score = score;
    }

    private int invitedCount;
    public void setInvitedCount(int count){
        invitedCount=count;
    }

    private int rewardCount;
    public void setRewardCount(int count) {
        rewardCount = count;
    }
}
