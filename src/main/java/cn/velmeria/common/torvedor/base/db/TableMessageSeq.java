/*
 * Keeps a single stored counter, max_seq_id, in t_message_seq. insertIfneed seeds one row holding
 * 0 when the table is empty, updateMaxSeqId overwrites the value, and getMaxSeqId reads it back;
 * all three go through submit. updateMaxSeqId only updates existing rows, so it changes nothing
 * until insertIfneed has created the row.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.concurrent.Callable;

public class TableMessageSeq extends DataTable {
    public static final String TABLE_MESSAGE_SEQ                 = "t_message_seq";
    public static final String FIELD_MAX_SEQ_ID                  = "max_seq_id";

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_MAX_SEQ_ID, "integer");

        // No primary key is declared; the one-row rule is kept only by insertIfneed, which adds a
        // row only when none exists.
        DatabaseUtil.createTable(database, TABLE_MESSAGE_SEQ, contentValues, null);
    }

    @Override
    public String getTableName() {
        return TABLE_MESSAGE_SEQ;
    }

    public int getMaxSeqId() {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String sql = "select max( + " + FIELD_MAX_SEQ_ID + ") from " + getTableName();
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);

                // The value stays 0 when the query returns no row.
                int seqId = 0;
                if (cursor.moveToNext()) {
                    seqId = cursor.getInt(0);
                }
                cursor.close();

                return seqId;
            }
        });
    }

    public void insertIfneed() {
        submit(new Runnable() {
            @Override
            public void run() {
                // Any existing row counts, and the insert runs only when the table has zero rows,
                // so repeated calls add no second row.
                Cursor cursor = mSQLiteDatabase.query(TABLE_MESSAGE_SEQ, null, null, null, null, null, null);

                if (cursor.getCount() <= 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(FIELD_MAX_SEQ_ID, 0);
                    mSQLiteDatabase.insert(getTableName(), null, contentValues);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        });
    }

    public void updateMaxSeqId(final int maxSeqId) {
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD_MAX_SEQ_ID, maxSeqId);

                // A null where clause updates every row; with the single seeded row, this sets the
                // one stored value.
                mSQLiteDatabase.update(getTableName(), contentValues, null, null);
            }
        });
    }
}
