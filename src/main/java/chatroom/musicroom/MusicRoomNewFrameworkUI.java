/*
 * Hosts the music room: a MusicRoomNewUI fragment inside a VerticalViewPager, drawn over a blurred
 * avatar of either the room owner or the current music operator. Swiping the pager to another
 * screen minimizes the room through RoomLauncher. Messages registered in onCreate drive exiting,
 * finishing, avatar refreshes and toasts. Topic tags from the tag editor result are sent directly
 * when their topic is empty; otherwise they wait in pendingTag until the sensitive-word check
 * replies. The back key goes to the fragment first when it implements BackPressHandler.
 */
package chatroom.musicroom;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.UserSettingRequest;

import chatroom.core.BaseRoomFrameworkActivity;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomLauncher;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomTopicLabel;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicPlayState;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.widget.ChangeListener;
import common.widget.VerticalViewPager;

import login.LoginUI;

public class MusicRoomNewFrameworkUI extends BaseRoomFrameworkActivity {

    private int[] messageIds = new int[]{
            40120012,
            40120004,
            40120012,
            40120033,
            40000016,
            40140031,
            40121040,
            40121039,
            40120241,
            40120242,
            40120317,
    };

    private RecyclingImageView blurAvatar;
    private ImageOptions blurOptions;
    private VerticalViewPager viewPager;
    private RoomInfo roomInfo;
    /**
     * Tag waiting for the sensitive-word check result. It is cleared once it is saved or rejected.
     */
    private RoomTopicLabel pendingTag;
    /**
     * Makes the first-focus setup in onWindowFocusChanged run only once per activity instance.
     */
    private boolean hasShownPage;
    private MusicRoomNewUI musicRoomFragment;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000016: {
                // A reply whose arg1 is 1020047 and arg2 is 0 shows the sensitive-word toast and
                // drops the tag. Any other arg1 saves the pending tag, but only when this activity
                // is the current one. With arg1 1020047 and a non-zero arg2 nothing happens, and
                // the tag stays pending.
                if (msg.arg1 != 1020047) {
                    if (AppUtils.getCurrentActivity() == this) {
                        saveTag(pendingTag);
                        pendingTag = null;
                    }
                    break;
                }
                if (msg.arg2 == 0) {
                    showToast(R.string.common_contain_sensitive_word);
                    pendingTag = null;
                }
                break;
            }
            case 40120004:
            case 40120012:
            case 40120033: {
                // Besides finishing, exitRoom sends the user to login when no user is signed in.
                exitRoom();
                break;
            }
            case 40120241: {
                if (msg.arg1 == 0) {
                    // Only an arg1 of 0 clears the in-room flag.
                    RoomUiManager.setInRoom(false);
                }
                break;
            }
            case 40120317: {
                finish();
                break;
            }
            case 40121039: {
                if (msg.arg1 != 0) {
                    // A non-zero arg1 reloads the blurred background from the room owner's avatar.
                    OrnamentAvatarLoader.loadAvatarWithOptions(roomInfo.getOwnerId(), blurAvatar, blurOptions);
                }
                break;
            }
            case 40121040: {
                MusicPlayState musicPlayState = MusicPlaylistManager.getActiveMusic();
                // The op type value is passed where the owner id otherwise goes. A value of 0
                // leaves the current background unchanged.
                if (musicPlayState.getOpType() != 0) {
                    OrnamentAvatarLoader.loadAvatarWithOptions(musicPlayState.getOpType(), blurAvatar, blurOptions);
                }
                break;
            }
            case 40140031: {
                if (msg.arg1 == 2) {
                    Toast.makeText(this, R.string.task_like_newbie_finish_tip, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the owner id that the avatar loads use.
        roomInfo = ChatRoomManager.getRoomData();
        setContentView(R.layout.ui_music_room_framework);
        useTranslucentStatusBar();
        registerMessages(messageIds);
        // Resets the flag each time the room screen is created.
        RoomUiManager.setRecordPermissionRequested(false);
    }

    @Override
    protected void onInitView() {
        // The blur options are built once with radius 4 and reused for every avatar load.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isBlur(true);
        builder.blurRadius(4);
        blurOptions = builder.build();
        builder.isBlur(false);

        blurAvatar = (RecyclingImageView) findViewById(R.id.music_room_framework_blur_avatar);
        viewPager = (VerticalViewPager) $(R.id.root_layout);
        // The room owner cannot scroll the pager, so swiping to minimize applies only to other
        // users.
        viewPager.setIsBanScroll(ChatRoomManager.isRoomOwner(MasterManager.getMasterId()));
        // Screen 2 is the resting page. onWindowFocusChanged sets it again once the window has
        // focus.
        viewPager.setToScreen(2);
        viewPager.setOnPageChangeListener(new ChangeListener() {
            @Override
            public void onChange(int currentScreen, int lastScreen, int moveOffset) {
                // Same-screen callbacks are ignored. Moving to a higher screen index minimizes
                // with false and moving to a lower one with true, with the drag offset passed
                // along in both cases.
                if (lastScreen == currentScreen) {
                    return;
                }
                if (currentScreen > lastScreen) {
                    RoomLauncher.minimizeRoom(MusicRoomNewFrameworkUI.this, false, moveOffset);
                } else {
                    RoomLauncher.minimizeRoom(MusicRoomNewFrameworkUI.this, true, moveOffset);
                }
            }

            @Override
            public void onClose() {
                MessageProxy.sendEmptyMessage(40120318);
            }
        });
        blurAvatar.setOnClickListener(null);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    protected void onInitData() {
        addMusicRoomFragment();
        MusicPlayState musicPlayState = MusicPlaylistManager.getActiveMusic();
        // An op type of 0 falls back to the owner's avatar. Any other value is passed as the id to
        // load.
        if (musicPlayState.getOpType() == 0) {
            OrnamentAvatarLoader.loadAvatarWithOptions(roomInfo.getOwnerId(), blurAvatar, blurOptions);
        } else {
            OrnamentAvatarLoader.loadAvatarWithOptions(musicPlayState.getOpType(), blurAvatar, blurOptions);
        }
    }

    private void addMusicRoomFragment() {
        musicRoomFragment = new MusicRoomNewUI();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.music_room_framework, musicRoomFragment);
        transaction.commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain only. It puts the pager on screen 2, allows the view to
        // move and sends a one-time message.
        if (hasFocus && !hasShownPage) {
            viewPager.setToScreen(2);
            viewPager.setIsBanMoveView(false);
            hasShownPage = true;
            MessageProxy.sendEmptyMessage(40120250);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void exitRoom() {
        dismissWaitingDialog();
        finish();
        // A user id of 0 opens LoginUI and sends a message. Otherwise it sends the message that
        // MusicRoomAuditorListUI also finishes on.
        if (MasterManager.getMaster().getUserId() == 0) {
            startActivity(new Intent(this, LoginUI.class));
            MessageProxy.sendEmptyMessage(40000013);
        } else {
            MessageProxy.sendEmptyMessage(40120016);
        }
    }

    @Override
    protected void onResume() {
        // Called before super so that no transition animation plays when the activity comes back.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These three request codes are forwarded unchanged as one message that carries the
        // request code, result code and data.
        if (requestCode == 20088
                || requestCode == 32765
                || requestCode == 32667) {
            MessageProxy.sendMessage(40120065, requestCode, resultCode, data);
        } else if (requestCode == 38644 && resultCode == RESULT_OK) {
            // The tag editor's extras become a RoomTopicLabel. A missing tag_type gives 0.
            String conf = data.getStringExtra("topic");
            String topicName = data.getStringExtra("tag_name");
            int topicId = data.getIntExtra("tag_type", 0);
            String topicColour = data.getStringExtra("tag_colour");
            submitTag(new RoomTopicLabel(conf, topicId, topicColour, topicName));
        }
    }

    public void submitTag(RoomTopicLabel tag) {
        // A null or empty topic skips the sensitive-word check and is sent directly.
        if (TextUtils.isEmpty(tag.getTopic())) {
            ChatRoomApi.changeChatRoomTips(tag);
        } else {
            // checked for sensitive words first, saved when the check result arrives
            pendingTag = tag;
            UserSettingRequest.sendSensitiveWordCheck(0, tag.getTopic());
        }
    }

    private void saveTag(RoomTopicLabel tag) {
        if (tag != null) {
            ChatRoomApi.changeChatRoomTips(tag);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back-key down event is offered to the fragment. If the fragment returns true the
        // event is consumed; otherwise the default handling runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_BACK && musicRoomFragment instanceof BackPressHandler
                && musicRoomFragment.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public interface BackPressHandler {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

    @Override
    public boolean isInRoom() {
        return true;
    }
}
