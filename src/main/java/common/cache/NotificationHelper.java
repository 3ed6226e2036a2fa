/*
 * Builds and posts the app's status-bar notifications for calls, chat, official and room messages,
 * group invites, gifts and friend or member requests, and cancels them by fixed integer ids. Each
 * show method takes the app context from AppUtils and wraps a target-screen intent in a
 * PendingIntent whose request code equals the notification id. On API 26 and up it builds with
 * Notification.Builder on a registered channel; below that it uses NotificationCompat.Builder. It
 * then posts through showNotification. Sound and vibration are added only through
 * applyAlertSettings, which folds ringer mode and the do-not-disturb window into the caller's
 * wishes. Chat, official and room notices share id 2, so the newest replaces the others; the
 * in-call notice keeps its built object in a static field so updateTalkingDuration can re-post it.
 */
package common.cache;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import booter.Router;

import call.CallLogUI;
import call.CallUI;

import call.core.CallManager;

import chatroom.core.RoomNotifyUI;
import chatroom.core.manager.ChatRoomManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.VersionHelper;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ImageUtil;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.settings.UserSettings;

import friend.NewFriendUI;
import friend.util.FriendManager;

import gift.MyGiftUI;

import group.GroupChatUI;

import java.util.Locale;

import message.ChatUI;
import message.OfficialChatUI;
import message.SystemChatUI;
import message.content.RingData;
import message.item.ChatMessageItem;
import message.item.OfficialMessageItem;
import message.item.RoomNotifyItem;
import message.item.SessionManager;

import setting.config.SettingFlags;

/**
 * 本地通知管理器，管理应用的各类notification。
 */
public class NotificationHelper {

    /**
     * Filled lazily, and only by createNotificationChannel. showNotification and
     * cancelNotification fetch their own manager on each call, so they do not depend on a channel
     * having been created first.
     */
    private static NotificationManager notificationManager;
    /**
     * Holds the notification last built by showTalkingNotification. updateTalkingText changes its
     * content view and re-posts it, and does nothing while this is null, so no duration update can
     * happen before the first in-call notice.
     */
    private static Notification talkingNotification;
    /**
     * Read only by cancelReminderNotification, which cancels id 12 and resets this field to null
     * only when it is non-null.
     */
    private static Notification reminderNotification;


