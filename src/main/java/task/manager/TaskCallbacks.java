/*
 * Receives task, medal, invite and honor replies through the TaskCallback interface and routes
 * each one onward. A zero result is the only case that updates state, in TaskListManager or
 * MedalManager. Most handlers then rebroadcast the raw reply through MessageProxy under a fixed
 * message id, after the update, so a listener that reads the manager on receipt sees the new data.
 * Reward claims close TransactionManager transactions and show toasts. Status changes and honor
 * notices feed TaskPopQueue. A matching action notice can move the current user onto a chat-room
 * seat and later inject a member message.
 */
package task.manager;

import api.cpp.request.TaskApi;
import api.cpp.response.ChatRoomResponse;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.cache.UserCardLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import message.content.MessageInfo;
import message.content.TextData;

import task.pop.LevelUpPopModel;
import task.pop.TaskCoinInfo;
import task.pop.TaskDoneModel;
import task.pop.TaskProgress;
import task.pop.TaskRewardInfo;
import task.pop.TaskSession;
import task.pop.TaskStatusInfo;

/**
 * 任务回调
 */
public class TaskCallbacks implements TaskCallback {

    /**
     * Stores the ids only on a zero result but broadcasts on every result, so listeners hear about
     * failures too; the store runs first so getTopRewardIds already returns the new list when the
     * message arrives.
     */
    @Override
    public void onFetchGuideRookieTask(int result, List<Integer> rewardIds) {
        if (result == 0) {
            TaskListManager.setRewardIds(rewardIds);
        }

        MessageProxy.sendMessage(40140018, result, rewardIds);
    }

    @Override
    public void onServerTasksReceived(int result, List<TaskStatusInfo> tasks) {
        if (result == 0) {
            // Replacing the server tasks also rebuilds the merged list inside TaskListManager,
            // which sends its own refresh message before this broadcast.
            TaskListManager.updateServerTasks(tasks);
        }
        MessageProxy.sendMessage(40140016, result, tasks);
    }

    @Override
    public void onRewardClaimed(int result, int taskId, int taskType, int coins) {
        // Type 4 claims are handled apart: only task 3 with a zero result shows the share toast,
        // and every type 4 claim returns before any transaction is ended.
        if (taskType == 4) {
            if (taskId == 3 && result == 0) {
                AppUtils.showToast(AppUtils.getContext().getString(R.string.share_success_reward_toast_2, coins));
            }

            return;
        }

        // Ends the "getTaskReward"+taskId transaction for every other claim whatever the result;
        // for example taskId 5 with 200 coins ends "getTaskReward5" with the reply "200".
        TransactionManager.endTransaction("getTaskReward" + taskId, coins + "");
        switch (result) {
            case 0:
                // Re-queries the list so statuses refresh; the reply comes back through
                // onServerTasksReceived.
                TaskApi.queryUserTaskList();

                // Type and id are joined with no separator, so type 2 and id 4 end
                // "getTaskRewardCoin_24" with the coin count as an Integer reply.
                TransactionManager.endTransaction("getTaskRewardCoin_" + taskType + taskId, new Integer(coins));
                AppUtils.showToast(AppUtils.getContext().getString(R.string.task_you_gain_gold, coins));
                break;

            // These two result codes get their own toasts; any other non-zero code falls to the
            // generic failure toast.
            case 1020022:
                AppUtils.showToast(R.string.task_growth_get_alread_reward);
                break;

            case 1020048:
                AppUtils.showToast(R.string.task_growth_task_no_finished);
                break;

            default:
                AppUtils.showToast(R.string.task_growth_get_reward_fail);
                break;
        }
    }

    @Override
    public void onGetInviteList(int result, int totalFetchedCoin, List<TaskCoinInfo> invitedList) {
        // Passed to TaskManager unchanged, with the result, which handles success and failure
        // itself.
        TaskManager.getInstance().setTaskCoins(result, totalFetchedCoin, invitedList);
    }

    @Override
    public void onGetInviteReward(int result, int beInvitedId, int rewardCoinCount) {
        TaskManager.getInstance().updateTaskCoin(result, beInvitedId, rewardCoinCount);
    }

    @Override
    public void onTaskStatusChanged(TaskStatusInfo taskStatusInfo) {
        // For type 1 only tasks 3 and 8 can raise a pop; tasks of other types pass this check
        // whatever their id.
        if (taskStatusInfo.getTaskType() == 1 && (taskStatusInfo.getTaskId() != 3 && taskStatusInfo.getTaskId() != 8)) {
            return;
        }

        // Only status 2 enqueues a done pop; the queue sorts it and may show it at once.
        if (taskStatusInfo.getStatus() == 2) {

            TaskPopQueue.enqueuePop(new TaskDoneModel(taskStatusInfo.getTaskId(), taskStatusInfo.getTaskType()));
        }
    }

    @Override
    public void onTaskDetailUpdated(int result, int taskType, int taskId, int totalNum, int currentNum, int limitTime, int status, int number) {
        // Flattens the detail into string keys that receivers read back; the value passed as
        // number is stored under "left_time".
        Map<String, Integer> taskMap = new HashMap<>();
        taskMap.put("task_type", taskType);
        taskMap.put("task_id", taskId);
        taskMap.put("total_num", totalNum);
        taskMap.put("current_num", currentNum);
        taskMap.put("limit_time", limitTime);
        taskMap.put("task_state", status);
        taskMap.put("left_time", number);
        MessageProxy.sendMessage(40140010, result, taskMap);
    }

