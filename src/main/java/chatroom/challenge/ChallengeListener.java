/*
 * Callback contract for challenge events coming from the server. The six abstract handlers carry
 * the event logic, while the six default methods are the names the response parser invokes. Each
 * default method forwards its arguments unchanged to exactly one handler. An implementation that
 * overrides only the handlers therefore receives every reply through them.
 */
package chatroom.challenge;

import android.util.SparseIntArray;

import gift.model.GiftItem;

import java.util.List;

public interface ChallengeListener {

    /**
     * Reply to the local user's own challenge request; in the implementation shown, a result of 0
     * is treated as success.
     */
    void onChallengeReady(int result, long challengeId, int betCoins, int opponentId, int roundTime, int timeLimit);

    void onChallengeStart(long challengeId, int betCoins, int userId, int roundTime, int timeLimit, int myScore, int opponentScore);

    void onChallengeSettled(int code, long challengeId, int betCoins, int uid, String p1Name, int p1Coin,
                            int p2Id, String p2Name, int p2Coin, int difference, List<GiftItem> giftList);

    void onChallengePlayersUpdated(long challengeId, int roundTime, int uid, String p1Name, int p1Coin, int p2Id,
                                   String p2Name, int p2Coin, int difference, List<GiftItem> giftList);

    /**
     * Maps user ids to a play flag; a receiver looks up its own user id in this map.
     */
    void onChallengeReset(SparseIntArray uidPlayMap);

    /**
     * Result of a score query; the code tells whether the other values apply.
     */
    void onChallengeScoreUpdated(int code, int uid, int streak, int score, int multiple);

    // ---- The reply names the response parser calls, each handed to its handler above. ----

default void onMemberChallengeNotify(long challengeId, int betCoins, int userId, int roundTime, int timeLimit, int myScore, int opponentScore) {
        onChallengeStart(challengeId, betCoins, userId, roundTime, timeLimit, myScore, opponentScore);
    }

    default void onMemberChallengeResult(long challengeId, int roundTime, int uid, String p1Name, int p1Coin, int p2Id, String p2Name, int p2Coin, int difference, List<GiftItem> giftList) {
        onChallengePlayersUpdated(challengeId, roundTime, uid, p1Name, p1Coin, p2Id, p2Name, p2Coin, difference, giftList);
    }

    default void onMemberChallengeState(SparseIntArray uidPlayMap) {
        onChallengeReset(uidPlayMap);
    }

    default void onQueryChallengeInfo(int code, int uid, int streak, int score, int multiple) {
        onChallengeScoreUpdated(code, uid, streak, score, multiple);
    }

    /**
     * Takes the same arguments in the same order as onChallengeSettled, including the leading
     * result code.
     */
    default void onSelfChallengeResponse(int code, long challengeId, int betCoins, int uid, String p1Name, int p1Coin, int p2Id, String p2Name, int p2Coin, int difference, List<GiftItem> giftList) {
        onChallengeSettled(code, challengeId, betCoins, uid, p1Name, p1Coin, p2Id, p2Name, p2Coin, difference, giftList);
    }

    /**
     * Forwards the reply to the local user's own send request, keeping result first.
     */
    default void onSelfSendChallenge(int result, long challengeId, int betCoins, int opponentId, int roundTime, int timeLimit) {
        onChallengeReady(result, challengeId, betCoins, opponentId, roundTime, timeLimit);
    }
}
