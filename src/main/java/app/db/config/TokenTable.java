/*
 * Stores one integer token per text tag. saveToken deletes any existing row for the tag and
 * inserts the new value. getToken returns the stored value, or 0 when the tag has no row. Both go
 * through the inherited submit against mSQLiteDatabase, and getToken returns the Callable's
 * result.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.concurrent.Callable;

/**
 * token表
 */
public class TokenTable extends DataTable {

    private static final String TABLE_NAME = "t_cfg_token";

    private static final String COLUMN_TAG   = "tag";
    private static final String COLUMN_TOKEN = "token";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TAG, "text");
        values.put(COLUMN_TOKEN, "integer");
        // The primary key on tag allows at most one token per tag.
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, values, "primary key(" + COLUMN_TAG + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public void saveToken(final String tag, final int token) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = COLUMN_TAG + " = ?" ;
                String[] clause = {tag};
                // Removing the old row first keeps the following insert from failing on the tag
                // key. Without it, a second save for the same tag would leave the first value in
                // place.
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, clause);

                ContentValues values = new ContentValues();
                values.put(COLUMN_TAG, tag);
                values.put(COLUMN_TOKEN, token);
                mSQLiteDatabase.insert(TABLE_NAME, null, values);
            }
        });
    }

    public int getToken(final String tag) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return queryToken();
            }

            public Integer queryToken() {
                // 0 is the result when no row matches, so a missing tag cannot be told apart from
                // a stored 0.
                int token = 0;
                String whereClause = COLUMN_TAG + " = ?" ;
                String[] clause = {tag};
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, whereClause, clause, null, null, null);
                // The key allows at most one match, so only the first row is checked.
                if (cursor.moveToNext()) {
                    token = cursor.getInt(cursor.getColumnIndex(COLUMN_TOKEN));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return token;
            }
        });
    }

}
