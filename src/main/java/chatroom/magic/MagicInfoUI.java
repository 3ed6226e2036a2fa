/*
 * Screen showing a member's magic counts. show starts it with the user id as an extra. onCreate
 * reads the id, onInitView shows zeros, and onInitData asks the server; the reply updates both
 * counts through handleMessage.
 */
package chatroom.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;
import chatroom.core.model.RoomMember;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import com.torvedor.music.R;

/**
 * A member's magic record in the room: how many magics they used and how many were used on them
 * (queryMagicInfo, answered with message 40120249).
 */
public class MagicInfoUI extends BaseActivity {
    private static final String EXTRA_USER_ID = "extra_user_id";

    private int userId;
    private TextView usedView;
    private TextView receivedView;

    public static void start(FragmentActivity activity, int userId) {
        show(activity, userId);
    }

    public static void show(Context context, int userId) {
        Intent intent = new Intent(context, MagicInfoUI.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives user id 0, and queryMagicInfo is then sent for 0.
        userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        setContentView(R.layout.ui_magic_info);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.magic_info_title);
        usedView = findViewById(R.id.magic_info_used);
        receivedView = findViewById(R.id.magic_info_received);
        // Shows 0 and 0 so the labels are filled before any reply arrives.
        bind(0, 0);
    }

    @Override
    protected void onInitData() {
        // Registers for the reply before sending the query, so a quick reply is not missed.
        registerMessages(40120249);
        ChatRoomApi.queryMagicInfo(userId);
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Takes only a successful reply (arg1 0) carrying a RoomMember for this screen's user;
        // replies about other members are ignored. Returning false leaves the message unconsumed.
        if (message.what == 40120249 && message.arg1 == 0 && message.obj instanceof RoomMember) {
            RoomMember member = (RoomMember) message.obj;
            if (member.getUserId() == userId) {
                bind(member.getMagicCount(), member.getBeMagicedCount());
            }
        }
        return false;
    }

    private void bind(int used, int received) {
        usedView.setText(getString(R.string.magic_info_used_count, used));
        receivedView.setText(getString(R.string.magic_info_received_count, received));
    }
}
