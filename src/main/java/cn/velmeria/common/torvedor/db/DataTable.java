package cn.velmeria.common.torvedor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Callable;

/**
 * One table of a Database. Writes handed to submit(Runnable) are queued on the database's own
 * thread; submit(Callable) waits there for its result.
 */
public abstract class DataTable {
    protected final String TAG = getClass().getSimpleName();
    protected SQLiteDatabase mSQLiteDatabase;
    private Database mDatabase;

    public abstract void createTable(SQLiteDatabase database);

    public abstract String getTableName();

    void attach(Database database, SQLiteDatabase sqLiteDatabase) {
        mDatabase = database;
        mSQLiteDatabase = sqLiteDatabase;
    }

    public Database getDatabase() {
        return mDatabase;
    }

    /**
     * Called once the database holding this table is open, with the versions it was opened
     * from and to (equal when nothing was upgraded).
     */
    public void onGlobalInitComplete(int oldVersion, int newVersion) {
    }

    public void deleteAll() {
        submit(new Runnable() {
            @Override
            public void run() {
                mSQLiteDatabase.delete(getTableName(), null, null);
            }
        });
    }

    /**
     * The number of this table's rows that match the selection (all rows for null).
     */
    protected int getLineCount(final String selection) {
        Integer count = submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                String sql = "select count(*) from " + getTableName() + (selection == null ? "" : " where " + selection);
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                try {
                    return cursor.moveToFirst() ? cursor.getInt(0) : 0;
                } finally {
                    cursor.close();
                }
            }
        });
        return count == null ? 0 : count;
    }

    protected void submit(Runnable runnable) {
        if (mDatabase == null) {
            runnable.run();
        } else {
            mDatabase.submit(runnable);
        }
    }

    /**
     * Returns the callable's result, or null when it throws.
     */
    protected <T> T submit(Callable<T> callable) {
        if (mDatabase == null) {
            try {
                return callable.call();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return mDatabase.submit(callable);
    }
}
