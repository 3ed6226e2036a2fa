/*
 * Lets the owner edit their room's name, intro and avatar. onPreInitView builds the avatar options
 * and onInitView binds the rows, and onInitData fills them from RoomInfoManager.getMyRoomInfo and
 * the master's avatar. Tapping a text row opens RoomTextEditUI prefilled with the cached value,
 * and tapping the avatar row opens AvatarPicker's gallery. onActivityResult forwards every result
 * to AvatarPicker. Registered messages refresh the text and avatar, start the upload on 40120041,
 * and close the screen on 40120016.
 */
package chatroom.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.image.AvatarPicker;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomProfile;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class RoomManagerUI extends BaseActivity implements View.OnClickListener {

    private TextView roomNameText;
    private TextView roomIntroText;
    private RecyclingImageView roomAvatar;
    private ImageOptions avatarOptions;
    private int[] messageIds = {40120041, 40120035, 40120037, 40120016};

    /**
     * 40120037 refreshes only the text, while 40120035 refreshes both the text and the avatar. The
     * method always returns false.
     */
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120041:
                // Uploads using the room name currently cached by RoomInfoManager.
                saveRoomName();
                break;

            case 40120037:
                refreshRoomText();
                break;

            case 40120035:
                refreshRoomText();
                refreshRoomAvatar();
                break;

            case 40120016:
                finish();
                break;
        }
        return false;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RoomManagerUI.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_manager);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        // Rounded corners of 2dp, with the failed-avatar drawable shown while loading and on
        // failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(this, 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.chat_room_manager);
        roomNameText = findViewById(R.id.text_room_name);
        roomIntroText = findViewById(R.id.text_room_intro);
        roomAvatar = findViewById(R.id.room_manager_room_avatar_imageview);

        findViewById(R.id.room_manager_introduce).setOnClickListener(this);
        findViewById(R.id.room_manager_room_name).setOnClickListener(this);
        // Only the avatar row is wrapped with OnSingleClickListener, using the value 2000. The two
        // text rows use this directly.
        findViewById(R.id.room_manager_room_avater).setOnClickListener(OnSingleClickListener.wrap(2000, this));
    }

    @Override
    protected void onInitData() {
        refreshRoomText();
        refreshRoomAvatar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_manager_introduce:
                openIntroEditor();
                break;

            case R.id.room_manager_room_name:
                openNameEditor();
                break;

            case R.id.room_manager_room_avater:
                ChatRoomManager.getRoomData();
                openAvatarPicker();
                break;
        }
    }

    private void openIntroEditor() {
        // Opens the editor prefilled with the cached intro. openNameEditor below passes the same
        // argument shape, with its own strings and numbers.
        RoomProfile rankInfo = RoomInfoManager.getMyRoomInfo();
        String roomIntro = rankInfo.getIntro();
        RoomTextEditUI.start(this, 2, getString(R.string.chat_room_settings_intro),
                getString(R.string.chat_room_edit_intro_hint), 100, roomIntro, 2);
    }

    private void openNameEditor() {
        RoomProfile rankInfo = RoomInfoManager.getMyRoomInfo();
        String roomName = rankInfo.getRoomName();
        RoomTextEditUI.start(this, 1, getString(R.string.chat_room_settings_name),
                getString(R.string.chat_room_create_hint), 12, roomName, 1);
    }

    private void openAvatarPicker() {
        // Returns without opening the gallery when showNetworkUnavailableIfNeed returns true.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        AvatarPicker.openGallery(this);
    }

    private void saveRoomName() {
        RoomProfile rankInfo = RoomInfoManager.getMyRoomInfo();
        String roomName = rankInfo.getRoomName();
        // The waiting dialog is dismissed on either outcome. On success a toast is shown and all
        // room info is requested again, and on failure a failure toast is shown.
        showWaitingDialog(R.string.common_uploading);
        AvatarPicker.uploadAvatar(roomName, new AvatarPicker.UploadCallback() {
            @Override
            public void onResult(boolean r) {
                dismissWaitingDialog();
                if (r) {
                    showToast(R.string.chat_room_modify_success);
                    RoomInfoManager.requestAllRoomInfo();
                } else {
                    showToast(R.string.chat_room_modify_failed);
                }

            }
        });
    }

    private void refreshRoomText() {
        RoomProfile rankInfo = RoomInfoManager.getMyRoomInfo();
        roomNameText.setText(rankInfo.getRoomName());
        // An empty intro shows a tip instead of blank text.
        if (TextUtils.isEmpty(rankInfo.getIntro())) {
            roomIntroText.setText(R.string.chat_room_without_intro_tips);
        } else {
            roomIntroText.setText(rankInfo.getIntro());
        }
    }

    private void refreshRoomAvatar() {
        // Loads the master's own avatar, because this screen edits the current user's room.
        AvatarImageLoader.displayAvatar(MasterManager.getMasterId(), roomAvatar, avatarOptions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to AvatarPicker whatever its request code, after the base
        // class has handled it.
        AvatarPicker.onSelectResult(this, requestCode, resultCode, data);
    }
}
