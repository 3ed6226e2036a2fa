/*
 * Fills the three podium slots of a room contribution ranking. For each entry, bindTopView picks
 * the avatar source, colours both value texts by rank, writes the label and formatted number, and
 * wires a click handler. Pet ids use pet resources and open a pet dialog; other ids use the user
 * avatar and open that user's home page. getValueText turns the entry's list type into the label
 * shown above the number.
 */
package chatroom.roomrank.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import chatroom.roomrank.model.RoomContributionInfo;

import com.torvedor.music.R;

import common.widget.RankTopThreeLayout;
import common.widget.RankTopView;

import friend.FriendHomeUI;

import pet.util.PetActions;
import pet.util.PetInfoCache;
import pet.util.PetResManager;

public class RoomRankTopAdapter extends RankTopThreeLayout<RoomContributionInfo> {

    public RoomRankTopAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getValueText(int type) {
        // Types other than 1 and 2 fall through the switch and give an empty label.
        String text = "";
        switch (type){
            case 1:
                text = getResources().getString(R.string.chat_room_consume_coin);
                break;
            case 2:
                text = getResources().getString(R.string.chat_room_like_rank_title);
                break;
        }
        return text;
    }

    @Override
    protected void bindTopView(RoomContributionInfo info, RankTopView view) {

        // Pet entries take their name and picture from the pet resource manager, and the gender
        // and age view is hidden. Ordinary users get only the avatar, loaded with the inherited
        // imageOptions.
        if(PetInfoCache.isPetId(info.getUserId())) {
            PetResManager.bindPetNameAndImage(info.getUserId(), view.getUserNameTextView(), view.getAvatarImageView());
            view.getAvatarImageView().setVisibility(View.VISIBLE);
            view.getUserNameTextView().setVisibility(View.VISIBLE);
            view.getGenderAndAge().setVisibility(View.GONE);
            view.getGenderAndAge().setVisibility(View.GONE);
            view.getGenderAndAge().setVisibility(View.GONE);
            view.getGenderAndAge().setVisibility(View.GONE);
        } else
            view.setAvatar(info.getUserId(), imageOptions);

        view.setOnClickListener(v -> onItemClick(info, v));

        view.getValueTitleView().setTextColor(getRankColor(info));
        view.getValueView().setTextColor(getRankColor(info));

        // The label comes from the list type (1 coins, 2 likes) and the formatted number from
        // getRoomId(), which returns the rank value.
        view.setValues(getValueText(info.getListType()), formatNumber(info.getRoomId()));
    }

    private void onItemClick(RoomContributionInfo info, View view) {
        // Uses the same pet-id test as bindTopView, so a slot opens a pet dialog exactly when it
        // showed pet art.
        if(PetInfoCache.isPetId(info.getUserId()))
            PetActions.showPetDialog(getContext(), info.getUserId(), -1, 1003);
        else
            FriendHomeUI.start(getContext(), info.getUserId(), 23, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
