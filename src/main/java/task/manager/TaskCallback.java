/*
 * Receives task replies and pushes as TaskResponse passes them on: rookie and guide tasks, task
 * lists and progress, status changes, reward claims, invites, medals, honour changes and actions.
 */
package task.manager;

import java.util.List;

import task.pop.TaskCoinInfo;
import task.pop.TaskProgress;
import task.pop.TaskRewardInfo;
import task.pop.TaskSession;
import task.pop.TaskStatusInfo;

/**
 * Task replies and pushes, as TaskResponse hands them on.
 */
public interface TaskCallback {

    void onFetchGuideRookieTask(int result, List<Integer> rewardIds);

    void onServerTasksReceived(int result, List<TaskStatusInfo> tasks);

    void onRewardClaimed(int result, int taskId, int taskType, int coins);

    void onGetInviteList(int result, int totalFetchedCoin, List<TaskCoinInfo> invitedList);

    void onGetInviteReward(int result, int beInvitedId, int rewardCoinCount);

    /**
     * The only method without a leading result code; it carries just the new status.
     */
    void onTaskStatusChanged(TaskStatusInfo taskStatusInfo);

    /**
     * Carries one task's counts, time limit and status as separate values instead of a status
     * object.
     */
    void onTaskDetailUpdated(int result, int taskType, int taskId, int totalNum, int currentNum, int limitTime, int status, int number);

    void onTaskProgressReceived(int result, List<TaskProgress> taskSpecialInfoList);

    void onGetRookieList(int result, int isInviteRookie, List<TaskSession> taskList);

    void onGetGuideRookieList(int result, List<Integer> rewardIds);

    void onQueryMedalList(int result, int medalType, int medalFrom, List<TaskRewardInfo> medals);

    void onReceiveMedal(int result, TaskRewardInfo medal);

    void onQueryMedalInfo(int result, TaskRewardInfo medal);

    /**
     * Returns the reordered medal list together with the id of the user it belongs to.
     */
    void onSetMedalListOrder(int result, int beQueryId, List<TaskRewardInfo> medals);

    void onNotifyHonorChg(int result, int type, int level);

    void onNotifyAction(int result, int fromId, int toId, int totalNum, String userName);

    void onSetRookie(int result, int rookieId);
}
