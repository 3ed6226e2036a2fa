/*
 * Records visited sources, each identified by a track type and a source id, with the time of the
 * latest visit, and pages through them newest first. saveTrack refreshes or adds an entry, then
 * removes the oldest one once a type holds more than 100 rows. importTracks loads room visits from
 * a JSON string. PageState carries the data: offset holds the track type, total the source id,
 * pageSize the _id, and lastUpdated the insert time. All database work runs as tasks passed to the
 * inherited submit method, and only getTracks returns a task result.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.settings.UserSettings;
import friend.model.PageState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描   述：用于保存我的足迹的的数据表
 */
public class TrackTable extends DataTable {

    private static final String TABLE_NAME = "t_my_track";
    private static final String COLUMN_TRACK_TYPE = "track_type";
    private static final String COLUMN_TRACK_SRC_ID = "track_src_id";
    private static final String COLUMN_TRACK_INFO = "track_info";
    private static final String COLUMN_INSERT_TIME = "insert_time";
    private static final String COLUMN_ID = "_id";


    /**
     * Track type that importTracks writes for every imported room entry.
     */
    private static final int TRACK_TYPE_ROOM = 0;

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put(COLUMN_TRACK_TYPE, "integer");
        columns.put(COLUMN_TRACK_SRC_ID, "text");
        columns.put(COLUMN_TRACK_INFO, "text");
        columns.put(COLUMN_INSERT_TIME, "bigint");
        columns.put(COLUMN_ID, "integer");
        // _id is the only key column, and neither saveTrack nor importTracks sets it. The pair
        // (type, source id) is therefore kept unique only by saveTrack's lookup.
        DatabaseUtil.createTable(db, TABLE_NAME, columns, "primary key(" + COLUMN_ID + ")");
    }

    public boolean saveTrack(final PageState pageState) {
        // Returns false only for a null pageState; otherwise it returns true once the task is
        // submitted, before the write has run.
        if (pageState == null)
            return false;

        submit(new Runnable() {
            @Override
            public void run() {
                String[] whereArgs = {String.valueOf(pageState.getOffset()), String.valueOf(pageState.getTotal())};
                String selection = COLUMN_TRACK_TYPE + " = ? " + "AND " + COLUMN_TRACK_SRC_ID + " = ? ";
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, selection, whereArgs, null, null, null);
                // The count is taken and the cursor closed before writing, so no cursor stays open
                // during the update or insert.
                int cursorCount = cursor.getCount();
                cursor.close();
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_INSERT_TIME, System.currentTimeMillis());
                // An existing entry only gets a new insert time, which moves it to the top of
                // getTracks. A new entry is inserted with its type and source id.
                if (cursorCount > 0) {
                    mSQLiteDatabase.update(TABLE_NAME, cv, selection, whereArgs);
                } else {
                    cv.put(COLUMN_TRACK_TYPE, pageState.getOffset());
                    cv.put(COLUMN_TRACK_SRC_ID, pageState.getTotal());
                    mSQLiteDatabase.insert(TABLE_NAME, null, cv);
                }

                // The cap is checked after the write, using getTrackCount. For example, with 100
                // rows of this type, adding a new source makes 101, which is more than 100, so
                // removeOldestTrack is submitted.
                int maxTracks = 100;
                if (getTrackCount(pageState.getOffset()) > maxTracks) {
                    removeOldestTrack(pageState.getOffset());
                }
            }
        });
        return true;
    }

    /**
     * Returns true whatever the outcome of parsing.
     */
    public boolean importTracks(final String jsonString) {
        submit(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonString);
                    // Expects an object whose "list" array holds elements with "roomID" and
                    // "roomViewTime". Each element becomes a room track, with roomID as the source
                    // id and roomViewTime, parsed as a long, as the insert time.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    int size = jsonArray.length();
                    for (int i = 0; i<size; i++) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(COLUMN_TRACK_TYPE, TRACK_TYPE_ROOM);
                        contentValues.put(COLUMN_TRACK_SRC_ID, jsonArray.getJSONObject(i).getInt("roomID"));
                        contentValues.put(COLUMN_INSERT_TIME, Long.parseLong(jsonArray.getJSONObject(i).getString("roomViewTime")));
                        // Entries are inserted without checking for existing rows of the same
                        // source, and the 100-row cap is not applied here.
                        mSQLiteDatabase.insert(TABLE_NAME, null, contentValues);
                    }
                    // The chat room setting is cleared only after every element has been inserted.
                    // A JSONException on any element leaves the earlier rows inserted and the
                    // setting unchanged.
                    UserSettings.setChatRoomRecentlyView("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    public void removeOldestTrack(final int trackType) {
        submit(new Runnable() {
            @Override
            public void run() {
                Cursor cursor;
                // Selects the smallest insert time for this type, limited to one row.
                cursor = mSQLiteDatabase.query(TABLE_NAME, new String[]{COLUMN_INSERT_TIME}, COLUMN_TRACK_TYPE + "= ? ", new String[]{String.valueOf(trackType)}, null, null,
                        COLUMN_INSERT_TIME + " asc", "1");
                if (cursor.moveToNext()) {
                    String[] whereArgs = {String.valueOf(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_TIME))), String.valueOf(trackType)};
                    // Deletes by time and type, so every row of this type that shares the oldest
                    // time is removed. For example, two rows both at time 5 are deleted together.
                    mSQLiteDatabase.delete(TABLE_NAME, COLUMN_INSERT_TIME + " = ? " + "AND " + COLUMN_TRACK_TYPE + " = ? ", whereArgs);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    public int getTrackCount(int trackType) {
        // Builds the selection for the inherited getLineCount. The type is an int, so it is
        // concatenated.
        String selection = COLUMN_TRACK_TYPE + " = " + trackType;
        return getLineCount(selection);
    }

    public boolean removeTrack(final int trackSourceId, final int trackType) {
        submit(new Runnable() {
            @Override
            public void run() {
                String[] whereArgs = {String.valueOf(trackSourceId), String.valueOf(trackType)};
                // Removes the entry for one source under one type; the source id is bound as a
                // string, matching the text column.
                mSQLiteDatabase.delete(TABLE_NAME, COLUMN_TRACK_SRC_ID + " = ? " + "AND " + COLUMN_TRACK_TYPE + " = ? ", whereArgs);
            }
        });
        return true;
    }


    /**
     * @return 按插入时间倒序，最多25条
     */
    public List<PageState> getTracks(final long lastInsertTime, final int trackType) {
        return submit(new Callable<List<PageState>>() {
            @Override
            public List<PageState> call() throws Exception {
                List<PageState> mHotKeys = new ArrayList<PageState>(0);
                // For paging, pass the insert time of the last item received to get the next older
                // page. The comparison is strict, so that item is not repeated: with times 90, 80
                // and 70, lastInsertTime 80 returns only 70. The first page needs a time later
                // than any stored one.
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, COLUMN_TRACK_TYPE + " = ? " + "AND " + COLUMN_INSERT_TIME + " < ?  ",
                        new String[]{String.valueOf(trackType), String.valueOf(lastInsertTime)}, null, null,
                        COLUMN_INSERT_TIME + " desc " + "limit 25");
                while (cursor.moveToNext()) {
                    // This value is the row's _id, not a time, and it is stored in pageSize.
                    int insertTime = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    PageState pageState = new PageState();
                    pageState.setPageSize(insertTime);
                    // The text source id column is read back with getInt.
                    pageState.setTotal(cursor.getInt(cursor.getColumnIndex(COLUMN_TRACK_SRC_ID)));
                    pageState.setOffset(cursor.getInt(cursor.getColumnIndex(COLUMN_TRACK_TYPE)));
                    pageState.setLastUpdated(cursor.getLong(cursor.getColumnIndex(COLUMN_INSERT_TIME)));
                    mHotKeys.add(pageState);
                }
                cursor.close();
                return mHotKeys;
            }
        });
    }

    public boolean removeTracksByType(final int trackType) {
        submit(new Runnable() {
            @Override
            public void run() {
                String[] whereArgs = {String.valueOf(trackType)};
                // Removes every track of the given type and returns true once the task is
                // submitted.
                mSQLiteDatabase.delete(TABLE_NAME, COLUMN_TRACK_TYPE + " = ? ", whereArgs);
            }
        });
        return true;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
