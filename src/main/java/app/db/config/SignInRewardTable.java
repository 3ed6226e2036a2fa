/*
 * Holds sign-in reward configuration rows keyed by the pair of sign-in number and reward id.
 * saveSignInRewards empties the table and inserts each given reward after converting it with
 * toContentValues. getSignInRewards reads all rows and maps each one through readReward. Both run
 * through the inherited submit against mSQLiteDatabase, and the read returns the Callable's
 * result.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;
import cn.velmeria.signin.model.SignInRewardInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 签到奖励信息
 */
public class SignInRewardTable extends DataTable {

    private static final String TABLE_NAME = "t_cfg_sign_in_reward";

    private static final String COLUMN_SIGN_IN_NUM   = "sign_in_num";
    private static final String COLUMN_REWARD_ID     = "reward_id";
    private static final String COLUMN_REWARD_COUNT  = "reward_count";
    private static final String COLUMN_TYPE          = "type";
    private static final String COLUMN_IS_LOOP       = "is_loop";
    private static final String COLUMN_UPDATE_DATE   = "update_date";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SIGN_IN_NUM, "integer");
        contentValues.put(COLUMN_REWARD_ID, "integer");
        contentValues.put(COLUMN_REWARD_COUNT, "integer");

        contentValues.put(COLUMN_TYPE, "integer");
        contentValues.put(COLUMN_IS_LOOP, "integer");
        contentValues.put(COLUMN_UPDATE_DATE, "text");
        // The composite key rejects a second row with the same sign-in number and reward id.
        // Android's insert reports such a conflict by returning -1 rather than throwing, so a
        // repeated pair within one save keeps only its first row.
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, contentValues, "primary key(" + COLUMN_SIGN_IN_NUM + "," + COLUMN_REWARD_ID + ")");
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public List<SignInRewardInfo> getSignInRewards() {
        return submit(new Callable<List<SignInRewardInfo>>() {
            @Override
            public List<SignInRewardInfo> call() throws Exception {
                return querySignInRewards();
            }

            public List<SignInRewardInfo> querySignInRewards() throws Exception {
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                List<SignInRewardInfo> rewardList = new ArrayList<>();
                while (cursor.moveToNext()){
                    rewardList.add(readReward(cursor));
                }
                if (cursor != null){
                    cursor.close();
                }
                return rewardList;
            }
        });
    }

    public void saveSignInRewards(final List<SignInRewardInfo> rewards) {
        // A null or empty list returns before the delete, so the stored rewards stay as they are.
        if (rewards == null || rewards.size() <= 0) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // Emptying the table first makes it match the given list. It also stops rewards
                // saved earlier from colliding with the primary key when they are sent again.
                mSQLiteDatabase.delete(TABLE_NAME,null,null);
                for (SignInRewardInfo info : rewards) {
                    ContentValues contentValues = toContentValues(info);
                    mSQLiteDatabase.insert(TABLE_NAME, null, contentValues);
                }
            }
        });
    }

    private SignInRewardInfo readReward(Cursor cursor) {
        // Inside the read loop, moveToNext has already succeeded, so the count is above zero
        // there. In that loop a null comes only from the catch branch below.
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        try {
            SignInRewardInfo info = new SignInRewardInfo();
            info.setSignInNum(cursor.getInt(cursor.getColumnIndex(COLUMN_SIGN_IN_NUM)));
            info.setRewardId(cursor.getInt(cursor.getColumnIndex(COLUMN_REWARD_ID)));
            info.setRewardCount(cursor.getInt(cursor.getColumnIndex(COLUMN_REWARD_COUNT)));
            info.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
            info.setIsLoop(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_LOOP)));
            info.setUpdateDate(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE_DATE)));
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private ContentValues toContentValues(SignInRewardInfo info){
        // A null reward yields null instead of a ContentValues.
        if (info == null){
            return null;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_SIGN_IN_NUM,info.getSignInNum());
        contentValues.put(COLUMN_REWARD_ID,info.getRewardId());
        contentValues.put(COLUMN_REWARD_COUNT,info.getRewardCount());
        contentValues.put(COLUMN_TYPE,info.getType());
        contentValues.put(COLUMN_IS_LOOP,info.getIsLoop());
        contentValues.put(COLUMN_UPDATE_DATE,info.getUpdateDate());
        return contentValues;
    }

}
