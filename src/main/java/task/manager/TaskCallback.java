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

    void onRewardIdsReceived(int result, List<Integer> rewardIds);

    void onServerTasksReceived(int result, List<TaskStatusInfo> tasks);

    void onRewardClaimed(int result, int taskId, int taskType, int coins);

    void onTaskBonusUpdated(int bonus, int level, List<TaskCoinInfo> taskStatusInfos);

    void onTaskBonusChanged(int result, int bonus, int level);

    void onTaskStatusChanged(TaskStatusInfo taskStatusInfo);

    void onTaskDetailUpdated(int result, int taskType, int taskId, int totalNum, int currentNum, int limitTime, int status, int number);

    void onTaskProgressReceived(int result, List<TaskProgress> taskSpecialInfoList);

    void onTaskGroupUpdated(int result, int taskId, List<TaskSession> taskList);

    void onSpecialRewardIds(int result, List<Integer> rewardIds);

    void onTaskListChanged(int result, int medalType, int medalFrom, List<TaskRewardInfo> tasks);

    void onTaskItemUpdated(int result, TaskRewardInfo taskItems);

    void onTaskItemRemoved(int result, TaskRewardInfo taskRewardInfo);

    void onTaskItemsBatch(int result, int count, List<TaskRewardInfo> taskTimeLimit);

    void onTaskPopRequested(int result, int updateType, int id);

    void onNotifyAction(int result, int fromId, int toId, int totalNum, String userName);

    void onTaskCountChanged(int result, int leftCount);
}
