/*
 * Fills the three podium slots of a ranking whose entries are rooms rather than users. bindTopView
 * loads the room avatar by room id straight away, then asks RoomInfoManager for the room profile;
 * the name is shown when the answer arrives and hidden on a timeout. The label above each value
 * depends on both the entry type and the rankType field set through setRoomRankType, so that
 * setter has to run before binding for the label to match. The class also overrides the image
 * options and the background drawable used by the base layout.
 */
package chatroom.roomrank.adapter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomProfile;
import chatroom.roomrank.model.RoomRankEntry;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.widget.RankTopThreeLayout;
import common.widget.RankTopView;

public class RoomRankTypeAdapter extends RankTopThreeLayout<RoomRankEntry>{

    /**
     * 1 selects the like label and any other value selects the coin label; starts at 1.
     */
    private int rankType = 1;

    public RoomRankTypeAdapter(Context context) {
        super(context);
    }

    @Override
    protected String getValueText(int type) {
        String text = "";

        // Type 0, and any type outside 1 to 4, 8 and 9, gives an empty label.
        switch (type){
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
                text = rankType == 1 ? getResources().getString(R.string.chat_room_like_rank) : getResources().getString(R.string.chat_room_consume_coin);
        }
        return text;

    }

    @Override
    protected void bindTopView(RoomRankEntry entry, RankTopView rankView) {
        rankView.getAvatarImageView().setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the pendant's space in the layout.
        rankView.getAvatarPendantView().setVisibility(View.INVISIBLE);
        AvatarImageLoader.displayAvatar(entry.getRoomId(), rankView.getAvatarImageView(), imageOptions);

        RoomInfoManager.getRoomInfo(entry.getRoomId(), new Callback() {

            private void showUserName(RankTopView rankView, RoomProfile info) {
                rankView.getUserNameTextView().setVisibility(View.VISIBLE);
                rankView.getUserNameTextView().setText(info.getRoomName());
            }

            private void hideUserName(RankTopView rankView) {
                rankView.getUserNameTextView().setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTimeout(int code) {
                // Both outcomes are posted to the UI thread before views are touched; on timeout
                // the name view is hidden but keeps its space.
                Dispatcher.runOnUiThread(() -> hideUserName(rankView));
            }

            @Override
            public void onCallback(int code, int subCode, Object data) {
                // The callback data is expected to be a RoomProfile.
                onRoomInfoLoaded(code, subCode, (RoomProfile)data);
            }

            public void onRoomInfoLoaded(int code, int subCode, RoomProfile info) {
                Dispatcher.runOnUiThread(() -> showUserName(rankView, info));
            }
        });

        rankView.getValueTitleView().setTextColor(getRankColor(entry));
        rankView.getValueView().setTextColor(getRankColor(entry));

        rankView.setValues(getValueText(entry.getType()), formatNumber(entry.getValue()));

        rankView.setOnClickListener(v -> onItemClick(entry, v));
    }

    private void onItemClick(RoomRankEntry entry, View v) {
        RoomOfflineInfoUI.start(getContext(), entry.getRoomId());
    }

    public void setRoomRankType(int type){
        rankType = type;
    }

    @Override
    protected ImageOptions getImageOptions() {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        // Corner radius of 2 dp, converted to pixels for the screen density.
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0F));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        return builder.build();
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.rank_top_three_bg_room);
    }
}
