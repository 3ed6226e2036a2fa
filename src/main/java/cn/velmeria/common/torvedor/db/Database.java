package cn.velmeria.common.torvedor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * An SQLite file with its tables (getTables, plus any given to the constructor). Each database
 * has one thread on which its tables' submitted work runs in order.
 */
public abstract class Database {
    private final String mName;
    private final int mVersion;
    private final List<DataTable> mTables = new ArrayList<>();
    private final ExecutorService mExecutor;
    private volatile Thread mThread;
    private SQLiteDatabase mSQLiteDatabase;
    private int mOldVersion;

    public Database(Context context, String name, int version) {
        this(context, name, version, null);
    }

    public Database(Context context, String name, int version, List<DataTable> tables) {
        mName = name;
        mVersion = version;
        mTables.addAll(getTables());
        if (tables != null) {
            mTables.addAll(tables);
        }
        mExecutor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Database " + name);
            thread.setDaemon(true);
            mThread = thread;
            return thread;
        });
        mOldVersion = version;
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (DataTable table : mTables) {
                    table.createTable(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                mOldVersion = oldVersion;
                // Creates the tables that are new in this version; existing ones are kept.
                for (DataTable table : mTables) {
                    table.createTable(db);
                }
            }
        };
        mSQLiteDatabase = helper.getWritableDatabase();
        for (DataTable table : mTables) {
            table.attach(this, mSQLiteDatabase);
        }
    }

    public abstract List<DataTable> getTables();

    public String getName() {
        return mName;
    }

    public int getVersion() {
        return mVersion;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return mSQLiteDatabase;
    }

    void onInitComplete() {
        for (DataTable table : mTables) {
            table.onGlobalInitComplete(mOldVersion, mVersion);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends DataTable> T getDataTable(Class<T> tableClass) {
        for (DataTable table : mTables) {
            if (table.getClass() == tableClass) {
                return (T) table;
            }
        }
        return null;
    }

    public List<DataTable> getDataTables() {
        return mTables;
    }

    void submit(Runnable runnable) {
        mExecutor.execute(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the database thread and waits for the result; runs at once when already there.
     */
    <T> T submit(Callable<T> callable) {
        try {
            if (Thread.currentThread() == mThread) {
                return callable.call();
            }
            Future<T> future = mExecutor.submit(callable);
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Waits until the work queued so far has run.
     */
    public void waitForPending() {
        submit(() -> null);
    }

    /**
     * Closes the file once the work queued so far has run.
     */
    public void close() {
        mExecutor.execute(mSQLiteDatabase::close);
        mExecutor.shutdown();
    }
}
