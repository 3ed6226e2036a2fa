/*
 * Lists blacklisted accompany users and lets the user open a profile or ask to remove someone from
 * the blacklist. Each row first shows a prefixed user id, then ProfileUiHelper.loadUserInfo feeds
 * the user card and honor to the row's ViewHolder, an RxJava observer, which swaps in the display
 * name and fills gender, age and the online icon. A long press confirms and sends a remove
 * request; the row is not removed here.
 */
package cn.velmeria.withu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.withu.manager.WithuRequest;
import cn.velmeria.withu.model.WithuInfo;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import java.util.List;

public class BlackListAdapter extends BaseListAdapter<WithuInfo> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private Context mContext;

    private ImageOptions mAvatarDisplayOnlineOpts;

    private Handler mHandler;

    public BlackListAdapter(Context context, List<WithuInfo> models) {
        super(context, models);
        mContext = context;
        // One options object is built per adapter and shared by every row: rounded avatars with
        // the same fallback image while loading and on failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        mAvatarDisplayOnlineOpts = builder.build();
    }

    @Override
    public View getView(WithuInfo model, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and false gives the row the parent's layout params without
            // attaching it; the list view attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_withu_blacklist, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            holder.nickNameView = (TextView) convertView.findViewById(R.id.nick_name);
            holder.onlineView = (ImageView) convertView.findViewById(R.id.accompany_online);
            holder.genderAndageView = (TextView) convertView.findViewById(R.id.my_gender_and_age);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recorded on every bind so the late profile result can be checked against the user this
        // recycled row now shows.
        holder.userId = model.getUserId();
        // Placeholder text until the user card arrives and showUserMsg replaces it with the
        // display name.
        holder.nickNameView.setText(getString(R.string.profile_torvedor_id) + String.valueOf(model.getUserId()));
        OrnamentAvatarLoader.loadAvatarWithOptions(model.getUserId(), holder.avatarView, mAvatarDisplayOnlineOpts);
        ProfileUiHelper.loadUserInfo(model.getUserId(), holder);

        return convertView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
        // Reading the item through parent.getAdapter() keeps the position right when the list view
        // wraps this adapter, for example to add header views.
        WithuInfo model = (WithuInfo) parent.getAdapter().getItem(position);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(mContext);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.profile_accompany_delete_black_list);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // A null item, such as a header or footer position, skips the request but still
                // closes the dialog.
                if (model != null) {
                    WithuRequest.setAccompanyBlackList(model.getUserId(), 0);
                }
                // This only redraws the current rows; the entry leaves the list later, when the
                // screen handles the removal result.
                notifyDataSetChanged();
                di.dismiss();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        // Outside touches cannot cancel, so the dialog closes through its buttons or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WithuInfo model = (WithuInfo) parent.getAdapter().getItem(position);
        if (model != null) {
            // The cast needs the adapter to have been built with an Activity context.
            FriendHomeUI.start((Activity) getContext(), model.getUserId(), 21, 2);
        }
    }

    /**
     * One holder per recycled row, which both caches the views and receives the asynchronous
     * profile data; only onNext does work.
     */
    private class ViewHolder implements Observer<Combo2<UserCard, UserHonor>> {
        RecyclingImageView avatarView;
        TextView nickNameView;
        TextView genderAndageView;
        ImageView onlineView;
        int userId;


        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Combo2<UserCard, UserHonor> combo2) {
            UserCard userCard = combo2.getV1();
            UserHonor userHonor = combo2.getV2();
            showUserMsg(userCard, userHonor);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }

        private void showUserMsg(UserCard userCard, UserHonor userHonor) {
            // Rows are recycled while loads are in flight, so a result for another user is
            // dropped. Example: a row bound to user 5 is rebound to user 9; the card for 5 then
            // arrives and is ignored.
            if (userCard.getUserId() != userId) {
                return;
            }
            ProfileUiHelper.bindIconById(onlineView, userHonor.getOnlineMinutes());
            SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceString(getContext(), FriendManager.getDisplayName(userCard.getUserId()),
                    ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(nickNameView, ssb, 200);
            ProfileUiHelper.applyFriendGenderAge(genderAndageView, userCard.getGenderType(), userCard.getBirthday());
        }
    }
}
