/*
 * Turns challenge replies into ChallengeManager state changes and UI messages posted through
 * MessageProxy. Each handler updates ChallengeManager first and then posts a message id, so the
 * manager's state is current when UI handlers react. Settled and updated results also add a gift
 * news item to the room when the user id holds a seat and the room UI is not showing.
 */
package chatroom.challenge;

import android.util.SparseIntArray;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.RoomMember;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import gift.model.GiftItem;

import java.util.List;

import message.content.GiftMessage2;

public class ChallengeListenerImpl implements ChallengeListener {

    //<fold desc="ChallengeListener接口方法实现">
    @Override
    public void onChallengeReady(int result, long challengeId, int betCoins, int opponentId, int roundTime, int timeLimit) {
        // Only a successful result records the challenge, but the result is posted either way so
        // the UI can also react to a failure.
        if (result == 0) {
            ChallengeManager.prepareChallenge(roundTime, timeLimit, challengeId);
        }
        MessageProxy.sendMessage(40120214, result);
    }

    @Override
    public void onChallengeStart(long challengeId, int betCoins, int userId, int roundTime, int timeLimit, int myScore, int opponentScore) {
        // When the queue manager reports pending, the current challenge is finished before the new
        // one is started.
        if (ChatRoomManager.getQueueManager().isPending()) {
            ChallengeManager.finishChallenge();
        }

        int totalScore = opponentScore + myScore;
        // This is the local user's share of the combined score; for example, 3 and 1 give 0.75. A
        // zero total yields 0 instead of dividing by zero.
        float scoreRatio = totalScore == 0 ? 0.0F : (float) myScore / totalScore;
        ChallengeManager.startChallenge(challengeId, betCoins, userId, scoreRatio, timeLimit);
    }

    @Override
    public void onChallengeSettled(int code, long challengeId, int betCoins, int uid, String p1Name, int p1Coin, int p2Id, String p2Name, int p2Coin, int difference, List<GiftItem> giftList) {
        // Code 0 applies the settlement, and code 1020017 only shows a toast that the peer lacks
        // coins. Any other code is ignored.
        switch (code) {
            case 0:
                ChallengeManager.updatePlayers(challengeId, betCoins, uid, p1Name, p1Coin, p2Id, p2Name, p2Coin, difference);
                MessageProxy.sendMessage(40120217, betCoins);
                // The gift news is built only for a non-empty gift list, so the list must not be
                // null here.
                if (giftList.size() > 0) {
                    if (ChatRoomManager.hasSeat(uid) && !RoomUiManager.isInRoom()) {
                        GiftMessage2 system = new GiftMessage2();
                        system.setUserId(p2Id);
                        system.setSeatId(uid);
                        system.setType(-199);
                        RoomUiManager.addMemberNews(system);
                        MessageProxy.sendMessage(40120077, 0);
                    }
                }
                break;
            case 1020017:
                AppUtils.showToast(R.string.chat_room_challenge_peer_coin_not_enough);
                break;
        }
    }

    @Override
    public void onChallengePlayersUpdated(long challengeId, int roundTime, int uid, String p1Name, int p1Coin, int p2Id, String p2Name, int p2Coin, int difference, List<GiftItem> giftList) {
        ChallengeManager.updatePlayers(challengeId, roundTime, uid, p1Name, p1Coin, p2Id, p2Name, p2Coin, difference);
        // Players are updated for any challenge id, but the round message is posted only for the
        // challenge the manager is tracking.
        if (ChallengeManager.getChallengeId() == challengeId) {
            MessageProxy.sendMessage(40120219, roundTime);
        }
        if (giftList.size() > 0) {
            if (ChatRoomManager.hasSeat(uid) && !RoomUiManager.isInRoom()) {
                GiftMessage2 system = new GiftMessage2();
                system.setUserId(p2Id);
                system.setSeatId(uid);
                system.setType(-199);
                RoomUiManager.addMemberNews(system);
                MessageProxy.sendMessage(40120077, 0);
            }
        }
    }

    @Override
    public void onChallengeReset(SparseIntArray uidPlayMap) {
        // The local user's flag is looked up with a default of 2, so a missing entry never
        // triggers a reset; only the value 1 does.
        int play = uidPlayMap.get(MasterManager.getMasterId(), 2);
        if (play == 1) {
            ChallengeManager.resetChallenge();
        }
    }

    @Override
    public void onChallengeScoreUpdated(int code, int uid, int streak, int score, int multiple) {
        if (code == 0) {
            ChallengeManager.updateMyScore(uid, streak, score, multiple);
            // A member carrying only the user id tells listeners whose data changed.
            RoomMember newMember = new RoomMember();
            newMember.setUserId(uid);
            MessageProxy.sendEmptyMessage(40120226);
            MessageProxy.sendMessage(40120228, newMember);
        }
    }

    //</fold>

}
