/*
 * Renders a ranking list of GiftRankItem rows, each with its 1-based rank, the user's name and
 * avatar, and a formatted coin cost. Users found in the MockPropertyTable config table get a
 * bundled drawable and no click or id details. Pet ids get their name and image from
 * PetResManager. Other users get a remote avatar plus a name and gender/age that loadUserInfo
 * fills in later. The nickname view's tag holds the row's current user id, which loadUserInfo
 * checks before writing so a recycled row does not take a stale name.
 */
package gift.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.config.model.MockProperty;
import common.config.MockPropertyTable;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import gift.model.GiftRankItem;
import gift.image.GiftImages;

import java.util.ArrayList;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

import shop.manager.CoinConverter;

public class GiftRankingAdapter extends BaseListAdapter {

    /**
     * Fetched once per adapter instance; each row asks it for a property by user id.
     */
    private MockPropertyTable giftConfigTable = ConfigTableManager.getConfigTable(MockPropertyTable.class);
    private ImageOptions avatarOptions;

    private class RankingViewHolder {
        TextView rankNumberView;
        RecyclingImageView avatarView;
        TextView nicknameView;
        TextView genderAgeView;
        TextView useridView;
        TextView costView;
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindRankingItem((GiftRankItem) item, position, convertView, parent);
    }

    public GiftRankingAdapter(Context context) {
        // Starts with an empty list; rows appear only once items are added to the adapter's data.
        super(context, new ArrayList<GiftRankItem>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    public View bindRankingItem(final GiftRankItem rankItem, int position, View convertView, ViewGroup parent) {
        // A null item produces a null row view instead of a bound one.
        if (rankItem == null) {
            return null;
        }
        View view;
        RankingViewHolder viewHolder;
        if (convertView == null) {
            view = getLayoutInflater().inflate(R.layout.item_gift_ranking, null);
            viewHolder = new RankingViewHolder();
            viewHolder.rankNumberView = (TextView) view.findViewById(R.id.gift_ranking_number);
            viewHolder.avatarView = (RecyclingImageView) view.findViewById(R.id.icon_avatar);
            viewHolder.nicknameView = (TextView) view.findViewById(R.id.text_nickname);
            viewHolder.genderAgeView = (TextView) view.findViewById(R.id.my_gender_and_age);
            viewHolder.useridView = (TextView) view.findViewById(R.id.text_userid);
            viewHolder.costView = (TextView) view.findViewById(R.id.text_cost_beans);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (RankingViewHolder) view.getTag();
        }
        bindRankNumber(position, viewHolder);
        // Set on every bind and before any async load, so loadUserInfo can compare the id it
        // started with against the row's current owner.
        viewHolder.nicknameView.setTag(rankItem.getUserId());

        MockProperty giftUser = giftConfigTable.getProperty(rankItem.getUserId());
        // Config-table users hide the id and gender/age views and drop any click listener left
        // from a recycled row.
        if (giftUser != null) {
            viewHolder.nicknameView.setText(giftUser.getNickname());
            int drawableId = ViewHelper.getDrawableIdWithName(getContext(), giftUser.getIconName());
            viewHolder.avatarView.setImageBitmap(GiftImages.loadRoundedBitmap(drawableId));
            viewHolder.useridView.setVisibility(View.GONE);
            viewHolder.genderAgeView.setVisibility(View.GONE);
            viewHolder.avatarView.setOnClickListener(null);
        } else {
            // The lambda captures this item directly, so the click path does not depend on the
            // tag.
            viewHolder.avatarView.setTag(rankItem);
            viewHolder.avatarView.setOnClickListener(v -> onAvatarClick(rankItem, v));
            // Pets keep the id and gender/age views INVISIBLE, which holds their layout space.
            if (PetInfoCache.isPetId(rankItem.getUserId())) {
                viewHolder.genderAgeView.setVisibility(View.INVISIBLE);
                viewHolder.useridView.setVisibility(View.INVISIBLE);
                PetResManager.bindPetNameAndImageWithOptions(rankItem.getUserId(), viewHolder.nicknameView, viewHolder.avatarView, avatarOptions);
            } else {
                // The name is cleared and gender/age hidden until loadUserInfo posts its result.
                viewHolder.nicknameView.setText("");
                viewHolder.genderAgeView.setVisibility(View.INVISIBLE);
                loadUserInfo(rankItem.getUserId(), viewHolder.nicknameView, viewHolder.genderAgeView);
                OrnamentAvatarLoader.loadAvatarWithOptions(rankItem.getUserId(), viewHolder.avatarView, avatarOptions);
                viewHolder.useridView.setText("ID:" + rankItem.getUserId());
                viewHolder.useridView.setVisibility(View.VISIBLE);
            }
        }

        // The coin count is passed to CoinConverter.formatNumber as a string, and the result fills
        // the gift_rank_coin format string.
        viewHolder.costView.setText(getContext().getString(R.string.gift_rank_coin, CoinConverter.formatNumber(String.valueOf(rankItem.getCoinCount()))));
        return view;
    }

    /**
     * Pet ids open the pet dialog; all other ids open the friend home screen with this adapter's
     * own pair of arguments.
     */
    private void onAvatarClick(GiftRankItem rankItem, View v) {
        if (PetInfoCache.isPetId(rankItem.getUserId())) {
            PetActions.showPetDialog(getContext(), rankItem.getUserId(), -1, 1003);
        } else {
            FriendHomeUI.start(getContext(), rankItem.getUserId(), 11, 2);
        }
    }

    /**
     * position is 0-based, so rows 0 to 2 show ranks 1 to 3 in white on the ranking background.
     * Position 5 shows 6 in grey with the background removed, which also clears a highlight left
     * on a recycled row.
     */
    private void bindRankNumber(int position, RankingViewHolder viewHolder) {
        int rankNumber = position + 1;
        viewHolder.rankNumberView.setText(String.valueOf(rankNumber));
        if (rankNumber >= 1 && rankNumber <= 3) {
            viewHolder.rankNumberView.setBackgroundResource(R.drawable.ranking_number_bg);
            viewHolder.rankNumberView.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.rankNumberView.setBackgroundDrawable(null);
            viewHolder.rankNumberView.setTextColor(Color.parseColor("#AAAAAA"));
        }
    }

    /**
     * Loads the card asynchronously and posts the name and gender/age to the UI thread. rc -1, a
     * null card and a timeout leave the name blank and gender/age hidden, and a result for a row
     * since rebound to another user is dropped. The name is built from the captured
     * userId, not the card's own id.
     */
    private void loadUserInfo(final int userId, final TextView nicknameView, final TextView genderAgeView) {
        UserCardLoader.loadUserCard(userId, new Callback() {
            @Override
            public void onCallback(int requestId, int result, Object data) {
                onUserLoaded(requestId, result, (UserCard) data);
            }

            public void onUserLoaded(int timeStamp, int rc, final UserCard card) {
                if (rc == -1 || card == null) {
                    return;
                }
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Boxing userId lets equals match the Integer stored as the tag in
                        // bindRankingItem; a tag of any other type never matches.
                        if (!Integer.valueOf(userId).equals(nicknameView.getTag())) {
                            return;
                        }
                        SpannableStringBuilder olName = ParseIOSEmoji.getContainFaceString(getContext(),
                                ProfileUiHelper.getDisplayName(userId, card), ParseIOSEmoji.EmojiType.SMALL);
                        nicknameView.setText(olName);
                        ProfileUiHelper.applyFriendGenderAge(genderAgeView, card.getGenderType(),
                                card.getBirthday());
                    }
                });
            }

            @Override
            public void onTimeout(int requestId) {

            }
        });
    }

}
