/*
 * Defines only the schema of table t_bubble_info, one row per bubble_id, with no read or write
 * methods of its own.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

public class BubbleInfoTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_bubble_info";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("bubble_id", "integer");
        columns.put("bubble_name", "text");
        columns.put("bubble_price", "integer");
        columns.put("pay_type", "tinyint");
        columns.put("bubble_available", "integer");
        columns.put("bubble_picture", "text");
        columns.put("bubble_color", "text");
        columns.put("bubble_type", "tinyint");
        columns.put("bubble_limit", "integer");
        columns.put("begin_dt", "bigint");
        columns.put("end_dt", "bigint");
        columns.put("insert_dt", "bigint");
        columns.put("border_color","text");
        columns.put("at_color","text");
        // SQLite gives tinyint and bigint columns integer affinity, as it does any type name
        // containing INT, so they hold whole numbers just like the integer columns.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(bubble_id)");
    }
}
