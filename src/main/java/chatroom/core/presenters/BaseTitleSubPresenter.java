/*
 * Drives the chat room's title bar. The constructor finds the minimize, invite and exit buttons,
 * the dynamic message view and the signal dots; it shows minimize only to the owner and, for
 * anyone else, queries the owner's focus info. Messages bound in getBindings set the invite
 * button's favourite text and state, reload the dynamic message, update the signal icon or force
 * an exit. toggleFavorite reads the invite button's current text as its state. The exit button
 * gets its popup menu only once setMoreClickHandler, or dispatchClick with a listener, has been
 * called.
 */
package chatroom.core.presenters;

import android.content.DialogInterface;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.UserApi;

import chatroom.core.BaseRoomUI;
import chatroom.core.RoomManagerUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.DynamicMessage;
import chatroom.core.model.RoomInfo;
import chatroom.core.widget.DynamicMessageView;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.musicroom.widget.RoomExitPopup;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.music.scan.MusicCache;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;
import common.ui.ViewListener;

import friend.model.PeerRecordWithFlag;
import friend.util.FriendListManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class BaseTitleSubPresenter extends SubPresenter<BaseRoomUI> {

    private View minimizeButton;
    /**
     * Its text doubles as the favourite state: toggleFavorite compares it with chat_room_favorite
     * to choose the direction.
     */
    public TextView inviteButton;
    private View exitButton;
    private DynamicMessageView dynamicMessageView;
    /**
     * updateSignalLevel returns early if this is null, so a layout without the view does not fail
     * on that path.
     */
    private ImageView pcsAliveDots;

    public BaseTitleSubPresenter(BaseRoomUI container) {
        super(container);
        minimizeButton = findView(R.id.chat_room_minimize);
        inviteButton = (TextView) findView(R.id.chat_room_invite_btn);
        exitButton = findView(R.id.chat_room_exit_btn);
        dynamicMessageView = (DynamicMessageView) findView(R.id.chat_room_dynamic_msg);
        pcsAliveDots = (ImageView) findView(R.id.chat_room_pcs_alive_dots);
        // Runs after every findView above because it touches inviteButton and minimizeButton.
        // Called earlier, it would meet null fields.
        updateVisibility();
        // The lambda's argument is a View, so it calls the private dispatchClick(View), which
        // toggles the favourite. It does not call the public overload that takes a ViewListener.
        inviteButton.setOnClickListener(v -> BaseTitleSubPresenter.this.dispatchClick(v));
        minimizeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With no attached activity there is nothing to start RoomManagerUI from, so the
                // click is ignored.
                if (container.getActivity() == null) {
                    return;
                }
                RoomManagerUI.start(container.getActivity());
            }
        });
    }

    /**
     * Ignores the clicked view and hands each invite tap to toggleFavorite.
     */
    private void dispatchClick(View v) {
        toggleFavorite();
    }

    /** The room screen's handler for the exit menu's "pack up" entry; the exit button opens that menu. */
    public void dispatchClick(ViewListener listener) {
        setMoreClickHandler(listener);
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder m) {
        // Maps each of five message ids to a handler. The add calls chain on the builder, and
        // getPairs returns the collected id-listener pairs.
        return m.add(40030035, (message) -> {
            onRoomFavoriteMessage(message);
        })
                .add(40030034, (message) -> {
                    onFriendFavoriteMessage(message);
                })
                .add(40120043, (message) -> {
                    onExitMessage(message);
                })
                .add(40120045, (message) -> {
                    onDynamicMessage(message);
                })
                .add(40120274, (message) -> {
                    onSignalMessage(message);
                })
                .getPairs();
    }

    /**
     * Applies to non-owners only. arg1 is a user id and arg2 a status, and only the room owner's
     * id counts. Status 0 selects the button and shows chat_room_favorite text. Any other status,
     * e.g. 1, deselects it and shows chat_room_cancel_favorite text.
     */
    private void onRoomFavoriteMessage(Message message) {
        if (!ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            int userId = message.arg1;
            int status = message.arg2;
            if (userId == ChatRoomManager.getRoomData().getOwnerId()) {
                if (status == 0) {
                    inviteButton.setVisibility(View.VISIBLE);
                    inviteButton.setSelected(true);
                    setInviteText(getContainer().getString(R.string.chat_room_favorite));
                } else {
                    inviteButton.setVisibility(View.VISIBLE);
                    inviteButton.setSelected(false);
                    setInviteText(getContainer().getString(R.string.chat_room_cancel_favorite));
                }
            }
        }
    }

    /**
     * Gives the same results as the handler above but reads a PeerRecordWithFlag from obj. An
     * enabled record gives the deselected cancel state, and a disabled one the selected favourite
     * state. A null obj or another user's record changes nothing.
     */
    private void onFriendFavoriteMessage(Message message) {
        if (!ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            PeerRecordWithFlag record = (PeerRecordWithFlag) message.obj;
            if (record != null && record.getUserId() == ChatRoomManager.getRoomData().getOwnerId()) {
                if (record.isEnabled()) {
                    inviteButton.setVisibility(View.VISIBLE);
                    inviteButton.setSelected(false);
                    setInviteText(getContainer().getString(R.string.chat_room_cancel_favorite));
                } else {
                    inviteButton.setVisibility(View.VISIBLE);
                    inviteButton.setSelected(true);
                    setInviteText(getContainer().getString(R.string.chat_room_favorite));
                }
            }
        }
    }

    /**
     * This message takes the forced path, the same exitRoom(true) that the menu's exit entry
     * reaches.
     */
    private void onExitMessage(Message message) {
        exitRoom(true);
    }

    private void onDynamicMessage(Message message) {
        updateDynamicMessage();
    }

    /**
     * arg1 carries the delay passed to updateSignalLevel.
     */
    private void onSignalMessage(Message message) {
        int delayMsec = message.arg1;
        updateSignalLevel(delayMsec);
    }

    /**
     * Each call replaces the exit button's listener, and this is the only place in this class that
     * gives that button one. A null listener is allowed; the pack-up entry then does nothing.
     */
    public void setMoreClickHandler(ViewListener listener) {
        exitButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showMoreMenu(listener);
            }
        });
    }

    private void updateVisibility() {
        if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            inviteButton.setVisibility(View.GONE);
            minimizeButton.setVisibility(View.VISIBLE);
        } else {
            minimizeButton.setVisibility(View.GONE);
            // The invite button's visibility, text and selection are left for the two favourite
            // handlers to set.
            requestRoomDetail();
        }
    }

    private void requestRoomDetail() {
        UserApi.queryFocusInfo(ChatRoomManager.getRoomData().getOwnerId());
    }

    private void setInviteText(CharSequence text) {
        inviteButton.setText(text);
    }

    /**
     * Does nothing for the owner. Otherwise the invite text decides the third argument: text equal
     * to chat_room_favorite passes 1, and anything else, including empty text, passes 0. The owner
     * id and the final 1 never vary.
     */
    private void toggleFavorite() {
        if (!ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            String text = getPresenter(BaseTitleSubPresenter.class).getInviteText();
            if (getContainer().getString(R.string.chat_room_favorite).equals(text)) {
                FriendListManager.toggleBlacklist(getContainer().getActivity(), ChatRoomManager.getRoomData().getOwnerId(), 1, 1);
            } else {
                FriendListManager.toggleBlacklist(getContainer().getActivity(), ChatRoomManager.getRoomData().getOwnerId(), 0, 1);
            }
        }
    }

    private String getInviteText() {
        return inviteButton.getText().toString();
    }

    public void updateDynamicMessage() {
        // Fetches the latest DynamicMessage from RoomUiManager each time, so the triggering
        // message's own payload is not used.
        DynamicMessage dynamicMessage = RoomUiManager.getRoomNewsView();
        dynamicMessageView.showDynamicMessage(dynamicMessage);
    }

    private void showMoreMenu(ViewListener listener) {
        RoomExitPopup exitPopup = new RoomExitPopup(getContainer().getContext());
        exitPopup.setExitListener(new RoomExitPopup.ExitMenuListener() {

            @Override
            public void onExitRoom(View v) {
                confirmThumbUpOrExit();
            }

            @Override
            public void onPackUpRoom(View v) {
                if (listener != null) listener.handle(v);
            }
        });

        // The x offset is negated: with a 300 px popup and an 80 px button, showAsDropDown gets
        // -220. The y offset is 12 dp converted to pixels.
        int xOff = exitPopup.getWidth() - exitButton.getWidth();
        int yOff = ViewHelper.dp2px(AppUtils.getContext(), 12.0F);

        exitPopup.showAsDropDown(exitButton, -xOff, yOff);
    }

    private void confirmThumbUpOrExit() {
        if (ChatRoomManager.isNormalRoom()) {
            // In a normal room, a non-owner who is the user held by the active room settings gets
            // an OK/Cancel prompt; OK calls exitRoom(true). Everyone else goes straight to
            // exitRoom(true).
            if (RoomUiManager.getRoomSettings().isActive()
                    && MasterManager.getMasterId() == RoomUiManager.getRoomSettings().getUserId()
                    && !ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getActivity());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.chat_room_room_open_no_enough_time_thumb_up_flowers_tips);
                builder.setPositiveButton(R.string.common_ok, (dialog, which) -> onConfirmExit(dialog, which));
                builder.setNegativeButton(R.string.common_cancel, null);
                builder.create().show();
                return;
            }
        }
        exitRoom(true);
    }

    private void onConfirmExit(DialogInterface dialog, int which) {
        exitRoom(true);
    }

    /**
     * Holds the button weakly so the dialog does not keep the view alive. On OK it disables the
     * button, if it still exists, and then sends the exit request.
     */
    private class ExitConfirmListener implements DialogInterface.OnClickListener {

        private WeakReference<View> viewRef;

        public ExitConfirmListener(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (viewRef.get() != null) {
                viewRef.get().setEnabled(false);
            }
            ChatRoomApi.exitChatRoom();
        }
    }

    /**
     * Checks in this order. A forced call first turns the overlay off. The owner then always gets
     * the owner exit prompt. Otherwise, if the playing track has a cached path, a music-clear
     * prompt appears. Failing both, a non-forced call prompts and a forced one exits at once.
     * Every prompt's OK goes through ExitConfirmListener.
     */
    private void exitRoom(boolean force) {
        if (force) {
            ChatRoomManager.setOverlayEnabled(false);
        }
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo != null && roomInfo.getOwnerId() == MasterManager.getMasterId()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getActivity());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_owner_exit_tips);
            builder.setPositiveButton(R.string.common_ok, new ExitConfirmListener(exitButton));
            builder.setNegativeButton(R.string.common_cancel, null);
            builder.create().show();
        } else if (MusicCache.getPathById(MusicPlaylistManager.getPlayingMusic().getId()) != null) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getContext());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(getContainer().getContext().getResources().getString(R.string.chat_room_music_play_clear));
            builder.setPositiveButton(R.string.common_ok, new ExitConfirmListener(exitButton));
            builder.setNegativeButton(getContainer().getContext().getResources().getString(R.string.common_cancel), null);
            builder.create().show();
        } else {
            if (!force) {
                AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContainer().getActivity());
                builder.setTitle(R.string.common_prompt);
                builder.setMessage(R.string.chat_room_exit_tips_2);
                builder.setPositiveButton(R.string.common_ok, new ExitConfirmListener(exitButton));
                builder.setNegativeButton(R.string.common_cancel, null);
                builder.create().show();
            } else {
                // Disabling the button before the request keeps a second tap from sending another
                // exit.
                exitButton.setEnabled(false);
                ChatRoomApi.exitChatRoom();
            }
        }
    }

    /**
     * 更新信号强度
     *
     * @param delay 延时值
     */
    private void updateSignalLevel(int delay) {
        if (pcsAliveDots == null) {
            return;
        }
        // At 0 the dots are only made visible and keep their current image. Up to 100 shows green,
        // 101 to 200 yellow and above 200 red; for example, 150 shows yellow. Negative values fall
        // into the green branch.
        if (delay == 0) {
            pcsAliveDots.setVisibility(View.VISIBLE);
        } else if (delay <= 100) {
            pcsAliveDots.setImageResource(R.drawable.signal_green);
        } else if (delay <= 200) {
            pcsAliveDots.setImageResource(R.drawable.signal_yellow);
        } else {
            pcsAliveDots.setImageResource(R.drawable.signal_red);
        }
    }
}
