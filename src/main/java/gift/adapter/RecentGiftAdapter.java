/*
 * Renders the recent-gift list with one GiftNotify per row. Each row shows the sender's name with
 * a give suffix, the avatar, the gift or product icon with its count, and the receive time. The
 * sender comes from the MockPropertyTable config table when it has a non-empty nickname. Otherwise
 * it comes from the pet resources, or from the cached user card together with the item's own user
 * name. The row holder remembers the last icon id it showed, so a recycled row bound to the same
 * id skips reloading the image.
 */
package gift.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.config.model.MockProperty;
import common.config.MockPropertyTable;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import gift.model.GiftItem;
import gift.model.GiftNotify;
import gift.model.GiftSource;
import gift.image.GiftImages;

import java.util.ArrayList;
import java.util.Date;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

public class RecentGiftAdapter extends BaseListAdapter {

    /**
     * Fetched once per adapter instance and queried by sender id on every bind.
     */
    private MockPropertyTable giftConfigTable = ConfigTableManager.getConfigTable(MockPropertyTable.class);
    private ImageOptions avatarOptions;
    private ImageOptions giftOptions;

    private class RecentViewHolder {
        RecyclingImageView avatarView;
        TextView nicknameView;
        TextView countView;
        RecyclingImageView giftIconView;
        TextView datetimeView;
        TextView giveModuleView;
        /**
         * Product id last shown on the product path, or 0 after the gift path ran.
         */
        int lastGiftId;
        /**
         * Holds the gift id last shown on the gift path, or 0 after the product path ran.
         */
        int lastSenderId;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindRecentGift((GiftNotify) item, position, convertView, parent);
    }

    public RecentGiftAdapter(Context context) {
        super(context, new ArrayList<GiftNotify>());

        // Avatar options are rounded with the avatar fallback drawable for loading and failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        // Gift options are not rounded and use the default gift icon for loading and failure.
        ImageOptions.Builder giftBuilder = new ImageOptions.Builder();
        giftBuilder.isRounded(false);
        giftBuilder.showImageOnFail(R.drawable.gift_send_anim_default_icon);
        giftBuilder.showImageOnLoading(R.drawable.gift_send_anim_default_icon);
        giftOptions = giftBuilder.build();
    }

    @SuppressLint("DefaultLocale")
    public View bindRecentGift(final GiftNotify item, int position, View convertView, ViewGroup parent) {
        View view;
        RecentViewHolder viewHolder;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_recently_gift, null);
            viewHolder = new RecentViewHolder();
            viewHolder.avatarView = (RecyclingImageView) view.findViewById(R.id.icon_avatar);
            viewHolder.nicknameView = (TextView) view.findViewById(R.id.text_nickname);
            viewHolder.countView = (TextView) view.findViewById(R.id.rose_number);
            viewHolder.giftIconView = (RecyclingImageView) view.findViewById(R.id.rose_imageview);
            viewHolder.datetimeView = (TextView) view.findViewById(R.id.datetime);
            viewHolder.giveModuleView = (TextView) view.findViewById(R.id.give_module);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (RecentViewHolder) view.getTag();
        }
        // Cleared before any branch sets it, so a recycled row starts blank.
        viewHolder.nicknameView.setText("");
        // Senders found in the property table with a nickname show a bundled drawable. The click
        // listener is cleared on this path.
        MockProperty giftUser = giftConfigTable.getProperty(item.getUserId());
        if (giftUser != null && !TextUtils.isEmpty(giftUser.getNickname())) {
            viewHolder.nicknameView.setText(giftUser.getNickname() + getString(R.string.gift_anim_info_give));
            int drawableId = ViewHelper.getDrawableIdWithName(getContext(), giftUser.getIconName());
            viewHolder.avatarView.setImageBitmap(GiftImages.loadRoundedBitmap(drawableId));
            viewHolder.avatarView.setOnClickListener(null);
        } else {
            // Pets show their name formatted with the return-gift string. Other users get a
            // display name resolved from the cached card and the item's user name, followed by the
            // give suffix.
            if (PetInfoCache.isPetId(item.getUserId())) {
                String nickname = AppUtils.getContext().getString(R.string.gift_give_return);
                PetResManager.bindPetNameWithFormat(item.getUserId(), nickname, viewHolder.nicknameView, viewHolder.avatarView, avatarOptions);
            } else {
                SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(getContext(),
                        ProfileUiHelper.resolveDisplayName(item.getUserId(), UserCardLoader.getCachedCard(item.getUserId()), item.getUserName()), ParseIOSEmoji.EmojiType.SMALL);
                builder.append(getString(R.string.gift_anim_info_give));
                viewHolder.nicknameView.setText(builder);
                OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), viewHolder.avatarView, avatarOptions);
            }
            // The listener captures this item, so a recycled row opens the sender it was most
            // recently bound to.
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PetInfoCache.isPetId(item.getUserId())) {
                        PetActions.showPetDialog(getContext(), item.getUserId(), -1, 1003);
                    } else {
                        FriendHomeUI.start(getContext(), item.getUserId(), 13, 2);
                    }
                }
            });
        }
        // The reach time is in seconds. Multiplying by the long literal 1000L runs the product in
        // long and gives the milliseconds Date expects.
        Date datetime = new Date(item.getReachTime() * 1000L);
        viewHolder.datetimeView.setText(DateUtil.parseString(datetime, "MM-dd HH:mm"));

        // The gift path runs only when the product id is 0 and at least one gift exists, and it
        // shows only the first gift's icon and count. Example: product 0 with a single gift 12 of
        // count 3 shows gift 12's icon and "X3".
        if (item.getProductId() == 0 && !item.getGifts().isEmpty()) {
            GiftItem giftItem = item.getGifts().get(0);
            // Skips the image load when this holder last showed the same gift id.
            if (viewHolder.lastSenderId != giftItem.getGiftId()) {
                GiftImages.showGiftIcon(giftItem.getGiftId(), viewHolder.giftIconView, giftOptions);
            }
            viewHolder.countView.setText(String.format("X%d", giftItem.getCount()));
            viewHolder.lastGiftId = 0;
            viewHolder.lastSenderId = giftItem.getGiftId();
        } else {
            // Reloads when the product id changed, and always when it is 0. That is where a
            // product-0 item with an empty gift list ends up.
            if (viewHolder.lastGiftId != item.getProductId() || item.getProductId() == 0) {
                GiftImages.showProductIcon(item.getProductId(), viewHolder.giftIconView, giftOptions);
            }
            viewHolder.countView.setText(String.format("X%d", item.getProductCount()));
            viewHolder.lastGiftId = item.getProductId();
            viewHolder.lastSenderId = 0;
        }

        // The label text follows the source type, but every branch leaves the label GONE.
        if (item.getGiveModule() == GiftSource.FROM_PET.getValue()) {
            viewHolder.giveModuleView.setText(R.string.gift_from_pet);
            viewHolder.giveModuleView.setVisibility(View.GONE);

        } else if (item.getGiveModule() == GiftSource.FROM_THUMB_UP_FLOWER.getValue()) {
            viewHolder.giveModuleView.setText(R.string.gift_from_thumb_up_flower);
            viewHolder.giveModuleView.setVisibility(View.GONE);

        } else {
            viewHolder.giveModuleView.setVisibility(View.GONE);
        }
        return view;
    }

}
