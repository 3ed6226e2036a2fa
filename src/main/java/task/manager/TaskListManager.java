/*
 * Builds the task list shown to the user by merging the configured task groups from UiTaskTable
 * with server task states and special-task progress, all kept in static fields shared across the
 * app. updateServerTasks stores the server states and calls rebuildTasks. That method orders
 * groups by taskOrder, keeps the items that server states or local rules allow, and swaps the
 * result into tasks under its lock. It then recomputes the group-start and highlight indexes and
 * the unclaimed badge, and requests special-task progress, which later comes back through
 * applyProgress. Readers get copies through getTaskList and pickDisplayTasks, handleTaskClick
 * turns a button type into navigation, and reset clears the lists.
 */
package task.manager;

import android.app.Activity;

import api.cpp.request.TaskApi;
import api.net.ApiResult;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.cache.BadgeManager;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.config.model.TaskItem;
import common.config.model.UiTaskGroup;
import common.config.UiTaskTable;
import common.state.FeatureSwitch;
import common.ui.BrowserUI;

import java.util.ArrayList;
import java.util.List;

import task.pop.TaskContentInfo;
import task.pop.TaskPopInfo;
import task.pop.TaskProgress;
import task.pop.TaskSession;
import task.pop.TaskStatusInfo;

/**
 * 任务列表管理（含任务数据整理）
 */
public class TaskListManager {
    // 任务列表
    private static List<TaskContentInfo> tasks = new ArrayList<>();
    // 类型为 2 的任务配置，用于查询特殊任务进度
    private static List<TaskItem> specialTasks = new ArrayList<>();
    /**
     * Reward ids from the rookie guide replies; setRewardIds replaces the whole list, and
     * getTopRewardIds exposes at most the first six.
     */
    private static List<Integer> rewardIds = new ArrayList<>();
    // 服务器返回的任务状态
    private static List<TaskStatusInfo> serverTasks = new ArrayList<>();
    private static List<TaskStatusInfo> cachedTasks = new ArrayList<>();
    /**
     * Entries read by buildRewardIdString and isTaskCompleted, which treat each entry's status as
     * an id.
     */
    private static List<TaskSession> rewardItems = new ArrayList<>();
    /**
     * The only source consulted by isTaskEnabled.
     */
    private static List<Integer> enabledTaskIds = new ArrayList<>();
    /**
     * Positions in tasks of type 2, id 4 entries whose status is 3; recomputed on every rebuild.
     */
    private static List<Integer> highlightIndexes = new ArrayList<>();
    // 每个分组第一条任务的 index
    private static List<Integer> groupStartIndexes = new ArrayList<>();
    /**
     * Progress applied to the merged entries on every rebuild.
     */
    private static List<TaskProgress> taskProgress = new ArrayList<>();
    // 上一个处理的任务分组 id
    private static int lastGroupId = -1;
    // 是否有任务或奖励可领取
    private static boolean hasUnclaimed = false;
    private static int pendingCount = 0;

    /**
     * Group ids in display order; buildConfigList emits groups in this order and drops ids absent
     * from config, except 111, which it creates when missing.
     */
    public static int[] taskOrder = new int[]{1, 111, 7, 5, 2, 6, 3, 4};

    public static List<TaskContentInfo> getTaskList() {
        // Returns a copy taken under the lock, so callers can iterate while a rebuild replaces the
        // contents.
        synchronized (tasks) {
            return new ArrayList<>(tasks);
        }
    }

    public static void updateServerTasks(List<TaskStatusInfo> serverList) {
        // Cleared and refilled in place, then handed to rebuildTasks, which reads the server
        // states from this list.
        serverTasks.clear();
        serverTasks.addAll(serverList);
        rebuildTasks(serverTasks);
    }

