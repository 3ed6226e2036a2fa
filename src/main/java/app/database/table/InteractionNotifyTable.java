/*
 * Keeps interaction notifications in one SQLite table. Each row is tagged with the current
 * account's master id from MasterManager, and most queries filter on it. getLatestNotify,
 * getAllNotify, saveNotify and the mark and clear methods wrap their SQL in the base class's
 * submit. getTotalCount and getUnreadCount query mSQLiteDatabase directly, and saveNotify calls
 * getTotalCount from inside its own submitted callable. Rows become InteractionItem objects
 * through parseNotify, which fills in a missing name from UserCardLoader. Once the table reaches
 * 300 rows, saveNotify trims the current account's older rows.
 */
package app.database.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.cache.UserCardLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import message.content.InteractionItem;

public class InteractionNotifyTable extends DataTable {

    private static final String TABLE_NAME = "t_interaction_notify_info";

    /**
     * This is the primary key. Inserts never set it, so SQLite assigns it. The queries sort on it
     * descending to put the most recently inserted rows first.
     */
    private static final String COL_ID = "id_auto_increase";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_INVITER_ID = "praise_id";
    private static final String COL_INVITER_NAME = "praise_name";
    private static final String COL_INVITE_TIME = "praise_time";
    /**
     * 0 means unread and 1 means browsed. saveNotify writes 0, the mark methods write 1, and
     * getUnreadCount counts the 0 rows.
     */
    private static final String COL_IS_BROWSE = "is_browse";
    private static final String COL_NOTIFY_TYPE = "notify_type";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues table = new ContentValues();
        table.put(COL_ID, "integer");
        table.put(COL_USER_ID, "integer");
        table.put(COL_INVITER_ID, "integer");
        table.put(COL_INVITER_NAME, "text");
        table.put(COL_INVITE_TIME, "integer");
        table.put(COL_IS_BROWSE, "tinyint");
        table.put(COL_NOTIFY_TYPE, "tinyint");
        // The primary key is passed as a separate table constraint, not folded into the column
        // types in the map.
        String constraint = "primary key(" + COL_ID + ")";
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, table, constraint);
    }

    /**
     * Returns the newest row for the current account, or null when that account has no rows.
     */
    public InteractionItem getLatestNotify() {
        return submit(new Callable<InteractionItem>() {
            @Override
            public InteractionItem call() throws Exception {
                InteractionItem notify = null;
                // Locale.ROOT keeps the %d-formatted master id in ASCII digits whatever the device
                // locale, so the SQL stays valid.
                final String orderByLimitSql =
                        String.format(Locale.ROOT, "select * from %s where %s = %d order by %s desc limit 1", TABLE_NAME, COL_USER_ID, MasterManager.getMasterId(), COL_ID);
                final Cursor cursor = mSQLiteDatabase.rawQuery(orderByLimitSql, null);

                if (cursor.moveToFirst()) {
                    notify = parseNotify(cursor);
                }
                // The cursor is closed only after parseNotify has read the row, because
                // parseNotify reads through the cursor.
                cursor.close();
                return notify;
            }
        });
    }


    /**
     * Returns all of the current account's rows, newest first. The result is an empty list, not
     * null, when the account has none.
     */
    public List<InteractionItem> getAllNotify() {
        return submit(new Callable<List<InteractionItem>>() {
            @Override
            public List<InteractionItem> call() throws Exception {
                List<InteractionItem> notifies = new ArrayList<>(0);
                String sSelection = "select * from " + TABLE_NAME + " where " + COL_USER_ID + " = " + MasterManager.getMasterId() + " order by " + COL_ID + " desc";
                Cursor cursor = mSQLiteDatabase.rawQuery(sSelection, null);
                while (cursor.moveToNext()) {
                    notifies.add(parseNotify(cursor));
                }
                if (cursor != null) {
                    cursor.close();
                }
                return notifies;
            }
        });
    }

    public boolean saveNotify(final InteractionItem praiseNotify) {
        // A null item returns false without scheduling any database work.
        if (praiseNotify == null) {
            AppLogger.d(TAG, "saveInteractionNotifyInfo failed, InteractionNotify is null");
            return false;
        }

        return submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean ret = true;
                ContentValues contentValue = new ContentValues();
                contentValue.put(COL_USER_ID, MasterManager.getMasterId());
                contentValue.put(COL_INVITER_ID, praiseNotify.getPraiseId());
                contentValue.put(COL_INVITER_NAME, praiseNotify.getPraiseName());
                contentValue.put(COL_INVITE_TIME, praiseNotify.getPraiseTime());
                // Every saved notification starts unread, whatever browse state the passed item
                // carries.
                contentValue.put(COL_IS_BROWSE, 0);
                contentValue.put(COL_NOTIFY_TYPE, praiseNotify.getNotifyType());
                mSQLiteDatabase.insert(TABLE_NAME, null, contentValue);

                // getTotalCount counts rows for all accounts, but the delete only removes the
                // current account's rows whose id falls outside the newest 300 of the whole table.
                // For example, with 305 rows all belonging to this account, the 5 with the
                // smallest ids are deleted.
                if (ret && getTotalCount() >= 300) {
                    mSQLiteDatabase.execSQL("delete from " + TABLE_NAME + " where " + COL_USER_ID + " = " + MasterManager.getMasterId() + " and " + COL_ID + " not in " + "(select " + COL_ID + " from " + TABLE_NAME + " order by " + COL_ID + " desc limit 300)");
                }

                return ret;
            }
        });
    }

    /**
     * Schedules an update that sets every row of the current account to browsed.
     */
    public void markAllBrowsedAsync() {
        submit(() -> markAllBrowsed());
    }

    private void markAllBrowsed() {
        String selection = COL_USER_ID + " = " + MasterManager.getMasterId();
        ContentValues values = new ContentValues();
        values.put(COL_IS_BROWSE, 1);
        mSQLiteDatabase.update(TABLE_NAME, values, selection, null);
    }

    /**
     * Matches on the row id alone, with no account filter.
     */
    public void markBrowsed(int id) {
        submit(() -> markBrowsedById(id));
    }

    private void markBrowsedById(int id) {
        String selection = COL_ID + " = " + id;
        ContentValues values = new ContentValues();
        values.put(COL_IS_BROWSE, 1);
        mSQLiteDatabase.update(TABLE_NAME, values, selection, null);
    }

    /**
     * Schedules removal of the current account's rows only. The id is passed as a bound argument,
     * not concatenated into the SQL.
     */
    public void clearAllAsync() {
        submit(() -> deleteAllForUser());
    }

    private void deleteAllForUser() {
        String selection = COL_USER_ID + " = ?";
        String[] args = {String.valueOf(MasterManager.getMasterId())};
        mSQLiteDatabase.delete(TABLE_NAME, selection, args);
    }

    /**
     * @return 互动通知表的总数据条数
     */
    public int getTotalCount() {
        // Counts every row in the table regardless of account. saveNotify uses this count as its
        // trim threshold.
        final String csSelection = "select count(*) from " + TABLE_NAME;
        int count = 0;
        Cursor cursor = mSQLiteDatabase.rawQuery(csSelection, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the current account's rows whose browse flag is still 0. The query runs directly, not
     * through submit.
     */
    public int getUnreadCount() {
        int count = 0;
        String sSelection = "select count(*) from " + TABLE_NAME + " where " + COL_IS_BROWSE + " = 0 " + " and " + COL_USER_ID + " = " + MasterManager.getMasterId();
        Cursor cursor = mSQLiteDatabase.rawQuery(sSelection, null);
        if (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Reads each column by name, which relies on the callers selecting every column with select *.
     * When the stored name is empty, it loads the user card for the row's user id and takes its
     * name, unless the card type is 2. Otherwise the name stays as stored.
     */
    private InteractionItem parseNotify(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
        int userId = cursor.getInt(cursor.getColumnIndex(COL_USER_ID));
        int inviterId = cursor.getInt(cursor.getColumnIndex(COL_INVITER_ID));
        String inviterName = cursor.getString(cursor.getColumnIndex(COL_INVITER_NAME));
        int inviterTime = cursor.getInt(cursor.getColumnIndex(COL_INVITE_TIME));
        int isBrowse = cursor.getInt(cursor.getColumnIndex(COL_IS_BROWSE));
        int notifyType = cursor.getInt(cursor.getColumnIndex(COL_NOTIFY_TYPE));
        if (TextUtils.isEmpty(inviterName)) {
            UserCard userCard = UserCardLoader.load(inviterId, false);
            if (userCard != null && userCard.getCardType() != 2) {
                inviterName = userCard.getUserName();
            }
        }

        InteractionItem praiseNotify = new InteractionItem();
        praiseNotify.setId(id);
        praiseNotify.setUserId(userId);
        praiseNotify.setPraiseId(inviterId);
        praiseNotify.setPraiseName(inviterName);
        praiseNotify.setPraiseTime(inviterTime);
        praiseNotify.setBrowse(isBrowse);
        praiseNotify.setNotifyType(notifyType);
        return praiseNotify;
    }

    /**
     * Returns the same name that createTable used, so the base class and the queries refer to one
     * table.
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
