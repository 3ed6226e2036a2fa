/*
 * Holds the single current challenge as static state shared by all callers. The listener opens a
 * challenge with prepareChallenge or startChallenge, refreshes it with updatePlayers and
 * updateMyScore, and closes it with resetChallenge. submitChallengeResult sends the local outcome
 * to the server. The active flag gates startChallenge: once prepare or start sets it, further
 * starts are ignored until resetChallenge clears it. A countdown timer created on the UI thread
 * paces the round and finishes the challenge when it runs out.
 */
package chatroom.challenge;

import android.os.CountDownTimer;
import android.text.TextUtils;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.GiftRequest;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.NotificationHelper;
import common.cache.UserCardLoader;

/**
 * 挑战模式管理类
 *
 */

public class ChallengeManager {

    /**
     * Set by prepareChallenge and startChallenge, and cleared only by resetChallenge.
     */
    private static boolean active;

    public static int state = 1;
    private static int challengeType;
    private static long challengeId;
    private static int opponentId;
    private static int betCoins;
    private static float scoreRatio;
    private static int timeLimit;
    private static int roundNo;
    private static int player1Id;
    private static String player1Name;
    private static int player1Coin;
    private static int player2Id;
    private static String player2Name;
    private static int player2Coin;
    private static int player2Score;
    private static int myScore;
    private static int myCoin;
    private static int myStreak;
    /**
     * Created and cancelled on the UI thread; it stays null until the first start.
     */
    private static CountDownTimer countDownTimer;

    /**
     * 请求挑战
     *
     * @param opponentId 对手ID
     * @param coin       金币数
     * @param challengeId 挑战ID
     */
    public static void prepareChallenge(int opponentId, int coin, long challengeId) {
        // Marks a challenge as open without starting the timer, so a later startChallenge returns
        // early until a reset.
        active = true;
        ChallengeManager.player2Id = opponentId;
        player1Coin = coin;
        ChallengeManager.challengeId = challengeId;
    }

