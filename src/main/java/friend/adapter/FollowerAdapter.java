/*
 * Shows a list of peer records, one row each, with an avatar, a display name and a "more" icon
 * whose dialog and remind indicator depend on the mode given at construction. The avatar loads
 * straight into the row. The name arrives later: the row's view holder is also an RxJava Observer,
 * is passed to the profile lookup, and sets the name itself when a card and honor pair reaches its
 * onNext.
 */
package friend.adapter;

import android.content.Context;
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

import friend.model.PeerRecord;
import friend.ui.FocusRemindDialog;
import friend.ui.FollowingActionDialog;

import java.util.List;

/**
 * Description：关注/粉丝列表适配器
 */
public class FollowerAdapter extends BaseListAdapter {
    /**
     * Selects row behaviour. 0 shows the remind icon per record and opens the remind dialog. 1
     * hides the remind icon and opens the following-action dialog. Any other value leaves the
     * icons and click listener as the recycled row had them.
     */
    private int mode;
    // 头像加载参数
    private ImageOptions avatarOptions;

    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindView((PeerRecord) obj, position, convertView, parent);
    }

    public FollowerAdapter(Context context, List<PeerRecord> data, int mode) {
        super(context, data);
        // One rounded options object is built once and shared by every row. The failure drawable
        // also serves as the loading placeholder.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        this.mode = mode;
    }

    public View bindView(final PeerRecord model, int position, View convertView, ViewGroup parent) {
        FollowerViewHolder holder;
        // Views are recycled. A row is inflated and its holder stored as the tag only when the
        // list offers no view to reuse.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_follower, null);
            holder = new FollowerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FollowerViewHolder) convertView.getTag();
        }

        bindFollower(holder, model);


        return convertView;
    }

    private void bindFollower(FollowerViewHolder holder, final PeerRecord model) {
        // A null record returns early, so a recycled row keeps whatever the previous record put
        // there.
        if (model == null) return;

        // The avatar goes straight into the view. The profile lookup below receives the holder as
        // its Observer, so the name is set from the holder's onNext rather than here.
        OrnamentAvatarLoader.loadAvatarWithOptions(model.getPeerId(), holder.avatarView, avatarOptions);

        // 缓存中拿信息
        ProfileUiHelper.loadUserInfo(model.getPeerId(), holder);

        if (mode == 0) {
            // The remind icon reflects the record's remind flag. It is set on every bind so that
            // recycled rows do not keep a stale state.
            holder.remindIcon.setVisibility(model.getRemind() ? View.VISIBLE : View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);

            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FocusRemindDialog(getContext(),model).show();
                }
            });

        } else if (mode == 1) {
            holder.remindIcon.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FollowingActionDialog(getContext(),model).show();
                }
            });
        }
    }


    /**
     * Of the Observer methods, only onNext has a body. Subscription, error and completion events
     * change nothing on screen.
     */
    private static class FollowerViewHolder implements Observer {
        RecyclingImageView avatarView;
        TextView nameView;
        ImageView moreIcon;
        ImageView remindIcon;

        public FollowerViewHolder(View itemView) {
            this.avatarView = (RecyclingImageView) itemView.findViewById(R.id.user_avatar);
            this.nameView = (TextView) itemView.findViewById(R.id.user_name);
            this.moreIcon = (ImageView) itemView.findViewById(R.id.focus_more);
            this.remindIcon = (ImageView) itemView.findViewById(R.id.focus_remind);
        }


        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object o) {
            // Unchecked cast: whatever is emitted must be a Combo2 of UserCard and UserHonor, or a
            // ClassCastException is thrown.
            Combo2<UserCard, UserHonor> combo = (Combo2<UserCard, UserHonor>) o;
            setUserCard(combo);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }

        public void setUserCard(Combo2<UserCard, UserHonor> model) {
            UserCard card = model.getV1();

            // Only the card half of the pair is used. The name is ellipsized to a 180 width using
            // the application context, not the adapter's.
            ProfileUiHelper.setDisplayNameEllipsized(nameView, card.getUserId(), card, AppUtils.getContext(), 180.0F);
        }
    }
}
