/*
 * Binds RoomContributionInfo rows into the shared rank-list layout from RankListAdapter. Each row
 * shows an order number, a value and a rank colour. It then shows either a pet's name and image or
 * a user's avatar and profile, depending on PetInfoCache.isPetId. Clicks follow the same split: a
 * pet opens the pet dialog, and anyone else opens the friend home page.
 */
package chatroom.roomrank.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import chatroom.roomrank.model.RoomContributionInfo;

import common.avatar.OrnamentAvatarLoader;
import common.ui.ProfileUiHelper;
import common.ui.RankListAdapter;

import friend.FriendHomeUI;

import java.util.List;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

public class RoomRankCardAdapter extends RankListAdapter<RoomContributionInfo> {

    public RoomRankCardAdapter(Context context, List<RoomContributionInfo> data) {
        super(context, data);
    }

    @Override
    protected void bindItem(RankViewHolder holder, RoomContributionInfo info) {
        // An order id of 0 leaves the rank text untouched.
        if (info.getOrderId() != 0) {
            holder.rankText.setText(String.valueOf(info.getOrderId()));
        }
        setValueText(holder.valueText, info.getRoomId());
        holder.valueText.setTextColor(getRankColor(info));


        // Pets get only a name and an image, and every other profile view in the row is hidden.
        if (PetInfoCache.isPetId(info.getUserId())) {
            //宠物设置
            PetResManager.bindPetNameAndImage(info.getUserId(), holder.nameText, holder.avatar);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.genderAgeText.setVisibility(View.GONE);
            holder.wealthIcon.setVisibility(View.GONE);
            holder.charmIcon.setVisibility(View.GONE);
            holder.locationText.setVisibility(View.GONE);
            holder.gradeIcon.setVisibility(View.GONE);
        } else {
            OrnamentAvatarLoader.loadAvatarWithOptions(info.getUserId(), holder.avatar, imageOptions);
            ProfileUiHelper.loadUserInfo(info.getUserId(), holder);
        }

        holder.root.setOnClickListener(view -> onItemClicked(info, view));
    }

    private void onItemClicked(RoomContributionInfo info, View view) {
        if (PetInfoCache.isPetId(info.getUserId())) {
            PetActions.showPetDialog(getContext(), info.getUserId(), -1, 1003);
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an Activity.
        FriendHomeUI.start(getContext(), info.getUserId(), 23, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
