/*
 * Declares a single app-wide database at schema version 1, whose only table is TableMasterEx,
 * keyed by user id.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.Context;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import java.util.ArrayList;
import java.util.List;

public class DbMaster extends Database {

    public DbMaster(Context context) {
        // The file name holds no user id, so every instance opens the same file.
        super(context, "_pengpeng_master.sqlite", 1);
    }

    @Override
    public List<DataTable> getTables() {
        List<DataTable> tables = new ArrayList<>(0);
        tables.add(new TableMasterEx());
        return tables;
    }
}
