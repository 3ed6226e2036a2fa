/*
 * Shows a list of FavoriteItem visitors. Each row loads its avatar at once, hides the visit date,
 * and hands its view holder to ProfileUiHelper.loadUserInfo. The holder is an RxJava Observer that
 * receives the user's card and honor pair, and its onNext fills in the name, area, gender and age,
 * and the online, wealth and charm icons. Subscription, error and completion events are ignored,
 * so only onNext changes the row.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import chatroom.core.model.FavoriteItem;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import java.util.List;

public class VisitorAdapter extends BaseListAdapter {

    /**
     * Rounded avatar that shows the failed-avatar drawable both while loading and on failure.
     */
    private ImageOptions imageOptions;

    public VisitorAdapter(Context context, List list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return buildItemView((FavoriteItem) item,position,convertView,parent);
    }

    public View buildItemView(final FavoriteItem visitor, int position, View convertView, ViewGroup parent) {
        final VisitorViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with no parent, so the layout file's root layout params are not applied.
            convertView = getLayoutInflater().inflate(R.layout.item_visitor, null);
            // The holder looks up its child views once, and the tag keeps it for reuse of this
            // row.
            viewHolder = new VisitorViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VisitorViewHolder) convertView.getTag();
        }

        bindVisitor(viewHolder,visitor);
        return convertView;
    }

    private void bindVisitor(VisitorViewHolder viewHolder,FavoriteItem item) {
        // Only the avatar loads directly; the other profile fields arrive later through the
        // holder's onNext.
        OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), viewHolder.avatar, imageOptions);
        viewHolder.visitDate.setVisibility(View.GONE);
        // The holder itself is passed as the Observer, so the emitted pair is written into this
        // row's views.
        ProfileUiHelper.loadUserInfo(item.getUserId(),viewHolder);
    }

    /**
     * A non-static inner class, so bindData can call the adapter's getContext().
     */
    private class VisitorViewHolder implements Observer<Combo2<UserCard,UserHonor>> {
        RecyclingImageView       avatar;
        TextView       friendName;
        ImageView      lastOnline;
        ImageView      lastWealth;
        ImageView      lastCharm;
        TextView       genderAndAge;
        ImageView      superAccountIcon;
        TextView       location;
        TextView       visitDate;

        @Override
        public void onNext(Combo2<UserCard, UserHonor> item) {
            bindData(item);
        }

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onComplete() {
        }

        public VisitorViewHolder(View itemView) {
            avatar = (RecyclingImageView) itemView.findViewById(R.id.avatar);
            friendName = (TextView) itemView.findViewById(R.id.friend_name);
            lastOnline = (ImageView) itemView.findViewById(R.id.friend_last_online);
            lastWealth = (ImageView) itemView.findViewById(R.id.friend_last_wealth);
            lastCharm = (ImageView) itemView.findViewById(R.id.friend_last_charm);
            genderAndAge = (TextView) itemView.findViewById(R.id.friend_gender_and_age);
            superAccountIcon = (ImageView) itemView.findViewById(R.id.friend_user_super_account_icon);
            location = (TextView) itemView.findViewById(R.id.friend_location);
            visitDate = (TextView) itemView.findViewById(R.id.visit_date);
        }

        public void bindData(Combo2<UserCard, UserHonor> item) {
            UserCard friendInfo = item.getV1();
            UserHonor userHonor = item.getV2();
            ProfileUiHelper.setDisplayName(friendName, friendInfo.getUserId(), friendInfo, getContext());

            if (userHonor.getSuperAccount() != 0) {
                superAccountIcon.setVisibility(View.INVISIBLE);
            } else {
                superAccountIcon.setVisibility(View.INVISIBLE);
            }

            // A null or empty area hides the location; otherwise it is shown with the area text.
            if (TextUtils.isEmpty(friendInfo.getArea())) {
                location.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                location.setText(friendInfo.getArea());
            }

            // Gender and age are derived from the card's gender type and birthday.
            ProfileUiHelper.applyFriendGenderAge(genderAndAge, friendInfo.getGenderType(), friendInfo.getBirthday());

            // Each helper sets the icon from a honor value; the charm icon also depends on gender.
            ProfileUiHelper.bindIconById(lastOnline, userHonor.getOnlineMinutes());
            ProfileUiHelper.bindWealthIcon(lastWealth, userHonor.getWealth());
            ProfileUiHelper.bindTableIcon(lastCharm, userHonor.getCharm(), friendInfo.getGenderType());

            // Visibility follows whether the helper left a drawable: an icon with no drawable is
            // set to GONE, and it becomes visible again when a later bind sets one.
            lastOnline.setVisibility(lastOnline.getDrawable() != null ? View.VISIBLE : View.GONE);
            lastWealth.setVisibility(lastWealth.getDrawable() != null ? View.VISIBLE : View.GONE);
            lastCharm.setVisibility(lastCharm.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }
}
