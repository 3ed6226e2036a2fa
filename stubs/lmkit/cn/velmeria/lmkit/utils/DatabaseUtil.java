// Stand-in for the maker's utility kit (cn.velmeria.lmkit): creates SQLite tables and indexes from column maps.
package cn.velmeria.lmkit.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Map;

public final class DatabaseUtil {
    private DatabaseUtil() {
    }

    /**
     * Creates the table if it is missing. columns maps each column's name to its SQL type; constraint (such as
     * "primary key(id)") is appended when not empty.
     */
    public static void createTable(SQLiteDatabase db, String table, ContentValues columns, String constraint) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        boolean first = true;
        for (Map.Entry<String, Object> column : columns.valueSet()) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(column.getKey()).append(' ').append(column.getValue());
            first = false;
        }
        if (!TextUtils.isEmpty(constraint)) {
            sql.append(", ").append(constraint);
        }
        sql.append(')');
        db.execSQL(sql.toString());
    }

    public static void createIndex(SQLiteDatabase db, String table, String indexName, String[] columns) {
        db.execSQL("CREATE INDEX IF NOT EXISTS " + indexName + " ON " + table + " (" + TextUtils.join(", ", columns) + ")");
    }
}
