/*
 * Loads avatars and user-card details into call-screen views and maps call exit reasons to display
 * text. Both avatar loaders build rounded ImageOptions that use the same placeholder while loading
 * and on failure, then pass them to OrnamentAvatarLoader. loadUserCard requests a card through
 * UserCardLoader and posts the view updates through the caller's Handler.
 */
package call.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.ProfileUiHelper;
import friend.util.FriendManager;

/**
 * 通话界面帮助类（用于封装通用性操作：加载网络数据等）
 */
public class CallUiHelper {
    /**
     * 加载用户圆形头像
     */
    public static void loadAvatar(RecyclingImageView imageView, int userId, boolean mask) {
        // A new options object is built on every call, with the failure avatar used for both the
        // loading and the failed state.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        OrnamentAvatarLoader.loadAvatarWithOptions(userId,imageView,
                builder.build());

    }

    /**
     * 加载用户圆形头像(设置边框及其颜色)
     */
    public static void loadRoundedAvatar(RecyclingImageView imageView, int userId, float borderWidth, int BorderColor) {
        // Same as loadAvatar, plus a border width and color on the rounded image.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedBorderWidth(borderWidth);
        builder.RoundedBorderColor(BorderColor);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);

        OrnamentAvatarLoader.loadAvatarWithOptions(userId,imageView,
                builder.build());
    }

    public static void loadUserCard(final int userId, final Handler mHandler, final TextView nicknameText,
                                    final TextView age, final TextView area,boolean force) {
        // area is not checked here, so it must be non-null when a card arrives.
        if (nicknameText == null || age == null || mHandler == null) {
            return;
        }
        // With force, an empty nickname gets a placeholder at once, e.g. user 1024 shows "ID:1024"
        // until a card result replaces it.
        if (force) {
            if (TextUtils.isEmpty(nicknameText.getText())) {
                nicknameText.setText("ID:" + userId);
            }
        }
        AppLogger.d("ready get user card");
        Callback<UserCard> callback = new Callback<UserCard>() {
            @Override
            public void onCallback(int requestId, int result, UserCard userCard) {
                handleUserCard(requestId, result, userCard);
            }

            @Override
            public void onTimeout(int requestId) {
                AppLogger.d("get user card timeout");
            }
            public void handleUserCard(int requestId, int result, final UserCard userCard) {
                AppLogger.d("get user card result:" + result);
                // Any result except -1 is applied; a -1 result leaves the views as they are, and
                // timeouts are only logged.
                if (result != -1) {
                    // View changes are posted to mHandler rather than made inside the callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The nickname comes from FriendManager's display name for the card's
                            // user, with emoji converted, ellipsized at 200.
                            ViewHelper.setEllipsize(nicknameText,
                                    ParseIOSEmoji.getContainFaceString(nicknameText.getContext(), FriendManager.getDisplayName(userCard.getUserId()), ParseIOSEmoji.EmojiType.SMALL),
                                    200);
                            int birthdayTime = userCard.getBirthday();
                            int ageNum = DateUtil.birthdayToAge(birthdayTime);
                            // Ages below 1 are shown as 1, e.g. a birthday that gives 0 displays
                            // "1".
                            if (ageNum<1){
                                ageNum=1;
                            }
                            age.setText(String.valueOf(ageNum));
                            // An empty area hides the area view instead of showing blank text.
                            if (!TextUtils.isEmpty(userCard.getArea())) {
                                area.setText(userCard.getArea());
                                area.setVisibility(View.VISIBLE);
                            } else {
                                area.setVisibility(View.GONE);
                            }
                            ProfileUiHelper.applyGenderStyle(age, userCard.getGenderType());
                            CallManager.log("name:" + userCard.getUserName() + " gender:" + userCard.getGenderType() + " age:" + DateUtil.birthdayToAge(userCard.getBirthday()));
                        }
                    });
                }
            }
        };
        // The first load always runs; with force a second load with the third flag set uses the
        // same callback, so handleUserCard can run twice.
        UserCardLoader.load(userId, callback, false, false);
        if (force) {
            UserCardLoader.load(userId, callback, true, false);
        }
    }

    // 通话退出提示语
    public static String getExitReasonText(int reason) {
        Context context = AppUtils.getContext();
        // Reasons 8, 1050018 and 1050019 give an empty string, 5, 6 and 1050025 share the busy
        // text, and any unlisted code, e.g. 9, falls back to the not-connected text.
        switch (reason) {
            case 1:
                return context.getString(R.string.call_exit_reason_invalid_channel);
            case 2:
                return context.getString(R.string.call_exit_reason_invalid_caller);
            case 3:
                return context.getString(R.string.call_exit_reason_invalid_callee);
            case 4:
                return context.getString(R.string.call_exit_reason_offline);
            case 5:
            case 6:
                return context.getString(R.string.call_exit_reason_busy);
            case 10:
                return context.getString(R.string.call_exit_reason_hangup);
            case 7:
                return context.getString(R.string.call_exit_reason_timeout);
            case 8:
                return "";
            case 1050018:
                return "";
            case 1050019:
                return "";
            case 1050020:
                return context.getString(R.string.call_exit_reason_in_chatroom);
            case 1050025:
                return context.getString(R.string.call_exit_reason_busy);
            default:
                return context.getString(R.string.call_exit_reason_not_connect);
        }
    }
}
