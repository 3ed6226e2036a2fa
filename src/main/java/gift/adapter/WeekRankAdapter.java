/*
 * Binds GiftBroadcastInfo records to ranked rows that show the sender, the gift's product picture,
 * a background marking the top three places, and the send date. A sender that is a pet is resolved
 * at once through PetResManager. A user's name and gender/age arrive later from UserCardLoader and
 * are applied on the UI thread only if the row's name view still carries that user id as its tag.
 * Tapping the avatar opens a pet dialog or the user's home screen, depending on the id. Avatars,
 * pet images and product pictures share one rounded ImageOptions that uses the same fallback
 * drawable while loading and on failure.
 */
package gift.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import gift.model.GiftBroadcastInfo;
import gift.image.GiftImages;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

import java.util.Date;
import java.util.List;

public class WeekRankAdapter extends RecyclerView.Adapter<WeekRankAdapter.WeekRankHolder> {
    private Context context;
    private List<GiftBroadcastInfo> items;
    private ImageOptions imageOptions;

    public WeekRankAdapter(Context context, List<GiftBroadcastInfo> items) {
        this.context = context;
        this.items = items;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public gift.adapter.WeekRankAdapter.WeekRankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gift_week_rank, parent, false);
        return new WeekRankHolder(view);
    }

    @Override
    public void onBindViewHolder(gift.adapter.WeekRankAdapter.WeekRankHolder holder, int position) {
        final GiftBroadcastInfo info = items.get(position);
        // The tag records which user this row currently shows. The user-card callback compares
        // against it and drops results for a row that has since been bound to someone else.
        holder.nameText.setTag(info.getUserId());

        // Pet rows hide gender/age completely with GONE, while user rows keep its space with
        // INVISIBLE until the card arrives.
        if (PetInfoCache.isPetId(info.getUserId())) {
            PetResManager.bindPetNameAndImageWithOptions(info.getUserId(), holder.nameText, holder.avatar, imageOptions);
            holder.genderAgeText.setVisibility(View.GONE);
        } else {
            // The name and gender/age text fill in later, when the user card arrives; until then
            // the row shows no earlier user's.
            holder.nameText.setText("");
            holder.genderAgeText.setVisibility(View.INVISIBLE);
            loadUserInfo(info.getUserId(), holder.nameText, holder.genderAgeText);
            OrnamentAvatarLoader.loadAvatarWithOptions(info.getUserId(), holder.avatar, this.imageOptions);
        }

        // The listener is replaced on each bind and checks pet versus user from the captured info,
        // so a recycled row opens the sender it now shows.
        holder.avatar.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (PetInfoCache.isPetId(info.getUserId())) {
                    PetActions.showPetDialog(context, info.getUserId(), -1, 1003);
                } else {
                    FriendHomeUI.start(context, info.getUserId(), 0, 2);
                }
            }
        });

        GiftImages.showProductIcon(info.getProductId(), holder.pictureView, imageOptions);

        // Positions 0, 1 and 2 get their own rank backgrounds. Later positions get back the
        // drawable the layout first held, so a recycled top-three row loses its rank background.
        switch (position){
            case 0:
                holder.bgIcon.setImageResource(R.drawable.renlalia_rank_bg_1);
                break;
            case 1:
                holder.bgIcon.setImageResource(R.drawable.renlalia_rank_bg_2);
                break;
            case 2:
                holder.bgIcon.setImageResource(R.drawable.renlalia_rank_bg_3);
                break;
            default:
                holder.bgIcon.setImageDrawable(holder.defaultBg);
                break;
        }
        // Only the last row hides the spacer view; every other row shows it.
        if (position == (getItemCount() - 1)) {
            holder.emptyView.setVisibility(View.GONE);
        } else {
            holder.emptyView.setVisibility(View.VISIBLE);
        }
        // The send time is in seconds and is multiplied by 1000L in long arithmetic to get
        // milliseconds without int overflow; for example, 86400 becomes 86,400,000. The pattern
        // gives year.month.day followed by the two characters 赠送.
        Date date = new Date(info.getSendTime() * 1000L);
        holder.timeText.setText(DateUtil.parseString(date, "yyyy.M.d赠送"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo(final int userId, final TextView nameText,
                            final TextView agText) {

        // A timeout is ignored, so the row keeps its blank name and its invisible gender/age.
        UserCardLoader.loadUserCard(userId,
                new Callback() {
                    @Override
                    public void onCallback(int type, int result, Object data) {
                        handleUserCard(type, result, (UserCard)data);
                    }

                    @Override
                    public void onTimeout(int type) {

                    }

                    private void handleUserCard(int type, int result, final UserCard userCard) {
                        // A result of -1 or a null card is dropped in the same way, leaving the
                        // row blank.
                        if (result == -1 || userCard == null) {
                            return;
                        }
                        // The views are updated on the UI thread, posted through Dispatcher.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tag was set to the boxed user id when the row was bound. If
                                // the row has since been rebound to another sender, the values
                                // differ and this card is discarded.
                                if (!Integer.valueOf(userId).equals(nameText.getTag())) {
                                    return;
                                }
                                SpannableStringBuilder displayName = ParseIOSEmoji.getContainFaceString(context, ProfileUiHelper.getDisplayName(userId, userCard), ParseIOSEmoji.EmojiType.SMALL);
                                nameText.setText(displayName);
                                ProfileUiHelper.applyFriendGenderAge(agText,
                                        userCard.getGenderType(),
                                        userCard.getBirthday());
                            }
                        });
                    }
                });
    }


    public class WeekRankHolder extends RecyclerView.ViewHolder{
        ImageView bgIcon;
        Drawable defaultBg;
        RecyclingImageView avatar;
        RecyclingImageView pictureView;
        TextView nameText;
        TextView genderAgeText;
        TextView timeText;
        View emptyView;

        public WeekRankHolder(View itemView) {
            super(itemView);

            bgIcon = (ImageView) itemView.findViewById(R.id.gift_user_bg_icon);
            // Saves the drawable the layout gives the background image, so positions past the
            // third can restore it after this holder showed a rank background.
            defaultBg = bgIcon.getDrawable();
            avatar = (RecyclingImageView) itemView.findViewById(R.id.gift_user_avatar_icon);
            pictureView = (RecyclingImageView) itemView.findViewById(R.id.gift_weekrank_picture);
            nameText = (TextView) itemView.findViewById(R.id.gift_weekrank_name);
            genderAgeText = (TextView) itemView.findViewById(R.id.gift_weekrank_gender_and_age);
            timeText = (TextView) itemView.findViewById(R.id.gift_weekrank_time);
            emptyView = itemView.findViewById(R.id.gift_week_rank_empty_view);
        }

    }
}
