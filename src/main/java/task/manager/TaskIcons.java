package task.manager;

import android.util.SparseIntArray;

import cn.velmeria.common.torvedor.utils.AppUtils;

/**
 * The icon of a task in the task list: the drawable named icon_task_TYPE_ID, or 0 when the app
 * has none for that task.
 */
public class TaskIcons {

    private static final SparseIntArray icons = new SparseIntArray();

    /** Forgets the icons looked up so far, so that they are looked up again. */
    public static synchronized void load() {
        icons.clear();
    }

    public static synchronized int getIconRes(int taskId, int taskType) {
        int key = taskType * 10000 + taskId;
        int index = icons.indexOfKey(key);
        if (index >= 0) {
            return icons.valueAt(index);
        }
        int res = AppUtils.getContext().getResources().getIdentifier("icon_task_" + taskType + "_" + taskId,
                "drawable", AppUtils.getContext().getPackageName());
        icons.put(key, res);
        return res;
    }
}
