/*
 * Renders ranking rows whose items are ColorGradient.Swatch values. Green is shown as the rank,
 * red is the user id for the avatar, the profile lookup and the home screen, and blue is the like
 * count. Each row's holder is itself an RxJava Observer: bindItem hands it to
 * ProfileUiHelper.loadUserInfo and keeps the subscription, so a recycled row can cancel the
 * earlier lookup. User data then arrives in onNext and fills the name, gender and age, area and
 * three honor icons, while onError hides those text fields.
 */
package profile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import java.util.List;

import profile.data.ColorGradient;

/**
 * T is generic, but getView casts every item to ColorGradient.Swatch, so only lists of swatches
 * work.
 */
public class RankAdapter<T> extends BaseListAdapter<T> {
    protected ImageOptions imageOptions;

    public RankAdapter(Context context, List<T> items) {
        super(context, items);
        initImageOptions();
    }

    @Override
    public View getView(T item, int position, View convertView, ViewGroup parent) {
        RankViewHolder vh = null;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_rank, null);
            vh = new RankViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (RankViewHolder) convertView.getTag();
        }
        ColorGradient.Swatch data = (ColorGradient.Swatch) item;
        bindItem(vh, data);
        return convertView;
    }

    /**
     * Round avatars, with the failure drawable shown both while loading and on failure. Protected
     * so subclasses can replace the options.
     */
    protected void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    /**
     * The count is passed as a string into the zan_number format resource.
     */
    protected void showZanNumber(TextView view, int count) {
        view.setText(String.format(getContext().getString(R.string.zan_number), String.valueOf(count)));
    }

    protected void bindItem(RankViewHolder vh, ColorGradient.Swatch data) {
        vh.rankText.setText(String.valueOf(data.getGreen()));
        OrnamentAvatarLoader.loadAvatarWithOptions(data.getRed(), vh.avatarImage,imageOptions);
        // A reused holder may still be subscribed for its previous user. Disposing first keeps
        // that older result from overwriting the row being bound.
        if (vh.userInfoDisposable != null) {
            vh.userInfoDisposable.dispose();
        }
        ProfileUiHelper.loadUserInfo(data.getRed(), vh);
        showZanNumber(vh.valueText, data.getBlue());
        // The lambda captures this row's data, so the listener set on each bind opens the current
        // user's home. It passes the fixed value 23 and the new-task flag.
        vh.root.setOnClickListener(v -> openFriendHome(data, v));
    }

    private void openFriendHome(ColorGradient.Swatch data, View v) {
        FriendHomeUI.start(getContext(), data.getRed(), 23, Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    protected static class RankViewHolder implements Observer {
        public View root;
        public TextView rankText;
        public RecyclingImageView avatarImage;
        public TextView nameText;
        public ImageView gradeImage;
        public ImageView wealthImage;
        public ImageView charmImage;
        public TextView genderAgeText;
        public TextView locationText;
        public TextView valueText;
        /**
         * Set by onSubscribe when loadUserInfo subscribes this holder. It is package-private so
         * bindItem can dispose it.
         */
        Disposable userInfoDisposable;

        RankViewHolder(View root) {
            this.root = root;
            rankText = (TextView) root.findViewById(R.id.rank);
            avatarImage = (RecyclingImageView) root.findViewById(R.id.avatar);
            nameText = (TextView) root.findViewById(R.id.user_name);
            gradeImage = (ImageView) root.findViewById(R.id.grade_image);
            wealthImage = (ImageView) root.findViewById(R.id.wealth_image);
            charmImage = (ImageView) root.findViewById(R.id.charm_image);
            genderAgeText = (TextView) root.findViewById(R.id.gender_and_age);
            locationText = (TextView) root.findViewById(R.id.location);
            valueText = (TextView) root.findViewById(R.id.value_num);
        }

        public void bindData(Combo2<UserCard, UserHonor> user) {
            UserCard card = user.getV1();
            UserHonor honor = user.getV2();
            // These fields may have been hidden by onError for an earlier user, so they are made
            // visible again before being filled.
            genderAgeText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            locationText.setVisibility(View.VISIBLE);
            ProfileUiHelper.setDisplayNameEllipsized(nameText, card.getUserId(), card, AppUtils.getContext(), 180f);
            ProfileUiHelper.applyFriendGenderAge(genderAgeText, card.getGenderType(), card.getBirthday());

            if (TextUtils.isEmpty(card.getArea())) {
                locationText.setVisibility(View.GONE);
            } else {
                locationText.setText(card.getArea());
                locationText.setVisibility(View.VISIBLE);
            }
            ProfileUiHelper.bindIconById(gradeImage, honor.getOnlineMinutes());
            ProfileUiHelper.bindWealthIcon(wealthImage, honor.getWealth());
            ProfileUiHelper.bindTableIcon(charmImage, honor.getCharm(), card.getGenderType());

            // Each bind helper may leave its image without a drawable; such icons are hidden so no
            // blank space remains.
            gradeImage.setVisibility(gradeImage.getDrawable() == null ? View.GONE : View.VISIBLE);
            wealthImage.setVisibility(wealthImage.getDrawable() == null ? View.GONE : View.VISIBLE);
            charmImage.setVisibility(charmImage.getDrawable() == null ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onSubscribe(Disposable d) {
            userInfoDisposable = d;
        }

        @Override
        public void onNext(Object o) {
            // Unchecked cast: the subscription is expected to emit a Combo2 holding the card first
            // and the honor second.
            bindData(((Combo2<UserCard, UserHonor>) o));
        }

        @Override
        public void onError(Throwable e) {
            // Only the name, gender and age, and area are hidden on failure. The rank, avatar and
            // like count from the swatch stay visible.
            genderAgeText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            locationText.setVisibility(View.GONE);
        }

        @Override
        public void onComplete() {

        }
    }
}
