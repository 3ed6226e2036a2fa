/*
 * Gathers static helpers used inside a chat room: cached image options and default descriptions,
 * the join flow, and dialogs for menus, audio mix, blacklisting and reports. It also binds
 * nicknames asynchronously, formats times and text, and maps rank or dice codes to drawables. The
 * join flow applies the audio settings first, then loads the user's honor data, and only then
 * sends a join request built from the request fields, the user card and that honor. Nickname
 * binding shows a cached name at once and overwrites it when a loaded user card arrives on the UI
 * thread. The cached option and description fields are filled on first use and shared by all
 * callers.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import chatroom.core.model.AccompanyTransfer;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomJoinInfo;
import chatroom.core.model.RoomJoinParams;
import chatroom.core.model.RoomMember;
import chatroom.core.widget.LongPressDialog;
import chatroom.core.widget.TimeLimitDialog;
import chatroom.core.widget.UserActionDialog;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.phoneplus.audioadapter.model.AudioAdapter;

import com.torvedor.music.R;

import api.cpp.request.ChatRoomApi;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;
import api.net.ApiResult;

import common.audio.AudioSessions;
import common.audio.mode.AudioModeLoader;
import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.settings.UserSettings;
import common.svga.SvgaCallback;
import common.ui.BaseActivity;
import common.ui.ProfileUiHelper;
import common.widget.CheckBoxDialog;
import common.widget.SvgaDialog;
import common.widget.WaitingDialog.OnTimeoutListener;

import ornament.core.OrnamentManager;

import java.util.Random;

/**
 * 房间内 通用助手
 */
public class RoomHelper {

    private static ImageOptions avatarOptions;          // 头像 options
    private static ImageOptions grayAvatarOptions;      // 灰色的头像 options
    /**
     * Starts empty so the first randomDescription call loads the resource array. If the resource
     * is itself empty, the field stays empty and the array is read again on each call.
     */
    private static String[] descriptions = new String[0];  // 默认描述, 本地缓存

    /**
     * 随机生成简介
     */
    public static String randomDescription(Context context) {
        if (descriptions.length == 0) {
            descriptions = context.getResources().getStringArray(R.array.chat_room_default_description);
        }
        if (descriptions.length == 0) {
            return "";
        }
        // A new Random is made on each call, and the index is uniform over the array; e.g. five
        // descriptions give an index from 0 to 4.
        return descriptions[new Random().nextInt(descriptions.length)];
    }

    /**
     * 返回标准的房间内头像 (圆形)
     */
    public static ImageOptions getAvatarOptions() {
        // Built once on the first request and returned as the same instance afterwards. Both the
        // loading image and the failure image are the default avatar drawable.
        if (RoomHelper.avatarOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            RoomHelper.avatarOptions = builder.build();
        }
        return RoomHelper.avatarOptions;
    }

    /**
     * 返回灰色的房间内头像 (圆形)
     */
    public static ImageOptions getGrayAvatarOptions() {
        // Same settings as getAvatarOptions plus grayscale, and cached in its own field.
        if (RoomHelper.grayAvatarOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            builder.isGrayscale(true);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            RoomHelper.grayAvatarOptions = builder.build();
        }
        return RoomHelper.grayAvatarOptions;
    }

    /**
     * 应用当前音频配置
     */
    public static void applyAudioConfig() {
        // Reads whichever adapter AudioModeLoader currently holds and passes its equalizer,
        // sampling rate, record source and stream type to the room API in that order.
        AudioAdapter adapter = AudioModeLoader.getAdapter();
        ChatRoomApi.setPccParam(adapter.getAudioConfig().getEqualizerValue(),
                adapter.getAudioConfig().getSamplingRates(),
                adapter.getAudioConfig().getRecordSourceType(),
                adapter.getAudioConfig().getStreamType());
    }

