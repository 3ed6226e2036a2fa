/*
 * Singleton loader for the nearby user list, with loader id 6. The constructor fills the list from
 * the local RenlaliaTable for the default city, but only when location can be used and the city is
 * not empty. fillParams puts that city into the request cursor, or an empty string when location
 * cannot be used. RenlaliaListLoader.onLoad turns an empty cursor for id 6 into an empty
 * successful result. A successful update appends the items, or replaces the list on reload, and
 * saves them to the table.
 */
package renlalia.list;

import android.text.TextUtils;

import app.database.FunctionDatabase;
import app.db.tables.RenlaliaTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;

import common.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import renlalia.model.RenlaliaUserItem;

public class NearbyRenlaliaList extends RenlaliaListLoader {
    /**
     * Built once at class initialization from the master id. A later change of master id does not
     * change this key.
     */
    private static final String requestName = MasterManager.getMasterId() + "_getNearbyRenlaliaList";

    private static NearbyRenlaliaList instance = null;
    private List<RenlaliaUserItem> renlaliaList = new ArrayList<>();

    /**
     * Created on the first call. The constructor queries the database, so that first call does
     * disk work.
     */
    public static NearbyRenlaliaList getInstance() {
        if (instance == null) {
            synchronized (NearbyRenlaliaList.class) {
                if (instance == null) {
                    instance = new NearbyRenlaliaList();
                }
            }
        }
        return instance;
    }

    private NearbyRenlaliaList() {
        String defaultCity = LocationHelper.getDefaultCity();
        // When location is off or the city is empty, the list starts empty and nothing is queried.
        if (LocationHelper.canUseLocation() && !TextUtils.isEmpty(defaultCity)) {
            List<RenlaliaUserItem> initItems = DatabaseManager.getDataTable(FunctionDatabase.class,
                    RenlaliaTable.class).queryUsersByGenderArea(getListType(), defaultCity, 0);
            renlaliaList.addAll(initItems);
        }
    }

    @Override
    protected void fillParams(boolean reload, LoadParams params) {
        if (LocationHelper.canUseLocation()) {
            params.cursor = LocationHelper.getDefaultCity();
        } else {
            // An empty cursor makes onLoad skip the network call and report an empty list.
            params.cursor = "";
        }
    }

    @Override
    public List<RenlaliaUserItem> getList() {
        return renlaliaList;
    }

    @Override
    public RenlaliaUserItem getLast() {
        return !renlaliaList.isEmpty() ? renlaliaList.get(renlaliaList.size() - 1) : null;
    }

    @Override
    public void updateList(boolean reload, boolean success, List<RenlaliaUserItem> userItems) {
        if (success) {
            if (reload) {
                renlaliaList.clear();
            }
            renlaliaList.addAll(userItems);
            // Only the new page is saved. A reload does not delete older rows here.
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
        renlaliaList.clear();
    }

    @Override
    public int getLoaderId() {
        // onLoad checks for id 6, and the finish message carries it.
        return 6;
    }
}
