/*
 * Wires the chat room's like button, red-packet view and add-music button to room state kept in
 * RoomUiManager and ChatRoomManager. The constructor finds the three views, then init sets their
 * starting values and click handlers. Afterwards getBindings sends incoming messages, by id, to
 * handlers that push like progress, countdown, gain state, praise counts and a gift dialog into
 * those views. The music button either opens the music screen at once or first requests the music
 * list. In the second case musicChangePending stays set until onMusicModeChange opens the screen
 * and clears it.
 */
package chatroom.core.presenters;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.cache.model.GiftInfo;
import chatroom.common.widget.RedPacketView;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUiManager;
import chatroom.daodao.widget.DaodaoLikeView;
import chatroom.music.MusicUI;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.musicroom.widget.AddMusicView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;
import common.ui.UIFragment;
import gift.image.GiftImages;
import gift.manager.GiftCache;
import pet.util.PetInfoCache;

import java.util.List;

public class RoomLikeSubPresenter extends SubPresenter<UIFragment> {

    private DaodaoLikeView likeView;
    private RedPacketView redPacketView;
    private AddMusicView addMusicView;
    /**
     * Set to true when switchMusicMode sends a music-list request and back to false in
     * onMusicModeChange. While it is true, taps still reload the local list but send no second
     * request and open nothing.
     */
    private boolean musicChangePending;

    public RoomLikeSubPresenter(UIFragment container) {
        super(container);
        likeView = (DaodaoLikeView) findView(R.id.chat_room_like_view);
        redPacketView = (RedPacketView) findView(R.id.chat_room_red_packet);
        addMusicView = (AddMusicView) findView(R.id.chat_room_add_music_view);
        // init reads all three views, so it has to run after the findView calls above.
        init();
    }

