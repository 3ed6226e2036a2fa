/*
 * Static helpers for the chat layer. At the core is the message sequence counter: loadSeqId seeds
 * it from TableMessageSeq and the AppSettings copy, and syncSeqIdWithDb raises it past the highest
 * seqId stored in the message tables. nextSeqId hands out ids and persists each one to both
 * stores, and every counter update in these three happens under seqLock. The other helpers build
 * local tip and system messages, compress images and write thumbnails into the cache directory,
 * save long text to files, size text bubbles, and build the mention spans shown for @-messages.
 */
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
import message.item.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ImageUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import chatroom.daodao.text.DaodaoTextSpan;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.time.TimeFormat;
import friend.util.FriendManager;
import message.content.AtMessage;
import message.widget.MessageTextHelper;

/**
 * Message工具类
 */
public class MessageUtils {

    /**
     * Last sequence id issued in this process; it is read and written only inside
     * synchronized(seqLock).
     */
    private static int messageSeqId;
    private static Object seqLock = new Object();

    /**
     * Local ids count down from the stored value: if the setting returns the -10000 passed in, the
     * first id is -10001 and the next -10002, so local ids stay negative and decrease. The
     * class-level lock stops two callers from reading the same stored value, and it is separate
     * from seqLock.
     */
    public synchronized static long nextLocalMsgId() {
        int locMsgId = UserSettings.getLastGenerateSmsId(-10000) - 1;
        UserSettings.setLastGenerateSmsId(locMsgId);
        return locMsgId;
    }

