/*
 * Declares the message notification table schema, with sms_id as the primary key plus sequence,
 * master and sender id columns, and leaves building the table to DatabaseUtil.createTable.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

/**
 * 消息通知列表
 */
public class MessageNotifyTable extends DataTable {

    @Override
    public String getTableName() {
        return "table_message_notify";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues columns = new ContentValues();
        columns.put("sms_id", "bigint");
        columns.put("seq_id", "integer");
        columns.put("master_id", "integer");
        columns.put("sender_id", "integer");
        // Because sms_id is the primary key, each sms_id can occupy only one row.
        DatabaseUtil.createTable(database, getTableName(), columns, "primary key(sms_id)");
    }
}
