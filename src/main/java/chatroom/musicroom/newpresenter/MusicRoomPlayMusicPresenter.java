/*
 * Shows what the music room is playing: the sharer's avatar and name, the track title, a rotating
 * avatar and a note animation. Handler messages for play, stop, state, mode, pause, resume and
 * page switch refresh the avatar and title from MusicPlaylistManager.getActiveMusic(). The same
 * handlers start, pause or resume one rotation animator, which startRotation creates on first
 * play. Tapping the share area either requests the room's music list or opens the music screen,
 * and playRequested blocks further opening until a page-switch message opens the screen and clears
 * it.
 */
package chatroom.musicroom.newpresenter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomHelper;
import chatroom.music.MusicTextHelper;
import chatroom.music.MusicUI;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicPlayState;
import chatroom.musicroom.MusicRoomNewUI;
import chatroom.musicroom.widget.NoteMusicView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.transitionseverywhere.utils.FloatProperty;
import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.music.scan.MusicCache;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;

import java.util.ArrayList;
import java.util.List;

public class MusicRoomPlayMusicPresenter extends SubPresenter<MusicRoomNewUI> {

    private LinearLayout shareUserNameLayout;
    private TextView musicNameText;
    private TextView shareUserNameText;
    private RecyclingImageView shareAvatar;
    /**
     * Set when a music-list request is sent and cleared by the page-switch message. While it is
     * set, a tap only reloads the playlist.
     */
    private boolean playRequested;
    /**
     * Created once by startRotation and then reused. Pause and resume keep the same instance, and
     * unregisterMessages cancels it and drops it.
     */
    private ObjectAnimator rotationAnimator;
    private FloatProperty<RecyclingImageView> rotationProperty;
    private NoteMusicView noteMusicView;
    private View shareAvatarCover;

