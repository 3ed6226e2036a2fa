/*
 * Full-screen menu of actions on another user in a group voice room, opened by VoiceSeatView with
 * that user's id. It shows the user's display name and offers sending a gift, opening the profile
 * or reporting the user in the current voice room. The id is kept for the dialog's lifetime and
 * passed to whichever screen is chosen, and every click, including one on the container, dismisses
 * the dialog.
 */
package group.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvedor.music.R;

import common.model.ReportInfo;
import common.ui.ReportUI;
import common.widget.BaseDialog;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import gift.SendGiftUI;
import gift.model.GiftSource;

import group.chat.GroupVoiceManager;
import group.model.GroupVoiceRoom;

public class VoiceUserMenuDialog extends BaseDialog implements View.OnClickListener {

    private int userId;

    public VoiceUserMenuDialog(Context context, int userId) {
        super(context, R.style.NoDimDialogStyle);
        this.userId = userId;
    }

    /**
     * The window attributes are set after setContentView, and the MATCH_PARENT width and height
     * make the dialog cover the whole screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_voice_user_menu);
        bindViews();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private void bindViews() {
        findViewById(R.id.container).setOnClickListener(this);
        TextView userName = (TextView) findViewById(R.id.user_name);
        userName.setText(FriendManager.getDisplayName(userId));
        findViewById(R.id.send_gift).setOnClickListener(this);
        findViewById(R.id.user_info).setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The container has no action of its own, so tapping it only reaches the dismiss call
            // below.
            case R.id.container:
                break;
            case R.id.send_gift:
                SendGiftUI.startWithUser(getContext(), userId, GiftSource.FROM_GROUP_VOICE);
                break;
            case R.id.user_info:
                FriendHomeUI.start(getContext(), userId, 0, 6);
                break;
            case R.id.report:
                // Reporting needs the current room id; if there is no voice room nothing opens,
                // but the dialog still closes.
                GroupVoiceRoom voiceRoom = GroupVoiceManager.getVoiceRoom();
                if (voiceRoom != null)
                    ReportUI.start(getContext(), new ReportInfo(0).setRoomId((long) voiceRoom.getRoomId()).setUserId(userId));
                break;
        }
        dismiss();
    }
}