    @Override
    public void onTaskProgressReceived(int result, List<TaskProgress> taskSpecialInfoList) {
        if (result == 0) {
            TaskListManager.applyProgress(taskSpecialInfoList);
        }
        // The refresh transaction is ended on every result, after progress is applied and before
        // the broadcast.
        TransactionManager.endTransaction("refreshTaskData", null);
        MessageProxy.sendMessage(40140042, result, taskSpecialInfoList);
    }

    /**
     * Empty body: this reply changes no state and sends no message.
     */
    @Override
    public void onGetRookieList(int result, int isInviteRookie, List<TaskSession> taskList) {

    }

    @Override
    public void onGetGuideRookieList(int result, List<Integer> rewardIds) {
        // Writes the same rewardIds list as onFetchGuideRookieTask but broadcasts under a
        // different id, so whichever reply arrives last decides the stored ids.
        if (result == 0) {
            TaskListManager.setRewardIds(rewardIds);
        }

        MessageProxy.sendMessage(40140017, result, rewardIds);
    }

    @Override
    public void onQueryMedalList(int result, int medalType, int medalFrom, List<TaskRewardInfo> medals) {
        if (result == 0) {
            MedalManager.setMedals(medalType, medals);
        }
        // The broadcast carries medalType and medalFrom in place of the result.
        MessageProxy.sendMessage(40140032, medalType, medalFrom, medals);
    }

    @Override
    public void onReceiveMedal(int result, TaskRewardInfo medal) {
        MessageProxy.sendMessage(40140035, result, medal);
    }

    @Override
    public void onQueryMedalInfo(int result, TaskRewardInfo medal) {
        MessageProxy.sendMessage(40140036, result, medal);
    }

    @Override
    public void onSetMedalListOrder(int result, int beQueryId, List<TaskRewardInfo> medals) {
        MessageProxy.sendMessage(40140037, result, beQueryId, medals);
    }

    @Override
    public void onNotifyHonorChg(int result, int type, int level) {
        // The result is ignored; every honor change enqueues a level-up pop.
        TaskPopQueue.enqueuePop(new LevelUpPopModel(type, level));
    }

    @Override
    public void onNotifyAction(int result, int fromId, int toId, int totalNum, String userName) {
        try {
            // Blocks the calling thread for one second before any of the checks run.
            Thread.sleep(1000);

            // Acts only when fromId equals toId and totalNum is zero; any other combination
            // returns without effect.
            if (fromId != toId) {
                return;
            }
            if (totalNum != 0) {
                return;
            }

            if (ChatRoomManager.hasSeat(MasterManager.getMasterId())) { //当前在麦上则不移走
                return;
            }
            // A positive value is a wait before seating is allowed; it is formatted into the tip
            // and nothing else happens.
            int currentBattleScore = ChatRoomManagers.getMusicManager().getUpSeatCooldown();
            if (currentBattleScore > 0) {
                AppUtils.showToast(String.format(AppUtils.getContext().getString(R.string.chat_room_cannot_up_seat_tip), currentBattleScore));
                return;
            }

            if (ChatRoomManager.isNormalRoom()) {
                // In a normal room the first free seat is taken; -1 means none is free, and
                // canChangeSeat must also agree.
                int index = ChatRoomManagers.getMusicManager().getFreeSeatPosition();

                if (index != -1 && ChatRoomManagers.getMusicManager().canChangeSeat()) {
                    // The notify transaction is opened before the seat request is sent.
                    postNotifyAction(toId, fromId, userName);

                    ChatRoomManagers.getMusicManager().upSeat(index, null, 5);
                }
            } else if (ChatRoomManager.isPartyRoom()) {
                // In a party room the user is seated only when the party seat position is exactly
                // 2, and at that position.
                if (ChatRoomManagers.getMusicManager().getPartySeatPosition() == 2) {
                    postNotifyAction(toId, fromId, userName);

                    ChatRoomManagers.getMusicManager().upSeat(ChatRoomManagers.getMusicManager().getPartySeatPosition(), null, 5);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSetRookie(int result, int rookieId) {
        MessageProxy.sendMessage(40140046, result, 0, rookieId);
    }

    /**
     * Opens a 5000 ms transaction keyed by the master id; on completion it waits another five
     * seconds, then builds a text message from fromId to toId whose content is userName and hands
     * it to the chat-room response as a received member message.
     */
    private static void postNotifyAction(int toId, int fromId, String userName) {
        TransactionManager.newTransaction("onNotifyAction " + MasterManager.getMasterId(), null, 5000,
                new ClientTransaction.SimpleTransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object transaction, Object reply) {
                        try {
                            super.onTransactionCompleted(transaction, reply);
                            Thread.sleep(5000);

                            MessageInfo msg = new MessageInfo();
                            msg.setSenderId(fromId);
                            // Seconds since the epoch, truncated to int.
                            msg.setTime((int) (System.currentTimeMillis() / 1000));
                            msg.setReceiverId(toId);
                            // The sender name shown comes from toId's user card; the userName
                            // argument becomes the message text.
                            msg.setUserName(UserCardLoader.getUserName(toId));
                            msg.setMessageType(0);

                            msg.setContent(new TextData(userName));
                            ChatRoomResponse.getDaoDaoResponse().onMemberMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
