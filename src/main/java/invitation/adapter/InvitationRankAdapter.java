/*
 * Fills each rank row from an InvitationRank: the order number, decorated avatar, profile info,
 * value text and a color from getRankColor. Tapping the row opens that user's friend home screen
 * with the fixed arguments 0 and 10.
 */
package invitation.adapter;

import android.content.Context;
import android.view.View;

import common.avatar.OrnamentAvatarLoader;
import common.ui.ProfileUiHelper;
import common.ui.RankListAdapter;

import friend.FriendHomeUI;

import invitation.model.InvitationRank;

import java.util.ArrayList;

public class InvitationRankAdapter extends RankListAdapter<InvitationRank> {

    public InvitationRankAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    protected void bindItem(RankViewHolder holder, InvitationRank item) {
        holder.rankText.setText(String.valueOf(item.getOrderId()));
        OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatar, imageOptions);
        ProfileUiHelper.loadUserInfo(item.getUserId(), holder);
        setValueText(holder.valueText, item.getRankValue());
        holder.valueText.setTextColor(getRankColor(item));
        holder.root.setOnClickListener((v) -> onRankItemClick(item, v));
    }

    private void onRankItemClick(InvitationRank item, View v) {
        FriendHomeUI.start(getContext(), item.getUserId(), 0, 10);
    }

}