    /**
     * 开启游戏
     *
     * @param challengeId  挑战ID
     * @param betCoins    金币数
     * @param opponentId  对手ID
     * @param scoreRatio  积分比率
     * @param timeLimit   时间限制
     */
    public static void startChallenge(final long challengeId, final int betCoins, final int opponentId, float scoreRatio, final int timeLimit) {
        // A second start while a challenge is active is dropped, keeping the first challenge's ids
        // and timer.
        if (active) {
            return;
        }
        active = true;
        ChallengeManager.player2Id = opponentId;
        ChallengeManager.challengeId = challengeId;
        ChallengeManager.opponentId = opponentId;
        ChallengeManager.betCoins = betCoins;
        ChallengeManager.scoreRatio = scoreRatio;
        ChallengeManager.timeLimit = timeLimit;
        // CountDownTimer delivers its callbacks through a handler, so it is created on the UI
        // thread.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(17200L, 1000L) {
                    @Override
                    public void onTick(long leftTime) {
                        // Posts the seconds left minus two, and stops posting once two seconds or
                        // less remain; for example, 17000 ms left posts 15 and 3000 ms left posts
                        // 1.
                        if (leftTime > 2000L) {
                            MessageProxy.sendMessage(40120215, (int) (leftTime / 1000L) - 2);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Finishes automatically only while the room is still active, submitting
                        // result 3 with streak 2 through finishChallenge.
                        if (ChatRoomManager.getRoomData() != null && ChatRoomManager.getRoomData().isRoomActive()) {
                            finishChallenge();
                        }
                    }
                }.start();
            }
        });
        // The timer is already scheduled before this check, so only the nickname fetch below
        // depends on the room being active.
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null || !roomInfo.isRoomActive()) {
            return;
        }
        // Requests the opponent's user card when no nickname is cached for them.
        if (TextUtils.isEmpty(UserCardLoader.getNickname(opponentId))) {
            UserCardLoader.loadUserCard(
                    opponentId,
                    new Callback() {

                        @Override
                        public void onTimeout(int requestId) {

                        }

                        @Override
                        public void onCallback(int reqid, int code, Object args) {
                            onUserCardLoaded(reqid, code, (UserCard) args);
                        }

                        public void onUserCardLoaded(int reqid, int code,
                                                     UserCard card) {
                        }
                    },
                    true, false);
        }
    }

    /**
     * 提交挑战结果
     *
     * @param result   结果
     * @param streak   连击次数
     * @return         是否提交成功
     */
    public static boolean submitChallengeResult(final int result, final int streak) {
        // Records the outcome locally: the bet is kept as challengeType, the local user becomes
        // player 1 and the opponent player 2, and the result is stored in player1Coin.
        challengeType = betCoins;
        player1Id = MasterManager.getMasterId();
        player2Id = opponentId;
        player1Coin = result;
        ChatRoomApi.challengeResponse(getChallengeId(), streak, result);
        // Cancels the timer on the UI thread where it was created; the null check covers a submit
        // that happens before any start.
        Dispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        // Always returns true, whatever the outcome of the request.
        return true;
    }

    /**
     * 结束挑战
     *
     * @return 是否结束成功
     */
    public static boolean finishChallenge() {
        // Uses a fixed result of 3 and streak of 2, the same values the timer submits when it
        // expires.
        return submitChallengeResult(3, 2);
    }


    /**
     * 更新挑战双方信息
     *
     * @param challengeId   挑战ID
     * @param roundNo       比赛回合
     * @param me            玩家ID
     * @param player1Name    玩家名字
     * @param player1Coin   玩家金币
     * @param player2Id   对手ID
     * @param player2Name 对手名字
     * @param player2Coin 对手金币
     * @param player2Score 对手分数
     */
    public static void updatePlayers(long challengeId, int roundNo, int me, String player1Name, int player1Coin, int player2Id,
                                     String player2Name, int player2Coin, int player2Score) {
        // Player fields change only for the tracked challenge id, but other ids still trigger the
        // gift refresh and the notification cancel below.
        if (challengeId == ChallengeManager.challengeId) {
            ChallengeManager.roundNo = roundNo;
            // Orients the pair so player1 holds the local user; if me is someone else, the two
            // sides are swapped before storing.
            if (MasterManager.getMasterId() == me) {
                ChallengeManager.player1Id = me;
                ChallengeManager.player1Name = player1Name;
                ChallengeManager.player1Coin = player1Coin;
                ChallengeManager.player2Id = player2Id;
                ChallengeManager.player2Name = player2Name;
                ChallengeManager.player2Coin = player2Coin;
            } else {
                ChallengeManager.player1Id = player2Id;
                ChallengeManager.player1Name = player2Name;
                ChallengeManager.player1Coin = player2Coin;
                ChallengeManager.player2Id = me;
                ChallengeManager.player2Name = player1Name;
                ChallengeManager.player2Coin = player1Coin;
            }
            ChallengeManager.player2Score = player2Score;
        }
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo != null && roomInfo.isRoomActive()) {
            GiftRequest.getRoomGiftInfo((int) roomInfo.getRoomId());
        }
        NotificationHelper.cancelAllNotification();
    }

    /**
     * 重置挑战
     */
    public static void resetChallenge() {
        // Clearing the flag lets the next startChallenge go ahead.
        active = false;
        NotificationHelper.cancelAllNotification();
        MessageProxy.sendEmptyMessage(40120220);
    }

    /**
     * 获取挑战ID
     *
     * @return 挑战ID
     */
    public static long getChallengeId() {
        return challengeId;
    }

    /**
     * 更新我的分数
     *
     * @param uid   玩家ID
     * @param streak  连击次数
     * @param score 分数
     */
    public static void updateMyScore(int uid, int streak, int score, int updateCoin) {
        // Updates for other users are ignored. The three values are stored, in that order, into
        // myScore, myCoin and myStreak.
        if (MasterManager.getMasterId() == uid) {
            myScore = streak;
            myCoin = score;
            myStreak = updateCoin;
        }

    }

}
