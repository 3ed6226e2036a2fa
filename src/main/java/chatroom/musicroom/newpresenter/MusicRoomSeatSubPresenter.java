/*
 * Keeps the music room's seat area, online-count text, room name and owner avatar in step with
 * room events. The constructor finds the views, wires the header to open room info and loads the
 * owner's avatar. getBindings routes message ids to handlers that refresh one seat, all seats or
 * the online text. Several handlers also ask MusicRoomInputBoxSubPresenter to refresh its function
 * bar, and the seat-change and kick handlers turn result codes into toasts.
 */
package chatroom.musicroom.newpresenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.RoomInfoNewActivityUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomRecord;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.lock.SeatLock;
import chatroom.musicroom.MusicRoomNewUI;
import chatroom.seatview.widget.MusicRoomSeatView;
import chatroom.seatview.widget.SeatViewLinearLayout;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;

import java.util.List;

public class MusicRoomSeatSubPresenter extends SubPresenter<MusicRoomNewUI> {
    private SeatViewLinearLayout seatLayout;
    private TextView messageView;
    private RecyclingImageView headImage;
    private TextView roomNameView;
    private View headLayout;

    public MusicRoomSeatSubPresenter(MusicRoomNewUI container) {
        super(container);
        messageView = (TextView) findView(R.id.music_room_message);
        headLayout = findView(R.id.music_chat_room_head_layout);
        seatLayout = (SeatViewLinearLayout) findView(R.id.music_room_seat_layout);
        headImage = (RecyclingImageView) findView(R.id.music_chat_room_head);
        roomNameView = (TextView) findView(R.id.music_room_room_name);

        headLayout.setOnClickListener(v -> dispatchClick(v));

        // A local builder: the avatar is rounded, with the same default image while loading and on
        // failure, and is keyed by the room owner's id.
        ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
        imageOptionsBuilder.isRounded(true);
        imageOptionsBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptionsBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        AvatarImageLoader.displayAvatar(ChatRoomManager.getRoomData().getOwnerId(), headImage, imageOptionsBuilder.build());

    }

    private void dispatchClick(View v) {
        RoomInfoNewActivityUI.start(getContainer().getContext());
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        return builder
                .add(40120009, this::onSeatsUpdated)
                .add(40120005, this::onSeatChangeResult)
                .add(40120109, this::onMemberToAudience)
                .add(40120010, this::onSeatLeft)
                .add(40120266, this::onSeatStateUpdate)
                .add(40120008, this::onSeatRefresh)
                .add(40120208, this::onSeatCleared)
                .add(40120225, this::onRoomNameChanged)
                .add(40120207, this::onSeatReset)
                .add(40120229, this::onSeatAudioChanged)
                .add(40120229, this::onSeatMicChanged)
                .add(40120006, this::onKickResult)
                .add(40120007, this::onSeatRefreshAll)
                .add(40120062, this::onStatusRefresh)
                .add(40120108, this::onSeatOccupied)
                .add(40120014, this::onSeatSlotsRefresh)
                .add(40120242, this::onSeatFree)
                .add(40120269, this::onCharmChanged)
                .getPairs();
    }

    /**
     * Refreshes the two seats given by arg1 and arg2, after updating the online text.
     */
    private void onSeatsUpdated(Message msg){
        refreshOnlineStatus();
        seatLayout.refreshSeat(msg.arg1);
        seatLayout.refreshSeat(msg.arg2);
        getPresenter(MusicRoomInputBoxSubPresenter.class).refreshFunctionBar();
    }

    /**
     * 0 refreshes every seat; 45 turns speaker-order state on and clears the room record. For
     * 1100051 the message follows the lock type of seat lock arg2: password type gives the
     * password error, only-friend or a missing lock gives the not-friend toast, and any other type
     * shows nothing. Unlisted codes are appended to the generic failure text.
     */
    private void onSeatChangeResult(Message msg){
        int result = msg.arg1;
        int lock = msg.arg2;
        refreshOnlineStatus();
        if (result == 0) {
            seatLayout.refreshAllSeats();
        } else if (result == 45) {
            ChatRoomApi.setSubsSpeakerOrderState(true);
            RoomRecord.clearRecord();
            showToast(R.string.chat_room_speak_order_member_toast_success);
        } else if (result == 46) {
            showToast(R.string.chat_room_speak_order_toast_failed);
        } else if (result == 48) {
            showToast(R.string.chat_room_can_not_change_seat_now);
        } else if (result == 49) {
            showToast(R.string.chat_room_speak_order_member_toast_failed_1);
        } else if (result == 50) {
            showToast(R.string.chat_room_chg_seat_not_idle);
        } else if (result == 53) {
            showToast(R.string.chat_room_challenge_change_seat_fail_self_in_challenge);
        } else if (result == 58) {
            showToast(R.string.chat_room_live_video_change_seat_failed);
        } else if (result == 1100051) {
            SeatLock seatLock = ChatRoomManagers.getMusicManager().getSeatLock(lock);
            if (seatLock != null) {
                if (seatLock.getType() == SeatLock.LockType.USE_PASSWORD) {
                    showToast(R.string.chat_room_chg_seat_passwd_error);

                } else if (seatLock.getType() == SeatLock.LockType.ONLY_FRIEND) {
                    showToast(R.string.chat_room_lock_not_friend);
                }
            } else {
                showToast(R.string.chat_room_lock_not_friend);
            }
        } else {
            AppUtils.showToast(getContainer().getAppString(R.string.chat_room_change_seat_failed) + "(" + result + ")");
        }
    }

