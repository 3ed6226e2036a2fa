package message.chat;

import android.content.Context;
import android.text.ClipboardManager;

import api.cpp.response.MessageResponse;

import cn.velmeria.common.torvedor.base.db.TableMessageSeq;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import app.database.ConfigDatabase;
import app.database.FunctionDatabase;
import app.db.tables.GroupMessageTable;
import app.db.tables.MessageTable;

import java.util.List;

import common.config.model.ChatMenuItem;
import common.settings.AppSettings;
import common.settings.UserSettings;
import message.content.ChatMessage;
import message.content.ImageContent;
import message.content.TextData;
import message.content.TipsData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message工具类
 */
public class MessageUtils {

    private static int messageSeqId;
    private static Object seqLock = new Object();

    /**
     * Local ids count down from a default of -10000: the first call stores and returns -10001, the
     * next -10002. Synchronized so two callers never read the same last value.
     */
    public synchronized static long nextLocalMsgId() {
        int locMsgId = UserSettings.getLastGenerateSmsId(-10000) - 1;
        UserSettings.setLastGenerateSmsId(locMsgId);
        return locMsgId;
    }

    public static int nextSeqId() {
        synchronized (seqLock) {
            messageSeqId++;
            AppLogger.d("initSeqId: generateSeqId = " + messageSeqId);
            final int seqId = messageSeqId;
            // The new value goes to settings at once and to the table later on the DB thread.
            // loadSeqId takes the larger of the two, so a pending table write is not lost.
            AppSettings.setBaseMessageSeqId(seqId);
            Dispatcher.runOnDBSingleThread(new Runnable() {
                @Override
                public void run() {
                    saveSeqId(seqId);
                }
            });
            return messageSeqId;
        }
    }

    private static void saveSeqId(int seqId) {
        DatabaseManager.getDataTable(ConfigDatabase.class, TableMessageSeq.class).updateMaxSeqId(seqId);
    }

    public static void loadSeqId() {
        synchronized (seqLock) {
            messageSeqId = DatabaseManager.getDataTable(ConfigDatabase.class, TableMessageSeq.class).getMaxSeqId();
            AppLogger.e("initSeqId: messageSeqId read from TableMessageSeq is " + messageSeqId);
            int baseSeqId = AppSettings.getBaseMessageSeqId();
            // The table may lag behind settings. For example, table 120 and settings 135 give 135,
            // and the next id is 136.
            if (messageSeqId < baseSeqId) {
                AppLogger.e("initSeqId: sSeqId = " + messageSeqId + " < baseSeqId = " + baseSeqId);
                messageSeqId = baseSeqId;
            }

            // A non-positive result means no usable value was stored; this makes sure the table
            // row exists for later updates.
            if (messageSeqId <= 0) {
                DatabaseManager.getDataTable(ConfigDatabase.class, TableMessageSeq.class).insertIfneed();
            }
        }
    }

    public static void syncSeqIdWithDb() {
        // Skipped on the UI thread because it queries two message tables.
        if (Dispatcher.isOnUiThread()) {
            return;
        }
        MessageTable messageTable = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        if (messageTable != null) {
            int realMaxSeqId = messageTable.getMaxSeqId();
            GroupMessageTable messageTable1 = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class);
            if (messageTable1 != null) {
                int gMaxSeqId = messageTable1.getMaxSeqId();
                if (gMaxSeqId > realMaxSeqId) {
                    realMaxSeqId = gMaxSeqId;
                }
            }
            // Only the compare and set run under the lock; the queries above do not. Example:
            // counter 50 and highest stored seq id 80 give 81, so the next id is 82. The new value
            // is persisted on the next nextSeqId call.
            synchronized (seqLock) {
                AppLogger.e("initSeqId: realMaxSeqId = " + realMaxSeqId + ", sSeqId = " + messageSeqId);
                if (realMaxSeqId > messageSeqId) {
                    messageSeqId = realMaxSeqId + 1;
                }
            }
        }
    }

    /**
     * Distinct prefixes keep single and group send tags apart for the same seq.
     */
    public static String sendMessageTag(int seq) {
        return "sendMessage_" + seq;
    }

    public static String sendGroupMessageTag(int seq) {
        return "sendGroupMessage_" + seq;
    }

    /**
     * 黑名单移除提示消息
     */
    public static ChatMessage buildBlacklistRemoveTip(int seqId, int time) {
        ChatMessage message = new ChatMessage();
        message.setSeqId(seqId);
        message.setMsgType(8);
        message.setMsgId(MessageUtils.nextLocalMsgId());
        message.setState(0);
        message.setDirection(2);
        // sortKey is one past time; for example, time 1000 gives 1001.
        message.setSortKey(time + 1);
        TipsData tips = new TipsData();
        tips.setType(9);
        tips.setTitle(AppUtils.getContext().getString(R.string.message_in_black_list_remove_tips));
        message.setContent(tips);
        return message;
    }

    public static void sendSystemMessage(ChatMenuItem chatMenuItem) {
        try {
            final JSONObject json = new JSONObject();
            // 当消息列表无消息时，指定一个时间戳，作为离开时间标记
            long time = System.currentTimeMillis() / 1000 - 60 * 10;
            // getMessages may create the session entry and start its load. Because loading is
            // asynchronous, the list can still be empty here.
            final List<ChatMessage> messages = SessionMessagesCache.getMessages(10004);
            // Times are in seconds; with no messages, the leave time stays at now minus 600
            // seconds.
            if (!messages.isEmpty()) {
                // 记下最新消息的时间戳
                time = messages.get(messages.size() - 1).getTime() + 1;
            }

            json.put("_leaveDT", time);// 离开时间
            json.put("_senderID", 10004);// 发送方ID
            json.put("_seqID", System.currentTimeMillis());// 序列ID
            json.put("_senderName", 10004);// 发送方
            json.put("_smsID", System.nanoTime());// 消息ID
            json.put("_smsType", 0);// 消息类型
            json.put("_mediaType", 11);// 媒体类型
            // Invalid extra JSON throws a JSONException; it is only printed and nothing is sent.
            final JSONObject exInfo = new JSONObject(chatMenuItem.getExtra());
            exInfo.put("uid", MasterManager.getMasterId());

            json.put("_exInfo", exInfo);
            json.put("_smsState", 0);// 消息状态

            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    // The built JSON is handed to onRecvMsg like an incoming message.
                    MessageResponse.onRecvMsg(0, json.toString());

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void copyMessage(Context context, final ChatMessage message) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text content wins over image content. With neither, the clipboard is untouched but the
        // toast still shows.
        if (message.getContent(TextData.class) != null) {
            manager.setText(message.getContent(TextData.class).getText());
        } else if (message.getContent(ImageContent.class) != null) {
            manager.setText(StorageUtil.readText(message.getContent(ImageContent.class).getPath()));
        }
        AppUtils.showToast(R.string.message_copy_tip);

    }
}
