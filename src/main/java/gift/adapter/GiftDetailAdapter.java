/*
 * Renders one row per GiftRecord in a gift history list and picks how the sender's name, avatar
 * and reward text appear from the record's reason id. bindItemView first resets the recycled row
 * and fills in the gift icon, count and date. It then hands off to one binder per reason group.
 * Most binders load a remote avatar and make it clickable when the user id is at least 1000000,
 * and otherwise fall back to bindUserInfo. Clicks reach onClick, which reads the Integer user id
 * the binders stored in the avatar's tag, while async sender names are matched against a tag on
 * the nickname view.
 */
package gift.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.config.model.MockProperty;
import common.config.TradeReasonTable;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import gift.model.GiftRecord;
import gift.model.GiftSource;
import gift.image.GiftImages;

import java.util.List;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

public class GiftDetailAdapter extends BaseListAdapter implements View.OnClickListener {

    /**
     * Maps a reason id to the label text that bindUserInfo and the avatar, charm, rose and thumb
     * binders put in the nickname view.
     */
    private TradeReasonTable giftNames;
    /**
     * Searched only by findUserCard, which holds the list's own monitor while it scans.
     */
    private List<MockProperty> users;
    private ImageOptions imageOptions;
    /**
     * Only the value 1 makes bindSourceTag look at the record's source type.
     */
    private int displayMode;

    /**
     * Caches the row's child views. One instance is stored as the row view's tag, so a recycled
     * row skips the findViewById lookups.
     */
    private static class DetailViewHolder {
        RecyclingImageView avatarView;
        TextView nicknameView;
        RecyclingImageView roseImageView;
        TextView roseCountView;
        TextView valueChangeView;
        TextView datetimeView;
        TextView giveModuleView;

        public DetailViewHolder(View view) {
            avatarView = (RecyclingImageView) view.findViewById(R.id.icon_avatar);
            nicknameView = (TextView) view.findViewById(R.id.text_nickname);
            roseImageView = (RecyclingImageView) view.findViewById(R.id.rose_imageview);
            roseCountView = (TextView) view.findViewById(R.id.rose_count);
            valueChangeView = (TextView) view.findViewById(R.id.value_change);
            datetimeView = (TextView) view.findViewById(R.id.datetime);
            giveModuleView = (TextView) view.findViewById(R.id.give_module);
        }
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // The cast assumes every item in the adapter's data is a GiftRecord; any other type throws
        // ClassCastException.
        return bindItemView((GiftRecord) item, position, convertView, parent);
    }