    /**
     * Posting under an id that is already showing updates that notification instead of adding a
     * second one. Any exception from notify is printed and swallowed, so callers never learn that
     * a post failed.
     */
    private static void showNotification(int id, Notification notification) {
        final NotificationManager notificationManager = (NotificationManager)
                AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            notificationManager.notify(id, notification);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Cancelling an id that is not showing has no effect. Unlike showNotification, this does not
     * catch exceptions.
     */
    private static void cancelNotification(int id) {
        final NotificationManager notificationManager = (NotificationManager)
                AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * 显示来电通知
     */
    public static void showCallNotification() {
        final Context context = AppUtils.getContext();
        final Intent intent = new Intent(context, CallUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // These two extras are passed to CallUI as they are; this intent goes to PendingIntent
        // directly, while the other show methods first pass theirs through Router.wrapIntent.
        intent.putExtra("PPCallUI.UIType", 3);
        intent.putExtra("PPCallUI.StartType", 1);
        // Request code 1 matches notification id 1. With FLAG_UPDATE_CURRENT, an earlier matching
        // pending intent keeps its identity but takes this intent's extras.
        final PendingIntent pending = PendingIntent.getActivity(
                context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;

        // Channel "0x001" is shared by this notice, the in-call notice and the missed-call notice,
        // so on API 26+ any user setting on that channel applies to all three. The channel is
        // re-created on every call; re-creating an existing id does not add a duplicate.
        if(android.os.Build.VERSION.SDK_INT>=26) {
            String id = "0x001";
            String name = "\u901a\u8bdd\u76f8\u5173";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);

            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);// 设置状态栏的小图标
            builder.setTicker(context.getText(R.string.notification_incoming_call));// 设置状态栏显示的文本
            builder.setContentTitle(context.getText(R.string.notification_notify));
            builder.setContentText(context.getText(R.string.call_new_call));// 设置内容的描述
            builder.setContentIntent(pending);// 设置内容的点击处理
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);// 设置状态栏的小图标
            builder.setTicker(context.getText(R.string.notification_incoming_call));// 设置状态栏显示的文本
            builder.setContentTitle(context.getText(R.string.notification_notify));
            builder.setContentText(context.getText(R.string.call_new_call));// 设置内容的描述
            builder.setContentIntent(pending);// 设置内容的点击处理
            notification = builder.build();
        }

        // Id 1 is shared with showTalkingNotification, so whichever runs last replaces the other.
        // Cancelling first makes this a fresh post rather than an update of the old one.
        cancelCallNotification();
        showNotification(1, notification);
    }

    /**
     * 更新通话时长的显示
     */
    public static void updateTalkingDuration(String durationString) {
        // Takes effect only after showTalkingNotification has stored talkingNotification, and only
        // below API 26. On 26+ the duration view is hidden and this string is dropped.
        updateTalkingText(1, durationString);
    }

    /**
     * The Jelly Bean target covers the bigContentView assignment at the end. Posts an ongoing
     * in-call notice under id 1, with a custom layout for text, duration and the peer's avatar,
     * and keeps the built object for later duration updates.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showTalkingNotification(
            int uiType, int userId, String text, String durationString, boolean withRingtone) {
        Context context = AppUtils.getContext();
        Intent intent = new Intent(context, CallUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PPCallUI.UIType", uiType);
        intent.putExtra("PPCallUI.StartType", 1);

        // The PendingIntent launches the intent returned by Router.wrapIntent, not the raw CallUI
        // intent.
        Intent pendingIntent = Router.wrapIntent(context, intent, true);

        final PendingIntent pending = PendingIntent.getActivity(
                context, 1, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // This one RemoteViews serves as the collapsed content and, on Jelly Bean and up, also as
        // the expanded view.
        final RemoteViews views = new RemoteViews(AppUtils.getContext().getPackageName(),
                R.layout.custom_notification_calling);
        views.setTextViewText(R.id.call_notification_name, text);
        views.setTextViewText(R.id.call_talking_duration, durationString);

        // 无头像时使用默认头像
        BitmapDrawable drawable = OrnamentAvatarLoader.onResult(userId);
        // onResult can return null for a userId with no loaded avatar. The bundled default call
        // icon is then decoded and rounded in its place.
        Bitmap bitmap = drawable != null ? drawable.getBitmap()
                : BitmapGenerator.decodeResource(AppUtils.getContext().getResources(), R.drawable.icon_notification_call_default);

        views.setImageViewBitmap(R.id.call_notification_avatar,ImageUtil.getRoundedBitmap(
                bitmap,0.0F,0));

        // On API 26+ the duration text is hidden because updateTalkingText never refreshes there.
        // Below 26 it stays visible and changes each time updateTalkingDuration runs.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            String id = "0x001";
            String name = "\u901a\u8bdd\u76f8\u5173";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);
            views.setViewVisibility(R.id.call_talking_duration,View.GONE);
            Notification.Builder builder = new Notification.Builder(context, id);
            // The transparent small icon is used when VersionHelper.hasKitKat() is true, otherwise
            // the regular icon.
            builder.setSmallIcon(VersionHelper.hasKitKat() ?
                    R.drawable.notification_transparent_icon : R.drawable.notification_icon);// 设置状态栏的小图标
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(context.getString(R.string.call_click_return_talking));// 设置内容的描述
            builder.setContent(views);
            builder.setContentIntent(pending);// 设置内容的点击处理
            // An ongoing notice cannot be swiped away. It leaves only through
            // cancelCallNotification or a later post on id 1.
            builder.setOngoing(true);
            // The ticker is set only when withRingtone is true, so a start without it shows no
            // status-bar ticker text.
            if (withRingtone) {
                builder.setTicker(context.getString(R.string.call_notification_in_talking));// 设置状态栏显示的文本
            }
            talkingNotification = builder.build();
        } else {
            views.setViewVisibility(R.id.call_talking_duration,View.VISIBLE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(VersionHelper.hasKitKat() ?
                    R.drawable.notification_transparent_icon : R.drawable.notification_icon);// 设置状态栏的小图标
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(context.getString(R.string.call_click_return_talking));// 设置内容的描述
            builder.setContent(views);
            builder.setContentIntent(pending);// 设置内容的点击处理
            builder.setOngoing(true);
            if (withRingtone) {
                builder.setTicker(context.getString(R.string.call_notification_in_talking));// 设置状态栏显示的文本
            }
            talkingNotification = builder.build();
        }

        // The expanded form shows the same layout as the collapsed one.
        if (VersionHelper.hasJellyBean()) {
            talkingNotification.bigContentView = views;
        }
        cancelCallNotification();
        showNotification(1, talkingNotification);
    }

    /**
     * Sets the new text on the stored content view and re-posts it under id, which is always 1
     * from the caller here. The version range leaves out API 26+, where the view is hidden, and
     * versions below 11. Exceptions are printed and ignored, so a failed update leaves the old
     * text shown.
     */
    private static void updateTalkingText(int id, String text) {
        if (null != talkingNotification && android.os.Build.VERSION.SDK_INT >= 11 && android.os.Build.VERSION.SDK_INT < 26) {
            try {
                talkingNotification.contentView.setTextViewText(R.id.call_talking_duration, text);
                showNotification(id, talkingNotification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示群组邀请的通知
     */
    public static void showGroupInviteNotification(final int groupId, final String text) {
        // Null or empty text posts nothing and leaves any earlier invite notice in place.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        final Context context = AppUtils.getContext();
        // group_id carries groupId to GroupChatUI. Request code 4 matches notification id 4.
        final Intent intent = new Intent(context, GroupChatUI.class);
        intent.putExtra("group_id", groupId);
        final PendingIntent pending = PendingIntent.getActivity(
                context, 4, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling before posting makes this a new notification rather than an update. Otherwise
        // setOnlyAlertOnce would keep a second invite silent if it arrived while the first was
        // still shown.
        cancelNotification(4);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "0x004" is shared with the gift, friend and member notices.
            String id = "0x004";
            String name = "\u9080\u8bf7\u9001\u82b1\u76f8\u5173";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);

            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            // Auto-cancel removes the notice when the user taps it. setOnlyAlertOnce keeps any
            // later update under the same id from sounding again.
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // Sets a green LED, 1000 ms on and 5000 ms off. Only the invite notice sets lights.
            builder.setLights(Color.GREEN, 1000, 5000);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                // An active call or a connected room skips this step, so the notice is posted
                // without sound or vibration even when both message settings are on. Example: no
                // call but a connected room means a silent invite.
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        } else {
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            builder.setLights(Color.GREEN, 1000, 5000);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            // On the compat builder, getNotification yields the same result as build.
            notification = builder.getNotification();
        }
        showNotification(4, notification);
    }

    /**
     * 显示送花通知。
     */
    public static void showGiftNotification(String fromName, String giftName) {
        final Context context = AppUtils.getContext();

        // Returns without posting while ActivityHelper reports MyGiftUI as running. An earlier
        // gift notice is then left as it is.
        if (ActivityHelper.isActivityRunning(context, MyGiftUI.class.getName())) {
            return;
        }

        final String template = context.getString(R.string.message_notify_new_gift);
        // The template receives fromName and then giftName, in that order, formatted with the
        // default locale.
        final String text = String.format(Locale.getDefault(), template, fromName, giftName);
        final Intent intent = new Intent(context, MyGiftUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pending = PendingIntent.getActivity(
                context, 7, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        // As with invites, cancelling before posting lets every new gift alert again.
        cancelNotification(7);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "0x004";
            String name = "\u9080\u8bf7\u9001\u82b1\u76f8\u5173";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);
            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        }

        showNotification(7, notification);
    }

    /**
     * 显示新好友申请的通知。
     */
    public static void showNewFriendNotification(String friendName) {
        final Context context = AppUtils.getContext();

        // Posts nothing while NewFriendUI is reported as running.
        if (ActivityHelper.isActivityRunning(context, NewFriendUI.class.getName())) {
            return;
        }

        // The name comes first, and the resource text is appended with no separator.
        final String text = friendName + context.getString(R.string.message_notify_new_friend_apply);
        final Intent intent = new Intent(context, NewFriendUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pending = PendingIntent.getActivity(
                context, 8, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        // Request code and notification id are both 8; cancelFriendNotification removes this
        // notice.
        cancelNotification(8);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "0x004";
            String name = "\u9080\u8bf7\u9001\u82b1\u76f8\u5173";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);
            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        }

        showNotification(8, notification);
    }

    /**
     * 显示新成员申请的通知。
     */
    public static void showNewMemberNotification(String memberName) {
        final Context context = AppUtils.getContext();

        // Checks NewFriendUI, the same screen this notice opens, not a separate member screen.
        if (ActivityHelper.isActivityRunning(context, NewFriendUI.class.getName())) {
            return;
        }

        final String text = memberName + context.getString(R.string.message_notify_new_member_apply);
        final Intent intent = new Intent(context, NewFriendUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code and id 9. cancelRoomNotification also cancels id 9, so it removes this
        // member notice.
        final PendingIntent pending = PendingIntent.getActivity(
                context, 9, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        cancelNotification(9);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "0x004";
            String name = "\u9080\u8bf7\u9001\u82b1\u76f8\u5173";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);
            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        }

        showNotification(9, notification);
    }

    /**
     * 显示未接来电通知。
     */
    public static void showMissedCallNotification() {
        final Context context = AppUtils.getContext();

        // Posts nothing while CallLogUI is reported as running.
        if (ActivityHelper.isActivityRunning(context, CallLogUI.class.getName())) {
            return;
        }

        final String text = context.getString(R.string.message_list_call_missed);
        final Intent intent = new Intent(context, CallLogUI.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pending = PendingIntent.getActivity(
                context, 10, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        // Only cancelMissedCallNotification cancels id 10; cancelAllNotifications leaves it in
        // place.
        cancelNotification(10);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Goes on the call channel "0x001" rather than the channel used by the other request
            // notices.
            String id = "0x001";
            String name = "\u901a\u8bdd\u76f8\u5173";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);

            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        }

        showNotification(10, notification);
    }

    /**
     * 显示聊天的通知。
     */
    public static void showChatNotification(ChatMessageItem item) {

        // A null item returns before anything is cancelled or broadcast.
        if (null == item) {
            return;
        }
        final Context context = AppUtils.getContext();
        // The sender id picks both the target screen and the text. FriendManager supplies the
        // display name, falling back to the name carried by the message.
        final int userId = item.getMessage().getUserId(); //对方id
        final String fromName = FriendManager.getNameOrDefault(userId, item.getMessage().getUserName());

        CharSequence text;
        Intent intent;
        // Id 10001 opens RoomNotifyUI and shows the item's own content. In each branch the early
        // return needs both conditions: the app in the foreground and the target screen running. A
        // backgrounded app therefore still gets the notice.
        if (userId == 10001) {
            if (ActivityHelper.isAppRunOnForeground(AppUtils.getContext()) && ActivityHelper.isActivityRunning(AppUtils.getContext(), RoomNotifyUI.class.getName())) {
                return;
            }
            intent = new Intent(context, RoomNotifyUI.class);
            text = item.getContent();
        } else if (userId == 10000) {
            // Id 10000 opens SystemChatUI. Message type 7 shows the item's content; any other type
            // shows a fixed string.
            if (ActivityHelper.isAppRunOnForeground(AppUtils.getContext()) && ActivityHelper.isActivityRunning(AppUtils.getContext(), SystemChatUI.class.getName())) {
                return;
            }
            intent = new Intent(context, SystemChatUI.class);
            if (7 == item.getMessage().getMessageType()) { //系统消息
                text = item.getContent();
            } else {
                text = context.getText(R.string.message_notify_new_system);
            }
        } else {
            if (ActivityHelper.isAppRunOnForeground(AppUtils.getContext()) && ActivityHelper.isActivityRunning(AppUtils.getContext(), ChatUI.class.getName())) {
                return;
            }
            // Private chats show the unread count. With template "New message" and 3 unread from
            // SessionManager, the text becomes "New message(3)".
            final CharSequence template = context.getText(R.string.message_notify_new_message);
            final int unreadCount = SessionManager.getPrivateUnreadCount(userId);
            text = String.format(Locale.getDefault(), "%s(%d)", template, unreadCount);

            //普通消息:点击进入聊天界面
            intent = new Intent(context, ChatUI.class);
            // Only this branch sets a userId extra; the room and system branches open their
            // screens without one.
            intent.putExtra("userId", userId); //传递对方id

        }

        // Request code 2 is shared by all three targets and by the official and room notices. When
        // the wrapped intents match, FLAG_UPDATE_CURRENT replaces the extras, so a tap opens the
        // latest sender.
        final PendingIntent pending = PendingIntent.getActivity(
                context, 2, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        // Every sender except 10000 gets a bracketed prefix when a name is known. "New message(3)"
        // from a sender named X becomes "[X]New message(3)".
        if (userId != 10000 && !TextUtils.isEmpty(fromName)) {
            text = String.format(Locale.getDefault(), "[%s]%s", fromName, text);
        }

        // The previous chat, official or room notice on id 2 is removed here, even when the
        // stranger test below leaves this message unposted.
        cancelNotification(2);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Channel "0x003" is shared with the official notices.
            String id = "0x003";
            String name = "\u804a\u5929\u53ca\u966a\u6211\u542c\u56e2\u961f";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);

            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置

            if (!CallManager.isCallActive()) {
                // Alert rules differ from the other notices. An active call blocks all alerts.
                // After that, alerts go only to friends, to id 10000, or to any sender when the
                // stranger setting is off. A connected room removes sound only and leaves
                // vibration. Example: a non-friend, stranger setting on, no call, means no alert.
                AppLogger.i("LocalNotificationManger   userId:", "==    isFriend:" + FriendManager.isFriend(userId) + "    isRemind:" + !UserSettings.isStrangerApply() + "userId == Constants.SYS_TORVEDOR_ID :  " + (userId == 10000));
                if (FriendManager.isFriend(userId) || !UserSettings.isStrangerApply() || userId == 10000) { //陌生人免打扰
                    final boolean remind = UserSettings.isMsgRemind();
                    applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                            !ChatRoomManager.isRoomConnected() && remind, UserSettings.isMsgVibrate());
                }
            }
            notification = builder.build();

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置

            if (!CallManager.isCallActive()) {
                AppLogger.i("LocalNotificationManger   userId:", "==    isFriend:" + FriendManager.isFriend(userId) + "    isRemind:" + !UserSettings.isStrangerApply() + "userId == Constants.SYS_TORVEDOR_ID :  " + (userId == 10000));
                if (FriendManager.isFriend(userId) || !UserSettings.isStrangerApply() || userId == 10000) { //陌生人免打扰
                    final boolean remind = UserSettings.isMsgRemind();
                    applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                            !ChatRoomManager.isRoomConnected() && remind, UserSettings.isMsgVibrate());
                }
            }
            notification = builder.build();
        }
        // The same friend, setting and id test decides whether to post. A stranger's message under
        // the stranger setting is built but never shown, and the broadcast below still goes out.
        if (FriendManager.isFriend(userId) || !UserSettings.isStrangerApply() || userId == 10000) { //陌生人免打扰
            showNotification(2, notification);
        }

        // Sends 40070007 with false for every item that passes the foreground checks, whether
        // posted or not, as the official and room notices do. clearChatNotification sends it with
        // true.
        MessageProxy.sendMessage(40070007, false);
    }


    /**
     * Returns the negation of SettingFlags.isInTimeRange over the stored start and end times.
     * applyAlertSettings keeps sound and vibration only when this returns true.
     */
    private static boolean isQuietHours() {
        final boolean isQuiet = !SettingFlags.isInTimeRange(
                UserSettings.getDoNotDisturbStartTime(),
                UserSettings.getDoNotDisturbEndTime());
        return isQuiet;
    }

    /**
     * 显示官方消息的通知。
     */
    public static void showOfficialChatNotification(OfficialMessageItem item, int caseMode) {
        // A null item posts and broadcasts nothing.
        if (null == item) {
            return;
        }
        final Context context = AppUtils.getContext();
        item.getMessage().getUserId();

        // Unlike chat, this tests only whether OfficialChatUI is running, with no foreground
        // check.
        if (ActivityHelper.isActivityRunning(AppUtils.getContext(), OfficialChatUI.class.getName())) {
            return;
        }

        final Intent intent = new Intent(context, OfficialChatUI.class);
        final PendingIntent pending = PendingIntent.getActivity(
                context, 2, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        String name = AppUtils.getContext().getString(R.string.friends_torvedor_official);
        final CharSequence template = context.getText(R.string.message_notify_new_message);
        // caseMode is shown as the count. With template "New message" and caseMode 2, the text
        // becomes "[name]New message(2)", with the name taken from a string resource.
        final CharSequence messageWithCount = String.format(Locale.getDefault(), "%s(%d)", template, caseMode);
        CharSequence text = String.format(Locale.getDefault(), "[%s]%s", name, messageWithCount);

        // Shares id 2 and request code 2 with the chat and room notices, so posting here replaces
        // whichever of them was shown.
        cancelNotification(2);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String id = "0x003";
            String channelName = "\u804a\u5929\u53ca\u966a\u6211\u542c\u56e2\u961f";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, channelName, importance);

            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置

            RingData ringData = item.getMessage().getExtraData(RingData.class);

            // Alerts only when the message carries RingData with ring value 1 and neither a call
            // nor a room is active. A missing RingData counts as no ring, and the notice is posted
            // silently.
            if (null != ringData && 1 == ringData.getRing()
                    && !CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }

            notification = builder.build();

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置

            RingData ringData = item.getMessage().getExtraData(RingData.class);

            if (null != ringData && 1 == ringData.getRing()
                    && !CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }

            notification = builder.build();
        }
        // Once past the checks it is always posted; there is no stranger filter here.
        showNotification(2, notification);

        MessageProxy.sendMessage(40070007, false);
    }

