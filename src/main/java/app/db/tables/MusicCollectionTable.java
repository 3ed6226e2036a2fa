/*
 * Records which music file paths belong to each room type, one row per pair, each with a drag sort
 * number. Every query and change runs as a task passed to the inherited submit method. getPaths
 * and getHiddenMusics return the task's result, and the other methods return without it. The
 * methods that take no room type use MusicPlaylistManager.getOppositeRoomType(), so addMusics,
 * getHiddenMusics, removePath(String) and deleteAll all act on that room type's rows. removePaths
 * groups its deletes in a transaction and hands each one to removePath(int, String).
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DataUtils;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import chatroom.music.MusicTextHelper;
import chatroom.music.control.MusicPlaylistManager;
import common.music.model.MusicItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 歌曲收藏table
 */
public class MusicCollectionTable extends DataTable {
    private static final String TABLE_NAME = "table_hide_music_collect";
    private static final String COLUMN_ROOM_TYPE = "music_user_power";
    private static final String COLUMN_MUSIC_PATH = "music_path";
    private static final String COLUMN_DRAG_SORT_ID = "music_drag_sort_id";//拖动排序id

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ROOM_TYPE, "integer");
        values.put(COLUMN_MUSIC_PATH, "text");
        values.put(COLUMN_DRAG_SORT_ID, "integer");
        // The key is the pair (room type, path). The same path can be stored once for each room
        // type, and a second insert of the same pair fails, which addPaths uses to skip
        // duplicates.
        DatabaseUtil.createTable(db, TABLE_NAME, values, "primary key(" + COLUMN_ROOM_TYPE + " , " + COLUMN_MUSIC_PATH + ")");
    }

    /**
     * 获取某个用户的隐藏歌曲列表
     */
    public List<String> getPaths(final int roomType) {
        return submit(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> files = new ArrayList<>();
                try {
                    // The room type is an int, so it is concatenated straight into the selection.
                    // No exception escapes the task: a failure returns the paths read before it,
                    // possibly an empty list.
                    String selection = COLUMN_ROOM_TYPE + " = " + roomType;
                    Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, null);
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex(COLUMN_MUSIC_PATH));
                        files.add(filePath);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return files;
            }
        });
    }
    /**
     * 获取某个用户的隐藏歌曲列表
     */
    public List<MusicItem> getHiddenMusics() {
        return submit(new Callable<List<MusicItem>>() {
            @Override
            public List<MusicItem> call() throws Exception {
                // The room type is fetched when the task runs, not when getHiddenMusics is called.
                final int roomType = MusicPlaylistManager.getOppositeRoomType();
                List<MusicItem> files = new ArrayList<>();
                try {
                    String selection = COLUMN_ROOM_TYPE + " = " + roomType;
                    Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, null, null, null, null);
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex(COLUMN_MUSIC_PATH));
                        MusicItem musicItem = new MusicItem();
                        musicItem.setSongId(filePath);
                        // The title comes from the stored path: StorageUtil.getFileName takes its
                        // file name and MusicTextHelper.stripTag processes it. Only the song id
                        // and title are set on each item.
                        String name = StorageUtil.getFileName(musicItem.getSongId());
                        String title = MusicTextHelper.stripTag(name);
                        musicItem.setTitle(title);
                        files.add(musicItem);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return files;
            }
        });
    }


    /**
     * 添加列表
     */
    public void addPaths(final int roomType, final List<String> paths) {
        // Null or empty input returns without submitting a task.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                SQLiteStatement statement = null;
                try {
                    // One compiled statement is reused for every path, and its three parameters
                    // are rebound each time.
                    String sql = "INSERT INTO " + TABLE_NAME + " (" + COLUMN_ROOM_TYPE + ", " + COLUMN_MUSIC_PATH + ", " + COLUMN_DRAG_SORT_ID + ") VALUES (?, ?, ?);";
                    statement = mSQLiteDatabase.compileStatement(sql);
                    int index = 0;
                    for (String path : paths) {
                        // index counts from 1 on every call, so the drag sort id is the path's
                        // position in this list. For example, paths [a, b, c] get 1, 2, 3, and a
                        // later call starts again at 1.
                        index++;
                        statement.clearBindings();
                        statement.bindLong(1, roomType);
                        statement.bindString(2, path);
                        statement.bindLong(3, index);
                        try {
                            // A failed insert, such as a path already stored under this room type,
                            // is skipped and the loop moves on to the next path.
                            statement.executeInsert();
                        } catch (Exception e) {
                            continue;
                        }
                    }
                } catch (Exception e) {
                    // The outer catch covers a failure to compile the statement, and finally
                    // closes the statement in every case.
                    e.printStackTrace();
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
            }
        });
    }

    /**
     * 添加实际收藏列表
     */
    public void addMusics(List<MusicItem> files) {
        // Each MusicItem is converted to its song id, and those ids are stored as paths under the
        // opposite room type. The cast requires every element to be a MusicItem.
        addPaths(MusicPlaylistManager.getOppositeRoomType(), DataUtils.convertListByItemValue(files, new DataUtils.IListConvertor() {
            @Override
            public Object onItemConvert(Object o) {
                return ((MusicItem) o).getSongId();
            }
        }));
    }

    /**
     * 删除列表文件
     */
    public void removePath(final int roomType, final String file) {
        submit(new Runnable() {
            @Override
            public void run() {
                // The room type is concatenated, but the path is bound as an argument, so paths
                // containing quotes or other SQL characters match as plain text.
                String whereClause = COLUMN_ROOM_TYPE + " = " + roomType + " and " + COLUMN_MUSIC_PATH + " = ?";
                String[] whereArgs = {file};
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
            }
        });
    }

    /**
     * 移除用户隐藏列表
     */
    public void removePath(final String file) {
        // Applies the two-argument form to the room type returned by getOppositeRoomType().
        removePath(MusicPlaylistManager.getOppositeRoomType(), file);
    }

    /**
     * 清空指定用户级别的收藏歌曲列表
     */
    public void removeAllForUser(final int roomType) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Deletes every path of the given room type; rows of other room types are kept.
                String whereClause = COLUMN_ROOM_TYPE + " = " + roomType;
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, null);
            }
        });
    }

    /**
     * 清空某个用户级别的收藏歌曲表
     */
    @Override
    public void deleteAll() {
        // Clears only the rows of the room type returned by getOppositeRoomType(); rows of other
        // room types remain.
        removeAllForUser(MusicPlaylistManager.getOppositeRoomType());
    }

    /**
     * 删除文件列表
     */
    public void removePaths(final int roomType, final HashSet<String> files) {
        // A null or empty set returns without submitting a task.
        if (files == null || files.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.beginTransaction();
                try {
                    for (String file : files) {
                        // Each removal goes through removePath(int, String), which calls submit
                        // itself. The transaction begun above is committed only if the loop
                        // finishes without an exception.
                        removePath(roomType, file);
                    }
                    mSQLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mSQLiteDatabase.endTransaction();
                }
            }
        });
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
