/*
 * A seat tile in the room notice picker shows a member's avatar and name with a selection
 * checkbox, or an empty-seat image. bindSeat fills the tile from a SeatData and records the
 * member. Clicks on the avatar or checkbox flip the member's selected flag in both the view and
 * the RoomMember model, so the choice survives rebinding. A user card fetched through RoomHelper
 * later updates the name; the card is ignored if the tile has since been bound to someone else.
 */
package chatroom.core.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomMember;
import chatroom.core.model.SeatData;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import friend.util.FriendManager;

/**
 * 功能描述:房间通告座位View
 */
public class NoticeSeatView extends RelativeLayout implements View.OnClickListener, RoomHelper.UserCardListener {
    /**
     * Member currently bound, or null for an empty seat; both onClick and onUserCardLoaded check
     * it.
     */
    private RoomMember seat;

    private TextView nameView;

    private RecyclingImageView avatarView;

    private ImageButton checkBox;

    public NoticeSeatView(Context context) {
        super(context);
        initViews();
    }

    public NoticeSeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_chat_room_notice_seat, this, true);
        avatarView = (RecyclingImageView) findViewById(R.id.seat_avatar);
        checkBox = (ImageButton) findViewById(R.id.selecte_checkbox);
        nameView = (TextView) findViewById(R.id.name);
    }

    /**
     * Any SeatData that is not a RoomMember is drawn as an empty seat. The root click listener is
     * set in both cases.
     */
    public void bindSeat(SeatData data, Handler imHandler, ImageOptions options) {
        if (data instanceof RoomMember) {
            checkBox.setVisibility(VISIBLE);
            nameView.setVisibility(VISIBLE);
            RoomMember seat = (RoomMember) data;
            this.seat = seat;
            loadAvatar(seat, options);
            bindNameAndCard(seat, imHandler);
            checkBox.setSelected(seat.isSelected());
            avatarView.setBackgroundResource(seat.isSelected() ? R.drawable.chat_room_notice_avatar_bg_selected : R.drawable
                    .chat_room_notice_avatar_bg_unselected);
            avatarView.setEnabled(true);
            // The current user's own seat keeps its space but hides the checkbox and takes no
            // selection clicks. Every other seat uses this view as its listener.
            if(seat.getUserId() != MasterManager.getMasterId()){
                checkBox.setOnClickListener(this);
                avatarView.setOnClickListener(this);
            } else {
                checkBox.setVisibility(INVISIBLE);
                checkBox.setOnClickListener(null);
                avatarView.setOnClickListener(null);
            }
        } else {
            // Listeners from an earlier binding stay attached here. The avatar is disabled, the
            // checkbox is gone, and onClick returns early while seat is null.
            this.seat = null;
            avatarView.setImageResource(R.drawable.chat_room_notice_seat_empty);
            checkBox.setVisibility(GONE);
            nameView.setVisibility(GONE);
            avatarView.setSelected(false);
            avatarView.setEnabled(false);
            avatarView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        findViewById(R.id.item_root).setOnClickListener(this);
    }

    public void loadAvatar(RoomMember seat, ImageOptions options) {
        OrnamentAvatarLoader.loadAvatarWithOptions(seat.getUserId(), avatarView, options);
    }

    public void bindNameAndCard(RoomMember seat, Handler imHandler) {
        // Shows the name carried by the seat at once; onUserCardLoaded may replace it once the
        // card arrives.
        nameView.setText(ParseIOSEmoji.getContainFaceString(getContext(), seat.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
        RoomHelper.fetchUserCard(seat.getUserId(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_root:
                // Any click on the tile background sends message 1 through MessageProxy.
                MessageProxy.sendEmptyMessage(1);
                break;
            case R.id.seat_avatar:
            case R.id.selecte_checkbox:
                if (seat == null) {
                    return;
                }
                // The new value comes from the checkbox state. It is written back to the model
                // before the avatar background is chosen from it.
                boolean select = !checkBox.isSelected();
                checkBox.setSelected(select);
                seat.setSelected(select);
                avatarView.setBackgroundResource(seat.isSelected() ? R.drawable.chat_room_notice_avatar_bg_selected : R.drawable
                        .chat_room_notice_avatar_bg_unselected);
                break;
        }
    }

    @Override
    public void onUserCardLoaded(UserCard userCard) {
        // Cards can arrive after the tile has been rebound or cleared, so only a card for the
        // currently bound user is applied.
        if (seat == null || seat.getUserId() != userCard.getUserId()) {
            return;
        }
        FriendManager.showEmojiName(userCard.getUserId(), nameView, ParseIOSEmoji.EmojiType.SMALL);
    }
}
