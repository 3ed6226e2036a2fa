package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.music.model.MusicItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The room owner's music play list, kept as song paths per room kind (1 or 2, the opposite of the
 * room type, see MusicPlaylistManager), so that it can be restored when the room opens again.
 */
public class HiddenMusicTable extends DataTable {
    private static final String TABLE_NAME = "table_hidden_music";
    private static final String COLUMN_ROOM_KIND = "room_kind";
    private static final String COLUMN_PATH = "music_path";

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ROOM_KIND, "integer");
        values.put(COLUMN_PATH, "text");
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(" + COLUMN_ROOM_KIND + ", " + COLUMN_PATH + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Adds the paths after those already stored; a path stored already keeps its place.
     */
    public void addPaths(final int roomKind, final List<String> paths) {
        submit(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ROOM_KIND, roomKind);
                    values.put(COLUMN_PATH, path);
                    mSQLiteDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
        });
    }

    public void removePaths(final int roomKind, final Collection<String> paths) {
        submit(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    mSQLiteDatabase.delete(TABLE_NAME, COLUMN_ROOM_KIND + " = ? and " + COLUMN_PATH + " = ?",
                            new String[]{String.valueOf(roomKind), path});
                }
            }
        });
    }

    /**
     * The stored paths in the order they were added; never null.
     */
    public List<String> getPaths(final int roomKind) {
        List<String> paths = submit(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> result = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_PATH}, COLUMN_ROOM_KIND + " = ?",
                        new String[]{String.valueOf(roomKind)}, null, null, "rowid");
                while (cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
                cursor.close();
                return result;
            }
        });
        return paths == null ? new ArrayList<>() : paths;
    }

    /**
     * Every stored song, of both room kinds, as a music item with its path as song id.
     */
    public List<MusicItem> getHiddenMusics() {
        List<MusicItem> musics = submit(new Callable<List<MusicItem>>() {
            @Override
            public List<MusicItem> call() throws Exception {
                List<MusicItem> result = new ArrayList<>();
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_PATH}, null, null, null, null, "rowid");
                while (cursor.moveToNext()) {
                    MusicItem item = new MusicItem();
                    item.setSongId(cursor.getString(0));
                    result.add(item);
                }
                cursor.close();
                return result;
            }
        });
        return musics == null ? new ArrayList<>() : musics;
    }
}
