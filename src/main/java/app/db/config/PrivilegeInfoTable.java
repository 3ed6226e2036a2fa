/*
 * Stores privilege items, each a description, a numeric type and a data string, in a keyless
 * SQLite table. getPrivileges maps every row back to a PrivilegeItem. savePrivileges appends rows
 * without clearing. deletePrivilege removes every row whose three fields all match the given item.
 * All work runs through the inherited submit against mSQLiteDatabase, and the read returns the
 * Callable's result.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import privilege.model.PrivilegeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 特权信息表
 */
public class PrivilegeInfoTable extends DataTable {

    private static final String TABLE_NAME = "t_privilege_info";
    private static final String COLUMN_CONTENT = "content"; // 具体内容
    private static final String COLUMN_TYPE = "type"; // 内容类型
    private static final String COLUMN_DATA = "data";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues columns = new ContentValues();
        columns.put(COLUMN_CONTENT, "text");
        columns.put(COLUMN_TYPE, "tinyint");
        columns.put(COLUMN_DATA, "text");
        // No key is declared, so identical items can be stored more than once.
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, columns, null);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public List<PrivilegeItem> getPrivileges() {
        return submit(new Callable<List<PrivilegeItem>>() {
            @Override
            public List<PrivilegeItem> call() throws Exception {
                return queryPrivileges();
            }

            public List<PrivilegeItem> queryPrivileges() throws Exception {
                List<PrivilegeItem> privilegeItemList = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                    int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                    String data = cursor.getString(cursor.getColumnIndex(COLUMN_DATA));
                    PrivilegeItem privilege = new PrivilegeItem();
                    // The content column holds the item's description, matching how savePrivileges
                    // writes it from getDescription.
                    privilege.setDescription(content);
                    privilege.setType(type);
                    privilege.setData(data);
                    privilegeItemList.add(privilege);
                }
                cursor.close();
                return privilegeItemList;
            }
        });
    }

    public void savePrivileges(final List<PrivilegeItem> privileges) {
        // A null or empty list returns without submitting anything.
        if (privileges == null || privileges.isEmpty()) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // Each item is appended as a new row. Calling this twice with the same list stores
                // every item twice.
                for (PrivilegeItem item : privileges) {
                    ContentValues values = new ContentValues();
                    String content = item.getDescription();
                    int type = item.getType();
                    String data = item.getData();
                    values.put(COLUMN_CONTENT, content);
                    values.put(COLUMN_TYPE, type);
                    values.put(COLUMN_DATA, data);
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
                }
            }
        });
    }

    public void deletePrivilege(final PrivilegeItem privilege) {
        submit(new Runnable() {
            @Override
            public void run() {
                String content = privilege.getDescription();
                String data = privilege.getData();
                // In SQL, a bound "= ?" never matches NULL, so a null content or data is tested
                // with "is null" and given no argument. For example, content null, type 2 and data
                // "x" give "content is null and type = ? and data = ?" with arguments ["2", "x"].
                String sql = COLUMN_CONTENT + (content == null ? " is null" : " = ?") + " and " + COLUMN_TYPE
                        + " = ? and " + COLUMN_DATA + (data == null ? " is null" : " = ?");
                List<String> args = new ArrayList<>();
                if (content != null) {
                    args.add(content);
                }
                // The type argument is added between the optional content and data arguments, so
                // the array keeps the same order as the placeholders in the clause.
                args.add(String.valueOf(privilege.getType()));
                if (data != null) {
                    args.add(data);
                }
                String[] value = args.toArray(new String[0]);
                // Deletes every row equal in all three fields, so stored duplicates of the item
                // are all removed together.
                mSQLiteDatabase.delete(TABLE_NAME, sql, value);
            }
        });
    }
}