    /**
     * 显示房间消息的通知
     */
    public static void showRoomNotification(RoomNotifyItem item) {
        // A null item returns. There is no running-screen check, so the notice posts even while
        // RoomNotifyUI is open.
        if (null == item) {
            return;
        }
        final Context context = AppUtils.getContext();
        final Intent intent = new Intent(context, RoomNotifyUI.class);
        final CharSequence text = item.getContent();
        final PendingIntent pending = PendingIntent.getActivity(
                context, 2, Router.wrapIntent(context, intent, true), PendingIntent.FLAG_UPDATE_CURRENT);

        // Removes any chat or official notice on id 2 before posting this one.
        cancelNotification(2);

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only the room notice uses channel "0x002".
            String id = "0x002";
            String name = "\u623f\u95f4\u53ca\u76f4\u64ad";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(id, name, importance);

            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.notification_icon);
            builder.setContentTitle(context.getText(R.string.app_name));
            builder.setContentText(text);
            builder.setContentIntent(pending);
            builder.setTicker(text);
            builder.setWhen(System.currentTimeMillis());
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setOnlyAlertOnce(true);
            // 规则: 通话优先，然后是房间。with/vibrate分别来自消息提醒和震动提醒的设置
            if (!CallManager.isCallActive() && !ChatRoomManager.isRoomConnected()) {
                applyAlertSettings(builder, RingtoneManager.TYPE_NOTIFICATION,
                        UserSettings.isMsgRemind(), UserSettings.isMsgVibrate());
            }
            notification = builder.build();
        }
        showNotification(2, notification);

        MessageProxy.sendMessage(40070007, false);
    }


    /**
     * NotificationChannel exists only from API 26, and every caller shown calls this inside a 26+
     * check. Registering an id that already exists does not add a second channel. The manager is
     * cached in the static field on first use.
     */
    public static void createNotificationChannel(String id, String name,int importance){
        NotificationChannel channel=new NotificationChannel(id,name,importance);
        if(null == notificationManager){
            notificationManager = (NotificationManager) AppUtils.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.createNotificationChannel(channel);
    }


    /**
     * Removes whichever of the incoming-call and in-call notices is showing, since both use id 1.
     */
    public static void cancelCallNotification() {
        cancelNotification(1);
    }

    public static void cancelMissedCallNotification() {
        cancelNotification(10);
    }

    public static void cancelSystemNotification() {
        cancelNotification(5);
    }

    public static void cancelMemberNotification() {
        cancelNotification(6);
    }

    /**
     * Clears the chat, official and room notices together, because all three use id 2.
     */
    public static void clearChatNotification() {
        // 清除聊天通知并广播通知已清除
        cancelNotification(2);
        MessageProxy.sendMessage(40070007,true);
    }

    public static void cancelGroupNotification() {
        cancelNotification(3);
    }

    /**
     * Cancels id 11 only; cancelAllNotifications below is the method that clears a set of ids.
     */
    public static void cancelAllNotification() {
        cancelNotification(11);
    }

    public static void cancelInviteNotification() {
        cancelNotification(4);
    }

    public static void cancelGiftNotification() {
        cancelNotification(7);
    }

    public static void cancelFriendNotification() {
        cancelNotification(8);
    }

    /**
     * Cancels id 9, the id used by showNewMemberNotification. showRoomNotification posts on id 2,
     * which clearChatNotification cancels.
     */
    public static void cancelRoomNotification() {
        cancelNotification(9);
    }

    public static void cancelReminderNotification() {
        if (null != reminderNotification) {
            cancelNotification(12);
            reminderNotification = null;
        }
    }

    public static void cancelExtraNotification(){
        cancelNotification(13);
    }

    /**
     * Cancels ids 1, 5, 6, 2, 3, 4, 7, 8, 11, 12 and 13 in that order; ids 9 and 10 stay. The chat
     * clear also sends 40070007 with true, and id 12 is cancelled only when reminderNotification
     * is set.
     */
    public static void cancelAllNotifications() {
        cancelCallNotification();
        cancelSystemNotification();
        cancelMemberNotification();
        clearChatNotification();
        cancelGroupNotification();
        cancelInviteNotification();
        cancelGiftNotification();
        cancelFriendNotification();
        cancelAllNotification();
        cancelReminderNotification();
        cancelExtraNotification();
    }

    /**
     * Narrows the caller's sound and vibration wishes, then applies them to the builder. Ringer
     * mode comes first: silent drops both, vibrate drops sound, normal keeps both, and any other
     * value drops both. Example: ringer on vibrate, both wishes true and do-not-disturb off gives
     * the vibration pattern only. streamType goes to RingtoneManager.getDefaultUri, so callers
     * pass a RingtoneManager type.
     */
    public static int applyAlertSettings(NotificationCompat.Builder builder, int streamType, boolean withSound, boolean withVibrate) {
        AudioManager audioManager  = (AudioManager)AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentAudioMode = audioManager.getRingerMode();
        switch  (currentAudioMode) {
            case AudioManager.RINGER_MODE_SILENT:  // 静音
                withVibrate = false;
                withSound = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 震动
                withSound = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                break;
            default:
                withSound = false;
                withVibrate = false;
        }

        // With do-not-disturb enabled, each wish that survived the ringer check is kept only when
        // isQuietHours() is true, so both drop together when it is false.
        if (UserSettings.isCallDoNotDisturb()) {
            // 开启时段设置后，按配置的时间段决定是否允许铃声与震动
            withSound = withSound && isQuietHours();
            withVibrate = withVibrate && isQuietHours();
        }

        // Returned unchanged, so the method yields 0 on every path.
        int defaults = 0;
        if (withSound) {
            builder.setSound(RingtoneManager.getDefaultUri(streamType));
        }

        if (withVibrate) {
            // In the usual Android pattern, this means: wait 500 ms, vibrate 500 ms, pause 500 ms,
            // vibrate 500 ms, with no repeat.
            builder.setVibrate(new long[]{500,500,500,500});

        }
        return defaults;
    }

    /**
     * Applies the same rules as the compat overload, for the platform Notification.Builder used on
     * API 26 and up.
     */
    public static int applyAlertSettings(Notification.Builder builder, int streamType, boolean withSound, boolean withVibrate) {
        AudioManager audioManager  = (AudioManager)AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        int currentAudioMode = audioManager.getRingerMode();
        switch  (currentAudioMode) {
            case AudioManager.RINGER_MODE_SILENT:  // 静音
                withVibrate = false;
                withSound = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE: // 震动
                withSound = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                break;
            default:
                withSound = false;
                withVibrate = false;
        }

        if (UserSettings.isCallDoNotDisturb()) {
            // 开启时段设置后，按配置的时间段决定是否允许铃声与震动
            withSound = withSound && isQuietHours();
            withVibrate = withVibrate && isQuietHours();
        }

        int defaults = 0;
        if (withSound) {
            builder.setSound(RingtoneManager.getDefaultUri(streamType));
        }

        if (withVibrate) {
            builder.setVibrate(new long[]{500,500,500,500});
        }
        return defaults;
    }

}
