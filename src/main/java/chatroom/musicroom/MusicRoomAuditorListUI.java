/*
 * Hosts AudienceListUI as the list of room members behind a header with a back icon. While this
 * screen is in front it marks the user as not in the room through RoomUiManager, and it restores
 * the flag when paused. It closes itself on either registered message or on a tap of the back
 * icon.
 */
package chatroom.musicroom;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import chatroom.core.AudienceListUI;
import chatroom.core.manager.RoomUiManager;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 音乐房间成员列表界面
 */
public class MusicRoomAuditorListUI extends BaseActivity implements View.OnClickListener {

    /**
     * Registered in onCreate. handleMessage finishes the screen for both.
     */
    private int[] messageIds = new int[]{
            40500006,
            40120016,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.music_room_auditor_list);
        setupHeader();
    }

    @Override
    public void onResume() {
        super.onResume();
        RoomUiManager.setInRoom(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        RoomUiManager.setInRoom(true);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40120016:
            case 40500006: {
                finish();
                break;
            }
            default:
                break;
        }
        // Returns false for every message, including the two it handles.
        return false;
    }

    private void setupHeader() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(getString(R.string.chat_room_audience));
        getHeader().getLeftIconButton().setOnClickListener(this);
        AudienceListUI userListUI = new AudienceListUI();
        // commitAllowingStateLoss lets the fragment commit go through even after the state has
        // been saved, at the cost of losing that commit on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, userListUI).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_header_left_icon_btn: {
                finish();
                break;
            }
            default:
                break;
        }
    }
}
