/*
 * Lets the room owner pick how users may enter the current chat room: open to all, by password,
 * friends only, or by invite. The constructor reads the room from ChatRoomManager, finds whether
 * the current user owns it, and highlights the current limit type. A tap either sends
 * ChatRoomApi.setEnterLimit, opens a password dialog, or starts InviteController, and then closes
 * this dialog. The password path hashes the typed password before sending it. Message 40120016 is
 * registered in setupViews and closes the dialog when it arrives.
 */
package chatroom.core.widget;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo;
import chatroom.invite.InviteController;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.MD5Util;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.BaseMessageDialog;

public class ChatRoomLimitDialog extends BaseMessageDialog implements View.OnClickListener {

    private RoomInfo roomInfo;
    private TextView allText;
    private TextView passwordText;
    private TextView friendText;
    private TextView inviteText;
    private BaseActivity activity;
    private ImageView passwordIcon, friendIcon, inviteIcon;
    /**
     * Local copy of the room's limit type; the switches treat 0 as all, 1 as password, 3 as
     * friends and 4 as invite, and 2 selects no row.
     */
    private int limitType = 0;

    /**
     * True only when the room owner id equals the master id; it gates the password option alone.
     */
    private boolean isMaster;

    /**
     * Registered in setupViews; onMessageReceived dismisses the dialog when this id arrives.
     */
    private int[] messageIds = {40120016};

    public ChatRoomLimitDialog(BaseActivity activity) {
        super(activity, R.style.DimDialogStyle);
        setContentView(R.layout.ui_chat_room_limit);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        this.activity = activity;
        roomInfo = ChatRoomManager.getRoomData();
        // With no room or an invalid room, message 40120033 is sent and the constructor returns
        // before any view is looked up or given a click listener, so those fields stay null.
        if (roomInfo == null || !roomInfo.isValid()) {
            MessageProxy.sendEmptyMessage(40120033);
            return;
        }

        isMaster = (roomInfo.getOwnerId() == MasterManager.getMasterId());
        allText = (TextView) findViewById(R.id.limit_text_all);
        passwordText = (TextView) findViewById(R.id.limit_text_password);
        friendText = (TextView) findViewById(R.id.limit_text_friend);
        inviteText = (TextView) findViewById(R.id.limit_text_invite);

        passwordIcon = (ImageView) findViewById(R.id.limit_password_unlock_image);
        friendIcon = (ImageView) findViewById(R.id.limit_friend_unlock_image);
        inviteIcon = (ImageView) findViewById(R.id.limit_invite_image);

        allText.setOnClickListener(this);
        passwordText.setOnClickListener(this);
        friendText.setOnClickListener(this);
        inviteText.setOnClickListener(this);

        // Seeds the selection from the server-side room state, so the dialog opens showing the
        // limit that is already in force.
        limitType = roomInfo.getLimitType();
        updateLimitViews();
    }

    @Override
    protected void onMessageReceived(Message msg) {
        if (msg.what == 40120016) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.limit_text_all:
                // A request goes out only when the type changes, and limitType is set locally
                // before any server reply; tapping the option already in force just closes the
                // dialog.
                if (limitType != 0) {
                    limitType = 0;
                    ChatRoomApi.setEnterLimit(limitType, "");
                }
                break;
            // limitType is left unchanged here; it becomes 1 only once the password dialog
            // confirms a password.
            case R.id.limit_text_password:
                showPasswordSetDialog();
                break;
            case R.id.limit_text_friend:
                if (limitType != 3) {
                    limitType = 3;
                    ChatRoomApi.setEnterLimit(limitType, "");
                }
                break;
            case R.id.limit_text_invite:
                // The invite option never calls setEnterLimit; it hands type 4, the room id
                // narrowed to int, the name and the password to InviteController.
                if (limitType != 4) {
                    InviteController.startInvite(activity, 4, (int) roomInfo.getRoomId(),
                            roomInfo.getRoomName(), roomInfo.getRoomPassword());
                } else {
                    InviteController.startInvite(activity, limitType,
                            (int) roomInfo.getRoomId(),
                            roomInfo.getRoomName(), roomInfo.getRoomPassword());
                }
                break;
        }
        // Runs after every branch, including the password one, so this dialog closes while the
        // separate password dialog stays open and keeps calling back into this object.
        dismiss();
    }

    /**
     * For each known type, marks exactly that row as selected and shows only its icon; type 2
     * clears every row and icon, and any other value leaves the views as they were.
     */
    private void updateLimitViews() {
        switch (limitType) {
            case 0:
                allText.setSelected(true);
                passwordText.setSelected(false);
                friendText.setSelected(false);
                inviteText.setSelected(false);

                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                break;

            case 1:
                allText.setSelected(false);
                passwordText.setSelected(true);
                friendText.setSelected(false);
                inviteText.setSelected(false);

                passwordIcon.setVisibility(View.VISIBLE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                break;

            case 2:
                allText.setSelected(false);
                passwordText.setSelected(false);
                friendText.setSelected(false);
                inviteText.setSelected(false);

                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.GONE);
                break;

            case 3:
                allText.setSelected(false);
                passwordText.setSelected(false);
                friendText.setSelected(true);
                inviteText.setSelected(false);

                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.VISIBLE);
                inviteIcon.setVisibility(View.GONE);
                break;

            case 4:
                allText.setSelected(false);
                passwordText.setSelected(false);
                friendText.setSelected(false);
                inviteText.setSelected(true);

                passwordIcon.setVisibility(View.GONE);
                friendIcon.setVisibility(View.GONE);
                inviteIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showPasswordSetDialog() {
        // Non-owners get no dialog and no feedback, although the click handler still dismisses
        // this dialog.
        if (!isMaster) {
            return;
        }
        CreatePwdDialog createPwdDialog = new CreatePwdDialog(getContext());
        createPwdDialog.setPasswordListener(new CreatePwdDialog.OnPasswordConfirmListener() {
            @Override
            public void onPasswordConfirmed(String password) {
                // Only the MD5 hash of the password is sent; the raw text never leaves this
                // callback.
                String inputPassword = MD5Util.getMD5(password);
                limitType = 1;
                ChatRoomApi.setEnterLimit(limitType, inputPassword);
                // The waiting dialog is shown on the host activity because this dialog has already
                // been dismissed by this point.
                activity.showWaitingDialog(R.string.common_wait_setting);
            }
        });
        createPwdDialog.show();
        // Asks for the soft keyboard on the password field right after show, so the user can type
        // at once.
        ActivityHelper.showSoftInput(activity, createPwdDialog.getPasswordEdit());
    }

    @Override
    protected void setupViews() {
        // Registration happens in setupViews, so the dismiss message is heard only once the base
        // dialog has set up its views.
        registerMessages(messageIds);
    }
}