    /**
     * Each id is written synchronously to AppSettings and queued for TableMessageSeq on the DB
     * thread. loadSeqId takes the larger of the two, so an id whose table write has not run yet is
     * still not reused after a restart.
     */
    public static int nextSeqId() {
        synchronized (seqLock) {
            messageSeqId++;
            AppLogger.d("initSeqId: generateSeqId = " + messageSeqId);
            final int seqId = messageSeqId;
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

    /**
     * Until this runs the counter is 0 and nextSeqId would start at 1. Example: a table maximum of
     * 120 and a settings base of 135 give 135, and the next nextSeqId returns 136.
     */
    public static void loadSeqId() {
        synchronized (seqLock) {
            messageSeqId = DatabaseManager.getDataTable(ConfigDatabase.class, TableMessageSeq.class).getMaxSeqId();
            AppLogger.e("initSeqId: messageSeqId read from TableMessageSeq is " + messageSeqId);
            int baseSeqId = AppSettings.getBaseMessageSeqId();
            if (messageSeqId < baseSeqId) {
                AppLogger.e("initSeqId: sSeqId = " + messageSeqId + " < baseSeqId = " + baseSeqId);
                messageSeqId = baseSeqId;
            }

            // A value of zero or less after both reads means neither store held a usable maximum,
            // so insertIfneed is called on the table.
            if (messageSeqId <= 0) {
                DatabaseManager.getDataTable(ConfigDatabase.class, TableMessageSeq.class).insertIfneed();
            }
        }
    }

    /**
     * Reads the tables, so it does nothing when called on the UI thread. Example: counter 50,
     * MessageTable maximum 80 and GroupMessageTable maximum 95 give 96, and the next nextSeqId
     * returns 97. The counter is never lowered, and the table reads happen outside seqLock, so
     * only the compare-and-set holds the lock.
     */
    public static void syncSeqIdWithDb() {
        if (Dispatcher.isOnUiThread()) {
            return;
        }
        MessageTable messageTable = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        if (messageTable != null) {
            int realMaxSeqId = messageTable.getMaxSeqId();
            GroupMessageTable groupMessageTable = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class);
            if (groupMessageTable != null) {
                int gMaxSeqId = groupMessageTable.getMaxSeqId();
                if (gMaxSeqId > realMaxSeqId) {
                    realMaxSeqId = gMaxSeqId;
                }
            }
            synchronized (seqLock) {
                AppLogger.e("initSeqId: realMaxSeqId = " + realMaxSeqId + ", sSeqId = " + messageSeqId);
                if (realMaxSeqId > messageSeqId) {
                    messageSeqId = realMaxSeqId + 1;
                }
            }
        }
    }

    /**
     * Gives tags such as "sendMessage_7"; the group variant uses its own prefix, so a private send
     * and a group send with the same seq get different tags.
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
        // Local tips take their id from nextLocalMsgId, which is negative.
        message.setMsgId(MessageUtils.nextLocalMsgId());
        message.setState(0);
        message.setDirection(2);
        // time + 1 sorts the tip right after anything stamped with the given time.
        message.setSortKey(time + 1);
        TipsData tips = new TipsData();
        tips.setTipsType(9);
        tips.setTitle(AppUtils.getContext().getString(R.string.message_in_black_list_remove_tips));
        message.setContent(tips);
        return message;
    }

    /**
     * Builds an incoming message from the official session as JSON and feeds it to
     * MessageResponse.onRecvMsg, so it goes through the same receive path as a received message.
     * The menu item's extra JSON, with the current user's uid added, becomes _exInfo.
     */
    public static void sendSystemMessage(ChatMenuItem chatMenuItem) {
        try {
            final JSONObject json = new JSONObject();
            // 当消息列表无消息时，指定一个时间戳，作为离开时间标记
            long time = System.currentTimeMillis() / 1000 - 60 * 10;
            // The fallback time above is in seconds, 600 before now. getMessages creates and
            // caches the official session if it is absent, and that load runs on another thread,
            // so a session just created here is still empty and the fallback is kept.
            final List<ChatMessage> messages = SessionMessagesCache.getMessages(SessionManager.OFFICIAL_ID);
            if (!messages.isEmpty()) {
                // 记下最新消息的时间戳
                time = messages.get(messages.size() - 1).getTime() + 1;
            }

            json.put("_leaveDT", time);// 离开时间
            json.put("_senderID", SessionManager.OFFICIAL_ID);// 发送方ID
            // _seqID comes from the millisecond clock and _smsID from System.nanoTime, values
            // unlikely to repeat between calls.
            json.put("_seqID", System.currentTimeMillis());// 序列ID
            json.put("_senderName", 10004);// 发送方
            json.put("_smsID", System.nanoTime());// 消息ID
            json.put("_smsType", 0);// 消息类型
            json.put("_mediaType", 11);// 媒体类型
            // A malformed extra string throws JSONException, which is only printed, and then no
            // message is sent.
            final JSONObject exInfo = new JSONObject(chatMenuItem.getExtra());
            exInfo.put("uid", MasterManager.getMasterId());

            json.put("_exInfo", exInfo);
            json.put("_smsState", 0);// 消息状态

            // onRecvMsg runs on the common thread after this method has returned.
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    MessageResponse.onRecvMsg(0, json.toString());

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Text content is copied as is; for image content, the text read from the file at the image
     * path is copied. The toast appears even when the message has neither.
     */
    public static void copyMessage(Context context, final ChatMessage message) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (message.getContent(TextData.class) != null) {
            manager.setText(message.getContent(TextData.class).getText());
        } else if (message.getContent(ImageContent.class) != null) {
            manager.setText(StorageUtil.readText(message.getContent(ImageContent.class).getPath()));
        }
        AppUtils.showToast(R.string.message_copy_tip);

    }

    /**
     * 压缩图片,质量压缩90%
     *
     * @param path     原图路径
     * @param callback 返回压缩文件的文件名和路径
     */
    public static void compressImage(String path, ImageCompleteCallback callback) {
        // Quality 90 and bounds of 1080x1920, with no suffix on the file name.
        compressImageWithSize(path, 90, callback);
    }

    /**
     * 压缩图片
     *
     * @param path     原图路径
     * @param size     图片压缩比百分数
     * @param callback 返回压缩文件的文件名和路径
     */
    public static void compressImageWithSize(String path, int size, ImageCompleteCallback callback) {
        // Uses fixed 1080x1920 bounds; size is the JPEG quality, from 0 to 100.
        saveImageAsync(path, size, 1080, 1920, callback);
    }

    /**
     * 压缩图片,质量压缩90%
     *
     * @param path      原图路径
     * @param randomNum 追加在文件名末尾的数字
     * @param callback  返回压缩文件的文件名和路径
     */
    public static void compressImageWithSizeSync(String path, int randomNum, ImageCompleteCallback callback) {
        // Same quality and bounds as compressImage, but goes through compressImageAsync so that
        // randomNum ends the file name.
        compressImageAsync(path, 90, 1080, 1920, randomNum, callback);
    }

    /**
     * 异步保存图片
     *
     * @param path      原图片路径
     * @param size      压缩图片的百分比
     * @param width     压缩后图片的最大宽度
     * @param height    压缩后图片的最大高度
     * @param randomNum 追加在文件名末尾的数字
     * @param callback  保存完成后的回调
     */
    public static void compressImageAsync(final String path, final int size, final int width, final int height, final int randomNum, final ImageCompleteCallback callback) {
        // compressImageSync takes width and height before size, so the arguments are reordered
        // here.
        Runnable runnable = () -> compressImageSync(path, width, height, size, randomNum, callback);

        //判断调用线程,在ui线程则在一个新的线程中执行
        if (Dispatcher.isOnUiThread()) {
            // From the UI thread, the work moves to a new thread and the callback runs there. From
            // any other thread it runs inline, and the callback runs before this method returns.
            Dispatcher.runOnNewThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 同步保存图片
     *
     * @param path
     * @param maxWidth
     * @param maxHeight
     * @param size
     */
    private static void compressImageSync(String path, int maxWidth, int maxHeight, int size, int randomNum, ImageCompleteCallback callback) {
        // decodeSampledFile limits the decoded size to maxWidth by maxHeight; a null result is
        // reported as onCompleted(null, null).
        Bitmap bitmap = ImageUtil.decodeSampledFile(path, maxWidth, maxHeight, false);
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, size, bos);
            byte[] bytes = bos.toByteArray();
            ByteArrayInputStream is = new ByteArrayInputStream(bytes);

            // The name is the current milliseconds with randomNum appended as text, so 1234567 and
            // 7 give "12345677"; two images written in the same millisecond get different names
            // when their randomNum differs.
            String fileName = String.valueOf(System.currentTimeMillis()) + randomNum;
            String filePath = PathUtil.getCacheDir() + "/" + fileName;
            // The file holds JPEG bytes, although its name has no extension.
            StorageUtil.write(filePath, is);
            if (callback != null) {
                callback.onCompleted(fileName, filePath);
            }
        } else {
            if (callback != null) {
                callback.onCompleted(null, null);
            }
        }
    }

    /**
     * 异步保存图片
     *
     * @param path     原图片路径
     * @param size     压缩图片的百分比
     * @param width    压缩后图片的最大宽度
     * @param height   压缩后图片的最大高度
     * @param callback 保存完成后的回调
     */
    public static void saveImageAsync(final String path, final int size, final int width, final int height, final ImageCompleteCallback callback) {
        // Same thread rule as compressImageAsync.
        Runnable runnable = () -> saveImageSync(path, width, height, size, callback);

        //判断调用线程,在ui线程则在一个新的线程中执行
        if (Dispatcher.isOnUiThread()) {
            Dispatcher.runOnNewThread(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 同步保存图片
     *
     * @param path
     * @param maxWidth
     * @param maxHeight
     * @param size
     */
    private static void saveImageSync(String path, int maxWidth, int maxHeight, int size, ImageCompleteCallback callback) {
        Bitmap bitmap = ImageUtil.decodeSampledFile(path, maxWidth, maxHeight, false);
        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, size, bos);
            byte[] bytes = bos.toByteArray();
            ByteArrayInputStream is = new ByteArrayInputStream(bytes);

            // Named by the millisecond clock alone; compressImageSync appends randomNum to this
            // same kind of name.
            String fileName = String.valueOf(System.currentTimeMillis());
            String filePath = PathUtil.getCacheDir() + "/" + fileName;
            StorageUtil.write(filePath, is);
            if (callback != null) {
                callback.onCompleted(fileName, filePath);
            }
        } else {
            if (callback != null) {
                callback.onCompleted(null, null);
            }
        }
    }

    /**
     * 保存缩略图
     *
     * @param path
     * @param thumbPath
     * @return 缩略图高宽比百分数
     */
    public static int saveThumbnail(String path, String thumbPath) {
        // A bounds-only decode fills outWidth and outHeight without allocating the bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        // The thumbnail is 200 px wide and its height is scaled to keep the aspect ratio. A
        // 1000x1500 image gives ratio 0.2 and height 300; it is saved as JPEG at quality 75, and
        // the method returns 300/200*100 = 150.
        int width = 200;
        float sizeRatio = ((float) width) / ((float) options.outWidth);
        int height = (int) (options.outHeight * sizeRatio);
        StorageUtil.saveImage(ImageUtil.decodeSampledFile(path, width, height, false),
                thumbPath, Bitmap.CompressFormat.JPEG, 75, true);

        return (int) (((float) height / (float) width) * 100f);
    }

    /**
     * 获取图片的高宽比百分数
     *
     * @param path
     * @return
     */
    public static int getImageScalePercent(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Height over width as a whole percent, truncated: 1080x1920 gives 177.
        return (int) (((float) options.outHeight / (float) options.outWidth) * 100f);
    }

    /**
     * 去除换行,制表,缩进
     *
     * @param str 原字符串
     * @return 处理结束后的字符串
     */
    public static String removeLineBreaks(String str) {
        String tmp = str;
        // The pattern matches tab, carriage return and line feed but keeps spaces, so "a\tb\r\nc"
        // becomes "abc". A null str throws from matcher.
        Pattern p = Pattern.compile("\\\t|\\\r|\\\n");
        Matcher m = p.matcher(str);
        tmp = m.replaceAll("");
        return tmp;
    }

    /**
     * 判断文本是否过长
     *
     * @param text 文本字符串
     * @return 是否过长
     */
    public static boolean isLongText(String text) {
        // Long means more than 70 characters: a 70-character text is not long, a 71-character text
        // is.
        return text != null && text.length() > 70;
    }

    /**
     * 保存文本到文件
     *
     * @param text     文本
     * @param path     保存的路径
     * @param callback 完成回调
     */
    public static void saveTextToFile(final String text, final String path, final TextSaveCallback callback) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                String fileName = StorageUtil.getFileName(path);
                StorageUtil.write(path, new ByteArrayInputStream(text.getBytes()));
                if (callback != null) {
                    // The preview is the first 70 characters, so text must have at least 70, as
                    // any text passing isLongText does. A shorter text makes substring throw on
                    // the common thread after the file is written.
                    callback.onSaved(fileName, path, text.substring(0, 70));
                }
            }
        });
    }

    @Deprecated
    public static String formatTime(Context context, long time) {
        // time is in seconds and is scaled to milliseconds for the formatter.
        return TimeFormat.getFull().format(time * 1000);
    }

    /**
     * 刷新消息文字的样式
     *
     * @param textView
     */
    public static void applyMessageTextStyle(TextView textView) {
        MessageTextHelper.applyStyle(textView);
    }

    /**
     * 动态设置bubble的宽度
     *
     * @param bubbleView
     * @param width
     */
    public static void setBubbleWidth(View bubbleView, int width) {
        // A null view, or a width of zero or less, leaves the layout untouched.
        if (bubbleView == null || width <= 0) {
            return;
        }

        ViewGroup.LayoutParams params = bubbleView.getLayoutParams();
        params.width = calcBubbleWidth(width);
        bubbleView.setLayoutParams(params);
    }

    /**
     * 根据字符宽度计算的方法
     *
     * @param width 文字个数
     * @return bubble宽度
     */
    private static int calcBubbleWidth(int width) {
        int maxWidth = AppUtils.getContext().getResources().getDimensionPixelSize(R.dimen.text_message_item_max_width);
        int minWidth = ViewHelper.dp2px(AppUtils.getContext(), 80f);
        if (width <= 2) {
            return minWidth;
        } else if (width > 120) {
            return maxWidth;
        } else {
            // Linear between 80 dp at 2 characters and the max width at 120, and clamped outside
            // that range. With min 240 px and max 720 px, 61 characters give 480/118*59 + 240 =
            // 480 px, the midpoint, and 120 gives exactly 720.
            return (int) (((double) (maxWidth - minWidth) / 118d) * ((double) (width - 2))) + minWidth;
        }
    }

    public static CharSequence buildNameList(Context context, List<AtMessage.AtTarget> targets, int type, Callback<UserCard> callback) {
        if (targets == null || targets.isEmpty()) {
            return "";
        }

        // 如果包含自己，则把自己放在最前面
        Collections.sort(targets, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                // The raw Object overload casts both sides and calls the typed overload below.
                return compare(((AtMessage.AtTarget) lhs), ((AtMessage.AtTarget) rhs));
            }

            // Collections.sort is stable, and pairs without the current user compare as 0, so the
            // other targets keep their order; the caller's list is reordered in place.
            public int compare(AtMessage.AtTarget lhs, AtMessage.AtTarget rhs) {
                if (lhs.userId == MasterManager.getMasterId()) {
                    return -1;
                }
                if (rhs.userId == MasterManager.getMasterId()) {
                    return 1;
                }
                return 0;
            }
        });
        SpannableStringBuilder names = new SpannableStringBuilder();
        for (int i = 0; i < targets.size(); i++) {
            AtMessage.AtTarget target = targets.get(i);
            if (target.userId == 0)
                continue;
            String name = target.userName;
            if (TextUtils.isEmpty(name)) {
                name = FriendManager.getDisplayName(target.userId);
            }
            if (TextUtils.isEmpty(name)) {
                UserCardLoader.loadUserCard(target.userId, callback, true, false);
                name = String.valueOf(target.userId);
            }
            names.append(buildMentionSpan(context, target.userId, name, type));
            if (i == targets.size() - 1) {
                names.append(buildColonSpan(type));
            }
        }
        return names;
    }

    /**
     * The colon gets its own span with id 0, so it is not tied to any user.
     */
    public static CharSequence buildColonSpan(int type) {
        SpannableString spanString = new SpannableString(": ");
        DaodaoTextSpan span = new DaodaoTextSpan(0, ": ", type);
        spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    public static CharSequence buildMentionSpan(Context context, int mentionId, String mentionText, int type) {
        StringBuilder builder = new StringBuilder("@");
        if (mentionId == MasterManager.getMasterId()) {
            builder.append(context.getString(R.string.chat_room_daodao_me));
        } else {
            if (mentionText == null) {
                mentionText = String.valueOf(mentionId);
            }
            builder.append(mentionText);
        }
        builder.append(" ");
        SpannableString spanString = new SpannableString(builder.toString());
        DaodaoTextSpan span = new DaodaoTextSpan(mentionId, mentionText, type);
        spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Returns null, not an empty array, when getSpans throws, so callers must check for null.
     */
    public static DaodaoTextSpan[] getMentionSpans(Spanned spanned) {
        DaodaoTextSpan[] spans = null;
        try {
            spans = spanned.getSpans(0, spanned.length(), DaodaoTextSpan.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spans;
    }

    /**
     * 返回消息中包含自己的@
     *
     * @param message
     * @return int 用户ID
     */
    public static int findSelfMentionId(ChatMessage message) {
        // -1 means no mention of the current user was found.
        int needWarningUserId = -1;
        if (message == null) {
            return -1;
        }

        if (message.getMsgType() != MasterManager.getMasterId()) {
            if (message.hasContent(AtMessage.class)) {
                AtMessage atMessage = message.getContent(AtMessage.class);
                if (atMessage != null) {
                    List<AtMessage.AtTarget> users = atMessage.getTargets();
                    // Scans from the last target; only the current user's id can match, so the
                    // result is either that id or -1.
                    for (int i = users.size() - 1; i >= 0; i--) {
                        AtMessage.AtTarget target = users.get(i);
                        if (target.userId == MasterManager.getMasterId()) {
                            needWarningUserId = target.userId;
                            break;
                        }
                    }
                }

            }
        }
        return needWarningUserId;
    }

    /**
     * preview receives the first 70 characters of the saved text.
     */
    public interface TextSaveCallback {
        void onSaved(String fileName, String filePath, String preview);
    }

    /**
     * Both arguments are null when the image could not be decoded.
     */
    public interface ImageCompleteCallback {
        void onCompleted(String fileName, String filePath);
    }
}
