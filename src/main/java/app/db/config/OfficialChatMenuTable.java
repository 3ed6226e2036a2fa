/*
 * Keeps official chat menu entries (title, text and a numeric type) in a keyless SQLite table and
 * returns them as an OMMapSync keyed by type. saveMenus only appends rows, so replacing the whole
 * set needs clearMenus before saveMenus. All three operations go through the inherited submit
 * against mSQLiteDatabase, and getMenus returns the map built by the submitted Callable.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import cn.velmeria.lmkit.utils.OMMapSync;

import common.config.model.ChatMenuItem;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 官方会话菜单表<br>
 *
 */
public class OfficialChatMenuTable extends DataTable {

    private static final String TABLE_NAME            = "t_cfg_official_chat_menu";
    private static final String COLUMN_TITLE          = "title";
    /**
     * The stored column names are "text" and "type"; these constants are the names queryMenus
     * looks up in the cursor.
     */
    private static final String COLUMN_TITLE_TEXT     = "text";
    private static final String COLUMN_TITLE_TYPE     = "type";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, "text");
        values.put(COLUMN_TITLE_TEXT, "text");
        values.put(COLUMN_TITLE_TYPE, "integer");
        // No primary key is given, so saving the same entry twice stores two identical rows.
        DatabaseUtil.createTable(sqLiteDatabase,TABLE_NAME,values,null);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public void saveMenus(final List<ChatMenuItem> menus) {
        // A null or empty list returns without submitting anything.
        if (menus == null || menus.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                for (ChatMenuItem item : menus) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_TITLE, item.getTitle());
                    values.put(COLUMN_TITLE_TEXT, item.getText());
                    values.put(COLUMN_TITLE_TYPE, item.getType());
                    // Rows are appended in list order; nothing here removes earlier entries.
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
                }
            }
        });
    }

    public void clearMenus() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(TABLE_NAME, null, null);
            }
        });
    }

    public OMMapSync<Integer, ChatMenuItem> getMenus() {
        return submit(new Callable<OMMapSync<Integer, ChatMenuItem>>() {
            @Override
            public OMMapSync<Integer, ChatMenuItem> call() throws Exception {
                return queryMenus();
            }

            public OMMapSync<Integer, ChatMenuItem> queryMenus() throws Exception {
                OMMapSync<Integer, ChatMenuItem> _builder = new OMMapSync<>();
                // This eight-argument form adds a null limit, so it still returns every row.
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                    String text = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE_TEXT));
                    int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TITLE_TYPE));
                    // Each entry is stored under its type value, so rows that share a type all
                    // land on the same map key. The constructor takes title, type, text in that
                    // order, which differs from the column order.
                    _builder.put(type, new ChatMenuItem(title, type, text));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return _builder;
            }
        });
    }

}
