/*
 * SQLite table of cached user profile fields keyed by user id, with friend relations stored as a
 * JSON array in one text column. Writes are handed to submit as runnables and work as an upsert:
 * update first, then insert when no row matched. Reads submit a callable that turns the row back
 * into a UserCard, parsing the relation JSON into UserRelationFriend entries. insertRelation
 * builds that JSON and passes it to the same upsert, so it replaces the whole stored relation
 * list.
 */
package cn.velmeria.common.torvedor.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User cards, one row per user id. The relations the user set with friends are kept as a JSON
 * array in user_relations.
 */
public class TableUserCard extends DataTable {

    private static final String TABLE_USER_CARD = "t_user_card";
    private static final String FIELD_USER_ID = "user_id";
    private static final String FIELD_USER_NAME = "user_name";
    private static final String FIELD_GENDER = "user_gender";
    private static final String FIELD_BIRTHDAY = "user_birthday";
    private static final String FIELD_AREA = "user_area";
    private static final String FIELD_SIGNATURE = "user_signature";
    private static final String FIELD_BG_URL = "user_bg_url";
    private static final String FIELD_AVATAR_STATE = "user_avatar_state";
    private static final String FIELD_VOICE_INTRO_STATE = "voice_intro_state";
    private static final String FIELD_CHAT_OPEN_STATE = "chat_open_state";
    private static final String FIELD_CALL_STATE = "call_state";
    private static final String FIELD_LAST_LOGIN_DT = "last_login_dt";
    /**
     * Holds JSON objects with the keys id, type and remark; loadUserCard reads back the same keys.
     */
    private static final String FIELD_RELATIONS = "user_relations";

    @Override
    public void createTable(SQLiteDatabase database) {
        // These values pair each column name with its SQL type for DatabaseUtil.createTable; they
        // are not row data.
        ContentValues values = new ContentValues();
        values.put(FIELD_USER_ID, "integer");
        values.put(FIELD_USER_NAME, "text");
        values.put(FIELD_GENDER, "integer");
        values.put(FIELD_BIRTHDAY, "integer");
        values.put(FIELD_AREA, "text");
        values.put(FIELD_SIGNATURE, "text");
        values.put(FIELD_BG_URL, "text");
        values.put(FIELD_AVATAR_STATE, "integer");
        values.put(FIELD_VOICE_INTRO_STATE, "integer");
        values.put(FIELD_CHAT_OPEN_STATE, "integer");
        values.put(FIELD_CALL_STATE, "integer");
        // bigint matches the long that loadUserCard reads with getLong.
        values.put(FIELD_LAST_LOGIN_DT, "bigint");
        values.put(FIELD_RELATIONS, "text");
        // user_id is the primary key, so a user has at most one row.
        DatabaseUtil.createTable(database, TABLE_USER_CARD, values, "primary key(" + FIELD_USER_ID + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_USER_CARD;
    }

    /**
     * Writes the given columns of the user's row, creating the row when there is none.
     */
    public void updateUserCard(final int userId, final ContentValues params) {
        // Null or empty params do nothing, and no row is created.
        if (params == null || params.size() == 0) {
            return;
        }
        submit(new Runnable() {
            @Override
            public void run() {
                String[] args = {String.valueOf(userId)};
                // update returns the number of rows changed. A result of 0 means this user has no
                // row yet, so the same columns are inserted with the id added.
                if (mSQLiteDatabase.update(TABLE_USER_CARD, params, FIELD_USER_ID + " = ?", args) <= 0) {
                    // params is copied so the caller's ContentValues does not gain user_id.
                    ContentValues values = new ContentValues(params);
                    values.put(FIELD_USER_ID, userId);
                    mSQLiteDatabase.insert(TABLE_USER_CARD, null, values);
                }
            }
        });
    }

    public void insertRelation(int userId, List<UserRelationFriend> relations) {
        // Null relations still write an empty array, which clears the stored relations.
        JSONArray array = new JSONArray();
        if (relations != null) {
            for (UserRelationFriend relation : relations) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", relation.getRelationId());
                    json.put("type", relation.getRelationType());
                    json.put("remark", relation.getRelationRemark());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                array.put(json);
            }
        }
        ContentValues params = new ContentValues();
        // Only the relations column is written, so the other fields of an existing row stay as
        // they are.
        params.put(FIELD_RELATIONS, array.toString());
        updateUserCard(userId, params);
    }

    /**
     * The stored card of the user, or null when none is stored.
     */
    public UserCard loadUserCard(final int userId) {
        // The query runs through submit and its outcome is returned here, so callers get the card
        // directly.
        return submit(new Callable<UserCard>() {
            @Override
            public UserCard call() throws Exception {
                Cursor cursor = mSQLiteDatabase.query(TABLE_USER_CARD, null, FIELD_USER_ID + " = ?",
                        new String[]{String.valueOf(userId)}, null, null, null);
                try {
                    // Only the first matching row is read; the primary key allows just one.
                    if (!cursor.moveToNext()) {
                        return null;
                    }
                    // Each field is looked up by column name, so the column order in the table
                    // does not matter.
                    UserCard card = new UserCard(userId);
                    card.setUserName(cursor.getString(cursor.getColumnIndex(FIELD_USER_NAME)));
                    card.setGenderType(cursor.getInt(cursor.getColumnIndex(FIELD_GENDER)));
                    card.setBirthday(cursor.getInt(cursor.getColumnIndex(FIELD_BIRTHDAY)));
                    card.setArea(cursor.getString(cursor.getColumnIndex(FIELD_AREA)));
                    card.setSignature(cursor.getString(cursor.getColumnIndex(FIELD_SIGNATURE)));
                    card.setBgUrl(cursor.getString(cursor.getColumnIndex(FIELD_BG_URL)));
                    card.setAvatarState(cursor.getInt(cursor.getColumnIndex(FIELD_AVATAR_STATE)));
                    card.setVoiceIntroState(cursor.getInt(cursor.getColumnIndex(FIELD_VOICE_INTRO_STATE)));
                    card.setChatOpenState(cursor.getInt(cursor.getColumnIndex(FIELD_CHAT_OPEN_STATE)));
                    card.setCallState(cursor.getInt(cursor.getColumnIndex(FIELD_CALL_STATE)));
                    card.setLastLoginDT(cursor.getLong(cursor.getColumnIndex(FIELD_LAST_LOGIN_DT)));
                    String relations = cursor.getString(cursor.getColumnIndex(FIELD_RELATIONS));
                    // A row that was never given relations has NULL here and loads without any
                    // relation entries added.
                    if (relations != null) {
                        // A parse error here escapes call(). Missing keys fall back to 0 or an
                        // empty string through the opt getters.
                        JSONArray array = new JSONArray(relations);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            UserRelationFriend relation = new UserRelationFriend();
                            relation.setRelationId(json.optInt("id"));
                            relation.setRelationType(json.optInt("type"));
                            relation.setRelationRemark(json.optString("remark"));
                            card.getUserRelationList().add(relation);
                        }
                    }
                    return card;
                } finally {
                    // Closed in finally, so the cursor is released on the empty-result return and
                    // on a parse error alike.
                    cursor.close();
                }
            }
        });
    }
}
