/*
 * Keeps a history of recently used emoji, identified by emoji id, name and package id, each with
 * the time it was last saved. saveRecentEmoji refreshes that time for an existing entry or adds a
 * new one, getRecentEmojis returns the 24 most recently saved, and deleteRecentEmoji drops entries
 * by emoji id. All database work runs as tasks passed to the inherited submit method, and only
 * getRecentEmojis returns a task result.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.widget.emoji.type.EmojiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 描   述：最近使用采用的表情
 */
public class RecentEmojiTable extends DataTable {
    private static final String TABLE_NAME = "t_recent_emoji";
    private static final String COLUMN_EMOJI_ID = "emoji_id";//表情编号
    private static final String COLUMN_EMOJI_NAME = "emoji_name";//表情名称
    private static final String COLUMN_INSERT_TIME = "emoji_inserttime";//保存的时间
    private static final String COLUMN_PKG_ID = "pkg_id";//包id

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put(COLUMN_EMOJI_ID, "integer");
        columns.put(COLUMN_EMOJI_NAME, "text");
        columns.put(COLUMN_INSERT_TIME, "bigint");
        columns.put(COLUMN_PKG_ID, "integer");
        // No key constraint is passed, so the uniqueness of (id, name, package) depends on
        // saveRecentEmoji checking for a match before it inserts.
        DatabaseUtil.createTable(db, TABLE_NAME, columns, "");
    }

    /**
     * Returns false only for a null item; otherwise it returns true once the task is submitted.
     */
    public boolean saveRecentEmoji(final EmojiItem emojiItem) {
        if (emojiItem == null)
            return false;

        submit(new Runnable() {
            @Override
            public void run() {
                String[] whereArgs = {String.valueOf(emojiItem.getId()), emojiItem.getName(),
                        String.valueOf(emojiItem.getPkgId())};
                String select = COLUMN_EMOJI_ID + " = ? AND " + COLUMN_EMOJI_NAME + " = ? and " + COLUMN_PKG_ID + "=?";
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, select, whereArgs, null, null, null);
                ContentValues values = new ContentValues();
                values.put(COLUMN_EMOJI_ID, emojiItem.getId());
                values.put(COLUMN_EMOJI_NAME, emojiItem.getName());
                // Saving an emoji again rewrites its time with the current clock, which moves it
                // to the front of the order used by getRecentEmojis.
                values.put(COLUMN_INSERT_TIME, System.currentTimeMillis());
                values.put(COLUMN_PKG_ID, emojiItem.getPkgId());
                // A row with the same id, name and package is updated; otherwise a new row is
                // inserted.
                if (cursor.getCount() > 0) {
                    mSQLiteDatabase.update(TABLE_NAME, values, select, whereArgs);
                } else {
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
                }
                cursor.close();
            }
        });
        return true;
    }

    public boolean deleteRecentEmoji(final int emojiId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Matches on the emoji id alone, so entries with that id in every package are
                // deleted. The method returns true regardless of how many rows went.
                String whereClause = COLUMN_EMOJI_ID + " = ? ";
                String[] whereArgs = {String.valueOf(emojiId)};
                mSQLiteDatabase.delete(TABLE_NAME, whereClause, whereArgs);
            }
        });
        return true;
    }

    public List<EmojiItem> getRecentEmojis() {
        return submit(new Callable<List<EmojiItem>>() {
            @Override
            public List<EmojiItem> call() throws Exception {
                List<EmojiItem> emojis = new ArrayList<>();
                // The limit is appended to the order-by text, which ends up after ORDER BY in the
                // built query. At most 24 rows come back, newest first, and older rows stay in the
                // table.
                String orderBy = COLUMN_INSERT_TIME + " desc " + "limit 24";
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, orderBy);
                while (cursor.moveToNext()) {
                    int emojiID = cursor.getInt(cursor.getColumnIndex(COLUMN_EMOJI_ID));
                    String emojiName = cursor.getString(cursor.getColumnIndex(COLUMN_EMOJI_NAME));
                    int pkgId = cursor.getInt(cursor.getColumnIndex(COLUMN_PKG_ID));
                    emojis.add(new EmojiItem(pkgId, emojiID, emojiName));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return emojis;
            }
        });
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
