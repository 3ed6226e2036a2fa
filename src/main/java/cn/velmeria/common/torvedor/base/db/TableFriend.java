/*
 * Keeps one row per friend in t_friend_info, keyed by user_id. The write methods and
 * loadAllFriendWithType hand their database work to submit from DataTable, through the shared
 * mSQLiteDatabase. getChatBackground instead queries mSQLiteDatabase directly on the calling
 * thread. Rows are built from Friend objects and rebuilt into new Friend objects on load. Chat
 * backgrounds are read from a JSON text column and returned as user id, type and data triples.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.Combo3;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class TableFriend extends DataTable {

    private static final String TABLE_FRIEND_INFO   = "t_friend_info";
    private static final String FIELD_USER_ID       = "user_id";
    public static final String FIELD_USER_NAME      = "user_name";
    private static final String FIELD_FRIEND_TYPE   = "friend_type";
    private static final String FIELD_ADD_TIME      = "add_time";
    private static final String FIELD_XING_FRIEND   = "xing_friend";

    /**
     * Holds a JSON object with bg_type and bg_data keys and is read only by getChatBackground.
     */
    @Deprecated
    private static final String FIELD_CHAT_BG       = "chat_bg"; // 聊天背景

    @Override
    public void createTable(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put(FIELD_USER_ID,       "integer");
        values.put(FIELD_USER_NAME,     "text");
        values.put(FIELD_FRIEND_TYPE,   "integer");
        values.put(FIELD_ADD_TIME,      "bigint");
        values.put(FIELD_XING_FRIEND,   "integer");

        // user_id is the primary key, so the table holds at most one row per user, and the replace
        // calls in saveFriendInfo match on it.
        DatabaseUtil.createTable(database, TABLE_FRIEND_INFO, values, "primary key(" + FIELD_USER_ID + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_FRIEND_INFO;
    }

    public void saveFriendInfo(final Friend friend) {
        if (friend == null) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                ContentValues contentValues = new ContentValues();
                contentValues.put(FIELD_USER_ID,        friend.getUserId());
                contentValues.put(FIELD_USER_NAME,      friend.getUserName());
                contentValues.put(FIELD_FRIEND_TYPE,    friend.getFriendType());
                contentValues.put(FIELD_ADD_TIME,       friend.getAddFriendTime());
                contentValues.put(FIELD_XING_FRIEND,    friend.getIsXingFriend());
                // replace deletes any row with the same user_id and inserts this one, so saving a
                // friend twice leaves one row holding the latest values.
                mSQLiteDatabase.replace(TABLE_FRIEND_INFO, null, contentValues);
            }
        });
    }

    public void saveFriendInfo(final List<Friend> friendList) {
        if (friendList == null || friendList.isEmpty()) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                // Rows are replaced one at a time in list order, so if the list holds the same
                // user id twice, the later entry wins; null entries are skipped.
                for (Friend friend : friendList) {
                    if (friend == null) continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put(FIELD_USER_ID,        friend.getUserId());
                    contentValues.put(FIELD_USER_NAME,      friend.getUserName());
                    contentValues.put(FIELD_FRIEND_TYPE,    friend.getFriendType());
                    contentValues.put(FIELD_ADD_TIME,       friend.getAddFriendTime());
                    contentValues.put(FIELD_XING_FRIEND,    friend.getIsXingFriend());

                    mSQLiteDatabase.replace(TABLE_FRIEND_INFO, null, contentValues);
                }
            }
        });
    }

    public void removeFriend(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // The id is concatenated into the clause, so userId 42 gives "user_id = 42", which
                // deletes at most one row because user_id is the key.
                String where = FIELD_USER_ID + " = " + userId;
                mSQLiteDatabase.delete(TABLE_FRIEND_INFO, where, null);
            }
        });
    }

    /**
     * Only the columns present in value change, and its keys must be column names of this table;
     * if no row has this user id, nothing is written.
     */
    public void updateFriend(final int userId, final ContentValues value) {
        submit(new Runnable() {
            @Override
            public void run() {
                String where = FIELD_USER_ID + " = " + userId;
                mSQLiteDatabase.update(TABLE_FRIEND_INFO, value, where, null);
            }
        });
    }

    public void removeFriendByType(final int friendType) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Deletes every friend of the given type in one statement, e.g. "friend_type = 3"
                // for type 3.
                String where = FIELD_FRIEND_TYPE + " = " +friendType;
                mSQLiteDatabase.delete(TABLE_FRIEND_INFO, where, null);
            }
        });
    }

    public List<Friend> loadAllFriendWithType(final int friendType) {
        return submit(new Callable<List<Friend>>() {
            @Override
            public List<Friend> call() throws Exception {
                List<Friend> friends = new ArrayList<>();
                Cursor cursor;
                String where = FIELD_FRIEND_TYPE + " = " + friendType;
                // All columns are selected; when no friend has this type, the loop never runs and
                // the returned list is empty, not null.
                cursor = mSQLiteDatabase.query(TABLE_FRIEND_INFO, null, where, null, null, null, null);

                while (cursor.moveToNext()) {
                    int userId      =       cursor.getInt(cursor.getColumnIndex(FIELD_USER_ID));
                    String userName =       cursor.getString(cursor.getColumnIndex(FIELD_USER_NAME));
                    long addTime    =       cursor.getLong(cursor.getColumnIndex(FIELD_ADD_TIME));
                    int xingFriend  =       cursor.getInt(cursor.getColumnIndex(FIELD_XING_FRIEND));

                    Friend friend = new Friend(userId);
                    friend.setUserName(userName);
                    // friend_type is not read back from the row; the argument is used, since the
                    // where clause means every returned row has that type.
                    friend.setFriendType(friendType);
                    friend.setAddFriendTime(addTime);
                    friend.setIsXingFriend(xingFriend);
                    friends.add(friend);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return friends;
            }
        });
    }

    public List<Combo3<Integer, Integer, String>> getChatBackground() {
        // The result is never null: it is empty when nothing matches, and entries collected before
        // any failure are kept.
        List<Combo3<Integer, Integer, String>> result = new ArrayList<>();

        try {
            String selection = FIELD_CHAT_BG + " is not NULL";
            Cursor cursor = mSQLiteDatabase.query(TABLE_FRIEND_INFO, new String[]{FIELD_USER_ID, FIELD_CHAT_BG},
                    selection, null, null, null, null);

            while (cursor.moveToNext()) {
                String chatBkgInfo = cursor.getString(1);

                if (chatBkgInfo == null) continue;

                int userId = cursor.getInt(0);
                // Any exception here, such as text that is not JSON or a missing bg_type or
                // bg_data key, jumps to the catch and ends the loop, so later rows are not read.
                // For user 7 holding {"bg_type":2,"bg_data":"x"}, the entry is (7, 2, "x").
                JSONObject obj = new JSONObject(chatBkgInfo);
                int bgType = obj.getInt("bg_type");
                String bgUrl = obj.getString("bg_data");

                result.add(new Combo3<Integer, Integer, String>(userId, bgType, bgUrl));
            }

            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