    /**
     * 取最多 3 个任务，跳过指定的任务
     */
    public static List<TaskContentInfo> pickDisplayTasks(int skipId, int skipType) {
        // Walks tasks in display order and drops entries with status 3, the skipped id and type
        // pair, entries with status 0 or 1 whose progress count equals the target, and type 3
        // entries; with four eligible entries in a row, the first three are returned.
        synchronized (tasks) {
            List<TaskContentInfo> result = new ArrayList<>();
            for (TaskContentInfo item : tasks) {
                if (item.getTaskStatusInfo() != null && item.getTaskStatusInfo().getStatus() == 3) {
                    continue;
                }

                if (item.getTaskStatusInfo() != null && item.getTaskStatusInfo().getTaskId() == skipId && item.getTaskStatusInfo().getTaskType() == skipType) {
                    continue;
                }

                if (item.getTaskStatusInfo() != null && (item.getTaskStatusInfo().getStatus() == 0
                        || item.getTaskStatusInfo().getStatus() == 1)) {
                    if (item.getTaskSpecialInfo() != null &&
                            item.getTaskSpecialInfo().getCurrentCount() == item.getTaskSpecialInfo().getTargetCount()) {
                        continue;
                    }
                }

                if (item.getTaskDetail().getTaskType() == 3) {
                    continue;
                }

                result.add(item);
                if (result.size() >= 3) {
                    return result;
                }
            }
            return result;
        }
    }

