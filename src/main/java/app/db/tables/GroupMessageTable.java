/*
 * Local store for group chat messages in t_group_message_6160. Public methods queue private
 * helpers through submit, and the helpers query or write mSQLiteDatabase. vice_sms_id is the
 * primary key and toContentValues never sets it, so one sms_id can have several rows. getViceSmsId
 * returns the lowest vice_sms_id for a group and sms_id, or 0 when there is none. Duplicate
 * checks, upserts and single-row deletes and updates all rely on it. Reads build GroupMessage
 * objects with cursorToMessage and hand them back through submit.
 */
package app.db.tables;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import message.content.ChatMessage;
import message.content.GroupMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class GroupMessageTable extends DataTable {

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase, getTableName());
    }

    /**
     * Creates the table with vice_sms_id as primary key, then a composite index named
     * index_vice_sms_id over vice_sms_id and sms_id.
     */
    private void createTable(SQLiteDatabase sqLiteDatabase, String tableName) {
        ContentValues values = new ContentValues();
        values.put("group_id", "integer");
        values.put("sms_id", "bigint");
        values.put("vice_sms_id", "integer");
        values.put("seq_id", "integer");
        values.put("user_id", "integer");
        values.put("user_name", "text");
        values.put("sms_type", "integer");
        values.put("media_type", "integer");
        values.put("io_type", "tinyint");
        values.put("state", "integer");
        values.put("leave_dt", "integer");
        values.put("reach_dt", "integer");
        values.put("description", "text");
        values.put("data", "text");
        DatabaseUtil.createTable(sqLiteDatabase, tableName, values, "primary key(vice_sms_id)");
        DatabaseUtil.createIndex(sqLiteDatabase, getTableName(), "index_vice_sms_id", new String[]{"vice_sms_id", "sms_id"});
    }

    public void saveMessage(GroupMessage message) {
        // A null message is ignored; otherwise the upsert runs in a queued task.
        if (message == null) return;
        submit(() -> upsertMessage(message));
    }

    /**
     * If the group already holds this sms_id, the lowest vice_sms_id is put into values so replace
     * overwrites that row. For example, sms 900 stored at vice 12 gets replaced at 12. Otherwise a
     * fresh row is inserted.
     */
    private void upsertMessage(GroupMessage message) {
        ContentValues values = toContentValues(message);
        int viceSmsId = getViceSmsId(message.getSmsId(), message.getGroupId());
        if (viceSmsId != 0) {
            AppLogger.fatal("save Group Message repeat vice=" + viceSmsId + " seqId=" + message.getSeqId() + ", smsId=" + message.getSmsId());
            values.put("vice_sms_id", viceSmsId);
            mSQLiteDatabase.replace(getTableName(), null, values);
        } else {
            AppLogger.fatal("save Group Message normally seqId=" + message.getSeqId() + ", smsId=" + message.getSmsId());
            mSQLiteDatabase.insert(getTableName(), null, values);
        }
    }

    public void insertMessage(GroupMessage message) {
        AppLogger.v("save Group Message insertMessage");
        if (message == null) return;
        // The duplicate check runs only when media type is not 13 and io type is 1. All other
        // messages are always inserted, even if the sms_id is already stored. The check and the
        // insert run in one submission.
        submit(() -> {
            if (message.getMediaType() != 13
                    && message.getIoType() == 1) {
                int viceSmsId = getViceSmsId(message.getSmsId(), message.getGroupId());
                if (viceSmsId != 0) return;
            }
            insertMessageRow(message);
        });
    }

    /**
     * Inserts without any duplicate check; callers decide whether one is needed.
     */
    private void insertMessageRow(GroupMessage message) {
        ContentValues values = toContentValues(message);
        mSQLiteDatabase.insert(getTableName(), null, values);
    }

    public void updateMessage(GroupMessage message, int seqId) {
        AppLogger.v("save Group Message updateMessage");
        if (message == null) return;
        submit(() -> updateMessageBySeq(message, seqId));
    }

    /**
     * Overwrites every column from the message, except vice_sms_id, in each row of the message's
     * group that has this seq_id.
     */
    private void updateMessageBySeq(GroupMessage message, int seqId) {
        final String where = "group_id = " + message.getGroupId()
                + " and seq_id = " + seqId;
        ContentValues values = toContentValues(message);

        mSQLiteDatabase.update(getTableName(), values, where, null);
    }

    public void insertMessages(List<GroupMessage> messageList) {
        AppLogger.v("save Group Message insertMessages");
        // A null or empty list queues nothing.
        if (messageList == null || messageList.isEmpty()) return;
        submit(() -> insertMessageList(messageList));
    }

    private void insertMessageList(List<GroupMessage> messageList) {
        for (GroupMessage message : messageList) {
            // For media types other than 13, an sms_id already stored for the group is logged and
            // skipped. Type 13 messages are always inserted.
            if (message.getMediaType() != 13) {
                int viceSmsId = getViceSmsId(message.getSmsId(), message.getGroupId());
                if (viceSmsId != 0) {
                    AppLogger.e("message sms_id=" + message.getSmsId() + " already saved vice_sms_id=" + viceSmsId);
                    continue;
                }
            }
            ContentValues values = toContentValues(message);
            long cnt = mSQLiteDatabase.insert(getTableName(), null, values);
            // insert returns -1 when the row cannot be written; the failure is logged and the loop
            // continues with the next message.
            if (cnt < 0) {
                AppLogger.e("insert group message sms_id = " + message.getSmsId() + " failed: " + cnt);
            }
        }
    }

    /**
     * The caller's values are applied as they are to every row with this seq_id, in any group.
     */
    public void updateMessageWithSeqId(int seqId, ContentValues values) {
        submit(() -> applyValuesToSeqId(seqId, values));
    }

    private void applyValuesToSeqId(int seqId, ContentValues values) {
        final String where = "seq_id = " + seqId;
        AppLogger.d("save Group Message updateMessageWithSeqId seqId =" + seqId + ", values =" + values);
        mSQLiteDatabase.update(getTableName(), values, where, null);
    }

    public void deleteMessageBySmsId(int groupId, long smsId) {
        submit(() -> deleteMessageRow(groupId, smsId));
    }

    /**
     * Targets only the row with the lowest vice_sms_id for this sms_id. If none exists,
     * getViceSmsId gives 0 and the condition vice_sms_id = 0 takes part in the match.
     */
    private void deleteMessageRow(int groupId, long smsId) {
        String where = "group_id = " + groupId
                + " and sms_id = " + smsId
                + " and vice_sms_id = " + getViceSmsId(smsId, groupId);
        mSQLiteDatabase.delete(getTableName(), where, null);
    }

    /**
     * 删除本地不属于groupId的数据
     */
    public void deleteMessagesExceptGroup(int groupId) {
        submit(() -> deleteRowsExceptGroup(groupId));
    }

    /**
     * Keeps only the rows of groupId and removes messages of every other group.
     */
    private void deleteRowsExceptGroup(int groupId) {
        String where = "group_id <> " + groupId;
        mSQLiteDatabase.delete(getTableName(), where, null);
    }

    public void updateMessageState(int groupId, long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Uses the same single-row condition as deleteMessageRow, so only the lowest-vice
                // row for the sms_id gets state 4.
                final String where = "group_id = " + groupId
                        + " and sms_id = " + smsId
                        + " and vice_sms_id = " + getViceSmsId(smsId, groupId);

                ContentValues values = new ContentValues();
                values.put("state", 4);

                mSQLiteDatabase.update(getTableName(), values, where, null);
            }
        });
    }

    /**
     * 删除群里所有消息
     *
     * @param groupId 群id
     */
    public void deleteGroupMessages(int groupId) {
        submit(() -> deleteGroupMessagesNow(groupId));
    }

    /**
     * Removes every stored message of the group.
     */
    private void deleteGroupMessagesNow(int groupId) {
        String where = "group_id = " + groupId;
        mSQLiteDatabase.delete(getTableName(), where, null);
    }

    public List<GroupMessage> getMessagesBefore(final int groupId, final long smsId, final int viceSmsId, final int size) {
        return submit(() -> queryMessagesBefore(groupId, smsId, viceSmsId, size));
    }

    /**
     * Pages backwards: at most size rows with sms_id below smsId, or equal to smsId with
     * vice_sms_id strictly below viceSmsId, newest first. Example: smsId 500, viceSmsId 80,
     * size 20 gives up to 20 rows with sms_id < 500, or sms_id = 500 and vice_sms_id < 80.
     */
    private List<GroupMessage> queryMessagesBefore(int groupId, long smsId, int viceSmsId, int size) throws Exception {
        List<GroupMessage> resultList = new ArrayList<>();
        String sql = "select * from " + getTableName() + " where "
                + "group_id = " + groupId
                + " and (sms_id < " + smsId
                + " or (sms_id = " + smsId + " and vice_sms_id < " + viceSmsId + "))"
                + " order by sms_id desc, vice_sms_id desc"
                + " limit " + size;
        // Rows arrive already sorted and limited by the query, so the list keeps the newest-first
        // order.
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            GroupMessage message = cursorToMessage(cursor);
            resultList.add(message);
        }
        cursor.close();
        return resultList;
    }

    /**
     * 获取群聊天的媒体消息
     *
     * @param groupId 群id
     */
    public List<ChatMessage> getMediaMessages(int groupId) {
        return submit(() -> queryMediaMessages(groupId));
    }

    private List<ChatMessage> queryMediaMessages(int groupId) throws Exception {
        List<ChatMessage> resultList = new ArrayList<>();
        // Selects media types 2 and 27 in the group. The GROUP BY sms_id folds rows sharing an
        // sms_id into one, and the result is sorted by sms_id, then vice_sms_id, ascending.
        String sql = String.format(Locale.ROOT, "select * from %s where %s = %d and (%s = %d or %s = %d) group by %s order by %s, %s", getTableName(), "group_id",
                groupId, "media_type", 2, "media_type", 27, "sms_id", "sms_id", "vice_sms_id");
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // cursorToMessage returns a GroupMessage, which is stored here as a ChatMessage.
            ChatMessage message = cursorToMessage(cursor);
            resultList.add(message);
        }
        cursor.close();
        return resultList;
    }

    public List<GroupMessage> getLastMessagesOfGroups() {
        return submit(new Callable<List<GroupMessage>>() {
            @Override
            public List<GroupMessage> call() throws Exception {
                List<GroupMessage> resultList = new ArrayList<>();
                // The inner query drops media type 14 and sorts by sms_id and vice_sms_id. The
                // outer GROUP BY group_id then gives one row per group.
                String sql = String.format(Locale.ROOT,
                        "select * from (select * from %s where %s <> %d order by %s asc, %s asc) group by %s;",
                        getTableName(), "media_type", 14, "sms_id", "vice_sms_id", "group_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    GroupMessage message = cursorToMessage(cursor);
                    resultList.add(message);
                }
                cursor.close();
                return resultList;
            }
        });
    }

    public long getMaxSmsId(int groupId) {
        return submit(() -> queryMaxSmsId(groupId));
    }

    /**
     * max over no rows is NULL, which getLong reads as 0, so a group without messages yields 0.
     */
    private Long queryMaxSmsId(int groupId) throws Exception {
        // The %d placeholders are filled under Locale.ROOT, so the number is written with plain
        // ASCII digits.
        String sql = String.format(Locale.ROOT, "select max(%s) from %s where %s = %d", "sms_id", getTableName(), "group_id", groupId);
        Cursor query = mSQLiteDatabase.rawQuery(sql, null);
        long result = 0;
        if (query.moveToFirst()) {
            result = query.getLong(0);
        }
        query.close();
        return result;
    }

    @SuppressLint("DefaultLocale")
    private int getViceSmsId(final long smsId, final int groupId) {
        return submit(() -> queryViceSmsId(groupId, smsId));
    }

    private Integer queryViceSmsId(int groupId, long smsId) throws Exception {
        // Ascending order with limit 1 picks the smallest vice_sms_id when one sms_id has several
        // rows in the group.
        String sql = String.format(Locale.ROOT, "select %s from %s where %s = %d and %s = %d order by %s asc limit 1",
                "vice_sms_id", getTableName(), "group_id", groupId, "sms_id", smsId, "vice_sms_id");
        Cursor query = mSQLiteDatabase.rawQuery(sql, null);
        int viceSmsId = 0;
        if (query.moveToFirst()) {
            viceSmsId = query.getInt(query.getColumnIndex("vice_sms_id"));
        }
        query.close();
        return viceSmsId;
    }

    /**
     * Each column is looked up by name, so the mapping works with select * no matter how columns
     * are ordered. leave_dt and reach_dt are read as int.
     */
    private GroupMessage cursorToMessage(Cursor cursor) {
        int groupId = cursor.getInt(cursor.getColumnIndex("group_id"));
        long smsId = cursor.getLong(cursor.getColumnIndex("sms_id"));
        int viceSmsId = cursor.getInt(cursor.getColumnIndex("vice_sms_id"));
        int seqId = cursor.getInt(cursor.getColumnIndex("seq_id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        String userName = cursor.getString(cursor.getColumnIndex("user_name"));
        int smsType = cursor.getInt(cursor.getColumnIndex("sms_type"));
        int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
        int ioType = cursor.getInt(cursor.getColumnIndex("io_type"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int leaveTime = cursor.getInt(cursor.getColumnIndex("leave_dt"));
        int reachTime = cursor.getInt(cursor.getColumnIndex("reach_dt"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String data = cursor.getString(cursor.getColumnIndex("data"));
        GroupMessage message = new GroupMessage();
        message.setGroupId(groupId);
        message.setSmsId(smsId);
        message.setViceSmsId(viceSmsId);
        message.setSeqId(seqId);
        message.setUserId(userId);
        message.setUserName(userName);
        message.setSmsType(smsType);
        message.setMediaType(mediaType);
        message.setIoType(ioType);
        message.setState(state);
        message.setLeaveTime(leaveTime);
        message.setReachTime(reachTime);
        message.setDescription(description);
        message.setData(data);
        return message;
    }

    public GroupMessage getMessageBySmsId(final long smsId) {
        return submit(() -> queryMessageBySmsId(smsId));
    }

    /**
     * The sms_id is passed as a bound argument and there is no group filter, so the first matching
     * row from any group is returned. null is returned when there is none.
     */
    private GroupMessage queryMessageBySmsId(long smsId) throws Exception {
        String selection = "sms_id=?";
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(smsId);
        Cursor cursor = mSQLiteDatabase.query(getTableName(), null, selection, selectionArgs, null, null, null);
        GroupMessage message = null;
        if (cursor.moveToFirst()) {
            message = cursorToMessage(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * vice_sms_id is not included, so inserts leave it to the database and updates keep the stored
     * value. upsertMessage adds it only when replacing.
     */
    private ContentValues toContentValues(GroupMessage message) {
        ContentValues values = new ContentValues();
        values.put("group_id", message.getGroupId());
        values.put("sms_id", message.getSmsId());
        values.put("seq_id", message.getSeqId());
        values.put("user_id", message.getUserId());
        values.put("user_name", message.getUserName());
        values.put("sms_type", message.getSmsType());
        values.put("media_type", message.getMediaType());
        values.put("io_type", message.getIoType());
        values.put("state", message.getState());
        values.put("leave_dt", message.getLeaveTime());
        values.put("reach_dt", message.getReachTime());
        values.put("description", message.getDescription());
        values.put("data", message.getData());
        return values;
    }

    /**
     * 查找对应的群媒体消息
     */
    public ChatMessage getMediaMessage(final long smsId, final int groupId) {
        return submit(() -> queryMediaMessage(smsId, groupId));
    }

    private ChatMessage queryMediaMessage(long smsId, int groupId) throws Exception {
        // The sms_id is compared as a quoted string, for example sms_id = '900', alongside a
        // numeric group_id and media type 2 or 27. The first matching row is returned, or null if
        // none matches.
        String sql = String.format(Locale.ROOT, "select * from %s where %s = '%s' and %s = %d and (%s = %d or %s = %d)", getTableName(),
                "sms_id", String.valueOf(smsId), "group_id", groupId, "media_type", 2,
                "media_type", 27);
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        GroupMessage message = null;
        if (cursor.moveToFirst()) {
            message = cursorToMessage(cursor);
        }
        cursor.close();
        return message;
    }

    public Integer getMaxSeqId() {
        return submit(() -> queryMaxSeqId());
    }

    private Integer queryMaxSeqId() throws Exception {
        // Takes the maximum seq_id across all groups; an empty table yields 0.
        Cursor result = mSQLiteDatabase.rawQuery("select max(seq_id) from " + getTableName(), null);
        int seqId = 0;
        if (result.moveToNext()) {
            seqId = result.getInt(0);
        }
        result.close();
        return seqId;
    }

    @Override
    public String getTableName() {
        // Each method builds its SQL from this name, so renaming it points all of them at a
        // different table.
        return "t_group_message_6160";
    }
}
