/*
 * Keeps one VisitorManager per type for the life of the process, so every caller of a type shares
 * its list and paging state.
 */
package profile.label2.visitor;

import android.util.SparseArray;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;

import common.config.ConfigDataTable;
import common.config.VisitorPermissionTable;
import common.config.RoomVisitorPermissionTable;

/**
 * One VisitorManager per visitor type (0 profile visitors, 1 room visitors), and the permission
 * table of each type.
 */
public class VisitorManagerProvider {

    private static final VisitorManagerProvider INSTANCE = new VisitorManagerProvider();

    private final SparseArray<VisitorManager> managers = new SparseArray<>();

    public static VisitorManagerProvider getInstance() {
        return INSTANCE;
    }

    public synchronized VisitorManager getVisitorManager(int type) {
        // Created lazily under the instance lock, so two threads asking for the same type get the
        // same manager.
        VisitorManager manager = managers.get(type);
        if (manager == null) {
            manager = new VisitorManager(type);
            managers.put(type, manager);
        }
        return manager;
    }

    public ConfigDataTable getVisitorData(int type) {
        // Type 1 selects the room table, and any other type, such as 0, gets the profile table.
        if (type == 1) {
            return ConfigTableManager.getConfigTable(RoomVisitorPermissionTable.class);
        }
        return ConfigTableManager.getConfigTable(VisitorPermissionTable.class);
    }
}
