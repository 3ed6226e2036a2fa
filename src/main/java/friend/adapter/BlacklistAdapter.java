/*
 * Adapter for blocked Friend rows. Each row shows an avatar, an emoji-parsed nickname, and
 * gender/age and area from a user card. The holder kept in the row's tag also serves as the
 * UserCardLoader callback, so a card that arrives later is bound on the UI thread. A tap opens
 * FriendHomeUI. A long press offers removal through FriendRequest.removeBlackList, only when the
 * network is available. The row is not removed from the list here.
 */
package friend.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import api.cpp.request.FriendRequest;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import java.util.List;

/**
 * 黑名单
 */
public class BlacklistAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Rounded avatars that show the failure drawable both while loading and on failure.
     */
    private ImageOptions avatarOptions;

    public BlacklistAdapter(Context context, List list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Every item in the list must be a Friend.
        return createItemView(((Friend) item), position, convertView, parent);
    }

    @SuppressLint("InflateParams")
    public View createItemView(Friend friend, int position, View convertView, ViewGroup parent) {
        UserCardCallback holder;
        if (null == convertView) {
            // The context must be a BaseActivity, because onUserCardLoaded casts it to one to
            // reach the UI thread.
            holder = new UserCardCallback(getContext(), friend.getUserId());
            convertView = getLayoutInflater().inflate(R.layout.item_blacklist, null);
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.text_nickname);
            holder.genderAgeView = (TextView) convertView.findViewById(R.id.my_gender_and_age);
            holder.locationView = (TextView) convertView.findViewById(R.id.my_torvedor_location);
            convertView.setTag(holder);
        } else {
            holder = (UserCardCallback) convertView.getTag();
        }
        // A recycled holder still holds the previous row's id. Resetting it makes a late card
        // callback draw the current row's user.
        holder.userId = friend.getUserId();
        //头像
        OrnamentAvatarLoader.loadAvatarWithOptions(friend.getUserId(), holder.avatarView, avatarOptions);
        //昵称
        UserCardLoader.showEmojiName(friend.getUserId(), holder.nicknameView, ParseIOSEmoji.EmojiType.SMALL);
        //加载名片
        holder.bindCard(UserCardLoader.loadUserCard(friend.getUserId(), holder));
        return convertView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Friend friend = (Friend) getItem(position);
        if (friend != null) {
            // Casts the context, so the adapter must be built with an Activity.
            FriendHomeUI.start((Activity) getContext(), friend.getUserId(), 16, 2);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Friend friend = (Friend) getItem(position);
        String[] items = {getContext().getString(R.string.blacklist_del)};
        AlertDialogEx.Builder alertDialog = new AlertDialogEx.Builder(getContext());
        alertDialog.setTitle(R.string.common_prompt)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The network is checked when the menu item is chosen, not when the dialog
                        // opens.
                        if (NetworkHelper.isAvailable(getContext())) {
                            FriendRequest.removeBlackList(friend.getUserId());
                        } else {
                            AppUtils.showToast(R.string.common_network_unavailable);
                        }
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    /**
     * View holder and card callback in one object; its fields are reused as rows recycle.
     */
    private static class UserCardCallback implements Callback {

        Context context;
        int userId;
        RecyclingImageView avatarView;//头像
        TextView nicknameView;//昵称
        TextView locationView;//地区
        TextView genderAgeView;//年龄

        UserCardCallback(Context context, int userId) {
            this.context = context;
            this.userId = userId;
        }

        @Override
        public void onCallback(int requestId, int errorCode, Object result) {
            onUserCardLoaded(requestId, errorCode, (UserCard) result);
        }

        /**
         * Ignores the passed card and reads it again by the current userId with no callback, so a
         * row recycled in the meantime shows its own user and no new request is queued.
         */
        public void onUserCardLoaded(int requestId, int errorCode, final UserCard userCard) {
            ((BaseActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserCardLoader.showEmojiName(userId, nicknameView, ParseIOSEmoji.EmojiType.SMALL);
                    bindCard(UserCardLoader.loadUserCard(userId, null));
                }
            });
        }

        void bindCard(UserCard userCard) {
            ProfileUiHelper.applyFriendGenderAge(genderAgeView, userCard.getGenderType(), userCard.getBirthday());
            // An empty area uses INVISIBLE rather than GONE, so the row layout keeps its space.
            if (TextUtils.isEmpty(userCard.getArea())) {
                locationView.setVisibility(View.INVISIBLE);
            } else {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(userCard.getArea());
            }
        }

        @Override
        public void onTimeout(int requestId) {
        }
    }
}
