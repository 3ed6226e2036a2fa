package chatroom.challenge;

import android.util.SparseIntArray;

import gift.model.GiftItem;

import java.util.List;

/**
 * Challenge event callbacks. In ChallengeListenerImpl a code or result of 0 means success, and
 * events are forwarded to ChallengeManager and MessageProxy.
 */
public interface ChallengeListener {

    void onChallengeReady(int result, long challengeId, int betCoins, int opponentId, int roundTime, int timeLimit);

    void onChallengeStart(long challengeId, int betCoins, int userId, int roundTime, int timeLimit, int myScore, int opponentScore);

    void onChallengeSettled(int code, long challengeId, int betCoins, int uid, String p1Name, int p1Coin,
                            int p2Id, String p2Name, int p2Coin, int difference, List<GiftItem> giftList);

    void onChallengePlayersUpdated(long challengeId, int roundTime, int uid, String p1Name, int p1Coin, int p2Id,
                                   String p2Name, int p2Coin, int difference, List<GiftItem> giftList);

    void onChallengeReset(SparseIntArray uidPlayMap);

    void onChallengeScoreUpdated(int code, int uid, int streak, int score, int multiple);

    // ---- The reply names the response parser calls, each handed to its handler above. ----

default void onMemberChallengeNotify(long p0, int p1, int p2, int p3, int p4, int p5, int p6) {
        onChallengeStart(p0, p1, p2, p3, p4, p5, p6);
    }

    default void onMemberChallengeResult(long p0, int p1, int p2, String p3, int p4, int p5, String p6, int p7, int p8, List<GiftItem> p9) {
        onChallengePlayersUpdated(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9);
    }

    default void onMemberChallengeState(SparseIntArray p0) {
        onChallengeReset(p0);
    }

    default void onQueryChallengeInfo(int p0, int p1, int p2, int p3, int p4) {
        onChallengeScoreUpdated(p0, p1, p2, p3, p4);
    }

    default void onSelfChallengeResponse(int p0, long p1, int p2, int p3, String p4, int p5, int p6, String p7, int p8, int p9, List<GiftItem> p10) {
        onChallengeSettled(p0, p1, p2, p3, p4, p5, p6, p7, p8, p9, p10);
    }

    default void onSelfSendChallenge(int p0, long p1, int p2, int p3, int p4, int p5) {
        onChallengeReady(p0, p1, p2, p3, p4, p5);
    }
}