    public GiftDetailAdapter(Context context, int displayMode, List<GiftRecord> datas, List<MockProperty> users, TradeReasonTable giftNames) {
        super(context, datas);
        this.users = users;
        this.giftNames = giftNames;
        this.displayMode = displayMode;

        // Avatars are drawn rounded and show the same fallback drawable both while loading and on
        // failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    public View bindItemView(GiftRecord giftRecord, int position, View convertView, ViewGroup parent) {
        View view;
        DetailViewHolder viewHolder;
        // A null convertView means a new row, so it is inflated and given a fresh holder.
        // Otherwise the holder stored in its tag is reused.
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_rose_detail, null);
            viewHolder = new DetailViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (DetailViewHolder) view.getTag();
        }

        // Must run before binding, so that text and the pending name-load tag from the row's
        // previous record do not carry over to this one.
        resetViews(viewHolder);
        GiftImages.showGiftIcon(giftRecord.getGiftId(), viewHolder.roseImageView);
        viewHolder.roseCountView.setText(String.format("X%d", giftRecord.getCount()));
        // Drops the first five characters of the stored date-time string. A string shorter than
        // five characters throws StringIndexOutOfBoundsException.
        viewHolder.datetimeView.setText(giftRecord.getDatetime().substring(5));
        // Hidden by default. Only bindRewardText makes it visible, and only when it has text to
        // show.
        viewHolder.valueChangeView.setVisibility(View.GONE);
        // The avatar becomes clickable again only when a binder below sets both the listener and
        // the tag. This keeps the unboxing cast in onClick from meeting a stale or null tag.
        viewHolder.avatarView.setOnClickListener(null);
        viewHolder.avatarView.setTag(null);

        // Example: reason 522 shows only the coin amount (isThumb true) and then the label and
        // avatar from bindUserInfo. A reason id that matches no case gets bindUserInfo alone and
        // no reward text.
        switch (giftRecord.getReasonId()) {
            case 501:
                bindReturnGift(viewHolder, giftRecord);
                break;
            case 502:
            case 503:
            case 505:
            case 508:
                bindRewardText(viewHolder, giftRecord, false);
                bindUserInfo(viewHolder, giftRecord);
                break;
            case 504:
                bindRewardText(viewHolder, giftRecord, false);
                bindUserInfo(viewHolder, giftRecord);
                break;
            case 522:
                bindRewardText(viewHolder, giftRecord, true);
                bindUserInfo(viewHolder, giftRecord);
                break;
            case 506:
                bindRoseGift(viewHolder, giftRecord);
                break;
            case 507:
                bindAvatarGift(viewHolder, giftRecord);
                break;
            case 521:
                bindPetGift(viewHolder, giftRecord);
                break;
            case 523:
                bindThumbGift(viewHolder, giftRecord);
                break;
            case 524:
                bindCharmGift(viewHolder, giftRecord);
                break;
            default:
                bindUserInfo(viewHolder, giftRecord);
                break;
        }
        // Runs after every binder, so it sets the source label and the avatar's enabled state
        // last.
        bindSourceTag(viewHolder, giftRecord);
        return view;
    }

    /**
     * Only text and the nickname's pending load tag are cleared here. The avatar image is replaced
     * by whichever binder runs.
     */
    private void resetViews(DetailViewHolder viewHolder) {
        viewHolder.nicknameView.setTag(R.id.text_nickname, null);
        viewHolder.valueChangeView.setText("");
        viewHolder.datetimeView.setText("");
        viewHolder.roseCountView.setText("");
        viewHolder.nicknameView.setText("");
    }

    /**
     * The label comes from giftNames. A matching entry in users gives a bundled rounded drawable
     * with no click. Otherwise an id of at least 1000000 loads the remote avatar and makes it
     * clickable, and any other id shows the fallback drawable.
     */
    private void bindUserInfo(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        viewHolder.nicknameView.setText(giftNames.getReason(giftRecord.getReasonId()));
        MockProperty card = findUserCard(giftRecord.getUserId());
        if (card != null) {
            int drawableId = ViewHelper.getDrawableIdWithName(getContext(), card.getIconName());
            viewHolder.avatarView.setImageBitmap(GiftImages.loadRoundedBitmap(drawableId));
        } else if (giftRecord.getUserId() >= 1000000) {
            OrnamentAvatarLoader.loadAvatarWithOptions(giftRecord.getUserId(), viewHolder.avatarView, imageOptions);
            viewHolder.avatarView.setOnClickListener(this);
            viewHolder.avatarView.setTag(giftRecord.getUserId());
        } else {
            viewHolder.avatarView.setImageResource(R.drawable.default_avatar_failed);
        }
    }

    private void bindSourceTag(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        // Puts the label back to hidden and the avatar back to enabled before the mode check.
        viewHolder.giveModuleView.setVisibility(View.GONE);
        viewHolder.avatarView.setEnabled(true);

        // In mode 1, pet and thumb-up-flower source types choose the label text. Any other type
        // leaves whatever text the view already had.
        if (displayMode == 1) {
            if (giftRecord.getSourceType() == GiftSource.FROM_PET.getValue()) {
                viewHolder.giveModuleView.setText(R.string.gift_from_pet);
                viewHolder.giveModuleView.setVisibility(View.GONE);

            } else if (giftRecord.getSourceType() == GiftSource.FROM_THUMB_UP_FLOWER.getValue()) {
                viewHolder.giveModuleView.setText(R.string.gift_from_thumb_up_flower);
                viewHolder.giveModuleView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Pet ids get their name and image from PetResManager and no reward text. Other ids of at
     * least 1000000 get the remote avatar, an async name and coin-only reward text. Both of these
     * paths make the avatar clickable, and ids below 1000000 fall back to bindUserInfo.
     */
    private void bindPetGift(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        if (giftRecord.getUserId() >= 1000000) {
            if (PetInfoCache.isPetId(giftRecord.getUserId())) {
                PetResManager.bindPetNameAndImageWithOptions(giftRecord.getUserId(), viewHolder.nicknameView, viewHolder.avatarView, imageOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(giftRecord.getUserId(), viewHolder.avatarView, imageOptions);
                loadSenderName(giftRecord.getUserId(), viewHolder.nicknameView);
                bindRewardText(viewHolder, giftRecord, true);
            }
            // The tag has to be set together with the listener, because onClick unboxes it as an
            // int.
            viewHolder.avatarView.setTag(giftRecord.getUserId());
            viewHolder.avatarView.setOnClickListener(this);
        } else {
            bindUserInfo(viewHolder, giftRecord);
        }
    }

    /**
     * Same shape as bindPetGift, except that pets get their name formatted with the return-gift
     * string and non-pets get point and charm reward text instead of coins.
     */
    private void bindReturnGift(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        if (giftRecord.getUserId() >= 1000000) {
            if (PetInfoCache.isPetId(giftRecord.getUserId())) {
                String nickname = AppUtils.getContext().getString(R.string.gift_give_return);
                PetResManager.bindPetNameWithFormat(giftRecord.getUserId(), nickname, viewHolder.nicknameView, viewHolder.avatarView, imageOptions);
            } else {
                OrnamentAvatarLoader.loadAvatarWithOptions(giftRecord.getUserId(), viewHolder.avatarView, imageOptions);
                loadSenderName(giftRecord.getUserId(), viewHolder.nicknameView);
                bindRewardText(viewHolder, giftRecord, false);
            }
            viewHolder.avatarView.setTag(giftRecord.getUserId());
            viewHolder.avatarView.setOnClickListener(this);
        } else {
            bindUserInfo(viewHolder, giftRecord);
        }
    }

    /**
     * The avatar, charm, rose and thumb binders share this body and differ only in the isThumb
     * flag. Avatar and rose show points and charm; charm and thumb show coins only.
     */
    private void bindAvatarGift(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        if (giftRecord.getUserId() >= 1000000) {
            OrnamentAvatarLoader.loadAvatarWithOptions(giftRecord.getUserId(), viewHolder.avatarView, imageOptions);
            viewHolder.avatarView.setOnClickListener(this);
            viewHolder.avatarView.setTag(giftRecord.getUserId());
            viewHolder.nicknameView.setText(giftNames.getReason(giftRecord.getReasonId()));
            bindRewardText(viewHolder, giftRecord, false);
        } else {
            bindUserInfo(viewHolder, giftRecord);
        }
    }

    /**
     * isThumb is true here, so only a positive coin count appears in the reward text.
     */
    private void bindCharmGift(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        if (giftRecord.getUserId() >= 1000000) {
            OrnamentAvatarLoader.loadAvatarWithOptions(giftRecord.getUserId(), viewHolder.avatarView, imageOptions);
            viewHolder.avatarView.setOnClickListener(this);
            viewHolder.avatarView.setTag(giftRecord.getUserId());
            viewHolder.nicknameView.setText(giftNames.getReason(giftRecord.getReasonId()));
            bindRewardText(viewHolder, giftRecord, true);
        } else {
            bindUserInfo(viewHolder, giftRecord);
        }
    }

    /**
     * Same body as bindAvatarGift, with points and charm as reward text.
     */
    private void bindRoseGift(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        if (giftRecord.getUserId() >= 1000000) {
            OrnamentAvatarLoader.loadAvatarWithOptions(giftRecord.getUserId(), viewHolder.avatarView, imageOptions);
            viewHolder.avatarView.setOnClickListener(this);
            viewHolder.avatarView.setTag(giftRecord.getUserId());
            viewHolder.nicknameView.setText(giftNames.getReason(giftRecord.getReasonId()));
            bindRewardText(viewHolder, giftRecord, false);
        } else {
            bindUserInfo(viewHolder, giftRecord);
        }
    }

    /**
     * Same body as bindCharmGift, with coins only as reward text.
     */
    private void bindThumbGift(DetailViewHolder viewHolder, GiftRecord giftRecord) {
        if (giftRecord.getUserId() >= 1000000) {
            OrnamentAvatarLoader.loadAvatarWithOptions(giftRecord.getUserId(), viewHolder.avatarView, imageOptions);
            viewHolder.avatarView.setOnClickListener(this);
            viewHolder.avatarView.setTag(giftRecord.getUserId());
            viewHolder.nicknameView.setText(giftNames.getReason(giftRecord.getReasonId()));
            bindRewardText(viewHolder, giftRecord, true);
        } else {
            bindUserInfo(viewHolder, giftRecord);
        }
    }

    @SuppressWarnings("deprecation")
    private void bindRewardText(DetailViewHolder viewHolder, GiftRecord giftRecord, boolean isThumb) {
        // When all three counts are zero the reward text is hidden and nothing else is done.
        // Negative counts pass this test but fail every > 0 check below, which leaves empty text.
        if (giftRecord.getCharmCount() == 0 && giftRecord.getPointCount() == 0 && giftRecord.getCoinCount() == 0) {
            viewHolder.valueChangeView.setVisibility(View.GONE);
            return;
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // isThumb selects coins only. Otherwise points come first, then charm, joined by a comma
        // and each in its own color. Example: isThumb false, 3 points and 2 charm gives the point
        // string in gift_red, a comma, then the charm string in gift_purple.
        if (giftRecord.getCoinCount() > 0 && isThumb) {
            SpannableStringBuilder coinText = new SpannableStringBuilder(String.valueOf(giftRecord.getCoinCount()) + getString(R.string.common_coin));
            coinText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.coin_color)), 0, coinText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(coinText);
        }
        if (giftRecord.getPointCount() > 0 && !isThumb) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            SpannableStringBuilder s = new SpannableStringBuilder(getContext().getString(R.string.gift_rank_reward_point_1, giftRecord.getPointCount()));
            s.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.gift_red)), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(s);
        }
        if (giftRecord.getCharmCount() > 0 && !isThumb) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            SpannableStringBuilder charm = new SpannableStringBuilder(getContext().getString(R.string.gift_rank_reward_charm_1, giftRecord.getCharmCount()));
            charm.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.gift_purple)), 0, charm.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(charm);
        }
        // If nothing was appended (for example isThumb true with 0 coins but 5 points), visibility
        // stays GONE as bindItemView left it and the text is set to empty.
        if (stringBuilder.length() > 0) {
            viewHolder.valueChangeView.setVisibility(View.VISIBLE);
        }
        viewHolder.valueChangeView.setText(stringBuilder);
    }

    /**
     * The requested id is stored under the R.id.text_nickname key before the load starts.
     * resetViews clears that key when the row is rebound, so a result that arrives for the row's
     * old record fails the equals check and is dropped.
     */
    private void loadSenderName(int userId, final TextView nicknameView) {
        final Integer requestedId = userId;
        nicknameView.setTag(R.id.text_nickname, requestedId);
        UserCardLoader.loadUserCard(userId, new Callback() {
            @Override
            public void onCallback(int requestId, int result, Object data) {
                onUserLoaded(requestId, result, (UserCard) data);
            }

            public void onUserLoaded(int timeStamp, int rc, final UserCard card) {
                // rc -1 or a null card leaves the name empty. A timeout also does nothing, because
                // onTimeout is empty.
                if (rc == -1 || card == null) {
                    return;
                }
                // The tag check and the text write both run on the UI thread, so they see the same
                // tag value.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!requestedId.equals(nicknameView.getTag(R.id.text_nickname))) {
                            return;
                        }
                        // The name is built from the card's own user id, not the requested id.
                        SpannableStringBuilder olName = ParseIOSEmoji.getContainFaceString(getContext(),
                                ProfileUiHelper.getDisplayName(card.getUserId(), card), ParseIOSEmoji.EmojiType.SMALL);
                        nicknameView.setText(olName);
                    }
                });
            }

            @Override
            public void onTimeout(int requestId) {

            }
        });
    }

    /**
     * Linear search that returns the first entry whose user id matches, or null when the list is
     * empty or has no match. The scan holds the list's monitor, so other code locking the same
     * list cannot change it during the loop.
     */
    private MockProperty findUserCard(int userid) {
        if (!users.isEmpty()) {
            synchronized (users) {
                for (MockProperty uc : users) {
                    if (uc.getUserId() == userid) {
                        return uc;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the avatar view is registered with this listener. Its tag is the Integer user id
        // the binders set, unboxed here.
        if (v.getId() == R.id.icon_avatar) {
            int userId = (int) v.getTag();
            // Pet ids open the pet dialog; every other id opens the friend home screen.
            if (PetInfoCache.isPetId(userId)) {
                PetActions.showPetDialog(getContext(), userId, -1, 1003);
            } else {
                FriendHomeUI.start(getContext(), userId, 23, 268435456);
            }
        }
    }
}
