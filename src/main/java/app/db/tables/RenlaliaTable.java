/*
 * Caches user records in t_renlalia, one row per user_id, and serves them in pages of at most 24,
 * newest insert_dt first. saveUsers upserts by user_id and stores each user's online minutes in
 * the grade column. The three query methods filter by gender, plus a grade bound, an area pattern
 * or nothing more. Each takes an optional cut-off so a caller can page backwards by passing the
 * oldest insert_dt it already holds; 0 starts from the newest. deleteUsersByGender clears one
 * gender, or the whole table when given 0.
 */
package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import renlalia.model.RenlaliaUserItem;

public class RenlaliaTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // user_id is the primary key, so the replace in saveUsers keeps one row per user and a
        // later save of the same user overwrites every column.
        values.put("user_id", "integer");
        values.put("gender", "integer");
        values.put("birthday", "text");
        values.put("insert_dt" , "bigint");
        values.put("user_name", "text");
        values.put("field_area", "text");
        values.put("field_voice_intro", "integer");
        values.put("grade", "integer");
        String constraints = "primary key(user_id)";

        DatabaseUtil.createTable(db, getTableName(), values, constraints);
    }

    public void saveUsers(final List<RenlaliaUserItem> list) {
        // Null or empty lists are ignored and nothing is submitted.
        if (list == null || list.isEmpty()) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                for (RenlaliaUserItem data : list) {
                    ContentValues values = new ContentValues();
                    values.put("user_id", data.getUserId());
                    values.put("user_name", data.getUserName());
                    values.put("gender", data.getGender());
                    values.put("birthday", data.getBirthday());
                    values.put("insert_dt", data.getInsertDate());
                    values.put("field_area", data.getArea());
                    values.put("field_voice_intro", data.getVoiceIntroState());
                    // grade receives getOnlineMinutes, and the queries map it back through
                    // setOnlineMinutes, so a grade filter compares minutes.
                    values.put("grade", data.getOnlineMinutes());

                    /*保存用户个人信息*/
                    mSQLiteDatabase.replace(getTableName(), null, values);
                }
            }
        });
    }

    public List<RenlaliaUserItem> queryUsersByGenderGrade(final int gender, final long grade, final long date) {
        return submit(new Callable<List<RenlaliaUserItem>>() {
            @Override
            public List<RenlaliaUserItem> call() throws Exception {
                // When nothing matches, an empty list is returned rather than null.
                List<RenlaliaUserItem> list = new ArrayList<>();

                StringBuilder builder = new StringBuilder();
                // Produces "gender = ? AND grade < ?" with the arguments in the same order. The
                // grade bound is strict, so passing 60 returns only users stored with fewer than
                // 60.
                builder.append("gender").append(" = ? AND ").append("grade").append(" < ?");
                String[] selectionArgs = {String.valueOf(gender), String.valueOf(grade)};

                // A nonzero date appends a third placeholder and rebuilds the argument array so
                // placeholders and arguments stay equal in number; 0 turns the cut-off off.
                if (date != 0) {
                    builder.append(" and ").append("insert_dt").append(" < ?");//只取插入时间早于 date 的用户
                    selectionArgs = new String[]{String.valueOf(gender), String.valueOf(grade), String.valueOf(date)};
                }

                // "0,24" means offset 0 and at most 24 rows. Example: a first call with date 0
                // returns rows with insert_dt 900 down to 500. Calling again with 500 returns only
                // rows below 500, so rows sharing exactly 500 with the boundary are not returned
                // on either page.
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, builder.toString(), selectionArgs, null, null, "insert_dt DESC", "0,24");
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int userGender = cursor.getInt(cursor.getColumnIndex("gender"));
                    String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                    String userField = cursor.getString(cursor.getColumnIndex("field_area"));
                    int fieldVoiceIntro = cursor.getInt(cursor.getColumnIndex("field_voice_intro"));
                    long insertDt = cursor.getLong(cursor.getColumnIndex("insert_dt"));
                    int userGrade = cursor.getInt(cursor.getColumnIndex("grade"));

                    RenlaliaUserItem item = new RenlaliaUserItem();

                    item.setUserId(userId);
                    item.setUserName(userName);
                    item.setGender(userGender);
                    item.setBirthday(birthday);
                    item.setArea(userField);
                    item.setVoiceIntroState(fieldVoiceIntro);
                    item.setInsertDate(insertDt);
                    item.setOnlineMinutes(userGrade);
                    list.add(item);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return list;
            }
        });
    }

     public List<RenlaliaUserItem> queryUsersByGenderTime(final int gender,final long time) {
       return submit(new Callable<List<RenlaliaUserItem>>() {
            @Override
            public List<RenlaliaUserItem> call()  {
                List<RenlaliaUserItem> list = new ArrayList<>();

                String as;
                String[] selectionArgs;
                // This is the same paging rule as queryUsersByGenderGrade with gender as the only
                // filter. time 0 returns the newest 24 users of that gender, and a nonzero time
                // adds the strict insert_dt bound.
                if (time != 0) {
                    as = "gender = ? AND insert_dt < ?";
                    selectionArgs= new String[] {String.valueOf(gender),String.valueOf(time)};
                } else {
                    as = "gender=?";
                    selectionArgs= new String[] {String.valueOf(gender)};
                }

                //order by insert_dt descending
                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, as, selectionArgs, null, null, "insert_dt DESC", "0,24");
                // Every stored column is copied back into a fresh item, with grade restored as
                // online minutes, so items match what saveUsers wrote.
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int UserGender = cursor.getInt(cursor.getColumnIndex("gender"));
                    String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                    String userField = cursor.getString(cursor.getColumnIndex("field_area"));
                    int fieldVoiceIntro = cursor.getInt(cursor.getColumnIndex("field_voice_intro"));
                    long insertDt = cursor.getLong(cursor.getColumnIndex("insert_dt"));
                    int userGrade = cursor.getInt(cursor.getColumnIndex("grade"));

                    RenlaliaUserItem item = new RenlaliaUserItem();

                    item.setUserId(userId);
                    item.setUserName(userName);
                    item.setGender(UserGender);
                    item.setBirthday(birthday);
                    item.setArea(userField);
                    item.setVoiceIntroState(fieldVoiceIntro);
                    item.setInsertDate(insertDt);
                    item.setOnlineMinutes(userGrade);
                    list.add(item);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return list;
            }

        });
    }


    public List<RenlaliaUserItem> queryUsersByGenderArea(final int gender,final String area, final long date) {
        return submit(new Callable<List<RenlaliaUserItem>>() {
            @Override
            public List<RenlaliaUserItem> call() throws Exception {
                List<RenlaliaUserItem> list = new ArrayList<>();

                StringBuilder builder = new StringBuilder();
                // area is bound as the LIKE pattern exactly as given. Without % or _ in it, only
                // whole values match, and SQLite ignores ASCII letter case in that match.
                builder.append("gender").append(" = ? and ").append("field_area").append(" LIKE ?") ;
                String[] selectionArgs = {String.valueOf(gender), area};

                // This is the same optional insert_dt cut-off as the grade query; it extends both
                // the clause and the argument array together.
                if (date != 0) {
                        builder.append(" and ").append("insert_dt").append(" < ?");//只取插入时间早于 date 的用户
                        selectionArgs = new String[]{String.valueOf(gender), area, String.valueOf(date)};
                }

                Cursor cursor = mSQLiteDatabase.query(getTableName(), null, builder.toString(), selectionArgs, null, null, "insert_dt DESC", "0,24");
                while (cursor.moveToNext()) {
                    int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                    String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                    int userGender = cursor.getInt(cursor.getColumnIndex("gender"));
                    String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
                    String userArea = cursor.getString(cursor.getColumnIndex("field_area"));
                    int fieldVoiceIntro = cursor.getInt(cursor.getColumnIndex("field_voice_intro"));
                    long insertDt = cursor.getLong(cursor.getColumnIndex("insert_dt"));
                    int userGrade = cursor.getInt(cursor.getColumnIndex("grade"));

                    RenlaliaUserItem item = new RenlaliaUserItem();

                    item.setUserId(userId);
                    item.setUserName(userName);
                    item.setGender(userGender);
                    item.setBirthday(birthday);
                    item.setArea(userArea);
                    item.setVoiceIntroState(fieldVoiceIntro);
                    item.setInsertDate(insertDt);
                    item.setOnlineMinutes(userGrade);
                    list.add(item);
                }

                if (cursor != null) {
                    cursor.close();
                }

                return list;
            }
        });
    }

    public void deleteUsersByGender(final int gender) {
        submit(new Runnable() {
            @Override
            public void run() {
                String as;

                // gender 0 deletes every row, not only rows stored with gender 0.
                if (gender == 0) {
                    mSQLiteDatabase.delete(getTableName(), null, null);
                } else {
                    as = "gender = " + gender;
                    // gender is an int, so it is written straight into the clause instead of being
                    // bound as an argument.
                    mSQLiteDatabase.delete(getTableName(), as, null);
                }
            }
        });
    }

    @Override
    public String getTableName() {
        return "t_renlalia";
    }
}
