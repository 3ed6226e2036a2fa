/*
 * Singleton loader for the rookie user list, with loader id 4. The rookie window is 60 times the
 * hours of the grade whose id is ROOKIE_LEVEL (server config, default DefaultValues.Rookie.LEVEL).
 * The constructor uses it to seed the list from RenlaliaTable, and fillParams sends it with each
 * request. A successful update appends the items, or replaces the list on reload, and saves them
 * when the table is available.
 */
package renlalia.list;

import app.database.FunctionDatabase;
import app.db.tables.RenlaliaTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.DefaultValues;
import common.config.GradeLevelTable;

import java.util.ArrayList;
import java.util.List;

import renlalia.model.RenlaliaUserItem;

public class RookieRenlaliaList extends RenlaliaListLoader {
    private static final String requestName = MasterManager.getMasterId() + "_getRookieRenlaliaList";

    private static RookieRenlaliaList instance = null;
    private List<RenlaliaUserItem> rookieList = new ArrayList<>();

    public static RookieRenlaliaList getInstance() {
        if (instance == null) {
            synchronized (RookieRenlaliaList.class) {
                if (instance == null) {
                    instance = new RookieRenlaliaList();
                }
            }
        }
        return instance;
    }

    private RookieRenlaliaList() {
        int level = ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL, DefaultValues.Rookie.LEVEL);
        // The hours are scaled by 60 and cut to a long. For example, a grade of 24 hours gives
        // 1440, and 1.51 hours gives 90.6, stored as 90.
        long window = (long) (60 * ConfigTableManager.getConfigTable(GradeLevelTable.class)
                .findGradeById(level).getHours());
        List<RenlaliaUserItem> initItems = DatabaseManager.getDataTable(FunctionDatabase.class,
                RenlaliaTable.class).queryUsersByGenderGrade(getListType(), window, 0);
        rookieList.addAll(initItems);
    }

    @Override
    protected void fillParams(boolean reload, LoadParams params) {
        // Worked out again on every load, so a change in server config reaches requests even
        // though the constructor's seed query used the earlier value.
        params.rookieWindow = (long) (60 * ConfigTableManager.getConfigTable(GradeLevelTable.class)
                .findGradeById(ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL, DefaultValues.Rookie.LEVEL)).getHours());
    }

    @Override
    public List<RenlaliaUserItem> getList() {
        return rookieList;
    }

    @Override
    public RenlaliaUserItem getLast() {
        return !rookieList.isEmpty() ? rookieList.get(rookieList.size() - 1) : null;
    }

    @Override
    public void updateList(boolean reload, boolean success, List<RenlaliaUserItem> userItems) {
        if (success) {
            if (reload) {
                rookieList.clear();
            }
            rookieList.addAll(userItems);
            RenlaliaTable table = DatabaseManager.getDataTable(FunctionDatabase.class, RenlaliaTable.class);
            // The save is skipped when the table lookup gives null. The in-memory list is updated
            // either way.
            if (table != null) {
                table.saveUsers(userItems);
            }
        }
    }

    @Override
    public String getTransactionKey() {
        return requestName;
    }

    @Override
    public void clearData() {
        rookieList.clear();
    }

    @Override
    public int getLoaderId() {
        // This id goes out in the finish message from RenlaliaListLoader.
        return 4;
    }
}
