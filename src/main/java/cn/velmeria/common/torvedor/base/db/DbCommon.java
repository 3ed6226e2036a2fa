/*
 * Declares the per-user database at schema version 1 and lists the three tables created in it:
 * master, user card and friend.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.Context;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.Database;

import java.util.ArrayList;
import java.util.List;

public class DbCommon extends Database {

    public DbCommon(Context context, int userId, List<DataTable> tables) {
        // The file name carries the user id, so userId 42 opens "42_pengpeng_common.sqlite" and
        // each user gets a separate file.
        super(context, userId + "_pengpeng_common.sqlite", 1, tables);
    }

    @Override
    public List<DataTable> getTables() {
        List<DataTable> tables = new ArrayList<>(0);
        tables.add(new TableMaster());
        tables.add(new TableUserCard());
        tables.add(new TableFriend());
        return tables;
    }
}