    public MusicRoomPlayMusicPresenter(MusicRoomNewUI container) {
        super(container);
        musicNameText = findView(R.id.music_room_music_name);
        shareUserNameLayout = findView(R.id.music_room_share_user_name_layout);
        shareUserNameText = findView(R.id.music_room_share_user_name);
        shareAvatar = findView(R.id.music_room_share_avatar);
        noteMusicView = findView(R.id.music_room_note_music);
        shareAvatarCover = findView(R.id.music_room_share_avatar_cover);

        findView(R.id.music_room_share_layout).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dispatchClick(v);
            }
        });
    }

    /**
     * While the room has a speaking seat, a tap only shows a toast. Otherwise it reloads the
     * playlist and, unless a request is pending, either requests the room's music list when
     * sharing is disabled or opens MusicUI with 101 for the owner and 102 for everyone else.
     */
    private void dispatchClick(View v) {
        if (!ChatRoomManager.hasSpeakingSeat()) {
            MusicPlaylistManager.loadMusicList();
            if (!playRequested) {
                if (!MusicPlaylistManager.isShareEnabled()) {
                    ChatRoomApi.getMusicList(ChatRoomManager.getRoomData().getRoomId());
                    playRequested = true;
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

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        return builder
                .add(40121040, this::onPlayMessage)
                .add(40121029, this::onStopMessage)
                .add(40121039, this::onPlayStateMessage)
                .add(40121002, this::onModeCheckMessage)
                .add(40121042, this::onPauseMessage)
                .add(40121041, this::onResumeMessage)
                .add(40121038, this::onSwitchPageMessage)
                .getPairs();
    }

    /**
     * An existing animator restarts from 0 degrees. Only the first play builds it, through
     * startRotation, which also checks the start time and whether the playlist is open.
     */
    private void onPlayMessage(Message message) {
        showAvatar(shareAvatar);
        refreshMusicName();

        if (rotationAnimator != null) {
            rotationAnimator.start();
            noteMusicView.start();
        } else {
            startRotation();
        }

    }

    private void onStopMessage(Message message) {
        showAvatar(shareAvatar);
        refreshMusicName();
    }

    private void onPlayStateMessage(Message message) {
        // Any nonzero arg1 pauses the rotation, snaps the avatar back to 0 degrees and stops the
        // notes. The avatar and title refresh for every value.
        if (message.arg1 != 0) {
            if (rotationAnimator != null) {
                rotationAnimator.pause();
                shareAvatar.setRotation(0.f);
            }
            noteMusicView.stop();
        }
        showAvatar(shareAvatar);
        refreshMusicName();
    }

    private void onModeCheckMessage(Message message) {
        // Acts only when the speaker limit is 0, and then resets the rotation and notes the same
        // way a nonzero play state does.
        if (ChatRoomManager.getSpeakerLimit() == 0) {
            if (rotationAnimator != null) {
                rotationAnimator.pause();
                shareAvatar.setRotation(0.f);
            }
            noteMusicView.stop();
            showAvatar(shareAvatar);
            refreshMusicName();
        }
    }

    private void onPauseMessage(Message message) {
        if (rotationAnimator != null) {
            rotationAnimator.pause();
        }
        noteMusicView.stop();
    }

    private void onResumeMessage(Message message) {
        if (rotationAnimator != null) {
            // ValueAnimator.resume has no effect unless the animator is paused, so this only
            // continues a paused rotation.
            rotationAnimator.resume();
        }
        noteMusicView.start();
    }

    /**
     * Always opens the music screen for this message and then clears playRequested, which lets the
     * next tap request again.
     */
    private void onSwitchPageMessage(Message message) {
        if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            MusicUI.start(getContainer().getActivity(), 101);
            getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
        } else {
            MusicUI.start(getContainer().getActivity(), 102);
            getContainer().getActivity().overridePendingTransition(R.anim.music_player_slide_right_in, R.anim.music_player_slide_left_out);
        }
        playRequested = false;
    }

    /**
     * One full turn takes 30 seconds at a constant speed and repeats without end.
     */
    public void startRotation() {
        if (rotationProperty == null) {
            rotationProperty = new FloatProperty<RecyclingImageView>() {
                @Override
                public void setValue(RecyclingImageView object, float value) {
                    object.setRotation(value);
                }
            };
        }
        if (rotationAnimator == null) {
            rotationAnimator = ObjectAnimator.ofFloat(shareAvatar, rotationProperty, 0f, 360f);
            rotationAnimator.setDuration(30 * 1000);
            rotationAnimator.setInterpolator(new LinearInterpolator());
            rotationAnimator.setRepeatCount(1);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // Starts only when the active music has a nonzero start time and the playlist is open.
        // Otherwise the animator is built but left idle until a later play message starts it.
        if (MusicPlaylistManager.getActiveMusic().getStartTime() != 0 && MusicPlaylistManager.isPlaylistOpen()) {
            rotationAnimator.start();
            noteMusicView.start();
        }
    }

    /**
     * Op type 0 shows the room owner's avatar and hides the sharer name. Any other op type is
     * passed as a user id for the nickname and avatar, and the two note drawables are set.
     */
    public void showAvatar(RecyclingImageView imageView) {
        MusicPlayState activeMusic = MusicPlaylistManager.getActiveMusic();
        if (activeMusic.getOpType() == 0) {
            OrnamentAvatarLoader.loadAvatarWithPrefetch(ChatRoomManager.getRoomData().getOwnerId(), imageView, getContainer().avatarOptions);
            shareUserNameLayout.setVisibility(View.INVISIBLE);
            hideAvatarCover();
        } else {
            showAvatarView();
            RoomHelper.bindNickname(activeMusic.getOpType(), shareUserNameText, getHandler());
            shareUserNameLayout.setVisibility(View.VISIBLE);
            OrnamentAvatarLoader.loadAvatarWithPrefetch(activeMusic.getOpType(), imageView, getContainer().avatarOptions);
            List<Drawable> drawables = new ArrayList<>();
            drawables.add(getContainer().getResources().getDrawable(R.drawable.icon_music_room_note_1));
            drawables.add(getContainer().getResources().getDrawable(R.drawable.icon_music_room_note_2));
            noteMusicView.setDrawables(drawables);
        }

    }

    private void showAvatarView() {
        shareAvatar.setVisibility(View.VISIBLE);
        shareAvatarCover.setVisibility(View.GONE);
    }

    private void hideAvatarCover() {
        shareAvatar.setVisibility(View.VISIBLE);
        shareAvatarCover.setVisibility(View.GONE);
    }

    public void refreshMusicName() {
        MusicPlayState activeMusic = MusicPlaylistManager.getActiveMusic();
        // An empty music id shows the no-music tip and hides the sharer name. Otherwise the cached
        // file name, looked up by music id and with tags stripped, is preferred, and the music
        // id is the fallback.
        if (!TextUtils.isEmpty(activeMusic.getMusicId())) {
            String path = MusicCache.getPathById(activeMusic.getId());
            if (!TextUtils.isEmpty(path)) {
                musicNameText.setText(MusicTextHelper.stripTag(StorageUtil.getFileName(path)));
            } else {
                musicNameText.setText(activeMusic.getMusicId());
            }
            // White text is set only in this branch; the no-music branch leaves the color
            // unchanged.
            musicNameText.setTextColor(Color.WHITE);
        } else {
            musicNameText.setText(getContainer().getString(R.string.music_list_item_no_paly_tip));
            shareUserNameLayout.setVisibility(View.INVISIBLE);
        }
    }

    public RecyclingImageView getShareAvatar() {
        return shareAvatar;
    }

    @Override
    protected void unregisterMessages() {
        super.unregisterMessages();
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        noteMusicView.stop();
        if (rotationProperty != null) {
            rotationProperty = null;
        }
    }
}
