/*
 * Lists the user's accompany partners in ranked order and handles taps and long presses on the
 * rows. Each row shows its 1-based rank, a placeholder user id, the avatar, a friend marker and
 * the accompany duration divided by 60 and rounded up. ProfileUiHelper.loadUserInfo then delivers
 * the user card and honor to the row's ViewHolder, which fills name, gender, age, area and honor
 * icons if the row still shows that user. A tap opens the accompany profile; a long press confirms
 * and sends a request to blacklist the user.
 */
package cn.velmeria.withu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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

import friend.util.FriendManager;

import java.util.List;

import profile.ProfileAccompanyUI;

public class WithuAdapter extends BaseListAdapter<WithuInfo> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private Context mContext;
    private Handler mHandler;

    private ImageOptions mAvatarDisplayOnlineOpts;

    public WithuAdapter(Context context, List<WithuInfo> items, Handler handler) {
        super(context, items);
        mContext = context;
        mHandler = handler;

        // One options object is shared by every row: rounded avatars with the same fallback image
        // while loading and on failure.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accompany, null);
            holder = new ViewHolder();
            holder.iconAvatar = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            holder.textNickname = (TextView) convertView.findViewById(R.id.text_nickname);
            holder.nicknameNo1 = (ImageView) convertView.findViewById(R.id.nickname_no1);
            holder.mGenderAndAge = (TextView) convertView.findViewById(R.id.my_gender_and_age);
            holder.textlocation = (TextView) convertView.findViewById(R.id.my_torvedor_location);
            holder.accompanyValue = (TextView) convertView.findViewById(R.id.text_accompany_time);
            holder.mFriendIcon = (ImageView) convertView.findViewById(R.id.item_accompany_friend);
            holder.wealthImage = (ImageView) convertView.findViewById(R.id.accompany_wealth);
            holder.onlineImage = (ImageView) convertView.findViewById(R.id.accompany_online);
            holder.charmImage = (ImageView) convertView.findViewById(R.id.accompany_charm);
            holder.superAccount = (ImageView) convertView.findViewById(R.id.accompany_super_account_icon);
            holder.textOrder = (TextView) convertView.findViewById(R.id.text_order);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recorded on every bind so a late profile result can be checked against the user this
        // recycled row now shows.
        holder.userId = model.getUserId();
        // Placeholder text until the user card arrives and updateUserCard replaces it with the
        // display name.
        holder.textNickname.setText(getString(R.string.profile_torvedor_id) + String.valueOf(model.getUserId()));
        // Starts the asynchronous load; the result reaches the holder through onNext, possibly
        // after the row was rebound.
        ProfileUiHelper.loadUserInfo(model.getUserId(), holder);
        OrnamentAvatarLoader.loadAvatarWithOptions(model.getUserId(), holder.iconAvatar, mAvatarDisplayOnlineOpts);
        // model.getAccompany() is passed as the duration; displayAccompanyDuration does the
        // rounding.
        displayAccompanyDuration(holder.accompanyValue, model.getAccompany());
        FriendManager.setVisibilityByFriend(holder.mFriendIcon, model.getUserId());
        // Rank follows the position in the adapter's order, so position 0 shows 1.
        holder.textOrder.setText(String.valueOf(position + 1));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WithuInfo model = (WithuInfo) parent.getAdapter().getItem(position);
        if (model != null) {
            // Opens the accompany profile, unlike the blacklist screen, which opens the friend
            // home page.
            ProfileAccompanyUI.start(getContext(), model.getUserId());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        WithuInfo model = (WithuInfo) parent.getAdapter().getItem(position);
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(mContext);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.profile_accompany_add_black_list);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // Flag 1 is sent here to add the user; the blacklist screen sends 0 through the
                // same call to remove one.
                WithuRequest.setAccompanyBlackList(model.getUserId(), 1);
                // The row stays in this list after the request; this only redraws the current
                // items.
                notifyDataSetChanged();
                di.dismiss();
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * One holder per recycled row, which caches the views and receives the asynchronous profile
     * data; only onNext does work.
     */
    private class ViewHolder implements Observer<Combo2<UserCard, UserHonor>> {
        RecyclingImageView iconAvatar;
        TextView textNickname;
        ImageView nicknameNo1;
        TextView mGenderAndAge;
        TextView accompanyValue;
        ImageView mFriendIcon;
        ImageView wealthImage;
        ImageView onlineImage;
        ImageView charmImage;
        ImageView superAccount;
        TextView textlocation;
        TextView textOrder;
        int userId;

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Combo2<UserCard, UserHonor> combo2) {
            UserCard userCard = combo2.getV1();
            UserHonor userHonor = combo2.getV2();

            // A recycled row can get a late result for a user it no longer shows, so both updates
            // are skipped unless the ids match. Example: the row moved from user 5 to 9, and the
            // card for 5 is ignored.
            if (userId == userCard.getUserId()) {
                showUserHonor(userCard, userHonor);
                updateUserCard(userCard);
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }

        private void showUserHonor(UserCard userCard, UserHonor userHonor) {
            ProfileUiHelper.bindIconById(onlineImage, userHonor.getOnlineMinutes());
            // Online time and wealth use the same icon binder, while charm uses the table binder,
            // which also takes the gender.
            ProfileUiHelper.bindIconById(wealthImage, userHonor.getWealth());
            ProfileUiHelper.bindTableIcon(charmImage, userHonor.getCharm(), userCard.getGenderType());
            //超级账号
            // 隐藏超级账号
            if (userHonor.getSuperAccount() != 0) {
                superAccount.setVisibility(View.INVISIBLE);
            } else {
                superAccount.setVisibility(View.INVISIBLE);
            }
        }

        private void updateUserCard(UserCard userCard) {
            SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceString(getContext(), FriendManager.getDisplayName(userCard.getUserId()),
                    ParseIOSEmoji.EmojiType.SMALL);
            // The name limit here is 220, against 200 on the blacklist rows.
            ViewHelper.setEllipsize(textNickname, ssb, 220);
            ProfileUiHelper.applyFriendGenderAge(mGenderAndAge, userCard.getGenderType(), userCard.getBirthday());
            // A null or empty area hides the text but keeps its space, since INVISIBLE views still
            // take part in layout.
            if (TextUtils.isEmpty(userCard.getArea())) {
                textlocation.setVisibility(View.INVISIBLE);
            } else {
                textlocation.setVisibility(View.VISIBLE);
                textlocation.setText(userCard.getArea());
            }
        }
    }

    private void displayAccompanyDuration(TextView approachTotalTime, int duration) {
        // Float division keeps the remainder that integer division would drop, so any part of a
        // unit counts: 61 gives ceil(1.0167) = 2, 120 gives 2 and 0 gives 0.
        int bufferMinutes = (int) Math.ceil(duration / 60.0f);
        // The rounded count fills the single placeholder of the resource's format string.
        approachTotalTime.setText(String.format(getString(R.string.profile_accompany_value_tip), bufferMinutes));
    }
}
