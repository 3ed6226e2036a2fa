package task.manager;

import api.cpp.request.TaskApi;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import java.util.ArrayList;
import java.util.List;

import task.pop.TaskCoinInfo;

/**
 * The friends the master invited (apprentices), the coins their growth earns the master, and how
 * many of those rewards wait to be collected. Loaded page by page with getInviteList; replies come
 * through TaskCallbacks and go out as messages 40140026 (list) and 40140027 (reward collected).
 */
public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    private final List<TaskCoinInfo> inviteList = new ArrayList<>();
    private boolean reloading;
    private int totalCoin;
    private int pendingCount;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /** Asks for the invitees after lastUserId; 0 starts from the beginning. */
    public void loadInviteList(int lastUserId) {
        synchronized (inviteList) {
            reloading = lastUserId == 0;
        }
        TaskApi.getInviteList(lastUserId);
    }

    /** Collects the coins that the invitee userId has earned the master. */
    public static void fetchInviteCoin(int userId) {
        TaskApi.getInviteReward(userId);
    }

    /** A page of invitees arrived, with the total of coins collected so far. */
    public void setTaskCoins(int result, int total, List<TaskCoinInfo> page) {
        boolean more = false;
        if (result == 0) {
            synchronized (inviteList) {
                if (reloading) {
                    inviteList.clear();
                }
                if (page != null) {
                    inviteList.addAll(page);
                    more = !page.isEmpty();
                }
                totalCoin = total;
                pendingCount = getRewardList().size();
            }
        }
        MessageProxy.sendMessage(40140026, result, more ? 0 : 1);
    }

    /** The reward of the invitee userId was collected: coins move from waiting to collected. */
    public void updateTaskCoin(int result, int userId, int coins) {
        if (result == 0) {
            synchronized (inviteList) {
                for (TaskCoinInfo info : inviteList) {
                    if (info.getUserId() == userId) {
                        info.setFetchedCoin(info.getFetchedCoin() + info.getUnFetchCoin());
                        info.setUnFetchCoin(0);
                    }
                }
                totalCoin += coins;
                pendingCount = getRewardList().size();
            }
        }
        MessageProxy.sendMessage(40140027, result, coins);
    }

    public List<TaskCoinInfo> getInviteList() {
        synchronized (inviteList) {
            return new ArrayList<>(inviteList);
        }
    }

    /** The invitees whose coins wait to be collected. */
    public List<TaskCoinInfo> getRewardList() {
        List<TaskCoinInfo> list = new ArrayList<>();
        synchronized (inviteList) {
            for (TaskCoinInfo info : inviteList) {
                if (info.getUnFetchCoin() > 0) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public int getApprenticeCount() {
        synchronized (inviteList) {
            return inviteList.size();
        }
    }

    public int getTotalCoin() {
        return totalCoin;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int count) {
        pendingCount = count;
    }

    public static boolean hasPendingReward() {
        return INSTANCE.pendingCount > 0;
    }

    /** Forgets everything of the logged-out master. */
    public void clear() {
        synchronized (inviteList) {
            inviteList.clear();
            totalCoin = 0;
            pendingCount = 0;
        }
    }
}
