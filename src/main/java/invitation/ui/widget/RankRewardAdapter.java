/*
 * Binds InvitationRank entries into the top-three rank views of RankTopThreeLayout. Each view
 * shows the user's avatar, the title and value colored by getRankColor, and the formatted rank
 * value. Tapping a view opens that user's friend home page.
 */
package invitation.ui.widget;

import android.content.Context;
import android.view.View;

import common.widget.RankTopThreeLayout;
import common.widget.RankTopView;

import friend.FriendHomeUI;

import invitation.model.InvitationRank;

public class RankRewardAdapter extends RankTopThreeLayout<InvitationRank> {
    public RankRewardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindTopView(InvitationRank valueObject, RankTopView view) {
        view.setAvatar(valueObject.getUserId(), imageOptions);

        view.getValueTitleView().setTextColor(getRankColor(valueObject));
        view.getValueView().setTextColor(getRankColor(valueObject));

        // getValueText ignores the count it receives and always returns the fixed label "收益".
        view.setValues(getValueText(valueObject.getCount()),formatNumber(valueObject.getRankValue()));
        view.setOnClickListener(v -> openFriendHome(valueObject, v));
    }

    private void openFriendHome(InvitationRank valueObject, View v) {
        FriendHomeUI.start(getContext(), valueObject.getUserId(), 0, 10);
    }

    @Override
    protected String getValueText(int rankOrder) {
        return "收益";
    }
}
