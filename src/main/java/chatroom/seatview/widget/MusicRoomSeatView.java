/*
 * Music-room seat that inflates its own layout and registers the optional overlay ViewStubs. When
 * a stub inflates, its view is stored in the matching base-class field that the base hooks then
 * use. bindData is the entry point: it records whether the current user owns the room, stores the
 * seat, runs the member hooks, the lock flow or the empty reset, and rebuilds the gesture
 * detector. bindRoomOwner fills the view with the room owner instead, and the name layout stays
 * hidden on this seat.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import chatroom.core.lock.SeatLock;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomMember;
import chatroom.core.model.SeatData;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;

/*
 * 声音直播麦序
 */

public class MusicRoomSeatView extends BaseSeatView {
    /**
     * Assigned in initInflater while the base constructor runs, so it must have no initializer, or
     * that initializer would overwrite the assignment.
     */
    private TextView ownerNameView;

    public MusicRoomSeatView(Context context) {
        super(context);
        initStubs();
    }

    @Override
    public void inflateLayout(LayoutInflater inflater) {
        inflater.inflate(R.layout.music_room_seat, this, true);
    }

    @Override
    protected void initInflater() {
        super.initInflater();
        ownerNameView = findViewById(R.id.chat_room_owner_name_view);
    }

    /**
     * Registers every optional overlay stub; each id here has a case in onInflate.
     */
    public void initStubs() {
        initStub(R.id.stub_chat_room_seat_magic_animation);
        initStub(R.id.stub_chat_room_seat_left_top);
        initStub(R.id.stub_chat_room_seat_vote);
        initStub(R.id.stub_chat_room_seat_live_video);
        initStub(R.id.stub_chat_room_seat_solo);
        initStub(R.id.stub_chat_room_seat_forbid_btn);
        initStub(R.id.stub_chat_room_seat_time_limit);
        initStub(R.id.stub_chat_room_seat_dice);
        initStub(R.id.stub_chat_room_expression);
    }

    /**
     * Maps an inflated stub to the base field its hooks read. The gift view starts INVISIBLE,
     * keeping its space until it is bound.
     */
    @Override
    public void onInflate(ViewStub stub, View view) {
        super.onInflate(stub, view);
        switch (stub.getId()) {
            case R.id.stub_chat_room_expression:
                expressionView = findViewById(R.id.expression_anim_view);
                break;
            case R.id.stub_chat_room_seat_dice:
                diceAnimView = findViewById(R.id.chat_room_seat_dice_anim);
                diceResultView = findViewById(R.id.chat_room_seat_dice_result);
                break;
            case R.id.stub_chat_room_seat_forbid_btn:
                forbidButton = findViewById(R.id.chat_room_seat_forbid_btn);
                break;
            case R.id.stub_chat_room_seat_left_top:
                leftTopGiftView = findViewById(R.id.chat_room_seat_left_top_gift);
                leftTopGiftView.setVisibility(INVISIBLE);
                break;
            case R.id.stub_chat_room_seat_live_video:
                liveVideoButton = findViewById(R.id.chat_room_seat_live_video);
                break;
            case R.id.stub_chat_room_seat_magic_animation:
                magicAnimView = findViewById(R.id.chat_room_seat_magic_animation);
                break;
            case R.id.stub_chat_room_seat_solo:
                soloButton = findViewById(R.id.chat_room_seat_solo);
                break;
            case R.id.stub_chat_room_seat_time_limit:
                timeLimitView = findViewById(R.id.chat_room_seat_time_limit);
                break;
            case R.id.stub_chat_room_seat_vote:
                voteView = findViewById(R.id.chat_room_seat_vote);
                break;
        }
    }

    /**
     * isManager and seat are set first because every hook and the gesture listener read them.
     * Members run the binders, then updateSeatButtons and hideSoloButton hide the countdown,
     * forbid and solo views; locks go to showLockedSeat; null or other data resets the seat. The
     * detector is rebuilt on each bind with the seat passed in, even after the reset clears the
     * field.
     */
    @Override
    public void bindData(SeatData seat, ImageOptions imgOpts) {
        isManager = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        this.seat = seat;
        if (seat != null) {
            if (seat instanceof RoomMember) {
                hideView(lockView);
                loadAvatar(imgOpts);
                onShow();
                onHide();
                onRefresh();
                onBind();
                updateSeatButtons();
                hideSoloButton();
                onDetach();
                updateManagerView();
            } else if (seat instanceof SeatLock) {
                showLockedSeat();
            } else {
                onAnimationEnd();
            }
        } else {
            onAnimationEnd();
        }
        gestureDetector = new GestureDetectorCompat(getContext(), new SeatGestureListener(seat, isManager));
        bindAvatarTouch();
    }

    /**
     * Shows the room owner as a new RoomMember with seat type 1. The avatar loads with normal
     * options when the owner is seated and gray ones otherwise, each with its own label
     * background. With no room data it returns and keeps the previous binding, and the listener
     * reuses isManager from the last bindData.
     */
    public void bindRoomOwner() {
        RoomInfo info = ChatRoomManager.getRoomData();
        if (info == null) {
            return;
        }
        RoomMember member = new RoomMember();
        member.setUserId(info.getOwnerId());
        member.setSeatType(1);
        seat = member;
        gestureDetector = new GestureDetectorCompat(getContext(), new SeatGestureListener(member, isManager));
        bindAvatarTouch();
        if (ChatRoomManager.isOwnerSeated()) {
            if (info != null) {
                OrnamentAvatarLoader.loadOrnament(info.getOwnerId(), avatar, RoomHelper.getAvatarOptions(), 1.1f, 1.24f);
                ownerNameView.setBackgroundResource(R.drawable.bg_music_room_ower_name);
                ownerNameView.setVisibility(VISIBLE);
            }
        } else {
            if (info != null) {
                OrnamentAvatarLoader.loadOrnament(info.getOwnerId(), avatar, RoomHelper.getGrayAvatarOptions(), 1.1f, 1.24f);
                ownerNameView.setBackgroundResource(R.drawable.bg_music_room_ower_name_enable);
                ownerNameView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Hides the countdown and forbid button only if they were already inflated; unlike
     * hideSoloButton, it inflates nothing.
     */
    public void updateSeatButtons() {
        if (timeLimitView != null) {
            hideView(timeLimitView);
        }
        if (forbidButton != null) {
            forbidButton.setVisibility(GONE);
        }
    }

    /**
     * Inflates the solo stub first so soloButton is set before it is hidden.
     */
    public void hideSoloButton() {
        inflateStub(R.id.stub_chat_room_seat_solo);
        soloButton.setVisibility(GONE);
    }

    @Override
    public void updateNameView() {
        // The base method binds the name, styling and user-info load; the layout is then hidden on
        // this seat.
        super.updateNameView();
        nameLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClear() {
        // Hides the name layout even when the base onClear made it visible for graffiti.
        super.onClear();
        nameLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
