/*
 * Stores named collections, each with an integer id, a name and a power value, in one table, and
 * returns them to callers as SongStat objects. Every read and write runs inside a task passed to
 * the inherited submit method on mSQLiteDatabase. getMusicLists and createMusicList return the
 * task's result, while renameMusicList and deleteMusicList return without it. getMusicLists also
 * counts each collection's rows in table_music_collect_mapping_music, so that table has to exist
 * in the same database.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.music.model.SongStat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 隐藏歌单表
 */
public class MusicCollectListTable extends DataTable {
    /**
     * Rows in table_music_collect_mapping_music point at rows here through music_collect_id, and
     * getMusicLists counts those rows.
     */
    private static final String TABLE_NAME = "table_music_collect_power_list";
    private static final String COLUMN_COLLECT_ID = "music_list_collect_id";
    private static final String COLUMN_COLLECT_NAME = "music_list_collect_name";//收藏夹名称
    private static final String COLUMN_COLLECT_POWER = "music_list_collect_power";//收藏权限

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_COLLECT_ID, "integer");
        values.put(COLUMN_COLLECT_NAME, "text");
        values.put(COLUMN_COLLECT_POWER, "integer");
        // The collect id is the only key column, so two rows can never share an id.
        // createMusicList leaves it unset and looks the new row up by the row id that insert
        // returns.
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(" + COLUMN_COLLECT_ID + ")");
    }

    /**
     * 获取歌曲列表
     */
    public List<SongStat> getMusicLists() {
        // The collection rows and the per-collection counts below are all read inside one
        // transaction, begun at the start of the task and committed at the end.
        return submit(new Callable<List<SongStat>>() {
            @Override
            public List<SongStat> call() throws Exception {
                mSQLiteDatabase.beginTransaction();
                List<SongStat> files = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    SongStat item = new SongStat();
                    // SongStat fields are reused here: count holds the collection id, label the
                    // name, weight the power value, and limit (set below) the number of mapped
                    // songs.
                    item.setCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COLLECT_ID)));
                    item.setLabel(cursor.getString(cursor.getColumnIndex(COLUMN_COLLECT_NAME)));
                    item.setWeight(cursor.getInt(cursor.getColumnIndex(COLUMN_COLLECT_POWER)));
                    files.add(item);
                }
                cursor.close();

                // A second pass runs one count(*) query per collection against the mapping table,
                // filtered by the collection id. For example, a collection with id 3 and five
                // mapped songs gets limit 5.
                for (SongStat item : files) {
                    Cursor cu = mSQLiteDatabase.query("table_music_collect_mapping_music", new String[]{"count(*)"}, "music_collect_id = " + item.getCount(), null, null, null, null);
                    if (cursor.getCount() > 0) {
                        cu.moveToFirst();
                        item.setLimit(cu.getInt(0));
                    }

                    cu.close();
                }

                mSQLiteDatabase.setTransactionSuccessful();
                mSQLiteDatabase.endTransaction();
                return files;
            }
        });
    }

    /**
     * 添加列表
     */
    public SongStat createMusicList(final String name, final int roomType) {
        // An empty name creates nothing and returns a blank SongStat. A null name throws here,
        // before any task is submitted.
        if (name.isEmpty()) {
            return new SongStat();
        }
        return submit(new Callable<SongStat>() {
            @Override
            public SongStat call() throws Exception {
                ContentValues values = new ContentValues();
                values.put(COLUMN_COLLECT_NAME, name);
                values.put(COLUMN_COLLECT_POWER, roomType);
                // insert returns -1 on failure, and the blank SongStat at the end is returned.
                // Otherwise the returned row id is used as the collect id in the lookup below.
                long id = mSQLiteDatabase.insert(TABLE_NAME, null, values);
                if (id != -1) {
                    Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, COLUMN_COLLECT_ID + " = " + id, null, null, null, null);
                    if (cursor.moveToNext()) {
                        SongStat item = new SongStat();
                        item.setCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COLLECT_ID)));
                        item.setLabel(cursor.getString(cursor.getColumnIndex(COLUMN_COLLECT_NAME)));
                        item.setWeight(cursor.getInt(cursor.getColumnIndex(COLUMN_COLLECT_POWER)));
                        cursor.close();
                        return item;
                    } else {
                        cursor.close();
                    }
                }

                // Reached when the insert failed or no row matched the returned id; the caller
                // gets the same blank result as for an empty name.
                return new SongStat();
            }
        });
    }

    /**
     * 重命名列表
     */
    public void renameMusicList(final SongStat item, final String newName) {
        // A null item is ignored. Otherwise the row whose id equals item.getCount() gets the new
        // name.
        if (item == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                String selection = COLUMN_COLLECT_ID + " = " + item.getCount();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, null);
                ContentValues values = new ContentValues();
                // The id is written back with its own value, so the key does not change, and the
                // power column is left untouched. The update runs only when the preceding query
                // found the row, so renaming a missing id does nothing.
                values.put(COLUMN_COLLECT_ID, item.getCount());
                values.put(COLUMN_COLLECT_NAME, newName);
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update(TABLE_NAME, values, selection, null);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    /**
     * 移除用户隐藏列表
     */
    public void deleteMusicList(final int musicListId) {
        // Only the collection row is removed; rows in table_music_collect_mapping_music that point
        // at this id are not deleted here.
        submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = COLUMN_COLLECT_ID + " = " + musicListId;
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, null);
            }
        });
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