    private void init() {
        refreshRedPacket();
        likeView.setLikeInterval(RoomUiManager.getLikeInterval());
        likeView.setProgress(RoomUiManager.getLikeCountdown());
        likeView.setOnClickListener(new OnSingleClickListener(2000) {
            @Override
            public void onSingleClick(View v) {
                // When the room is ready, a tap plays the local effect and sends a praise request.
                // Otherwise it only shows a tip with the time left.
                if (RoomUiManager.isRoomReady()) {
                    // For the owner of an open room, the first tap sets the owner tip flag in
                    // UserSettings. Later taps find it already true and skip the write.
                    if (MasterManager.getMasterId() == ChatRoomManager.getRoomData().getOwnerId() && RoomUiManager.getRoomSettings().isOpen()) {
                        if (!UserSettings.isRoomOwnerThumbUpFlowerTips())
                            UserSettings.setRoomOwnerThumbUpFlowerTips(true);
                    }
                    likeView.playLikeEffect();
                    ChatRoomApi.chatroomPraise();
                } else {
                    // Splits the countdown in seconds into minutes and seconds, so 125 gives 2 and
                    // 5 and the text "2'5''". Seconds are not zero-padded.
                    int minutes = RoomUiManager.getLikeCountdown() / 60;
                    int seconds = RoomUiManager.getLikeCountdown() % 60;
                    String tips;
                    // Only the tip format depends on whether the room is open; both formats
                    // receive the same time text.
                    if (RoomUiManager.getRoomSettings().isOpen()) {
                        tips = String.format(getContainer().getAppString(R.string.chat_room_like_interval_tips_open), String.valueOf(minutes) + "'" + String.valueOf(seconds) + "''");
                    } else {
                        tips = String.format(getContainer().getAppString(R.string.chat_room_like_interval_tips_close), String.valueOf(minutes) + "'" + String.valueOf(seconds) + "''");
                    }
                    showToast(tips);
                }
            }
        });

        addMusicView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Hides the tips before switching, so they stay hidden after the first tap.
                addMusicView.hideTips();
                switchMusicMode();
            }
        });
        // Tips are shown again each time this presenter is built.
        addMusicView.showTips();
    }

    /**
     * Shows the red packet only while RoomUiManager.getMicSwitch() returns a gift. The total time
     * comes from that gift and the current time from the room countdown. This runs from init and
     * on the refresh message, and each call sets a new click listener that replaces the old one.
     */
    private void refreshRedPacket() {
        GiftInfo giftInfo = RoomUiManager.getMicSwitch();
        if (giftInfo != null) {
            redPacketView.setVisibility(View.VISIBLE);
            redPacketView.setGainAble(RoomUiManager.getMicSwitch().isGainAble());
            redPacketView.setTotalTime(giftInfo.getTotalTime());
            redPacketView.setCurrentTime(RoomUiManager.getCountdownSeconds());
            redPacketView.setOnClickListener(new OnSingleClickListener(2000) {
                @Override
                public void onSingleClick(View v) {
                    // Uses the view's own flag, which onGainAbleUpdate and this method keep in
                    // step with the room state.
                    if (redPacketView.isGainAble())
                        ChatRoomApi.receiveBeckonGift(ChatRoomManager.getRoomData().getOwnerId());
                    else
                        AppUtils.showToast(R.string.waiting_for_beckon_gift);
                }
            });
        } else {
            redPacketView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the red packet and opens a dialog built from pop_sign_in. The dialog shows the gift
     * name, the count as " x num" (3 gives " x 3"), the animated gift icon, and a line naming the
     * room owner. The red packet comes back only after a later refreshRedPacket call finds a gift.
     */
    private void showGiftDialog(int giftId, int num) {
        redPacketView.setVisibility(View.GONE);
        GiftCache.getGiftType(giftId);
        TorvedorDialogBase mDialog = new TorvedorDialogBase(getContainer().getContext());
        mDialog.setContentView(R.layout.pop_sign_in);
        View contentView = mDialog.getView();
        TextView packetGiftName = (TextView) contentView.findViewById(R.id.packet_gift_name);
        packetGiftName.setText(GiftCache.getGiftName(giftId));
        TextView packetGiftCount = (TextView) contentView.findViewById(R.id.packet_gift_count);
        packetGiftCount.setText(" x " + num);
        RecyclingImageView giftIcon = (RecyclingImageView) contentView.findViewById(R.id.packet_gift_icon);
        GiftImages.showSendAnimIcon(giftId, giftIcon);
        String userName = UserCardLoader.getUserName(ChatRoomManager.getRoomData().getOwnerId());
        // The owner name is cut with a limit of 5 before it goes into the string. That same
        // shortened text is passed to getColorString, so the colored span matches the inserted
        // name.
        String shortName = ParseIOSEmoji.cutUserName(userName, 5);
        SpannableStringBuilder giftNameStyle = ParseIOSEmoji.getColorString(getContainer().getString(R.string.all_people_beckon_gift, shortName), shortName, 0xFFFF7C7C);
        TextView mDescribe = (TextView) contentView.findViewById(R.id.pop_describe);
        mDescribe.setText(giftNameStyle);
        mDialog.show();
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        // Each message id has one handler. Only onProgressUpdate, onCurrentTimeUpdate and
        // onShowGift read arg1 or arg2; the others re-read manager state.
        return builder.add(40120061, message -> onProgressUpdate(message))
                .add(40120298, message -> onCurrentTimeUpdate(message))
                .add(40120299, message -> onGainAbleUpdate(message))
                .add(40120305, message -> onShowGift(message))
                .add(40120306, message -> onRedPacketRefresh(message))
                .add(40120267, message -> onLikeReset(message))
                .add(40120062, message -> onLikeIntervalUpdate(message))
                .add(40121038, message -> onMusicModeChange(message))
                .getPairs();
    }

    private void onProgressUpdate(Message message) {
        likeView.setProgress(message.arg1);
    }

    private void onCurrentTimeUpdate(Message message) {
        redPacketView.setCurrentTime(message.arg1);
    }

    private void onGainAbleUpdate(Message message) {
        // A missing mic-switch gift counts as not gainable.
        redPacketView.setGainAble(RoomUiManager.getMicSwitch() != null ? RoomUiManager.getMicSwitch().isGainAble() : false);
    }

    private void onShowGift(Message message) {
        // arg1 carries the gift id and arg2 the count.
        showGiftDialog(message.arg1, message.arg2);
    }

    private void onRedPacketRefresh(Message message) {
        refreshRedPacket();
    }

    private void onLikeReset(Message message) {
        likeView.resetPraises();
    }

    /**
     * Works out a praise delta from the room index. A positive delta is dropped when arg1 is a pet
     * id according to PetInfoCache. A zero or negative delta is always added. For example, delta 3
     * with a pet id adds nothing, and delta 3 otherwise calls addPraises(3).
     */
    private void onLikeIntervalUpdate(Message message) {
        int petId = message.arg1;
        int index = ChatRoomManager.getRoomIndex();
        int delta = ChatRoomManager.computeDelta(index);
        if (delta > 0) {
            if (PetInfoCache.isPetId(petId))
                return;
        }
        likeView.addPraises(delta);
    }

    private void onMusicModeChange(Message message) {
        // The room owner gets MusicUI argument 101 and everyone else 102. Both use the same slide
        // animation.
        if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            MusicUI.start(getContainer().getActivity(), 101);
            // overridePendingTransition sets the animation for the activity change just started,
            // so it has to stay directly after MusicUI.start.
            getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
        } else {
            MusicUI.start(getContainer().getActivity(), 102);
            getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
        }
        // Clearing the flag lets the next tap send a new request.
        musicChangePending = false;
    }

    private void switchMusicMode() {
        // An occupied speaking seat blocks the switch and shows a toast instead.
        if (!ChatRoomManager.hasSpeakingSeat()) {
            // The local list is reloaded on every tap that gets this far, even while a request is
            // pending.
            MusicPlaylistManager.loadMusicList();
            if (!musicChangePending) {
                // With sharing off, the screen opens later from onMusicModeChange. With sharing
                // on, it opens here straight away.
                if (!MusicPlaylistManager.isShareEnabled()) {
                    ChatRoomApi.getMusicList(ChatRoomManager.getRoomData().getRoomId());
                    musicChangePending = true;
                } else {
                    if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                        MusicUI.start(getContainer().getActivity(), 101);
                        getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
                    } else {
                        MusicUI.start(getContainer().getActivity(), 102);
                        getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
                    }
                }
            }
        } else {
            showToast(getContainer().getString(R.string.chat_room_music_mode_change_solo));
        }
    }
}
