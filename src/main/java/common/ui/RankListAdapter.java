/*
 * List adapter base for ranking rows. getView inflates or reuses one row layout and keeps its
 * views in a RankViewHolder stored as the row's tag. It then cancels any user-info request still
 * tied to that holder and hands the holder to the subclass's bindItem. The holder doubles as an
 * RxJava Observer, so a subscription that delivers a user card with honors binds the profile part
 * of the row. Helpers for value formatting and rank color support bindItem.
 */
package common.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import java.util.List;

/**
 * 排行榜列表适配器基类：复用列表项视图，由子类完成具体数据绑定。
 */
public abstract class RankListAdapter<T> extends BaseListAdapter<T> {
    protected ImageOptions imageOptions;

    public RankListAdapter(Context context, List<T> list) {
        super(context, list);
        // Runs inside the constructor, so an override executes before the subclass's own field
        // initializers.
        initImageOptions();
    }

    @Override
    public View getView(T item, int position, View convertView, ViewGroup parent) {
        RankViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout parameters declared on the root in XML
            // are not applied.
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_rank, null);
            holder = new RankViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }

        // A reused holder may still be subscribed for the row's previous item; disposing it first
        // keeps a late result from overwriting the newly bound row.
        if (holder.userInfoDisposable != null) {
            holder.userInfoDisposable.dispose();
        }
        bindItem(holder, item);
        return convertView;
    }

    /**
     * 初始化头像 ImageOptions，子类可重写此方法。
     */
    protected void initImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    /**
     * 由子类将数据项绑定到 ViewHolder。
     */
    protected abstract void bindItem(RankViewHolder holder, T item);

    /**
     * 通用的数值格式化：大于等于 10000 转为「X.XX万」格式，否则保留整数。
     */
    protected void setValueText(TextView valueText, int value) {
        String valueStr = String.valueOf(value);
        // For example, 12345 becomes 1.2345 and is shown as 1.23万, while 9999 stays 9999. The
        // format uses the default locale's decimal separator.
        if (value >= 10000) {
            valueText.setText(String.format("%.2f万", (float) value / 10000));
        } else {
            valueText.setText(valueStr);
        }
    }

    /**
     * 排名数字颜色，默认金色；子类可重写。
     */
    protected int getRankColor(T item) {
        return getResources().getColor(R.color.renlalia_rank_wealth_gold);
    }

    /**
     * 排行榜列表项的 ViewHolder，可作为观察者接收用户资料并绑定。
     */
    public static class RankViewHolder implements Observer {
        public View root;
        public TextView rankText;
        public RecyclingImageView avatar;
        public TextView nameText;
        public ImageView gradeIcon;
        public ImageView wealthIcon;
        public ImageView charmIcon;
        public TextView genderAgeText;
        public TextView locationText;
        public TextView valueText;
        /**
         * Set in onSubscribe and disposed by getView when the holder is reused; it is
         * package-private so the adapter can reach it.
         */
        io.reactivex.disposables.Disposable userInfoDisposable;

        @Override
        public void onSubscribe(io.reactivex.disposables.Disposable d) {
            userInfoDisposable = d;
        }

        @Override
        public void onNext(Object o) {
            // Expects a Combo2 of UserCard and UserHonor; any other item throws
            // ClassCastException.
            bind(((Combo2<UserCard, UserHonor>) o));
        }

        @Override
        public void onError(Throwable e) {
            // On failure, the profile texts are hidden; bind makes them visible again on the next
            // successful result.
            genderAgeText.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            locationText.setVisibility(View.GONE);
        }

        @Override
        public void onComplete() {

        }

        RankViewHolder(View root) {
            this.root = root;
            rankText = root.findViewById(R.id.rank);
            avatar = root.findViewById(R.id.avatar);
            nameText = root.findViewById(R.id.user_name);
            gradeIcon = root.findViewById(R.id.grade_image);
            wealthIcon = root.findViewById(R.id.wealth_image);
            charmIcon = root.findViewById(R.id.charm_image);
            genderAgeText = root.findViewById(R.id.gender_and_age);
            locationText = root.findViewById(R.id.location);
            valueText = root.findViewById(R.id.value_num);
        }

        public void bind(Combo2<UserCard, UserHonor> user) {
            UserCard card = user.getV1();
            UserHonor honor = user.getV2();

            genderAgeText.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            locationText.setVisibility(View.VISIBLE);
            ProfileUiHelper.setDisplayNameEllipsized(
                    nameText,
                    card.getUserId(),
                    card,
                    AppUtils.getContext(),
                    180f
            );
            ProfileUiHelper.applyFriendGenderAge(genderAgeText, card.getGenderType(), card.getBirthday());

            // An empty or null area hides the location line, overriding the VISIBLE set above.
            if (TextUtils.isEmpty(card.getArea())) {
                locationText.setVisibility(View.GONE);
            } else {
                locationText.setText(card.getArea());
                locationText.setVisibility(View.VISIBLE);
            }

            // The helpers set drawables from the honor values, and the lines below show or hide
            // each icon by whether a drawable was set.
            ProfileUiHelper.bindIconById(gradeIcon, honor.getOnlineMinutes());
            ProfileUiHelper.bindWealthIcon(wealthIcon, honor.getWealth());
            ProfileUiHelper.bindTableIcon(charmIcon, honor.getCharm(), card.getGenderType());

            // 没有图标时隐藏对应视图
            gradeIcon.setVisibility(gradeIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            wealthIcon.setVisibility(wealthIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            charmIcon.setVisibility(charmIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }
}
