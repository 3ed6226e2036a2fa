/*
 * Holds one invited user's state as a single InvitationInfo, created at construction and kept for
 * the item's lifetime. Server data is merged into that object rather than replacing it, so any
 * reference handed out by getInfo stays current. After a merge the user card is reloaded, and a
 * message is posted once the card callback fires. updateRank adds the pending rank to the score
 * and then clears it. Items sort by rank, highest first.
 */
package invitation.manager;

import api.cpp.request.InviteRewardRequest;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.UserCardLoader;

import invitation.model.InvitationInfo;
import invitation.model.InvitationUserId;

public class InvitationItemImpl implements InvitationItem {
    private InvitationInfo info;
    private InvitationUserId user;

    private boolean applied = false;


    @Override
    public int compareTo(InvitationItem o) {
        return compareItem(o);
    }

    public InvitationItemImpl(InvitationUserId user) {
        this.user = user;
        // The info starts with only the user id set, so later data for this same user passes
        // mergeFrom's id check.
        info = new InvitationInfo(user.getUserId());
    }


    @Override
    public void invite() {
        // Sends the request for this user's id and returns at once; nothing here waits for or
        // reads a reply.
        InviteRewardRequest.getInviteUserInfo(user.getUserId());
    }

    @Override
    public InvitationInfo getInfo() {
        return info;
    }

    @Override
    public void applyInfo(InvitationInfo info) {
        // Merging in place keeps the object getInfo returned, so callers holding it see new
        // values; mergeFrom ignores data whose user id differs.
        this.info.mergeFrom(info);
        applied = true;
        // Reloads the user card; when the callback fires, message 40400001 is posted with the user
        // id, and a timeout posts nothing. The card object itself is not read.
        UserCardLoader.loadUserCard(user.getUserId(), new Callback() {
            @Override
            public void onCallback(int requestId, int result, Object data) {
                onUserCardLoaded(requestId, result, (UserCard) data);
            }

            @Override
            public void onTimeout(int requestId) {
            }

            public void onUserCardLoaded(int requestId, int result, UserCard card) {
                MessageProxy.sendMessage(40400001, user.getUserId());
            }
        }, true, true);
    }

    @Override
    public void updateRank(int rank) {
        // Stamps every code with the current time in whole seconds, then adds the rank to the
        // score and zeroes the rank, e.g. rank 5, score 10 becomes score 15, rank 0.
        if (info.getCodes() != null)
            for (GroupManager code : info.getCodes()) {
                code.setTime((int) (System.currentTimeMillis() / 1000L));
            }
        info.setScore(rank + info.getScore());
        info.setRank(0);
    }

    public int compareItem(InvitationItem o) {
        // An item with null info sorts after one with info. Otherwise ranks compare in reverse, so
        // rank 9 comes before rank 4.
        if (getInfo() == null && o.getInfo() != null) {
            return 1;
        } else if (getInfo() != null && o.getInfo() == null) {
            return -1;
        } else if (getInfo() == null && o.getInfo() == null) {
            return 0;
        }
        return Integer.compare(o.getInfo().getRank(), getInfo().getRank());
    }
}
