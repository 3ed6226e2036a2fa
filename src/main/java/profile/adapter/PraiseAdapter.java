/*
 * Shows, in a RecyclerView, the users who praised one given user, with the list taken from
 * ZanStateHelper once when the adapter is built. Each bind loads the avatar, shows the cached name
 * and gender when both are present, then asks ProfileUiHelper.loadUserInfo for fresh user data.
 * The reply is written back into the row's PraiseInfo, so later binds of that position can show it
 * straight away. It is applied to the views only while the row's tag still holds the same user id.
 * Tapping the user area opens that user's home screen.
 */
package profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import java.util.List;

import profile.data.PraiseInfo;
import profile.label2.ZanStateHelper;

public class PraiseAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * May be null; getItemCount then reports 0 and bindViewHolder returns early.
     */
    private List<PraiseInfo> items;

    /**
     * Fully rounded avatar, with the default avatar drawable both while loading and on failure.
     */
    private ImageOptions avatarOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PraiseViewHolder instances.
        bindViewHolder((PraiseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PraiseAdapter(Context context, int userId) {
        this.context = context;
        // The list is read once here; the adapter does not fetch it again.
        this.items = ZanStateHelper.getPraiseList(userId);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed).showImageOnFail(R.drawable.default_avatar_failed).
                isRounded(true).RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
        builder.isRounded(false).isBlur(true).blurRadius(6);
    }

    public PraiseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_profile_praise, parent, false);
        return new PraiseViewHolder(v);
    }

    public void bindViewHolder(PraiseViewHolder holder, int position) {
        if (items == null || items.size() == 0) {
            return;
        }

        PraiseInfo info = items.get(position);
        if (info == null) {
            return;
        }

        OrnamentAvatarLoader.loadAvatarWithOptions(info.getPraiseId(), holder.avatar, avatarOptions);

        // The tag records which user this row shows, so the asynchronous callbacks below can tell
        // whether the row was rebound to another user before they ran.
        holder.userName.setTag(info.getPraiseId());

        // Cached values are used only when both name and gender are set; gender 1 gives the male
        // icon and any other non-zero value the female icon. Otherwise the row keeps whatever an
        // earlier bind left until the request below answers.
        if (info.getPraiseName().length() != 0 && info.getPraiseGender() != 0) {
            holder.userName.setText(info.getPraiseName());
            if (info.getPraiseGender() == 1) {
                holder.genderIcon.setImageResource(R.drawable.icon_profile_praise_male);
            } else {
                holder.genderIcon.setImageResource(R.drawable.icon_profile_praise_female);
            }
        }

        // The observer may run after this row has been recycled, so it captures both holder and
        // info and checks the tag before touching views.
        ProfileUiHelper.loadUserInfo(info.getPraiseId(), new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {
                // The value is expected to be a Combo2 of UserCard and UserHonor; only the card is
                // used here.
                Combo2<UserCard, UserHonor> combo = (Combo2<UserCard, UserHonor>) value;
                UserCard card = combo.getV1();
                // Writing the fresh values into info caches them, so the next bind of this
                // position passes the check above and shows them without waiting.
                info.setPraiseName(card.getUserName());
                info.setPraiseGender(card.getGenderType());
                // Only update if the holder still shows the same user
                if ((Integer) holder.userName.getTag() == card.getUserId()) {
                    // Example: the row was bound to id 42 and the card is for 42, so the text is
                    // set; if the row was rebound to 57 meanwhile, only info is updated.
                    holder.userName.setText(info.getPraiseName());
                    if (info.getPraiseGender() == 1) {
                        holder.genderIcon.setImageResource(R.drawable.icon_profile_praise_male);
                    } else {
                        holder.genderIcon.setImageResource(R.drawable.icon_profile_praise_female);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // Clear values left by a previous bind when this item had no complete cached values
                if (holder.userName.getTag().equals(info.getPraiseId())
                        && (info.getPraiseName().length() == 0 || info.getPraiseGender() == 0)) {
                    holder.userName.setText(info.getPraiseName());
                    holder.genderIcon.setImageDrawable(null);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        // A new listener is set on every bind, so a recycled row opens the user it currently
        // shows, not the one it showed before.
        holder.userInfoLayout.setOnClickListener(v->openProfile(info,v));
    }

    private void openProfile(PraiseInfo info,View v) {
        FriendHomeUI.start(context, info.getPraiseId(), 0, 2);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Inner class; it looks up the row's views once, so binds reuse them instead of searching the
     * layout again.
     */
    public class PraiseViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout userInfoLayout;
        private RecyclingImageView avatar;
        private TextView userName;
        private ImageView genderIcon;
        private TextView dateText;

        public PraiseViewHolder(View itemView) {
            super(itemView);
            userInfoLayout = (RelativeLayout) itemView.findViewById(R.id.profile_praise_user_info_layout);
            avatar = (RecyclingImageView) itemView.findViewById(R.id.profile_praise_avatar);
            userName = (TextView) itemView.findViewById(R.id.profile_praise_user_name);
            genderIcon = (ImageView) itemView.findViewById(R.id.profile_praise_gender);
            dateText = (TextView) itemView.findViewById(R.id.profile_praise_date);
        }
    }
}