    /**
     * The toast appears only while visible and when arg1 is the current user; obj is an int role
     * used to format it. Seat arg2 is refreshed regardless.
     */
    private void onMemberToAudience(Message msg){
        if (getContainer().isVisible() && msg.arg1 == MasterManager.getMasterId()) {
            String info = RoomUiManager.formatRoleText((int) msg.obj, R.string.chat_room_member_to_audience_tip);
            showToast(info);
        }
        seatLayout.refreshSeat(msg.arg2);
        refreshOnlineStatus();
        getPresenter(MusicRoomInputBoxSubPresenter.class).refreshFunctionBar();
    }

    private void onSeatLeft(Message msg){
        refreshOnlineStatus();
        seatLayout.refreshSeat(msg.arg1);
        getPresenter(MusicRoomInputBoxSubPresenter.class).refreshFunctionBar();
    }

    /**
     * This message carries the seat index in arg2, not arg1.
     */
    private void onSeatStateUpdate(Message msg){
        int index=msg.arg2;
        seatLayout.refreshSeat(index);
    }

    private void onSeatRefresh(Message msg){
        refreshOnlineStatus();
        seatLayout.refreshSeat(msg.arg1);
    }

    private void onSeatCleared(Message msg){
        seatLayout.destroyAllSeats();
    }

    private void onRoomNameChanged(Message msg){
        refreshRoomName();
    }

    private void onSeatReset(Message msg){
        seatLayout.destroyAllSeats();
    }

    private void onSeatAudioChanged(Message msg){
        seatLayout.bindAllSeats();
    }

    private void onSeatMicChanged(Message msg){
        seatLayout.bindAllSeats();
    }

    /**
     * Codes 0 and 16 both refresh the online text. Toasts need the container to be visible, and
     * other codes are appended to the failure text.
     */
    private void onKickResult(Message msg){
        getContainer().dismissWaitingDialog();
        int result = msg.arg1;
        if (result == 0) {
            refreshOnlineStatus();
            if (getContainer().isVisible())
                showToast(R.string.chat_room_kick_out_success);
        } else if (result == 16) {
            refreshOnlineStatus();
            if (getContainer().isVisible())
                showToast(R.string.chat_room_kick_out_not_in_room);
        } else {
            if (getContainer().isVisible())
                showToast(getContainer().getString(R.string.chat_room_kick_out_failed) + "(" + result + ")");
        }
    }

    private void onSeatRefreshAll(Message msg){
        refreshOnlineStatus();
        refreshSeatItem();
    }

    private void onStatusRefresh(Message msg){
        refreshOnlineStatus();
    }

    private void onSeatOccupied(Message msg){
        seatLayout.refreshAllSeats();
        refreshOnlineStatus();
    }

    private void onSeatSlotsRefresh(Message msg){
        refreshSeatItem();
    }

    private void onSeatFree(Message msg){
        refreshSeatItem();
        seatLayout.refreshAllSeats();
    }

    private void onCharmChanged(Message msg){
        // The value returned for arg1 is used directly as the seat index passed to showSeat.
        int seatIndex = ChatRoomManagers.getMusicManager().getCharmValue(msg.arg1);
        seatLayout.showSeat(seatIndex);
    }

    /**
     * Updates only the seat item at index 1; the cast relies on refreshSeats having created
     * MusicRoomSeatView items.
     */
    public void refreshSeatItem() {
        MusicRoomSeatView seatView = (MusicRoomSeatView) seatLayout.getSeatItem(1);
        seatView.updateForbidButton();
    }

    /**
     * Skipped while the music manager has no seat state; the format receives the room index first
     * and the member limit second.
     */
    public void refreshOnlineStatus() {
        if (ChatRoomManagers.getMusicManager().getSeatState() != null) {
            String strFormat = getContainer().getAppString(R.string.chat_room_online_status_format_new);
            int population = ChatRoomManager.getMemberLimit();
            int owner = ChatRoomManager.getRoomIndex();
            messageView.setText(String.format(strFormat, owner, population));
        }
    }

    public void refreshRoomName() {
        // Converts emoji in the room name into small emoji spans before display.
        SpannableStringBuilder mSpannableStringBuilder = ParseIOSEmoji.getContainFaceString(getContainer().getActivity(),
                ChatRoomManager.getRoomData().getRoomName(), ParseIOSEmoji.EmojiType.SMALL);
        roomNameView.setText(mSpannableStringBuilder);
    }

    /**
     * Image options are set before initSeats creates the MusicRoomSeatView items, then every seat
     * is refreshed.
     */
    public void refreshSeats() {
        seatLayout.setImageOptions(getContainer().emptyImageOptions);
        seatLayout.initSeats(MusicRoomSeatView.class);
        seatLayout.refreshAllSeats();
    }

    public SeatViewLinearLayout getSeatLayout() {
        return seatLayout;
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

}
