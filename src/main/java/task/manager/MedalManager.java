package task.manager;

import android.util.SparseArray;

import api.net.TaskApi;

import app.database.ConfigDatabase;
import app.db.config.MedalInfoTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import task.pop.TaskInfo;
import task.pop.TaskRewardInfo;

/**
 * The medal definitions (a TaskInfo each: medal id, its kind in currentCount and its level in
 * targetCount), kept in the config database, and the medal states of the users queried last.
 */
public class MedalManager {

    private static final List<TaskInfo> medals = new ArrayList<>();
    private static final SparseArray<List<TaskRewardInfo>> userMedals = new SparseArray<>();

    /** Reads the stored medal definitions. */
    public static void init() {
        List<TaskInfo> stored = DatabaseManager.getDataTable(ConfigDatabase.class, MedalInfoTable.class).getMedals();
        synchronized (medals) {
            medals.clear();
            if (stored != null) {
                medals.addAll(stored);
            }
        }
    }

    /** Fetches the medal definitions and stores them. */
    public static void refresh() {
        TaskApi.getMedalList(MasterManager.getMasterId(), result -> {
            if (result.isSuccess() && result.getData() != null) {
                synchronized (medals) {
                    medals.clear();
                    medals.addAll(result.getData());
                }
                DatabaseManager.getDataTable(ConfigDatabase.class, MedalInfoTable.class).saveMedals(result.getData());
            }
        });
    }

    /** All levels of the medal's kind, lowest level first. */
    public static List<TaskInfo> getMedalList(TaskInfo medal) {
        List<TaskInfo> list = new ArrayList<>();
        synchronized (medals) {
            for (TaskInfo info : medals) {
                if (info.getCurrentCount() == medal.getCurrentCount()) {
                    list.add(info);
                }
            }
        }
        Collections.sort(list, new Comparator<TaskInfo>() {
            @Override
            public int compare(TaskInfo a, TaskInfo b) {
                return Integer.compare(a.getTargetCount(), b.getTargetCount());
            }
        });
        if (list.isEmpty()) {
            list.add(medal);
        }
        return list;
    }

    /** The first medal of the given kind, or null. */
    public static TaskInfo getMedalInfo(int type) {
        synchronized (medals) {
            for (TaskInfo info : medals) {
                if (info.getCurrentCount() == type) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The medal with the given id, or null. */
    public static TaskInfo getMedal(int medalId) {
        synchronized (medals) {
            for (TaskInfo info : medals) {
                if (info.getTaskId() == medalId) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The medal states of one user (queryMedalList). */
    public static void setMedals(int userId, List<TaskRewardInfo> list) {
        synchronized (userMedals) {
            userMedals.put(userId, list == null ? new ArrayList<TaskRewardInfo>() : new ArrayList<>(list));
        }
    }
}
