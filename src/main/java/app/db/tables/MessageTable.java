package app.db.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.velmeria.common.torvedor.db.DataTable;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.DatabaseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import message.content.ChatMessage;

/**
 * 消息内容
 */

public class MessageTable extends DataTable {

    /**
     * The table name is also written out in createTable; change both together.
     */
    @Override
    public String getTableName() {
        return "t_message_6160";
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        // Maps column name to SQL type. sms_id is the primary key, so two rows never share one
        // sms_id.
        ContentValues columns = new ContentValues();
        columns.put("sms_id", "bigint");
        columns.put("seq_id", "integer");
        columns.put("user_id", "integer");
        columns.put("user_name", "text");
        columns.put("sms_type", "integer");
        columns.put("media_type", "integer");
        columns.put("io_type", "tinyint");
        columns.put("state", "integer");
        columns.put("leave_dt", "integer");
        columns.put("reach_dt", "integer");
        columns.put("description", "text");
        columns.put("data", "text");
        DatabaseUtil.createTable(database, "t_message_6160", columns, "primary key(sms_id)");
    }

    /**
     * 保存消息数据
     */
    public void saveMessage(ChatMessage chatMessage) {
        submitSaveMessage(chatMessage, mSQLiteDatabase);
    }

    /**
     * A null message is dropped before anything is handed to submit.
     */
    private void submitSaveMessage(final ChatMessage chatMessage, final SQLiteDatabase sqLiteDatabase) {
        if (chatMessage == null)
            return;

        submit(() -> replaceMessage(chatMessage, sqLiteDatabase));
    }

    private void replaceMessage(ChatMessage chatMessage, SQLiteDatabase sqLiteDatabase) {
        // replace removes any row with the same sms_id and inserts this one. Every column is
        // overwritten from the message, not merged with the old row.
        sqLiteDatabase.replace(getTableName(), null, toContentValues(chatMessage));
    }

