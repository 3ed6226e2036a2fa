/*
 * Stores saved login accounts in table t_account, one row per user_id, using the inherited submit
 * and mSQLiteDatabase for every query and update. active_dt holds seconds since the epoch and is
 * set by saveAccount, clearCurrentAccount and touchAccount, so ordering by active_dt follows when
 * each row was last written or touched. loadEarliestAccount and loadAccounts read that order in
 * opposite directions. Deletes and password clears match on account name and type, while name,
 * password and activity updates match on user_id.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import common.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AccountTable extends DataTable {
    @Override
    public String getTableName() {
        return "t_account";
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues columns = new ContentValues();
        columns.put("account", "text");
        columns.put("account_type", "integer");
        columns.put("pwd", "text");
        columns.put("active_dt", "integer");
        columns.put("user_id", "integer");
        columns.put("user_name", "text");
        // Each key of columns is a column name and each value its SQL type. user_id is the primary
        // key, which lets replace in saveAccount and clearCurrentAccount overwrite an existing row
        // for the same user.
        DatabaseUtil.createTable(db, getTableName(), columns, "primary key(user_id)");
    }

    public AccountInfo loadEarliestAccount() {
        return submit(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                // Ascending active_dt with limit 1 picks the row written or touched longest ago,
                // which can be the user_id 0 row from clearCurrentAccount; on an empty table
                // moveToNext fails and null is returned.
                Cursor cursor = mSQLiteDatabase.rawQuery("select * from t_account order by active_dt asc limit 1", null);
                AccountInfo accountInfo = null;
                if (cursor.moveToNext()) {
                    String accountName = cursor.getString(cursor.getColumnIndex("account"));
                    int accountType = cursor.getInt(cursor.getColumnIndex("account_type"));
                    String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    accountInfo = new AccountInfo(userId, userName, accountName, accountType, pwd);
                }
                if (cursor != null) {
                    cursor.close();
                }
                return accountInfo;
            }
        });
    }

    public List<AccountInfo> loadAccounts() {
        return submit(new Callable<List<AccountInfo>>() {
            @Override
            public List<AccountInfo> call() throws Exception {
                List<AccountInfo> accounts = new ArrayList<>(6);
                // Newest first by active_dt; a row written by clearCurrentAccount is read like any
                // other, giving an entry with user id 0 and no account, password or name. An empty
                // table gives an empty list.
                Cursor cursor = mSQLiteDatabase.query("t_account", null, null, null, null, null, "active_dt desc", null);
                while (cursor.moveToNext()) {
                    String accountName = cursor.getString(cursor.getColumnIndex("account"));
                    int accountType = cursor.getInt(cursor.getColumnIndex("account_type"));
                    String pwd = cursor.getString(cursor.getColumnIndex("pwd"));
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    AccountInfo accountInfo = new AccountInfo(userId, userName, accountName, accountType, pwd);
                    accounts.add(accountInfo);
                }

                if (cursor != null) {
                    cursor.close();
                }
                return accounts;
            }
        });
    }

    public void saveAccount(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("account", accountInfo.getAccount());
                values.put("account_type", accountInfo.getAccountType());
                values.put("pwd", accountInfo.getPassword());
                // Milliseconds divided by 1000 give whole seconds, e.g. 5_999 ms stores 5.
                values.put("active_dt", System.currentTimeMillis() / 1000);
                values.put("user_id", accountInfo.getUserId());
                values.put("user_name", accountInfo.getUserName());

                // replace removes any row with the same user_id before inserting, so saving an
                // existing user refreshes all its columns and its active_dt instead of adding a
                // second row.
                mSQLiteDatabase.replace("t_account", null, values);
            }
        });
    }

    public void clearCurrentAccount() {
        submit(new Runnable() {
            @Override
            public void run() {
                // Row with user id 0 marks that no account is currently active
                ContentValues values = new ContentValues();
                // Only user_id and active_dt are set, so the other columns of this row are null;
                // repeated calls replace the same user_id 0 row and update its active_dt.
                values.put("user_id", 0);
                values.put("active_dt", System.currentTimeMillis() / 1000);

                mSQLiteDatabase.replace("t_account", null, values);
            }
        });
    }

    public boolean updateUserName(UserCard userCard) {
        if (userCard == null) {
            return false;
        }

        // Cards of type 2 are reported as not updated, and no database work is submitted for them.
        if (userCard.getCardType() == 2) {
            return false;
        }

        Boolean result = submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The user id is appended into the clause rather than bound as an argument.
                String where = "user_id = " + userCard.getUserId();

                ContentValues values = new ContentValues();
                values.put("user_name", userCard.getUserName());
                int row = mSQLiteDatabase.update("t_account", values, where, null);
                // True only when at least one row had that user_id, so a user with no saved row
                // returns false.
                return row > 0;
            }
        });

        return result;
    }

    public boolean deleteAccount(final String account, final int accountType) {
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "account = ? and account_type = ?";
                // The Android delete and update calls take only string arguments, so the account
                // type is passed as its decimal text; a row matches only when both name and type
                // match.
                String[] whereArgs = new String[]{account, String.valueOf(accountType)};
                mSQLiteDatabase.delete("t_account", where, whereArgs);
            }
        });
        // True is returned once the delete has been submitted, whether or not any row matched.
        return true;
    }

    public boolean deleteAccount(AccountInfo accountInfo) {
        if (accountInfo != null) {
            // Delegates to the name-and-type overload; false only for a null account.
            deleteAccount(accountInfo.getAccount(), accountInfo.getAccountType());
            return true;
        } else {
            return false;
        }
    }

    public boolean clearPassword(final String account, final int accountType) {
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "account = ? and account_type = ?";
                String[] whereArgs = new String[]{account, String.valueOf(accountType)};

                ContentValues values = new ContentValues();
                // The password becomes an empty string, not null, and the row stays, so the
                // account still appears in loadAccounts.
                values.put("pwd", "");
                mSQLiteDatabase.update("t_account", values, where, whereArgs);
            }
        });
        // Like deleteAccount, this returns true without checking how many rows changed.
        return true;
    }

    public boolean clearPassword(AccountInfo accountInfo) {
        if (accountInfo != null) {
            clearPassword(accountInfo.getAccount(), accountInfo.getAccountType());
            return true;
        } else {
            return false;
        }
    }

    public void updatePassword(final int userId, final String pwd) {
        submit(new Runnable() {
            @Override
            public void run() {
                String where = "user_id=?";
                String[] whereArgs = new String[]{String.valueOf(userId)};

                ContentValues values = new ContentValues();
                values.put("pwd", pwd);
                // Only the row with this user_id changes; active_dt is left as it was, so the
                // order in loadAccounts does not move.
                mSQLiteDatabase.update("t_account", values, where, whereArgs);
            }
        });
    }

    public boolean touchAccount(final AccountInfo accountInfo) {
        if (accountInfo != null) {
            submit(new Runnable() {
                @Override
                public void run() {
                    String where = "user_id=?";
                    String[] whereArgs = new String[]{String.valueOf(accountInfo.getUserId())};

                    ContentValues values = new ContentValues();
                    // Refreshing active_dt moves this account to the front of loadAccounts and
                    // away from loadEarliestAccount; nothing changes if no row has this user id.
                    values.put("active_dt", System.currentTimeMillis() / 1000L);
                    mSQLiteDatabase.update("t_account", values, where, whereArgs);
                }
            });
            return true;
        }

        // Also returns true when accountInfo is null, where nothing is submitted.
        return true;
    }

    public int countAccounts() {
        Integer count = submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                SQLiteStatement statement = mSQLiteDatabase.compileStatement("select count(*) from t_account");
                try {
                    // count(*) is read as a long and narrowed to int; the count includes any
                    // user_id 0 row from clearCurrentAccount.
                    return (int) statement.simpleQueryForLong();
                } finally {
                    statement.close();
                }
            }
        });
        return count;
    }

    public boolean hasAccount(final String accountName) {
        Boolean result = submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String selection = "account=?";
                String[] selectionArgs = new String[]{accountName};
                // Matches on account name alone, ignoring account type; the cursor is used only
                // for its row count.
                Cursor query = mSQLiteDatabase.query("t_account", null, selection, selectionArgs, null, null, null);
                boolean result = query.getCount() > 0;
                query.close();
                return result;
            }
        });
        return result;
    }
}
