/*
 * Stores per-user placed-top flags for the message list, mapping MessageStatus objects to rows and
 * back. savePlacedTop and loadPlacedTops hand their work to submit, while toContentValues and
 * readPlacedTop are the two halves of the mapping. In both directions the status's unread-count
 * field carries the user_id key.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

import message.item.MessageStatus;

/**
 * 消息中置顶好友
 */

public class PlacedTopTable extends DataTable {

    @Override
    public String getTableName() {
        return "t_message_placed_top";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues columns = new ContentValues();
        columns.put("user_id", "integer");
        columns.put("is_placed_top", "tinyint");
        columns.put("placed_top_dt", "bigint");
        DatabaseUtil.createTable(database, "t_message_placed_top", columns, "primary key(user_id)");
    }

    public void savePlacedTop(MessageStatus status) {
        if (status == null)
            return;

        // A null status is ignored before anything is submitted.
        submit(() -> upsertPlacedTop(status));
    }

    private void upsertPlacedTop(MessageStatus status) {
        // The row key is the status's unread count, matching the user_id value written by
        // toContentValues.
        String whereCase = "user_id = " + status.getUnreadCount();
        Cursor cursor = mSQLiteDatabase.query(getTableName(), null, whereCase, null, null, null, null);
        ContentValues values = toContentValues(status);
        // A null or empty cursor means no row exists for this key yet, so the values are inserted;
        // otherwise the existing row is overwritten.
        if (cursor == null || cursor.getCount() <= 0) {
            mSQLiteDatabase.insert(getTableName(), null, values);
        }else {
            mSQLiteDatabase.update(getTableName(), values, whereCase, null);
        }

        if (cursor != null)
            cursor.close();

        // replace then writes the same values once more; since user_id is the primary key, a
        // single row remains for the key.
        mSQLiteDatabase.replace(getTableName(), null, values);
    }

    public List<MessageStatus> loadPlacedTops() {
        return submit(this::queryAllPlacedTops);
    }


    /**
     * Returns a raw List that holds one MessageStatus per stored row.
     */
    private List queryAllPlacedTops() throws Exception {
        List<MessageStatus> messageStatuses = new ArrayList<>();
        Cursor cursor = mSQLiteDatabase.query(getTableName(), null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            MessageStatus status = readPlacedTop(cursor);
            messageStatuses.add(status);
        }

        cursor.close();
        return messageStatuses;
    }

    private ContentValues toContentValues(MessageStatus status) {
        ContentValues values = new ContentValues();
        values.put("user_id", status.getUnreadCount());
        values.put("is_placed_top", status.isFlag() ? 1 : 0);
        values.put("placed_top_dt", status.getTimestamp());
        return values;
    }

    private MessageStatus readPlacedTop(Cursor cursor) {
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        int isPlacedTop = cursor.getInt(cursor.getColumnIndex("is_placed_top"));
        long placedTopDt = cursor.getLong(cursor.getColumnIndex("placed_top_dt"));
        MessageStatus status = new MessageStatus();
        status.setUnreadCount(userId);
        // Any stored value other than 1 reads back as an unset flag.
        status.setFlag(isPlacedTop == 1 ? true : false);
        status.setTimestamp(placedTopDt);
        return status;
    }

}
