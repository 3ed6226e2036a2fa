/*
 * Defines a music list table of name, artist and path columns with no primary key, and clears it
 * in deleteAll, which runs its delete through submit.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

/**
 * 音乐列表
 */
public class MusicListTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_moment_music_list";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues columns = new ContentValues();
        columns.put("music_name", "text");
        columns.put("music_artist", "text");
        columns.put("music_path", "text");
        // Passing null as the constraint leaves the table without a primary key, so identical rows
        // can be stored more than once.
        DatabaseUtil.createTable(database, getTableName(), columns, null);
    }

    @Override
    public void deleteAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                // A null where clause and null args remove every row.
                mSQLiteDatabase.delete(getTableName(), null, null);
            }
        });
    }
}
