/*
 * Pages through a master's reward records. loadMissions opens a "loadMissionList" transaction and
 * sends a request with the current lastId, and InvitationEventHandler ends that transaction with
 * an InvitationRecordPage. On completion the rewards are appended, the page's timestamp becomes
 * the next lastId, and a message reports whether paging is finished.
 */
package invitation.data;

import api.cpp.request.InviteRewardRequest;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import invitation.model.InvitationRecordPage;
import invitation.model.InvitationReward;

import java.util.ArrayList;
import java.util.List;

public class MissionLoader {

    private List<InvitationReward> missions;
    private int masterId;
    private long lastId;

    public MissionLoader(int masterId) {
        this.masterId = masterId;
        // Long.MAX_VALUE is the cursor for the first request; a page timestamp of 0 marks the end.
        this.lastId = Long.MAX_VALUE;
        this.missions = new ArrayList<>();
    }

    public void loadMissions() {
        if (TransactionManager.newTransaction("loadMissionList", null, 10000, new ClientTransaction
                .TransactionListener() {
            @Override
            public void onTransactionCreated(Object cookie, boolean newTransaction) {
            }

            @Override
            public void onTransactionCompleted(Object cookie, Object arg) {
                InvitationRecordPage page = (InvitationRecordPage) arg;
                if (page.rewards != null) {
                    missions.addAll(page.rewards);
                }
                lastId = page.timestamp;
                boolean finished = lastId == 0;
                // The message argument is 0 when lastId is 0 (no more pages) and 1 otherwise; a
                // timeout sends the same message without changing lastId.
                MessageProxy.sendMessage(40400006, finished ? 0 : 1);
            }

            @Override
            public void onTransactionTimeout(Object cookie) {
                boolean finished = lastId == 0;
                MessageProxy.sendMessage(40400006, finished ? 0 : 1);
            }
        }).isRepeated()) {
            return;
        }
        InviteRewardRequest.getInviteUserRewardList(masterId, lastId);
    }

    public List<InvitationReward> getMissions() {
        return missions;
    }
}