    /**
     * 按sms_id更新消息
     */
    public void updateMessageBySmsId(final long smsId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                // smsId is a long, so it always prints as plain digits and needs no quoting in the
                // clause.
                String whereCase = "sms_id = " + smsId;
                mSQLiteDatabase.update(getTableName(), values, whereCase, null);
            }
        });
    }

    /**
     * seq_id has no unique key in the schema, so every row with this seq_id is updated.
     */
    public void updateMessageBySeqId(final int seqId, final ContentValues values) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereCase = "seq_id = " + seqId;
                mSQLiteDatabase.update(getTableName(), values, whereCase, null);
            }
        });
    }

    /**
     * 更新data字段
     */
    public void updateMessageData(ChatMessage message) {
        submit(() -> updateDataBySeqId(message));
    }

    /**
     * Only the data column changes. Rows are matched by seq_id, not by the sms_id primary key.
     */
    private void updateDataBySeqId(ChatMessage message) {
        String whereCase = "seq_id = " + message.getSeqId();
        ContentValues values = new ContentValues();
        values.put("data", message.getData());
        mSQLiteDatabase.update(getTableName(), values, whereCase, null);
    }

    /**
     * 加载指定用户的本地消息
     */
    public List<ChatMessage> loadMessages(final int userId, final int lastSeqId, final long lastSmsId, final int count) {
        // Pages backwards through one user's messages. The query reads newest first up to count
        // rows, and the list is then reversed. Example: seq ids 1..10, lastSeqId 8, count 3 reads
        // 7,6,5 and returns 5,6,7.
        AppLogger.d("loadMessage lastSeqId = " + lastSeqId, false);
        return submit(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() throws Exception {
                List<ChatMessage> chatMessages = new ArrayList<>();
                String sql;
                // A positive value in either cursor selects the paged query, but only lastSeqId
                // sets the cut-off.
                if (lastSeqId > 0 || lastSmsId > 0 ) {
                    sql = "select * from " + getTableName() + " where user_id = " + userId + " and (seq_id < " + lastSeqId + ") order by seq_id desc limit " + count;
                } else {
                    // First page: the newest count rows of this user.
                    sql = "select * from " + getTableName() + " where user_id = " + userId + " order by seq_id desc limit " + count;
                }

                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ChatMessage chatMessage = readMessage(cursor);
                    chatMessages.add(chatMessage);
                }
                cursor.close();
                // Rows were read in descending seq_id; reversing returns them oldest first.
                Collections.reverse(chatMessages);
                return chatMessages;
            }
        });
    }

    /**
     * 获取本地消息最大seq_id
     */
    public Integer getMaxSeqId() {
        return submit(() -> queryMaxSeqId());
    }

    private Integer queryMaxSeqId() throws Exception {
        // Over an empty table max() still returns one row, holding NULL.
        String sql = "select max(seq_id) from " + getTableName();
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        int maxSeqId = 0;
        if (cursor.moveToNext()) {
            maxSeqId = cursor.getInt(0);
        }
        cursor.close();
        AppLogger.e("updateSeqId maxSeqId: " + maxSeqId);
        return maxSeqId;
    }

    /**
     * 加载全部消息
     */
    public List<ChatMessage> loadAllMessages() {
        return submit(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() throws Exception {
                List<ChatMessage> chatMessages = new ArrayList<>();
                // Ordered by leave_dt, with seq_id breaking ties between equal times.
                String sql = "select * from " + getTableName() + " order by leave_dt asc, seq_id asc";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ChatMessage chatMessage = readMessage(cursor);
                    chatMessages.add(chatMessage);
                }
                cursor.close();
                AppLogger.d("updateSeqId loadAllMessage count: " + chatMessages.size());
                return chatMessages;
            }
        });
    }

    /**
     * 加载sms_type为9的消息
     */
    public List<ChatMessage> loadSystemMessages() {
        return submit(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() throws Exception {
                List<ChatMessage> chatMessages = new ArrayList<>();
                // There is no ORDER BY, so rows come back in whatever order SQLite yields.
                String sql = "select * from " + getTableName() + " where sms_type = 9";
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ChatMessage chatMessage = readMessage(cursor);
                    chatMessages.add(chatMessage);
                }
                cursor.close();
                return chatMessages;
            }
        });
    }

    public List<ChatMessage> loadMediaMessages(final int userId) {
        return submit(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() throws Exception {
                List<ChatMessage> chatMessages = new ArrayList<>();
                // Only media_type 2 or 27 for this user, ordered by sms_id. Because sms_id is the
                // primary key, the group by keeps one row per message.
                String sql = String.format(Locale.ROOT, "select * from %s where %s = %d and (%s = %d or %s = %d) group by %s order by %s", getTableName(), "user_id", userId,
                        "media_type", 2,
                        "media_type", 27, "sms_id", "sms_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ChatMessage chatMessage = readMessage(cursor);
                    chatMessages.add(chatMessage);
                }
                cursor.close();
                return chatMessages;
            }
        });
    }

    public ChatMessage loadLatestSpecialMessage(final int userId) {
        return submit(new Callable<ChatMessage>() {
            @Override
            public ChatMessage call() throws Exception {
                // Filters on media_type 1003 and sorts ascending by sms_id with limit 1. Returns
                // the row with the smallest sms_id, or null if there is none.
                String sql = String.format(Locale.ROOT, "select * from %s where %s = %d and %s = %d group by %s order by %s limit 1", getTableName(), "user_id", userId,
                        "media_type", 1003, "sms_id", "sms_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                ChatMessage chatMessage = null;
                while (cursor.moveToNext()) {
                    chatMessage = readMessage(cursor);
                }
                cursor.close();
                return chatMessage;
            }
        });
    }

    public List<ChatMessage> loadLastMessagePerUser() {
        return submit(new Callable<List<ChatMessage>>() {
            @Override
            public List<ChatMessage> call() throws Exception {
                List<ChatMessage> chatMessages = new ArrayList<>();
                // Gives one row per user_id. The inner query sorts by leave_dt, then seq_id. The
                // outer query neither orders the groups nor uses an aggregate to choose the row
                // kept.
                String sql = String.format(Locale.getDefault(), "select * from (select * from %s order by %s asc, %s asc) group by %s;", getTableName(), "leave_dt",
                        "seq_id", "user_id");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ChatMessage chatMessage = readMessage(cursor);
                    chatMessages.add(chatMessage);
                }
                cursor.close();
                return chatMessages;
            }
        });
    }

    public ChatMessage loadLatestMessage(final int userId) {
        return submit(new Callable<ChatMessage>() {
            @Override
            public ChatMessage call() throws Exception {
                // Returns the row with the largest leave_dt for this user, or null if the user has
                // none.
                String sql = String.format(Locale.ROOT, "select * from %s where %s = %d order by %s desc limit 1", getTableName(), "user_id", userId, "leave_dt");
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                ChatMessage chatMessage = null;
                if (cursor.moveToFirst()) {
                    chatMessage = readMessage(cursor);
                }
                cursor.close();
                return chatMessage;
            }
        });
    }

    public int getMessageState(final long smsId) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // sms_id is compared with a quoted string. The column's integer affinity makes
                // '123' match the number 123.
                String sql = String.format(Locale.getDefault(), "select %s from %s where %s = '%s'", "state", getTableName(), "sms_id", String.valueOf(smsId));
                Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
                // -1 means no row with this sms_id.
                int state = -1;
                if (cursor.moveToFirst()) {
                    state = cursor.getInt(cursor.getColumnIndex("state"));
                }
                cursor.close();
                return state;
            }
        });
    }

    public ChatMessage loadMessageBySmsId(final long smsId) {
        return submit(() -> queryMessageBySmsId(smsId));
    }

    private ChatMessage queryMessageBySmsId(long smsId) throws Exception {
        // Uses the same quoted comparison as getMessageState. Returns null when no row matches.
        String sql = String.format(Locale.getDefault(), "select * from %s where %s = '%s'", getTableName(), "sms_id", String.valueOf(smsId));
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        ChatMessage chatMessage = null;
        if (cursor.moveToFirst()) {
            chatMessage = readMessage(cursor);
        }
        cursor.close();
        return chatMessage;
    }

    /**
     * 指定用户state为0的消息数量
     */
    public int countUnreadMessages(final int userId) {
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // state 0 is what this count treats as unread.
                String whereCase = "user_id = " + userId + " and state = 0";
                return getLineCount(whereCase);
            }
        });
    }

    /**
     * 更新指定用户io_type为1且state为0的消息状态
     */
    public void updateStatesForUser(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Two passes over io_type 1, state 0 rows. Rows with media_type other than 1
                // become 4, and rows with media_type 1 become 6. The two sets never overlap, so
                // the order of the passes does not change the result.
                String whereCase = String.format(Locale.ROOT, "%s = %d and %s = %d and %s <> %d and %s = %d",
                        "user_id", userId,
                        "io_type", 1,
                        "media_type", 1,
                        "state", 0
                        );
                ContentValues values = new ContentValues();
                values.put("state", 4);
                mSQLiteDatabase.update(getTableName(), values, whereCase, null);

                whereCase = String.format(Locale.ROOT, "%s = %d and %s = %d and %s = %d and %s = %d",
                        "user_id", userId,
                        "io_type", 1,
                        "media_type", 1,
                        "state", 0
                );
                values = new ContentValues();
                values.put("state", 6);
                mSQLiteDatabase.update(getTableName(), values, whereCase, null);
            }
        });
    }

    /**
     * 将指定消息的state设为4
     */
    public void markMessageRead(final long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // "==" is SQLite's synonym for "=". Only rows with io_type 1 and media_type 1
                // change; any other sms_id match keeps its state.
                String whereCase = String.format(Locale.ROOT, "%s = %d and %s = %d and %s == %d", "sms_id", smsId,
                        "io_type", 1,
                        "media_type", 1
                        );
                ContentValues values = new ContentValues();
                values.put("state", 4);
                mSQLiteDatabase.update(getTableName(), values, whereCase, null);
            }
        });
    }

    public void deleteMessageBySmsId(final long smsId) {
        submit(new Runnable() {
            @Override
            public void run() {
                String whereCase = "sms_id = " + smsId;
                mSQLiteDatabase.delete(getTableName(), whereCase, null);
            }
        });
    }

    /**
     * 清空指定好友聊天记录
     */
    public void deleteMessagesByUserId(final int userId) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Removes every stored message of this user.
                String whereCase = "user_id = " + userId;
                mSQLiteDatabase.delete(getTableName(), whereCase, null);
            }
        });
    }

    /**
     * Columns are looked up by name, so column order in the table does not matter. leave_dt and
     * reach_dt are read as int to match their setters.
     */
    private ChatMessage readMessage(Cursor cursor) {
        long smsId = cursor.getLong(cursor.getColumnIndex("sms_id"));
        int seqId = cursor.getInt(cursor.getColumnIndex("seq_id"));
        int userId = cursor.getInt(cursor.getColumnIndex("user_id"));
        String userName = cursor.getString(cursor.getColumnIndex("user_name"));
        int smsType = cursor.getInt(cursor.getColumnIndex("sms_type"));
        int mediaType = cursor.getInt(cursor.getColumnIndex("media_type"));
        int ioType = cursor.getInt(cursor.getColumnIndex("io_type"));
        int state = cursor.getInt(cursor.getColumnIndex("state"));
        int leaveDt = cursor.getInt(cursor.getColumnIndex("leave_dt"));
        int reachDt = cursor.getInt(cursor.getColumnIndex("reach_dt"));
        String description = cursor.getString(cursor.getColumnIndex("description"));
        String data = cursor.getString(cursor.getColumnIndex("data"));

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setSmsId(smsId);
        chatMessage.setSeqId(seqId);
        chatMessage.setUserId(userId);
        chatMessage.setUserName(userName);
        chatMessage.setSmsType(smsType);
        chatMessage.setMediaType(mediaType);
        chatMessage.setIoType(ioType);
        chatMessage.setState(state);
        chatMessage.setLeaveDt(leaveDt);
        chatMessage.setReachDt(reachDt);
        chatMessage.setDescription(description);
        chatMessage.setData(data);
        return chatMessage;
    }

    /**
     * Must list every column from createTable. replace writes NULL for any column left out here.
     */
    private ContentValues toContentValues(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put("sms_id", chatMessage.getSmsId());
        values.put("seq_id", chatMessage.getSeqId());
        values.put("user_id", chatMessage.getUserId());
        values.put("user_name", chatMessage.getUserName());
        values.put("sms_type", chatMessage.getSmsType());
        values.put("media_type", chatMessage.getMediaType());
        values.put("io_type", chatMessage.getIoType());
        values.put("state", chatMessage.getState());
        values.put("leave_dt", chatMessage.getLeaveDt());
        values.put("reach_dt", chatMessage.getReachDt());
        values.put("description", chatMessage.getDescription());
        values.put("data", chatMessage.getData());
        return values;
    }
}
