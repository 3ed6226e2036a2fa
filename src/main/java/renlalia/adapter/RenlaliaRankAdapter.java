/*
 * Fills RankListAdapter's shared row holder for each RankItem: rank number, avatar, user info and
 * a value text colored by rank type. A click on the row opens the user's friend home page with
 * this module's rank fragment as the callback class. bindItem is called by the base class for each
 * row, and getRankColor overrides the base color choice.
 */
package renlalia.adapter;

import android.content.Context;
import android.view.View;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.ProfileUiHelper;
import common.ui.RankListAdapter;

import friend.FriendHomeUI;

import java.util.List;

import renlalia.RenlaliaRankItemFragment;
import renlalia.model.RankItem;

/**
 * 玩友排行榜适配器
 */
public class RenlaliaRankAdapter extends RankListAdapter<RankItem> {

    /** 构造函数 */
    public RenlaliaRankAdapter(Context context, List<RankItem> list) {
        super(context, list);
    }

    @Override
    protected void bindItem(RankViewHolder holder, RankItem item) {
        // The rank number is turned into text so setText doesn't read it as a resource id.
        holder.rankText.setText(String.valueOf(item.getRank()));
        // imageOptions comes from RankListAdapter.
        OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatar, imageOptions);
        ProfileUiHelper.loadUserInfo(item.getUserId(), holder);
        setValueText(holder.valueText, item.getValue());
        // Calls the override below, which returns a resolved color rather than a resource id.
        holder.valueText.setTextColor(getRankColor(item));
        // The lambda captures this row's item, so the listener set on each bind opens the user
        // shown now.
        holder.root.setOnClickListener(v -> openFriendHome(item, v));
    }

    private void openFriendHome(RankItem item, View v) {
        // Opens the friend page for the item's user id with the constants 23 and 268435456 and
        // RenlaliaRankItemFragment as the callback class.
        FriendHomeUI.startWithCallback(getContext(), item.getUserId(), 23,
                268435456, RenlaliaRankItemFragment.class);
    }

    @Override
    protected int getRankColor(RankItem item) {
        // Gold is the default. Rank types 1, 2, 3, 4, 9 and 10 switch to purple; type 5, for
        // example, falls to default and stays gold.
        int color = R.color.renlalia_rank_wealth_gold;
        switch (item.getRankType()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
                color = R.color.renlalia_rank_charm_purple;
                break;
            default:
                break;
        }
        // Resolves the chosen resource id into the color value that setTextColor needs.
        return getResources().getColor(color);
    }
}
