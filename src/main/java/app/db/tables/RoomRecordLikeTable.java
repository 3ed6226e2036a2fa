/*
 * Declares t_room_record_like, whose only column is the text id and which is also its primary key,
 * so each id can be stored at most once.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

public class RoomRecordLikeTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_room_record_like";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("id", "text");

        DatabaseUtil.createTable(database, getTableName(), values, "primary key(id)");
    }
}