    /**
     * 加入房间
     *
     * @param request 房间加入请求
     */
    public static void joinRoom(RoomEnterRequest request, final String reportExp, final boolean reportDelayTime) {
        // Six fixed room ids skip the duplicate-join guard and go straight to the join steps;
        // every other id is guarded. RoomLauncher.minimizeRoom builds its RoomInfo with two of
        // these ids.
        if (request.getRoomId() != 2147000001L &&
                request.getRoomId() != 2147000002L &&
                request.getRoomId() != 2147000003L &&
                request.getRoomId() != 2147000004L &&
                request.getRoomId() != 2147000005L &&
                request.getRoomId() != 2147000006L) {
            // The transaction is keyed by the room id. A second join for the same room, made while
            // the first transaction is still open, is reported as repeated and returns here. Joins
            // for different rooms do not block each other, and the listener callbacks do nothing.
            String transId = "joinRoom_" + request.getRoomId();
            ClientTransaction transaction = TransactionManager.newTransaction(transId, null, 20000L, 120000L, new ClientTransaction.TransactionListener() {
                @Override
                public void onTransactionCreated(Object owner, boolean created) {

                }

                @Override
                public void onTransactionCompleted(Object owner, Object extra) {

                }

                @Override
                public void onTransactionTimeout(Object owner) {

                }
            });
            if (transaction.isRepeated()) {
                return;
            }
        }

        // Nickname, owner flag, extension data and device model are captured now, before the
        // asynchronous honor load, and read later inside the callback.
        String nickname = UserCardLoader.getUserName(MasterManager.getMasterId());
        // The user counts as owner when the room id equals their own user id. Only then is the
        // holder's extension data sent; otherwise it is an empty string.
        boolean isOwner = request.getRoomId() == MasterManager.getMasterId();
        String extensionData = isOwner ? ChatRoomHolder.getInstance().getExtensionData() : "";
        String model = Build.MODEL;

        // Audio is configured and enabled before the join request. That request is sent only after
        // the honor load below delivers a value; the failure path disables audio again.
        applyAudioConfig();
        AudioModeLoader.checkUpdate();
        AudioModeLoader.getAdapter().setRightMode("processIncall");
        ChatRoomManager.setAudioEnabled(true);
        // The join request is built only in onNext. An error sends no join and is reported as a
        // failed join (result -1).
        ProfileUiHelper.loadUserHonor(MasterManager.getMasterId(), new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                applyHonor((UserHonor) o);
            }

            public void applyHonor(UserHonor honor) {
                int layoutType = request.getLayoutType();
                // The layout type is stored on ChatRoomManager before the request is sent.
                ChatRoomManager.setLayoutType(layoutType);
                RoomJoinParams.Builder builder = new RoomJoinParams.Builder();
                builder.setRoomId(request.getRoomId());
                // Wealth, online minutes and charm come from the loaded honor, and gender and
                // birthday from the master user card. Platform is fixed at 1 and extra is empty.
                builder.setVersion(VersionManager.getInstalledVersion()).setEnterSource(request.getEnterSource()).setNickname(nickname).setExtensionData(extensionData).setReportExp(reportExp)
                        .setIsOwner(isOwner ? 1 : 0).setReportDelayTime(reportDelayTime ? 1 : 0).setLayoutType(layoutType).setDeviceModel(model).setPlatform(1)
                        .setGender(UserCardLoader.getMasterCard().getGenderType()).setBirthday(UserCardLoader.getMasterCard().getBirthday()).setWealth(honor.getWealth())
                        .setOnlineMinutes(honor.getOnlineMinutes()).setCharm(honor.getCharm()).setExtra("").setInviterId(request.getInviterId()).setInviteType(request.getInviteType())
                        .setOrnamentId(OrnamentManager.getFirstOrnamentId(4));
                ChatRoomApi.joinChatRoom(builder.build());

            }

            @Override
            public void onError(Throwable e) {
                // No join request went out; the failure takes the path of a failed join reply.
                RoomJoinInfo joinInfo = new RoomJoinInfo();
                // The reply object takes the room id narrowed to int.
                joinInfo.setRoomId((int) request.getRoomId());
                new RoomStateResponseHandler().onJoinRoom(-1, joinInfo);
            }

            @Override
            public void onComplete() {

            }
        }, false);
    }

    /**
     * 显示房间内小卡片
     */
    public static void showRoomWidget(Context context, int targetId) {
        // The context must be an Activity, because it is cast in order to hide the soft keyboard
        // before the card opens.
        ActivityHelper.hideSoftInput((Activity) context);
        UserActionDialog.show(context, targetId);
    }

    public static void showRoomMenu(Context context, int targetId, boolean showPanelForce) {
        ActivityHelper.hideSoftInput((Activity) context);
        // The time-limit dialog is chosen only when all of these hold: quick-limit forbidding is
        // enabled, the current user owns the room, the room state is 1, the target holds a seat
        // and showPanelForce is false. With showPanelForce true, the long-press panel always
        // opens.
        if (ChatRoomManager.isQuickLimitForbidEnabled()
                && ChatRoomManager.isRoomOwner(MasterManager.getMasterId())
                && ChatRoomManager.getRoomState() == 1
                && ChatRoomManager.hasSeat(targetId) && !showPanelForce) {
            TimeLimitDialog.showIfNotRecent(context, targetId);
        } else {
            LongPressDialog.show(context, targetId);
        }
    }

    /**
     * 房间内长按弹窗
     */
    public static void showRoomPanel(Context context, int targetId) {
        ActivityHelper.hideSoftInput((Activity) context);
        LongPressDialog.show(context, targetId);
    }

    /**
     * 音频混流
     */
    public static void toggleAudioMix(Context context) {
        // Turning the mix on may first ask for confirmation; turning it off never does.
        boolean isMixEnabled = AudioSessions.getRoomAudio().isAudioMixEnabled();
        if (!isMixEnabled) {
            // While the tip setting is on, the dialog's OK button runs onAudioMixConfirmed.
            // Dismissing the dialog leaves the mix off.
            if (UserSettings.isShowTipsWhileOpenAudioMix()) {
                CheckBoxDialog.Builder builder = new CheckBoxDialog.Builder(context);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(true);
                builder.setMessage(context.getString(R.string.chat_room_audio_mix));
                builder.setTitle(context.getString(R.string.chat_room_audio_mix_tips));
                builder.setCheckBoxText(context.getString(R.string.common_do_not_notify_again));
                builder.setPositiveButton(context.getString(R.string.common_ok), RoomHelper::onAudioMixConfirmed);
                builder.build().show();
            } else {
                // When enabling, the local state is toggled before the API call, and the resulting
                // state is saved to settings. Both branches broadcast the same message after the
                // change.
                AudioSessions.getRoomAudio().toggleAudioMix();
                ChatRoomApi.audioMix(true);
                UserSettings.setOpenAudioMix(AudioSessions.getRoomAudio().isAudioMixEnabled());
                MessageProxy.sendEmptyMessage(40120263);
            }
        } else {
            // When disabling, the order is reversed: the API is told first, then the local state
            // is toggled.
            ChatRoomApi.audioMix(false);
            AudioSessions.getRoomAudio().toggleAudioMix();
            MessageProxy.sendEmptyMessage(40120263);
        }
    }

    /**
     * Confirming turns the tip off for every later toggle; the checkbox value passed in is not
     * read. The remaining steps repeat the enable branch of toggleAudioMix.
     */
    private static void onAudioMixConfirmed(DialogInterface dialog, boolean showMessageCheckBox) {
        UserSettings.setShowTipsWhileOpenAudioMix(false);
        AudioSessions.getRoomAudio().toggleAudioMix();
        ChatRoomApi.audioMix(true);
        UserSettings.setOpenAudioMix(AudioSessions.getRoomAudio().isAudioMixEnabled());
        MessageProxy.sendEmptyMessage(40120263);
    }

    /**
     * 显示拉黑或者解禁的弹框
     */
    public static void showBlacklistDialog(final BaseActivity activity, final int userId, final int action) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        // An action of 1 shows the add-to-blacklist text and any other value shows the remove
        // text. The action is passed unchanged to setBlackList.
        builder.setMessage(action == 1 ? R.string.chat_room_add_blacklist_tips : R.string.chat_room_remove_blacklist_tips);
        builder.setPositiveButton(R.string.common_ok, (dialogInterface, whichButton) -> {
            // The click may arrive after the activity has ended, so that is checked first. If the
            // network is missing, its own notice is shown and nothing is sent.
            if (!ActivityHelper.isActivityRunning(activity)) {
                return;
            }
            if (activity.showNetworkUnavailableIfNeed()) {
                return;
            }
            // If the waiting dialog reaches its 15000 timeout, a toast with the kick-out-failed
            // text is shown.
            activity.showWaitingDialog("", 15000, new OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    activity.showToast(R.string.chat_room_kick_out_failed);
                }
            });
            ChatRoomApi.setBlackList(userId, action);
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.create().show();
    }

    public static void kickUser(BaseActivity activity, int userId) {
        // Returns without sending when the activity reports that the network is unavailable.
        if (activity.showNetworkUnavailableIfNeed()) {
            return;
        }
        ChatRoomApi.kickOut(userId);
    }

    /**
     * 举报房间
     */
    public static void accuseUser(int accuseType, int accuseSubType, String accuseReason, String accuseExtra) {
        // Without room data, or with invalid data, the report is skipped and no toast appears.
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null) {
            return;
        }
        if (!roomInfo.isValid()){
            return;
        }
        ChatRoomWebApi.reportRoom(accuseType, (int) roomInfo.getRoomId(), roomInfo.getRoomName(), roomInfo.getRoomState(), roomInfo.getOwnerId(),
                UserCardLoader.getUserName(roomInfo.getOwnerId()), accuseSubType, accuseReason, accuseExtra, new CompletionListener<Boolean>() {
                    @Override
                    public void onCompleted(ApiResult<Boolean> result) {
                        if (result.isSuccess()) {
                            // The toasts use the application context rather than the screen that
                            // started the report.
                            Toast.makeText(AppUtils.getContext(), R.string.accuse_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppUtils.getContext(), R.string.accuse_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 通用控件的绑定方法
     * 异步获取本地用户名，并关联ui控件操作
     *
     * @param userId     获取userId
     * @param nicknameTv 昵称控件
     * @param handler    主线程处理器
     */
    public static void bindNickname(int userId, TextView nicknameTv, Handler handler) {
        // The text is set at once from the seat nickname, else from the cached user name, else to
        // empty, so a reused view never keeps another user's name. bindUserName may then replace
        // it once the card loads.
        RoomMember member = ChatRoomManager.getSeat(userId);
        if (member != null && !TextUtils.isEmpty(member.getNickname())) {
            nicknameTv.setText(member.getNickname());
        } else if (!TextUtils.isEmpty(UserCardLoader.getUserName(userId))) {
            nicknameTv.setText(UserCardLoader.getUserName(userId));
        } else {
            nicknameTv.setText("");
        }
        bindUserName(userId, nicknameTv, handler);
    }

    // region 绑定用户名

    public interface UserCardListener {
        void onUserCardLoaded(UserCard userCard);
    }

    /**
     * 异步关联获取用户名并更新ui
     */
    public static void bindUserName(final int userId, final TextView nicknameTv, final Handler handler) {
        fetchUserCard(userId, new UserCardListener() {
            @Override
            public void onUserCardLoaded(UserCard userCard) {
                // A card with an empty name leaves the current text in place. Otherwise the
                // display name from ProfileUiHelper is shown, parsed with the SMALL emoji type.
                if (!TextUtils.isEmpty(userCard.getUserName())) {
                    nicknameTv.setText(ParseIOSEmoji.getContainFaceString(nicknameTv.getContext(),
                            ProfileUiHelper.getDisplayName(userId, userCard), ParseIOSEmoji.EmojiType.SMALL));
                }
            }
        });
    }

    public static void fetchUserCard(int userId, UserCardListener listener) {
        // Nothing is loaded outside a valid room, and in that case the listener is never called.
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null) {
            return;
        }
        if (!roomInfo.isValid()) {
            return;
        }
        UserCardLoader.loadUserCard(userId, new Callback() {
            @Override
            public void onTimeout(int i) {

            }

            @Override
            public void onCallback(int code, int state, Object userCardSource) {
                handleCallback(code, state, ((UserCard) userCardSource));
            }

            private void handleCallback(int code, int state, UserCard userCard) {
                // Results with state -1 are dropped. Any other state delivers the card on the UI
                // thread, and a timeout delivers nothing.
                if (state == -1) {
                    return;
                }
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; it simply receives nothing.
                        if (listener != null) {
                            listener.onUserCardLoaded(userCard);
                        }
                    }
                });
            }
        });
    }
    // endregion

    public static void showAudioPermissionDialog(Context context, DialogInterface.OnClickListener listener) {
        // The given listener handles the single acknowledge button, and the dialog has no cancel
        // button.
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_check_record_audio_permission_failed);
        builder.setPositiveButton(R.string.common_i_known, listener);
        builder.create().show();
    }

    /**
     * 将秒数转化为 xxx 小时/分钟/天 前的样式
     */
    public static String formatTimeAgo(int timeAgo) {
        Context context = AppUtils.getContext();
        // Input is in seconds, and anything under 60, negatives included, reads as just now. E.g.
        // 7200 gives 2 followed by the hours-ago text.
        if (timeAgo < 60) {
            return context.getString(R.string.common_time_just_now);
        }

        if (timeAgo >= 60 && timeAgo < 3600) {
            return timeAgo / 60 + context.getString(R.string.common_time_before_minutes);
        }

        if (timeAgo >= 3600 && timeAgo < 86400) {
            return timeAgo / 3600 + context.getString(R.string.common_time_before_hours);
        }

        // From 86400 upward the result is in whole days; e.g. 200000 gives 2.
        return timeAgo / 86400 + context.getString(R.string.common_time_before_days);
    }

    /**
     * 将秒数转化为 xx秒/分钟/天/个月/年
     */
    public static String formatDuration(int timeAgo) {
        Context context = AppUtils.getContext();
        // Each unit is floored, with months counted as 30 days and years as 365. E.g. 5000000 is
        // past 2592000 but below 31536000, so it gives 5000000 / 2592000 = 1 month.
        if (timeAgo < 60) {
            // A negative value also takes this branch and prints as negative seconds.
            return timeAgo+context.getString(R.string.common_seconds);
        }

        if (timeAgo < 3600) {
            return timeAgo / 60 + context.getString(R.string.common_minute);
        }

        if (timeAgo < 86400) {
            return timeAgo / 3600 + context.getString(R.string.common_hour);
        }

        if (timeAgo < 2592000) {//<30day
            return timeAgo / 86400 + context.getString(R.string.common_day);
        }

        if (timeAgo < 31536000) {//<365day
            return timeAgo / 2592000 + context.getString(R.string.common_month);
        }
        return timeAgo / 31536000 + context.getString(R.string.common_year);
    }

    /**
     * 计算活跃值的时间
     */
    public static String formatActiveTime(int timeAgo) {
        Context context = AppUtils.getContext();
        // Uses the same bands as formatTimeAgo, except that anything under 60 seconds reads as the
        // active text.
        if (timeAgo < 60) {
            return context.getString(R.string.common_time_active);
        }

        if (timeAgo >= 60 && timeAgo < 3600) {
            return timeAgo / 60 + context.getString(R.string.common_time_before_minutes);
        }

        if (timeAgo >= 3600 && timeAgo < 86400) {
            return timeAgo / 3600 + context.getString(R.string.common_time_before_hours);
        }

        return timeAgo / 86400 + context.getString(R.string.common_time_before_days);
    }

    public static CharSequence tintText(CharSequence text) {
        // Colors the text with the theme color resource; TextHelper.tint applies it.
        int typeColor = AppUtils.getContext().getResources().getColor(R.color.v5_theme_color);
        return TextHelper.tint(text, typeColor);
    }

    public static boolean isValidTime(RoomProfile room) {
        // The time is treated as seconds: 315360000 is 10 x 365 x 86400. Valid values are
        // therefore above 0 and at most ten 365-day years, and 0 or a negative value is invalid.
        long time = room.getTime();

        // 在 10 年内的才是有效的
        if (time > 0 && time <= 315360000L) {
            return true;
        } else {
            return false;
        }
    }


    public static String getMagicFingerName(int gestureId) {
        // The dream name is the default, so 3, 4 and any unlisted id all return it. Only 1, 2 and
        // 5 change the result.
        String gestureName = AppUtils.getContext().getString(R.string.magic_finger_dream);
        switch (gestureId) {
            case 1:
                gestureName = AppUtils.getContext().getString(R.string.magic_finger_heart);
                break;
            case 2:
                gestureName = AppUtils.getContext().getString(R.string.magic_finger_snow);
                break;
            case 3:
                break;
            case 4:
                gestureName = AppUtils.getContext().getString(R.string.magic_finger_dream);
                break;
            case 5:
                gestureName = AppUtils.getContext().getString(R.string.magic_finger_fire);
                break;
        }
        return gestureName;
    }

    public static int parseColor(String color) {
        try {
            // An empty string gives 0 without parsing. Any string Color.parseColor rejects is
            // logged and also gives 0, which is the same value as fully transparent black.
            return !"".equals(color) ? Color.parseColor(color) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public static void setPraiseIcon(ImageView praiseIv, RoomInfo data) {
        if (praiseIv == null || data == null) {
            return;
        }
        // The view is made visible first, so a view hidden by an earlier unknown rank shows again.
        // Ranks come in the groups 1 to 3, 101 to 103, 201 to 203, 301 to 303 and 401 to 403, and
        // each rank maps to one drawable. Any other rank clears the image and hides the view.
        praiseIv.setVisibility(View.VISIBLE);
        switch (data.getPraiseRank()) {
            case 1:
                praiseIv.setImageResource(R.drawable.online_room_total_praise_1);
                break;
            case 2:
                praiseIv.setImageResource(R.drawable.online_room_total_praise_2);
                break;
            case 3:
                praiseIv.setImageResource(R.drawable.online_room_total_praise_3);
                break;
            case 101:
                praiseIv.setImageResource(R.drawable.online_room_month_praise_1);
                break;
            case 102:
                praiseIv.setImageResource(R.drawable.online_room_month_praise_2);
                break;
            case 103:
                praiseIv.setImageResource(R.drawable.online_room_month_praise_3);
                break;
            case 201:
                praiseIv.setImageResource(R.drawable.online_room_week_praise_1);
                break;
            case 202:
                praiseIv.setImageResource(R.drawable.online_room_week_praise_2);
                break;
            case 203:
                praiseIv.setImageResource(R.drawable.online_room_week_praise_3);
                break;
            case 301:
                praiseIv.setImageResource(R.drawable.online_room_today_praise_1);
                break;
            case 302:
                praiseIv.setImageResource(R.drawable.online_room_today_praise_2);
                break;
            case 303:
                praiseIv.setImageResource(R.drawable.online_room_today_praise_3);
                break;
            case 401:
                praiseIv.setImageResource(R.drawable.online_room_up_month_praise_1);
                break;
            case 402:
                praiseIv.setImageResource(R.drawable.online_room_up_month_praise_2);
                break;
            case 403:
                praiseIv.setImageResource(R.drawable.online_room_up_month_praise_3);
                break;
            default:
                praiseIv.setImageDrawable(null);
                praiseIv.setVisibility(View.GONE);
        }
    }

    public static void setWealthIcon(ImageView wealthRankIv, RoomInfo roomInfo) {
        if (wealthRankIv == null || roomInfo == null) {
            return;
        }
        // Uses the same rank codes and the same hide rule as setPraiseIcon, with the wealth
        // drawables.
        wealthRankIv.setVisibility(View.VISIBLE);
        switch (roomInfo.getWealthRank()) {
            case 1:
                wealthRankIv.setImageResource(R.drawable.online_room_total_wealth_1);
                break;
            case 2:
                wealthRankIv.setImageResource(R.drawable.online_room_total_wealth_2);
                break;
            case 3:
                wealthRankIv.setImageResource(R.drawable.online_room_total_wealth_3);
                break;
            case 101:
                wealthRankIv.setImageResource(R.drawable.online_room_month_wealth_1);
                break;
            case 102:
                wealthRankIv.setImageResource(R.drawable.online_room_month_wealth_2);
                break;
            case 103:
                wealthRankIv.setImageResource(R.drawable.online_room_month_wealth_3);
                break;
            case 201:
                wealthRankIv.setImageResource(R.drawable.online_room_week_wealth_1);
                break;
            case 202:
                wealthRankIv.setImageResource(R.drawable.online_room_week_wealth_2);
                break;
            case 203:
                wealthRankIv.setImageResource(R.drawable.online_room_week_wealth_3);
                break;
            case 301:
                wealthRankIv.setImageResource(R.drawable.online_room_today_wealth_1);
                break;
            case 302:
                wealthRankIv.setImageResource(R.drawable.online_room_today_wealth_2);
                break;
            case 303:
                wealthRankIv.setImageResource(R.drawable.online_room_today_wealth_3);
                break;
            case 401:
                wealthRankIv.setImageResource(R.drawable.online_room_up_month_wealth_1);
                break;
            case 402:
                wealthRankIv.setImageResource(R.drawable.online_room_up_month_wealth_2);
                break;
            case 403:
                wealthRankIv.setImageResource(R.drawable.online_room_up_month_wealth_3);
                break;
            default:
                wealthRankIv.setImageDrawable(null);
                wealthRankIv.setVisibility(View.GONE);
        }
    }

    public static void playDeliveryAnim(AccompanyTransfer accompanyTransfer) {
        String svga = "chat_room_delivery_anim.svga";
        // The animation file is copied from assets into the cache path only when it is absent, on
        // the caller's thread, and playback is then posted to the UI thread. Later calls reuse the
        // cached copy.
        boolean cacheFile = StorageUtil.isExists(PathUtil.getFilePath(svga));
        if (!cacheFile) {
            StorageUtil.copyAsset(AppUtils.getContext().getAssets(), "svga/" + svga, PathUtil.getFilePath(svga));
        }
        Dispatcher.runOnUiThread(() -> playSvga(svga, accompanyTransfer));
    }

    private static void playSvga(final String svga, final AccompanyTransfer accompanyTransfer) {
        // The dialog is attached to whichever activity is current when this runs.
        final SvgaDialog svgaDialog = new SvgaDialog(AppUtils.getCurrentActivity(), PathUtil.getFilePath(svga));
        svgaDialog.showAvatars(accompanyTransfer.getFromUserId(), accompanyTransfer.getToUserId());
        svgaDialog.setCallback(new SvgaCallback() {
            @Override
            public void onComplete() {
                svgaDialog.setAvatarVisible(false);
                // The follow-up message carrying the transfer is sent only when the current user
                // is involved in the transfer and is also its operator. Everyone else just sees
                // the animation end.
                if (accompanyTransfer.isInvolved(MasterManager.getMasterId())
                        && MasterManager.getMasterId() == accompanyTransfer.getOperatorId()) {
                    MessageProxy.sendMessage(40120337, accompanyTransfer);
                }

                svgaDialog.dismiss();
            }
        });

        svgaDialog.show();
    }

    public static String truncate(String content, int cutLength) {
        // content must not be null. When it is longer than cutLength, the first cutLength
        // characters are kept and three dots are added: ("abcdef", 3) gives "abc...". Text of
        // length cutLength or less is returned unchanged.
        StringBuilder buffer = new StringBuilder();
        if (content.length() > cutLength) {
            buffer.append(content.substring(0, cutLength)).append("...");
        } else {
            buffer.append(content);
        }

        return buffer.toString();
    }

    /**
     * 根据摇色子的结果，获取对应的图片资源
     */
    public static int getDiceResourceId(int result) {
        // Faces 1 to 6 map to their own drawables; any other result falls back to face 1.
        switch (result) {
            case 1:
                return R.drawable.chat_room_dice_game_result_1;
            case 2:
                return R.drawable.chat_room_dice_game_result_2;
            case 3:
                return R.drawable.chat_room_dice_game_result_3;
            case 4:
                return R.drawable.chat_room_dice_game_result_4;
            case 5:
                return R.drawable.chat_room_dice_game_result_5;
            case 6:
                return R.drawable.chat_room_dice_game_result_6;
        }
        return R.drawable.chat_room_dice_game_result_1;
    }
}
