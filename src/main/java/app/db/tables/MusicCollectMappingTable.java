/*
 * Links custom music collections to tracks, one row per collection and track path, each with a
 * drag-sort number. Reads run as Callables and writes as Runnables through the inherited submit,
 * all against mSQLiteDatabase. toMusicValues is the single mapping from a MusicItem to a row,
 * storing the song id as music_path, and loadCollectionMusic maps rows back the same way. When an
 * upgrade crosses version 23, onGlobalInitComplete copies the hidden-music list into collection 1
 * through appendMusicList.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import app.database.FunctionDatabase;
import chatroom.music.MusicTextHelper;
import common.music.model.MusicItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 自定义歌单与音乐的关联表
 */
public class MusicCollectMappingTable extends DataTable {

    @Override
    public String getTableName() {
        return "table_music_collect_mapping_music";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues columns = new ContentValues();
        columns.put("music_collect_id", "integer");
        columns.put("music_name", "text");
        columns.put("music_artist", "text");
        columns.put("music_path", "text");
        columns.put("music_drag_sort_id", "integer");
        // The composite key allows the same path in different collections but only once per
        // collection, the same pair addMusicToCollection checks before inserting.
        DatabaseUtil.createTable(database, getTableName(), columns, "primary key(music_collect_id , music_path)");
    }

    @Override
    public void onGlobalInitComplete(int oldVersion, int newVersion) {
        // Whenever the upgrade crosses version 23 from a lower version, hidden music is appended
        // to collection 1.
        if (newVersion >= 23) {
            if (oldVersion < 23) {
                // The hidden-music table is looked up in FunctionDatabase; appendMusicList returns
                // at once if the list it gives is null or empty.
                HiddenMusicTable hiddenMusicTable = DatabaseManager.getDataTable(FunctionDatabase.class, HiddenMusicTable.class);
                List<MusicItem> list = hiddenMusicTable.getHiddenMusics();
                appendMusicList(1, list);
            }
        }
    }

    public List<MusicItem> loadCollectionMusic(final int collectId) {
        return submit(new Callable<List<MusicItem>>() {
            @Override
            public List<MusicItem> call() throws Exception {
                List<MusicItem> list = new ArrayList<>();
                // collectId is an int, so concatenating it yields a plain numeric comparison in
                // the where clause.
                String whereCase = "music_collect_id = " + collectId;
                Cursor c = mSQLiteDatabase.query(getTableName(), null, whereCase, null, null, null, null);
                // No ORDER BY is given, so rows arrive in the query's natural order; the drag-sort
                // number is only copied into each item's order for callers to sort on.
                while (c.moveToNext()) {
                    MusicItem item = new MusicItem();
                    // The stored name passes through MusicTextHelper.stripTag before it becomes
                    // the item's title.
                    String title = MusicTextHelper.stripTag(c.getString(c.getColumnIndex("music_name")));
                    item.setTitle(title);
                    item.setArtist(c.getString(c.getColumnIndex("music_artist")));
                    item.setSongId(c.getString(c.getColumnIndex("music_path")));
                    item.setOrder(c.getInt(c.getColumnIndex("music_drag_sort_id")));
                    list.add(item);
                }
                if (c != null)
                    c.close();
                return list;
            }
        });
    }

    public void addMusicToCollection(final int collectId, final MusicItem item, final int sortId) {
        if (item == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                String whereCase = "music_collect_id = " + collectId + " and music_path= ?";
                String[] whereArgs = new String[]{item.getSongId()};

                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, whereCase, whereArgs, null, null, null);
                ContentValues values = toMusicValues(collectId, item, sortId);
                // The insert happens only when no row exists for this collection and path, so an
                // existing row keeps its name, artist and sort number, and adding the same item
                // twice changes nothing.
                if (cursor.getCount() == 0) {
                    mSQLiteDatabase.insert(getTableName(), null, values);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    public void appendMusicList(final int collectId, final List<MusicItem> items) {
        if (items == null || items.isEmpty())
            return;
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {
                    // MAX runs over the whole table, not just collectId, so new items are numbered
                    // after every row of every collection; an aggregate without GROUP BY returns
                    // exactly one row.
                    Cursor cursor = mSQLiteDatabase.rawQuery("SELECT MAX(music_drag_sort_id) as music_drag_sort_id FROM " + getTableName(), null);
                    if (cursor.getCount() != 0) {
                        if (cursor.moveToNext()) {
                            int max_drag_sort_id = cursor.getInt(cursor.getColumnIndex("music_drag_sort_id"));
                            // Each item takes the next number in list order: with a current
                            // maximum of 7 and three items, they get 8, 9 and 10. An item already
                            // in the collection is skipped by addMusicToCollection but still uses
                            // up its number.
                            for (MusicItem item : items) {
                                addMusicToCollection(collectId, item, ++max_drag_sort_id);
                            }
                        }
                    }
                    mSQLiteDatabase.setTransactionSuccessful();
                    if (cursor != null)
                        cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
            }
        });
    }

    public void removeMusicList(final int collectId, final Collection<MusicItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {
                    // Items are matched by song id against music_path, the same field
                    // toMusicValues writes; all deletes share one transaction, so a failure
                    // partway rolls back the earlier ones.
                    for (MusicItem item : items) {
                        String whereCase = "music_collect_id = " + collectId + " and music_path = ?";
                        String[] whereArgs = new String[]{item.getSongId()};
                        mSQLiteDatabase.delete(getTableName(), whereCase, whereArgs);
                    }
                    mSQLiteDatabase.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
            }
        });
    }

    public void removeMusicPaths(final int collectId, final HashSet<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {
                    // Same delete as removeMusicList, but matching raw path strings instead of
                    // items' song ids.
                    for (String path : paths) {
                        String whereCase = "music_collect_id = " + collectId + " and music_path = ?";
                        String[] whereArgs = new String[]{path};
                        mSQLiteDatabase.delete(getTableName(), whereCase, whereArgs);
                    }
                    mSQLiteDatabase.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
            }
        });
    }

    public void clearCollection(final int collectId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereCase = "music_collect_id = " + collectId;
                // Deletes every row of this collection and leaves other collections untouched.
                mSQLiteDatabase.delete(getTableName(), whereCase, null);
            }
        });
    }

    public Set<String> getMusicFolderPaths() {
        return submit(new Callable<Set<String>>() {
            @Override
            public Set<String> call() throws Exception {
                Set<String> set = new HashSet<>();
                // Reads paths from every collection, not from a single one.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), new String[]{"music_path"}, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex("music_path"));
                    // Keeps the text before the last slash, so /music/a.mp3 becomes /music; a path
                    // with no slash makes lastIndexOf return -1 and substring throw. The set drops
                    // duplicate folders.
                    path = path.substring(0, path.lastIndexOf("/"));
                    set.add(path);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return set;
            }
        });
    }

    private ContentValues toMusicValues(int musicCollectId, MusicItem item, int drag_sort_id) {
        ContentValues values = new ContentValues();
        values.put("music_collect_id", musicCollectId);
        values.put("music_name", item.getTitle());
        values.put("music_artist", item.getArtist());
        values.put("music_path", item.getSongId());
        values.put("music_drag_sort_id", drag_sort_id);
        return values;
    }
}
