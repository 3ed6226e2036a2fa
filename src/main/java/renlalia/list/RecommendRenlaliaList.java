/*
 * Singleton loader for the recommended user list, with loader id 5. The constructor seeds the list
 * from RenlaliaTable through a gender and time query. fillParams changes nothing, so requests use
 * the defaults from createParams. A successful reload clears the in-memory list and deletes cached
 * rows with deleteUsersByGender(0) before the new page is added and saved. Later pages are
 * appended and saved.
 */
package renlalia.list;

import app.database.FunctionDatabase;
import app.db.tables.RenlaliaTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import renlalia.model.RenlaliaUserItem;

public class RecommendRenlaliaList extends RenlaliaListLoader {
    private static final String requestName = MasterManager.getMasterId() + "_getRecommendRenlaliaList";

    private static RecommendRenlaliaList instance = null;
    private List<RenlaliaUserItem> recommendList = new ArrayList<>();

    public static RecommendRenlaliaList getInstance() {
        if (instance == null) {
            synchronized (RecommendRenlaliaList.class) {
                if (instance == null) {
                    instance = new RecommendRenlaliaList();
                }
            }
        }
        return instance;
    }

    private RecommendRenlaliaList() {
        List<RenlaliaUserItem> initItems = DatabaseManager.getDataTable(FunctionDatabase.class
                , RenlaliaTable.class).queryUsersByGenderTime(getListType(), 0);
        recommendList.addAll(initItems);
    }

    @Override
    protected void fillParams(boolean reload, LoadParams params) {  }

    @Override
    public List<RenlaliaUserItem> getList() {
        return recommendList;
    }

    @Override
    public RenlaliaUserItem getLast() {
        return !recommendList.isEmpty() ? recommendList.get(recommendList.size() - 1) : null;
    }

    @Override
    public void updateList(boolean reload, boolean success, List<RenlaliaUserItem> userItems) {
        if (success) {
            if (reload) {
                recommendList.clear();
                //刷新的时候清除数据库数据
                DatabaseManager.getDataTable(FunctionDatabase.class, RenlaliaTable.class)
                        .deleteUsersByGender(0);
            }
            recommendList.addAll(userItems);
            DatabaseManager.getDataTable(FunctionDatabase.class, RenlaliaTable.class)
                    .saveUsers(userItems);
        }
    }

    @Override
    public String getTransactionKey() {
        return requestName;
    }

    @Override
    public void clearData() {
        recommendList.clear();
    }


    @Override
    public int getLoaderId() {
        // This id goes out in the finish message, so receivers can tell this list from the others.
        return 5;
    }

}
