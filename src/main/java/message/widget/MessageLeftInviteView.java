/*
 * Card for a received invite to a room. It shows the room's name, avatar, a detail line and a join
 * button, opens room info when the avatar is tapped and enters the room when the button is tapped.
 * bindMessage hides the room-dependent parts, stores the message, and fills the card only when the
 * message carries RoomUriData with room type 0. The title first comes from RoomInfoManager's
 * immediate return, and the asynchronous callback refreshes it on the UI thread while the view is
 * still bound to the same message. Joining checks the network, the online state and the phone's
 * call state before entering.
 */
package message.widget;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomEntry;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomProfile;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;

import message.content.ChatMessage;
import message.content.RoomUriData;

public class MessageLeftInviteView extends RelativeLayout {

    /**
     * The message currently bound. The room-info callback compares it with the message captured at
     * bind time, so a reused view does not show another message's room name.
     */
    private ChatMessage message;

    private ImageOptions imageOptions;
    private RecyclingImageView avatarView;
    private TextView titleView;
    private TextView detailView;
    private TextView joinButton;

    public MessageLeftInviteView(Context context) {
        super(context);
        initViews();
    }

    public MessageLeftInviteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MessageLeftInviteView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_item_left_invite, this);
        setGravity(Gravity.CENTER);
        titleView = (TextView) findViewById(R.id.message_invite_title);
        avatarView = (RecyclingImageView) findViewById(R.id.message_invite_avatar);
        joinButton = (TextView) findViewById(R.id.message_invite_join);
        detailView = (TextView) findViewById(R.id.message_invite_detail);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        // Gives the avatar rounded corners of 5 dp.
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 5));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is always exactly 240 dp, whatever the parent offers. Height follows the parent's
        // spec.
        super.onMeasure(MeasureSpec.makeMeasureSpec(ViewHelper.dp2px(getContext(), 240), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public void hideViews() {
        // Hides the avatar, detail line and join button and clears the avatar and detail click
        // listeners. A view reused for a message without usable room data then shows none of those
        // parts.
        avatarView.setVisibility(View.INVISIBLE);
        joinButton.setVisibility(View.INVISIBLE);
        detailView.setVisibility(View.INVISIBLE);

        avatarView.setOnClickListener(null);
        detailView.setOnClickListener(null);
    }

    public void bindMessage(ChatMessage message) {
        hideViews();
        this.message = message;
        bindInvite();
    }

    private void bindInvite() {
        final RoomUriData roomUriData = message.getData(RoomUriData.class);
        if (roomUriData == null) {
            return;
        }
        // Only room type 0 is shown. Any other room type leaves the card in its hidden state.
        if (roomUriData.getRoomType() != 0) {
            return;
        }
        // Starts from a generic default name. It is replaced when getRoomInfo returns a profile
        // immediately.
        String roomPeerDefaultName = getContext().getString(R.string.profile_accompany_rank_title_ta);
        // Captured so the callback can tell whether the view was rebound to another message before
        // it ran.
        final ChatMessage boundMessage = message;
        RoomProfile roomInfo = RoomInfoManager.getRoomInfo(roomUriData.getRoomId(), new Callback<RoomProfile>() {
            @Override
            public void onCallback(int id, int result, final RoomProfile roomInfo) {
                // The title update is posted to the UI thread. It is dropped when the profile is
                // null or the bound message has changed.
                Dispatcher.runOnUiThread(() -> {
                    if (roomInfo == null || titleView == null || message == null || message != boundMessage) {
                        return;
                    }
                    String roomName = roomInfo.getRoomName();
                    // A null room name falls back to the sender's user name.
                    titleView.setText(roomName == null ? message.getUserName() : roomName);
                });
            }

            @Override
            public void onTimeout(int id) {

            }
        }, false);
        if (roomInfo != null) {
            roomPeerDefaultName = roomInfo.getRoomName();
        }
        // Example: with no immediate profile the title is the default string; an immediate profile
        // with a null room name gives the sender's name instead.
        titleView.setText(roomPeerDefaultName == null ? message.getUserName() : roomPeerDefaultName);

        // 直播间头像
        avatarView.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.VISIBLE);

        // The avatar is loaded by room id, not by user id.
        AvatarImageLoader.displayAvatar(roomUriData.getRoomId(), avatarView, imageOptions);

        avatarView.setOnClickListener((v) -> openRoomInfo(roomUriData, v));

        detailView.setText(R.string.chat_hall_invite_room_detail);
        joinButton.setText(R.string.chat_hall_invite_join_room);

        // Reads the bound message when the button is clicked, because joinRoom uses its chat type
        // and user id.
        joinButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                joinRoom(roomUriData.getRoomId());
            }
        });
    }

    private void openRoomInfo(RoomUriData roomUriData, final View view) {
        RoomOfflineInfoUI.start(getContext(), roomUriData.getRoomId());
    }

    private void joinRoom(int roomId) {
        // Needs the view's context to be a BaseActivity, or the cast throws ClassCastException.
        BaseActivity context = (BaseActivity) getContext();
        // Each check stops the join and shows feedback: no network, the user offline (network-poor
        // toast), or the phone not idle (call-state toast).
        if (context.showNetworkUnavailableIfNeed()) {
            return;
        }
        if (!MasterManager.isUserOnline()) {
            context.showToast(R.string.common_network_poor);
            return;
        }
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any call state other than idle blocks joining. When there is no TelephonyManager, this
        // check is skipped.
        if (telMgr != null && telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            context.showToast(R.string.message_sys_tel_be_used);
            return;
        }
        // Chat type 13 enters with type 33 and any other chat type with type 2. For example, chat
        // type 13 gives RoomEnterRequest(roomId, 33, senderId, senderName).
        int type = message.getChatType() == 13 ? 33 : 2;
        ChatRoomManager.hasOwnerPrivilege(roomId);
        RoomEntry.enterRoom(context, new RoomEnterRequest(roomId, type, message.getUserId(), UserCardLoader.getUserName(message.getUserId())));
    }
}
