/*
 * Caches medal definitions in a keyless SQLite table with sixteen columns and converts each row to
 * and from a TaskInfo. saveMedals calls deleteAll and then inserts every given item. getMedals
 * reads all rows back in whatever order the query returns them. Both methods run through the
 * inherited submit against the inherited mSQLiteDatabase, and the read returns the Callable's
 * result. Each column is tied to one TaskInfo getter in saveMedals and to the matching setter in
 * getMedals, so the two methods must always be changed together.
 */
package app.db.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import task.pop.TaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 奖章信息表
 */
public class MedalInfoTable extends DataTable {

    private static final String TABLE_NAME = "t_medal_info";

    private static final String COLUMN_MEDAL_ID      = "medal_id"; // 奖章id
    private static final String COLUMN_PRE_MEDAL_ID  = "pre_medal_id"; // 前置奖章id
    private static final String COLUMN_NEXT_MEDAL_ID = "next_medal_id"; // 后置奖章id
    private static final String COLUMN_WEIGHT        = "weight"; // 权重
    private static final String COLUMN_PROGESS_TYPE  = "progess_type"; // 进度类型
    private static final String COLUMN_NAME          = "name"; // 成就名
    private static final String COLUMN_PICTURE       = "picture"; // 徽章图
    private static final String COLUMN_DESC          = "desc"; // 成就描述
    private static final String COLUMN_TYPE          = "type"; // 成就类型
    private static final String COLUMN_LEVEL         = "level"; // 成就等级
    private static final String COLUMN_MIN_PROGESS   = "min_progess"; // 进度起点
    private static final String COLUMN_MAX_PROGESS   = "max_progess"; // 进度终点
    private static final String COLUMN_GET_CONDITION = "get_condition"; // 领取条件
    private static final String COLUMN_PROMPT        = "prompt"; // 进度条提示
    private static final String COLUMN_UNIT          = "unit"; // 单位
    private static final String COLUMN_UPD_DT        = "upd_dt"; // 更新时间

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        ContentValues columns = new ContentValues();
        columns.put(COLUMN_MEDAL_ID, "integer");
        columns.put(COLUMN_PRE_MEDAL_ID, "integer");
        columns.put(COLUMN_NEXT_MEDAL_ID, "integer");
        columns.put(COLUMN_WEIGHT, "tinyint");
        columns.put(COLUMN_PROGESS_TYPE, "tinyint");
        columns.put(COLUMN_NAME, "text");
        columns.put(COLUMN_PICTURE, "text");
        columns.put(COLUMN_DESC, "text");
        columns.put(COLUMN_TYPE, "tinyint");
        columns.put(COLUMN_LEVEL, "tinyint");
        columns.put(COLUMN_MIN_PROGESS, "integer");
        columns.put(COLUMN_MAX_PROGESS, "integer");
        columns.put(COLUMN_GET_CONDITION, "integer");
        columns.put(COLUMN_PROMPT, "integer");
        columns.put(COLUMN_UNIT, "text");
        columns.put(COLUMN_UPD_DT, "integer");
        // The null constraint argument means the table has no primary key. Inserting the same
        // medal id twice is accepted, and saveMedals avoids duplicates by clearing the table
        // first, not by using replace.
        DatabaseUtil.createTable(sqLiteDatabase, TABLE_NAME, columns, null);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }


    public List<TaskInfo> getMedals() {
        return submit(new Callable<List<TaskInfo>>() {
            @Override
            public List<TaskInfo> call() throws Exception {
                return queryMedals();
            }

            public List<TaskInfo> queryMedals() throws Exception {
                List<TaskInfo> medalInfoList = new ArrayList<>();
                // A query with every optional argument null selects all columns of all rows, with
                // no filter and no ordering.
                Cursor cursor = mSQLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int medalId = cursor.getInt(cursor.getColumnIndex(COLUMN_MEDAL_ID));
                    int preMedalId = cursor.getInt(cursor.getColumnIndex(COLUMN_PRE_MEDAL_ID));
                    int nextMedalId = cursor.getInt(cursor.getColumnIndex(COLUMN_NEXT_MEDAL_ID));
                    int weight = cursor.getInt(cursor.getColumnIndex(COLUMN_WEIGHT));
                    int progessType = cursor.getInt(cursor.getColumnIndex(COLUMN_PROGESS_TYPE));
                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
                    String picture = cursor.getString(cursor.getColumnIndex(COLUMN_PICTURE));
                    String desc = cursor.getString(cursor.getColumnIndex(COLUMN_DESC));
                    int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                    int level = cursor.getInt(cursor.getColumnIndex(COLUMN_LEVEL));
                    int minProgess = cursor.getInt(cursor.getColumnIndex(COLUMN_MIN_PROGESS));
                    int maxProgess = cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_PROGESS));
                    // get_condition and prompt are declared as integer columns but are read with
                    // getString. The stored numbers therefore reach TaskInfo as their text form.
                    String getCondition = cursor.getString(cursor.getColumnIndex(COLUMN_GET_CONDITION));
                    String prompt = cursor.getString(cursor.getColumnIndex(COLUMN_PROMPT));
                    String unit = cursor.getString(cursor.getColumnIndex(COLUMN_UNIT));
                    int updDt = cursor.getInt(cursor.getColumnIndex(COLUMN_UPD_DT));

                    // The medal id goes to the constructor. Every other field is copied through
                    // the setter that pairs with the getter used for the same column in
                    // saveMedals. For example, pre_medal_id is written from getType and read back
                    // through setType.
                    TaskInfo taskInfo = new TaskInfo(medalId);
                    taskInfo.setType(preMedalId);
                    taskInfo.setProgress(nextMedalId);
                    taskInfo.setSortOrder(weight);
                    taskInfo.setRewardCoins(progessType);
                    taskInfo.setTitle(name);
                    taskInfo.setDescription(picture);
                    taskInfo.setIconUrl(desc);
                    taskInfo.setCurrentCount(type);
                    taskInfo.setTargetCount(level);
                    taskInfo.setStatus(minProgess);
                    taskInfo.setTimeLimit(maxProgess);
                    taskInfo.setDetailText(getCondition);
                    taskInfo.setActionText(prompt);
                    taskInfo.setLinkUrl(unit);
                    taskInfo.setLevel(updDt);

                    medalInfoList.add(taskInfo);
                }
                cursor.close();
                return medalInfoList;
            }
        });
    }

    public void saveMedals(final List<TaskInfo> medals) {
        // A null or empty list returns before deleteAll is reached, so an empty input leaves the
        // previously saved medals in place.
        if (medals == null || medals.isEmpty()) {
            return;
        }

        submit(new Runnable() {
            @Override
            public void run() {
                // Clearing inside the same Runnable places the delete ahead of this batch of
                // inserts. Without it, each save would add a second copy of every medal, because
                // the table has no key to reject repeats.
                deleteAll();
                for (TaskInfo taskInfo : medals) {
                    ContentValues values = new ContentValues();
                    // Each getter feeds the column that getMedals reads back into the matching
                    // setter. Changing one side of a pair without the other would move a value
                    // into the wrong TaskInfo field after a round trip.
                    values.put(COLUMN_MEDAL_ID, taskInfo.getTaskId());
                    values.put(COLUMN_PRE_MEDAL_ID, taskInfo.getType());
                    values.put(COLUMN_NEXT_MEDAL_ID, taskInfo.getProgress());
                    values.put(COLUMN_WEIGHT, taskInfo.getSortOrder());
                    values.put(COLUMN_PROGESS_TYPE, taskInfo.getRewardCoins());
                    values.put(COLUMN_NAME, taskInfo.getTitle());
                    values.put(COLUMN_PICTURE, taskInfo.getDescription());
                    values.put(COLUMN_DESC, taskInfo.getIconUrl());
                    values.put(COLUMN_TYPE, taskInfo.getCurrentCount());
                    values.put(COLUMN_LEVEL, taskInfo.getTargetCount());
                    values.put(COLUMN_MIN_PROGESS, taskInfo.getStatus());
                    values.put(COLUMN_MAX_PROGESS, taskInfo.getTimeLimit());
                    values.put(COLUMN_GET_CONDITION, taskInfo.getDetailText());
                    values.put(COLUMN_PROMPT, taskInfo.getActionText());
                    values.put(COLUMN_UNIT, taskInfo.getLinkUrl());
                    values.put(COLUMN_UPD_DT, taskInfo.getLevel());
                    // A plain insert is used, which is sufficient only because the table was
                    // emptied just above.
                    mSQLiteDatabase.insert(TABLE_NAME, null, values);
                }
            }
        });
    }
}