    public static TaskContentInfo findTask(int taskId, int taskType) {
        // Linear search on the configured id and type, not the server status; returns the first
        // match, or null when none matches.
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getTaskDetail().getTaskId() == taskId && tasks.get(i).getTaskDetail().getTaskType() == taskType) {
                    return tasks.get(i);
                }
            }
            return null;
        }
    }

    private static UiTaskGroup findConfigById(int groupId, List<UiTaskGroup> groups) {
        for (UiTaskGroup group : groups) {
            if (group.getGroupId() == groupId) {
                return group;
            }
        }

        return null;
    }

    private static List<UiTaskGroup> buildConfigList(List<UiTaskGroup> groups) {
        List<UiTaskGroup> result = new ArrayList<>();
        for (int i = 0; i < taskOrder.length; i++) {
            UiTaskGroup config = findConfigById(taskOrder[i], groups);
            // Group 111 is created locally when the config lacks it. For group 111 the task 21
            // entry is prepended only if absent, because addApprenticeEntry edits the config's own
            // item list and later rebuilds would otherwise add it again.
            if (taskOrder[i] == 111 && config == null) {
                config = new UiTaskGroup(111, AppUtils.getContext().getString(R.string.invitation_master_task));
            }
            if (config != null) {
                if (config.getGroupId() == 111) {
                    if (!hasApprenticeEntry(config.getTaskItems())) {
                        addApprenticeEntry(config);
                    }
                }
                result.add(config);
            }

        }
        return result;
    }

    /**
     * 增加师傅任务第一条“招徒弟”
     */
    private static void addApprenticeEntry(UiTaskGroup config) {
        TaskItem item = new TaskItem(21, 111);
        item.setTitle(AppUtils.getContext().getString(R.string.invitation_apprentice));
        item.setButtonType(0);
        item.setDescription(AppUtils.getContext().getString(R.string.invitation_apprentice_desc));
        item.setReward(30000);
        item.setStatus(0);
        item.setGroup(config);
        // Inserted at index 0 of the group's item list, so it is listed first in that group and
        // stays in that config object.
        config.getTaskItems().add(0, item);
    }

    public static boolean isTaskEnabled(int taskId) {
        // True only when the id is in enabledTaskIds.
        if (enabledTaskIds.contains(taskId)) {
            return true;
        }
        return false;
    }

    private static boolean hasApprenticeEntry(List<TaskItem> taskItemList) {
        for (int i = 0; i < taskItemList.size(); i++) {
            if (taskItemList.get(i).getTaskId() == 21) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据服务器状态 rebuild List<TaskContentInfo>
     */
    public static void rebuildTasks(List<TaskStatusInfo> serverList) {
        // Group order and the apprentice entry are rebuilt from the config table on every call.
        List<UiTaskGroup> groupConfigs = buildConfigList(ConfigTableManager.getConfigTable(UiTaskTable.class).getGroups());
        List<TaskContentInfo> snapshot = new ArrayList<>();

        // Cleared here and raised again by matchServerTask for a status 2 entry, or by the default
        // branch when TaskManager has a pending count above zero.
        hasUnclaimed = false;

        if (groupConfigs != null && groupConfigs.size() > 0) {
            for (UiTaskGroup group : groupConfigs) {
                if (group == null) {
                    continue;
                }
                List<TaskItem> configs = group.getTaskItems();
                if (configs == null || configs.size() <= 0) {
                    continue;
                }
                for (TaskItem item : configs) {
                    if (!item.isEnabled()) {
                        continue;
                    }

                    TaskContentInfo merged = new TaskContentInfo();
                    boolean found = false;

                    // Types 1 and 2 need a matching server entry; type 3 needs one as well, and
                    // only while FeatureSwitch is enabled; type 111 items are never added. Every
                    // other type is local: task id 2 appears only while TaskManager's reward list
                    // is non-empty, and the rest always appear.
                    switch (item.getTaskType()) {
                        case 1:
                        case 2:
                            found = matchServerTask(serverList, item, merged);
                            break;

                        case 3:
                            if (FeatureSwitch.getInstance().isEnabled()) {
                                found = matchServerTask(serverList, item, merged);
                            }
                            break;

                        case 111:
                            break;
                        default:
                            if (item.getTaskId() == 2) {
                                if (TaskManager.getInstance().getRewardList().size() > 0) {
                                    found = true;
                                    merged.setTaskDetail(item);
                                }
                                break;
                            }
                            if (TaskManager.getInstance().getPendingCount() > 0) {
                                hasUnclaimed = true;
                            }
                            merged.setTaskDetail(item);
                            found = true;
                            break;
                    }

                    if (found) {
                        snapshot.add(merged);
                    }
                }
            }
        }

        // An empty snapshot leaves the previous contents in place instead of clearing the list.
        if (!snapshot.isEmpty()) {
            synchronized (tasks) {
                tasks.clear();
                tasks.addAll(snapshot);
            }
        }

        groupStartIndexes.clear();
        highlightIndexes.clear();
        lastGroupId = -1;
        // Merged entries are new objects without progress, so the stored progress is applied again
        // before the indexes are read.
        applyProgress(taskProgress);
        for (int i = 0; i < tasks.size(); i++) {
            TaskItem item = tasks.get(i).getTaskDetail();
            TaskStatusInfo status = tasks.get(i).getTaskStatusInfo();
            if (status != null) {
                if (status.getTaskType() == 2 && status.getTaskId() == 4) {
                    if (status.getStatus() == 3) {
                        highlightIndexes.add(i);
                    }
                }
            }
            // Records an index whenever the group id changes from the previous entry; groups 1, 1,
            // 111, 7 give starts 0, 2, 3.
            if (lastGroupId != item.getGroup().getGroupId()) {
                lastGroupId = item.getGroup().getGroupId();
                groupStartIndexes.add(i);
            }
        }

        // The badge is updated, progress is requested, and then listeners get a refresh signal
        // with result 0 and a null payload.
        BadgeManager.setBadgeFlag(hasUnclaimed);
        querySpecialTasks();
        MessageProxy.sendMessage(40140042, 0, null);
    }

    public static List<Integer> getGroupStarts() {
        return groupStartIndexes;
    }

    public static List<Integer> getHighlightIndexes() {
        return highlightIndexes;
    }

    public static void setHasUnclaimed(boolean state) {
        hasUnclaimed = state;
    }

    private static boolean matchServerTask(List<TaskStatusInfo> serverList, TaskItem src, TaskContentInfo merged) {
        // The first server entry with the same id and type decides the outcome; with no match the
        // item is left out.
        for (TaskStatusInfo status : serverList) {
            if (status.getTaskId() != src.getTaskId()) {
                continue;
            }
            if (status.getTaskType() != src.getTaskType()) {
                continue;
            }

            // A status 2 entry raises the unclaimed flag even when the checks below reject it.
            if (status.getStatus() == 2) {
                hasUnclaimed = true;
            }
            // Type 1 tasks 3, 8 and 2 are never listed; tasks 3 and 8 surface as pops in
            // onTaskStatusChanged instead.
            if (status.getTaskType() == 1 && (status.getTaskId() == 3 || status.getTaskId() == 8 || status.getTaskId() == 2)) {
                return false;
            }
            // Type 2 keeps only ids 4, 1, 6 and 7, and hides id 1 once its status is 3, while 4, 6
            // and 7 stay at status 3. Other types are hidden at status 3, so type 1 id 5 at status
            // 3 is dropped while type 2 id 6 at status 3 is kept.
            if (status.getTaskType() == 2) {
                if (status.getTaskId() == 4 || status.getTaskId() == 1 || status.getTaskId() == 6 || status.getTaskId() == 7) {
                    if (status.getTaskId() == 1) {
                        if (status.getStatus() == 3) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }

            } else {
                if (status.getStatus() == 3) {
                    return false;
                }
            }

            merged.setTaskDetail(src);
            merged.setTaskStatusInfo(status);
            return true;
        }

        return false;
    }

    /**
     * 收集类型为 2 的任务配置
     */
    private static void loadSpecialTasks() {
        // If the config has no groups the previous list is kept; otherwise a new list replaces it.
        List<UiTaskGroup> cfg = ConfigTableManager.getConfigTable(UiTaskTable.class).getGroups();
        if (cfg == null || cfg.size() <= 0) {
            return;
        }
        specialTasks = new ArrayList<>();
        for (UiTaskGroup group : cfg) {
            if (group == null) {
                continue;
            }
            List<TaskItem> items = group.getTaskItems();
            if (items == null || items.size() <= 0) {
                continue;
            }
            for (TaskItem item : items) {
                if (item.getTaskType() == 2) {
                    specialTasks.add(item);
                }
            }
        }
    }

    /**
     * Requests progress for every type 2 config item; the reply reaches applyProgress through
     * onTaskProgressReceived.
     */
    public static void querySpecialTasks() {
        loadSpecialTasks();

        // The keyed 2000 ms transaction exists only to dedupe: while one with this key is open,
        // isRepeated is true and no request is sent, so rapid rebuilds produce one query. Its
        // listener does nothing.
        if (TransactionManager.newTransaction("querySpecialTaskList", null, 2000,
                new ClientTransaction.TransactionListener() {
                    @Override
                    public void onTransactionCompleted(Object transaction,
                                                       Object error) {
                    }

                    @Override
                    public void onTransactionTimeout(Object transaction) {
                    }

                    @Override
                    public void onTransactionCreated(Object transaction,
                                                     boolean success) {
                    }
                }).isRepeated()) {
            return;
        }
        // Sends a copy so later reloads of specialTasks do not touch the request's list.
        TaskApi.querySpecialTaskList(new ArrayList<>(specialTasks));
    }

    public static void applyProgress(List<TaskProgress> progress) {
        // A null or empty progress list leaves the entries unchanged.
        if (progress == null || progress.size() <= 0 || tasks == null) {
            return;
        }

        for (TaskContentInfo item : tasks) {
            TaskItem task = item.getTaskDetail();
            if (task == null) {
                continue;
            }

            // Each progress entry matching the task's id and type is assigned, so when several
            // match, the last one in the list wins.
            for (TaskProgress tp : progress) {
                if (tp.getTaskType() == task.getTaskType() && tp.getTaskId() == task.getTaskId()) {
                    if (item == null) {
                        continue;
                    }
                    item.setTaskSpecialInfo(tp);
                }
            }
        }
    }

    public static void setRewardIds(List<Integer> ids) {
        rewardIds.clear();
        rewardIds.addAll(ids);
    }

    public static List<Integer> getTopRewardIds() {
        // Returns a copy of at most the first six ids: nine ids give the first six, four give all
        // four.
        return new ArrayList<>(rewardIds.subList(0, Math.min(rewardIds.size(), 6)));
    }

    public static boolean shouldShowBadge() {
        // The badge shows when the local flag is set or TaskManager reports a pending reward.
        return hasUnclaimed || TaskManager.hasPendingReward();
    }

    public static void refreshRewards() {
        // The TaskManager pending count is zeroed only while the unclaimed flag is set; the list
        // query always runs and its reply rebuilds the tasks.
        if (hasUnclaimed) {
            TaskManager.getInstance().setPendingCount(0);
        }
        TaskApi.queryUserTaskList();
    }

    /**
     * 点击任务按钮的跳转
     */
    public static void handleTaskClick(int btnType, Activity activity) {
        // Each button type maps to one action; unlisted types do nothing. Types 4, 6 and 7 pass
        // source 35 to room entry, and type 8 closes the current screen before sending the
        // message.
        switch (btnType) {
            case 4:
                RoomInfo roomInfo = new RoomInfo(2147000002);
                RoomEntry.enterRoom(activity, new RoomEnterRequest(roomInfo, 35));
                break;

            case 6:
            case 7:
                RoomInfo rr = new RoomInfo(2147000006);
                if (btnType == 7) {
                    RoomEntry.requestRandomRoom(activity, 3, 35, 0);
                } else {
                    RoomEntry.requestRandomRoom(activity, 2, 35, 0);
                }
                break;

            case 8:
                activity.finish();
                MessageProxy.sendEmptyMessage(40140044);
                break;

            case 21: {
                api.net.TaskApi.logOldBeltTaskEntry();
                String rewardIds = buildRewardIdString();
                final UserCard masterCard = UserCardLoader.getMasterCard();
                // Gender falls back to 1 when there is no master card; the reply is handled in
                // onApprenticeResult.
                int genderType = 1;
                if (masterCard != null) {
                    genderType = masterCard.getGenderType();
                }
                api.net.TaskApi.getRecommendApprenticesByUserList(rewardIds, genderType, result ->
                        onApprenticeResult(masterCard, result));
            }
            break;

            case 10: {
                // The share config reply opens in the browser through onWebTaskResult.
                api.net.TaskApi.getLimitShareTaskConfig(result -> onWebTaskResult(activity, result));
            }
            break;
        }
    }

    private static void onApprenticeResult(UserCard masterCard, ApiResult<List<TaskPopInfo>> result) {
        if (result.isSuccess() && result.getData() != null && result.getData().size() > 0) {
            // Takes the first recommended entry's id and sends setRookie; the reply arrives in
            // onSetRookie. An empty or failed result shows a tip on the UI thread instead.
            int xfgId = result.getData().get(0).getId();
            TaskApi.setRookie(xfgId, masterCard != null ? masterCard.getGenderType() : 1);
        } else {
            Dispatcher.runOnUiThread(() -> showNoDataTip(masterCard));
        }
    }

    private static void showNoDataTip(UserCard masterCard) {
        // Shows nothing without a context or a master card; gender 1 selects the female wording of
        // the tip and any other value the male one.
        if (AppUtils.getContext() == null) {
            return;
        }
        if (masterCard == null) {
            return;
        }
        AppUtils.showToast(AppUtils.getContext().getString(R.string.task_apprentice_no_data
                , AppUtils.getContext().getString(masterCard.getGenderType() == 1 ?
                        R.string.task_apprentice_no_data_tip_female : R.string.task_apprentice_no_data_tip_male)));
    }

    private static void onWebTaskResult(Activity activity, ApiResult<String> result) {
        // Opens the returned address only on success with non-null data; otherwise nothing
        // happens.
        if (result.isSuccess() && result.getData() != null) {
            BrowserUI.open(activity, result.getData(), false, true,
                    VersionManager.getInstalledVersion(), MasterManager.getMasterId(), MasterManager.getSessionId(), false, true);
        }
    }

    public static String buildRewardIdString() {
        // Joins each entry's status with a trailing comma, so statuses 5 and 9 give "5,9,", and an
        // empty list gives an empty string.
        StringBuilder strId = new StringBuilder();
        for (int i = 0; i < rewardItems.size(); i++) {
            strId.append(rewardItems.get(i).getStatus()).append(",");
        }

        return strId.toString();
    }

    public static boolean isTaskCompleted(int taskId) {
        // True when some entry's status equals taskId and its count is 1.
        for (int i = 0; i < rewardItems.size(); i++) {
            if (rewardItems.get(i).getStatus() == taskId && rewardItems.get(i).getCount() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the shared lists and clears the unclaimed flag and pending count; the list is
     * cleared in place, without the lock used elsewhere.
     */
    public static void reset() {
        hasUnclaimed = false;
        pendingCount = 0;
        tasks.clear();
        highlightIndexes.clear();
        groupStartIndexes.clear();
        rewardIds.clear();
        specialTasks.clear();
        serverTasks.clear();
        cachedTasks.clear();
        rewardItems.clear();
        taskProgress.clear();
    }
}
