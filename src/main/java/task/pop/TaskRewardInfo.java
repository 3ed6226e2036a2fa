/*
 * A serializable holder for a user's task reward figures: type, count, bonus, total, limit and
 * remaining. Each field is set through its setter with no checks.
 */
package task.pop;

import java.io.Serializable;

/**
 * @Description 用户任务奖励信息
 */
public class TaskRewardInfo implements Serializable {
    private int rewardType;      // 奖励类型
    private int rewardCount;     // 奖励数量
    private int bonus;
    private int total;           // 总数
    private int limit;           // 限制
    private int remaining;       // 剩余

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }
}
