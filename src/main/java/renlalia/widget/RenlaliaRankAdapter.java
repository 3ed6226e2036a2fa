/*
 * Adapts RankTopThreeLayout to renlalia rank items. The rank type picks both the text color and
 * the value title, each top view shows the avatar with a titled value, and tapping it opens that
 * user's friend home.
 */
package renlalia.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torvedor.music.R;

import common.widget.RankTopThreeLayout;
import common.widget.RankTopView;

import friend.FriendHomeUI;

import renlalia.RenlaliaRankItemFragment;
import renlalia.model.RankItem;

public class RenlaliaRankAdapter extends RankTopThreeLayout<RankItem> {

    public RenlaliaRankAdapter(Context context) {
        super(context);
    }

    /**
     * Types 5 to 8, 11 and 12 use gold; every other type, including unknown ones, uses purple. The
     * resource id is resolved to a color int at the end.
     */
    @Override
    protected int getRankColor(RankItem rankItem) {
        int color = R.color.renlalia_rank_charm_purple;
        switch (rankItem.getRankType()) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
                color = R.color.renlalia_rank_wealth_gold;
                break;
            default:
                break;
        }
        color = getResources().getColor(color);
        return color;
    }

    /**
     * Types 1 to 4, 9 and 10 show the charm title and the gold types show the wealth title; any
     * other type gets an empty title, so type 9 gives the charm text in purple.
     */
    @Override
    protected String getValueText(int rankType) {
        String valueTitle;
        switch (rankType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
                valueTitle = getResources().getString(R.string.renlalia_charm_text);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
                valueTitle = getResources().getString(R.string.renlalia_wealth_text);
                break;
            default:
                valueTitle = "";
                break;
        }
        return valueTitle;
    }

    @Override
    protected void bindTopView(RankItem rankItem, RankTopView rankTopView) {
        // imageOptions and formatNumber below come from the base layout.
        rankTopView.setAvatar(rankItem.getUserId(), imageOptions);
        rankTopView.getValueTitleView().setTextColor(getRankColor(rankItem));
        rankTopView.getValueView().setTextColor(getRankColor(rankItem));

        String valueTitle = getValueText(rankItem.getRankType());
        rankTopView.setValues(valueTitle, formatNumber(rankItem.getValue()));
        rankTopView.setOnClickListener(v -> onRankItemClick(rankItem, v));
    }

    /**
     * Opens FriendHomeUI for the ranked user, passing 23, the FLAG_ACTIVITY_NEW_TASK intent flag
     * and the rank fragment class.
     */
    private void onRankItemClick(RankItem rankItem, View view) {
        FriendHomeUI.startWithCallback(getContext(), rankItem.getUserId(), 23,
                Intent.FLAG_ACTIVITY_NEW_TASK, RenlaliaRankItemFragment.class);
    }

}
