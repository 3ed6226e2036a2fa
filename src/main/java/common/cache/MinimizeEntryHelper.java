/*
 * Drives a floating minimized entry that stays on screen while the user is in a chat room or an
 * active call. bindEntryView wires its close and open clicks, refreshEntry shows or hides it based
 * on the current state, and loadEntryAvatar fills in the name and avatar when it appears. Every
 * check tests the chat room first, so a connected room takes precedence over a call. Other code
 * can store a static EntryState and read it back through the accessors.
 */
package common.cache;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import api.cpp.request.ChatRoomApi;

import call.core.CallManager;
import call.session.CallUnitState;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.model.RoomInfo;
import chatroom.music.control.MusicPlaylistManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.ixtetor.callconvert.CallMgrInterfaceConvert;
import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.music.scan.MusicCache;
import common.widget.MinimizeEntryView;

import java.util.List;

public class MinimizeEntryHelper {

    /**
     * Plain holder for four ints; set overwrites all of them at once.
     */
    public static class EntryState {

        int type;
        int roomId;
        int ownerId;
        int gameId;

        public void set(int type, int roomId, int ownerId, int gameId) {
            this.type = type;
            this.roomId = roomId;
            this.ownerId = ownerId;
            this.gameId = gameId;
        }

        public int getType() {
            return type;
        }

        public int getRoomId() {
            return roomId;
        }

        public int getOwnerId() {
            return ownerId;
        }

        public int getGameId() {
            return gameId;
        }
    }

    /**
     * Static and null until setEntryState is called.
     */
    private static EntryState entryState;
    /**
     * Built on the first avatar load and reused for every later one.
     */
    private static ImageOptions avatarOptions;

    public static void bindEntryView(final MinimizeEntryView entryView) {
        if (entryView == null) {
            return;
        }
        if (!entryView.isCircleMode()) {
            entryView.setCircleMode(true);
        }

        // Closing leaves a connected room through onEntryClose, or else hangs up an active call;
        // with neither, the click does nothing.
        entryView.setCloseClickListener(new OnSingleClickListener(1000) {

            @Override
            public void onSingleClick(View v) {
                boolean isInRoom = ChatRoomManager.isRoomConnected();
                boolean isInCall = CallManager.isCallActive();
                if (isInRoom) {
                    onEntryClose(entryView.getContext(), entryView);
                } else if (isInCall) {
                    CallManager.securelyHangup();
                }
            }
        });

        // Tapping the entry reopens the connected room with the current room data, or else
        // restores the call screen.
        entryView.setEntryClickListener(new OnSingleClickListener(1000) {

            @Override
            public void onSingleClick(View v) {
                boolean isInRoom = ChatRoomManager.isRoomConnected();
                boolean isInCall = CallManager.isCallActive();
                if (isInRoom) {
                    RoomLauncher.openRoom(AppUtils.getCurrentActivity(), ChatRoomManager.getRoomData());
                } else if (isInCall) {
                    CallManager.getInstance().restoreCallUi();
                }
            }
        });
    }

    public static void refreshEntry(MinimizeEntryView entryView) {

        if (entryView == null) {
            return;
        }

        boolean isInRoom = ChatRoomManager.isRoomConnected();
        boolean isInCall = CallManager.isCallActive();

        boolean needEntryDisplay = isInRoom || isInCall;

        if (!needEntryDisplay) {
            entryView.cancelRotation();
            entryView.setVisibility(View.GONE);
        } else {
            entryView.refreshLocation();
            // Avatar loading and rotation start only when the entry turns visible. While it stays
            // visible, later refreshes only update its location and do not reload the name or
            // avatar.
            if (entryView.getVisibility() != View.VISIBLE) {
                loadEntryAvatar(entryView);
                entryView.setVisibility(View.VISIBLE);
                entryView.startRotation();
            }
        }
    }

    private static void loadEntryAvatar(MinimizeEntryView entryView) {
        if (entryView == null) {
            return;
        }

        if (avatarOptions == null) {
            ImageOptions.Builder builder = new ImageOptions.Builder();
            builder.isRounded(true);
            builder.RoundedType(ImageOptions.RoundedType.Full);
            builder.showImageOnLoading(R.drawable.default_avatar_failed);
            builder.showImageOnFail(R.drawable.default_avatar_failed);
            avatarOptions = builder.build();
        }

        RecyclingImageView avatar = entryView.getMinimizeEntryAvatar();
        // Cleared first so an earlier avatar does not remain when nothing new is loaded.
        avatar.setImageDrawable(null);
        boolean isInRoom = ChatRoomManager.isRoomConnected();
        boolean isInCall = CallManager.isCallActive();

        if (isInRoom) {
            RoomInfo roomInfo = ChatRoomManager.getRoomData();
            if (roomInfo != null) {
                // A null room name shows as empty text, and a room without an avatar keeps the
                // cleared image.
                String roomName = roomInfo.getRoomName() != null ? roomInfo.getRoomName() : "";
                entryView.setText(roomName);
            }
            if (roomInfo != null && roomInfo.hasAvatar()) {
                AvatarImageLoader.displayAvatar(roomInfo.getOwnerId(), avatar, avatarOptions);
            } else {
                avatar.setImageDrawable(null);
            }
        } else if (isInCall) {
            int callType = CallMgrInterfaceConvert.getInstance().getCallType();
            // For call types 3 and 5 no avatar is loaded. Otherwise the first call member's avatar
            // is used, and a null or empty member list leaves the image cleared.
            if (callType != 3 && callType != 5) {
                List<CallUnitState> list = CallManager.getInstance().getMembers();
                if(list != null && !list.isEmpty()){
                    OrnamentAvatarLoader.loadAvatarWithOptions(CallManager.getInstance().getMembers().get(0)
                            .getUserId(), avatar, avatarOptions);
                }
            }
        }
    }

    /**
     * The room owner (owner id equal to the master id), and a user whose playing music has a
     * cached path, must confirm before leaving; everyone else leaves at once. Both confirmations
     * exit the room and hide the entry, and cancel leaves everything as it is.
     */
    private static void onEntryClose(Context context, final MinimizeEntryView entryView) {
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo != null && roomInfo.getOwnerId() == MasterManager.getMasterId()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_owner_exit_tips);
            builder.setPositiveButton(R.string.common_ok, (dialog, which) -> clearRoomAndHide(entryView, dialog, which));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else if (MusicCache.getPathById(MusicPlaylistManager.getPlayingMusic().getId()) != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_music_play_clear);
            builder.setPositiveButton(R.string.common_ok, (dialog, which) -> clearMusicAndHide(entryView, dialog, which));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else {
            ChatRoomApi.exitChatRoom();
            entryView.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog and which arguments are unused; they only match the click listener signature.
     */
    private static void clearRoomAndHide(MinimizeEntryView entryView, DialogInterface dialog, int which) {
        ChatRoomApi.exitChatRoom();
        entryView.setVisibility(View.GONE);
    }

    private static void clearMusicAndHide(MinimizeEntryView entryView, DialogInterface dialog, int which) {
        ChatRoomApi.exitChatRoom();
        entryView.setVisibility(View.GONE);
    }


    public static EntryState getEntryState() {
        return entryState;
    }

    public static void setEntryState(EntryState entryState) {
        MinimizeEntryHelper.entryState = entryState;
    }
}
