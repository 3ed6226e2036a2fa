/*
 * Shows a music chat room as a fragment and splits its work among nine sub-presenters built in
 * createSubPresenters, around one MusicRoomPresenter. onCreate reads the current room data and
 * compares its owner uid with the master id. onViewCreated then sets the root view, observes the
 * title mode, hooks the title click to minimizeRoom, binds two gift animation stubs and last asks
 * the presenters for their first refresh. The back key leaves the room by finishing the activity
 * with a slide-down exit. Room data must already be held by ChatRoomManager when onCreate runs.
 */
package chatroom.musicroom;

import android.os.Message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import api.cpp.request.ChatRoomApi;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.RoomInfo;
import chatroom.core.presenters.BaseTitleSubPresenter;
import chatroom.core.presenters.RoomLikeSubPresenter;
import chatroom.core.presenters.RoomTitleSubPresenter;
import chatroom.core.viewmodels.RoomTitleViewModel;
import chatroom.musicroom.newpresenter.MusicRoomAudiencePresenter;
import chatroom.musicroom.newpresenter.MusicRoomBaseMsgPresenter;
import chatroom.musicroom.newpresenter.MusicRoomFlowerAnimSubPresenter;
import chatroom.musicroom.newpresenter.MusicRoomInputBoxSubPresenter;
import chatroom.musicroom.newpresenter.MusicRoomPlayMusicPresenter;
import chatroom.musicroom.newpresenter.MusicRoomPresenter;
import chatroom.musicroom.newpresenter.MusicRoomSeatSubPresenter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

import com.torvedor.music.R;

import common.stat.StatManager;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.ui.PresenterView;
import common.ui.SubPresenter;
import common.ui.UIFragment;

import java.util.ArrayList;
import java.util.List;

public class MusicRoomNewUI extends BaseRoomUI implements MusicRoomNewFrameworkUI.BackPressHandler {

    /**
     * Room data captured in onCreate; the title warning and loadRoomInfo use it, and its owner uid
     * decides isOwner2.
     */
    private RoomInfo owner;
    /**
     * True when the logged-in master id equals the room owner uid.
     */
    private boolean isOwner2;

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder registry) {
        return registry.getPairs();
    }

    @Override
    protected List<SubPresenter> createSubPresenters(PresenterView view) {
        // An anonymous ArrayList subclass filled by its instance initializer; most casts require
        // the view to be a MusicRoomNewUI, and any other view throws ClassCastException while the
        // list is built.
        return new ArrayList<SubPresenter>() {
            {
                add(new RoomLikeSubPresenter((UIFragment) view));
                add(new MusicRoomInputBoxSubPresenter((MusicRoomNewUI) view));
                add(new MusicRoomBaseMsgPresenter((MusicRoomNewUI) view));
                add(new MusicRoomSeatSubPresenter((MusicRoomNewUI) view));
                add(new MusicRoomPlayMusicPresenter((MusicRoomNewUI) view));
                add(new MusicRoomFlowerAnimSubPresenter((MusicRoomNewUI) view));
                add(new BaseTitleSubPresenter((BaseRoomUI) view));
                add(new RoomTitleSubPresenter((BaseRoomUI) view));
                add(new MusicRoomAudiencePresenter((MusicRoomNewUI) view));
            }
        };
    }

    protected MusicRoomPresenter createPresenter() {
        return new MusicRoomPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared on entry; handleKeyDown sets it back to true just before the activity finishes.
        RoomUiManager.setInRoom(false);
        owner = ChatRoomManager.getRoomData();
        // A null result from getRoomData would throw here, so the room data must be set before
        // this fragment is created.
        isOwner2 = MasterManager.getMasterId() == owner.getOwnerUid();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RoomTitleViewModel roomTitleViewModel = (RoomTitleViewModel) getViewModel(RoomTitleViewModel.class);
        // The observer is bound to this fragment's lifecycle, and each new mode refreshes both the
        // warning and the title state through updateTitle.
        roomTitleViewModel.getModeLiveData().observe(this, integer -> updateTitle(roomTitleViewModel, integer));

        initViews(view);
        setupClickListeners(view);
        bindViewStubListener(R.id.stub_chat_room_gift_anim_layer);
        bindViewStubListener(R.id.stub_all_room_receive_gift_anim);
        // Runs last, once the root view is set and the title click is hooked, so the presenters'
        // first refreshes see a fully wired screen.
        startPresenters();
    }

    private void updateTitle(RoomTitleViewModel titleViewModel, Integer mode) {
        // The warning is rebuilt from the room data captured in onCreate, not read again from
        // ChatRoomManager.
        titleViewModel.updateWarning(getActivity(), owner);
        ((RoomTitleSubPresenter) getPresenter(RoomTitleSubPresenter.class)).setTitleState(mode);
    }

    private void initViews(View view) {
        setRootView(view);
    }

    private void startPresenters() {
        boolean isOwnerSeated = isOwner2;
        ((MusicRoomPlayMusicPresenter) getPresenter(MusicRoomPlayMusicPresenter.class)).showAvatar(((MusicRoomPlayMusicPresenter) getPresenter(MusicRoomPlayMusicPresenter.class)).getShareAvatar());
        ((MusicRoomPlayMusicPresenter) getPresenter(MusicRoomPlayMusicPresenter.class)).startRotation();
        ((MusicRoomPlayMusicPresenter) getPresenter(MusicRoomPlayMusicPresenter.class)).refreshMusicName();
        ((MusicRoomSeatSubPresenter) getPresenter(MusicRoomSeatSubPresenter.class)).refreshSeats();
        ((MusicRoomSeatSubPresenter) getPresenter(MusicRoomSeatSubPresenter.class)).refreshRoomName();
        ((MusicRoomSeatSubPresenter) getPresenter(MusicRoomSeatSubPresenter.class)).refreshOnlineStatus();
        ((MusicRoomSeatSubPresenter) getPresenter(MusicRoomSeatSubPresenter.class)).refreshSeatItem();
        ((BaseTitleSubPresenter) getPresenter(BaseTitleSubPresenter.class)).updateDynamicMessage();
        ((MusicRoomBaseMsgPresenter) getPresenter(MusicRoomBaseMsgPresenter.class)).refreshTopic();
        ((MusicRoomInputBoxSubPresenter) getPresenter(MusicRoomInputBoxSubPresenter.class)).hideFunctionBar();
        ((MusicRoomInputBoxSubPresenter) getPresenter(MusicRoomInputBoxSubPresenter.class)).refreshFunctionBar();
        ((RoomTitleViewModel) getViewModel(RoomTitleViewModel.class)).loadRoomInfo(owner);
        // The current mini-mode flag is passed straight through as the argument of mpPausePlay.
        ChatRoomApi.mpPausePlay(ChatRoomManager.isMiniMode());
        ((MusicRoomAudiencePresenter) getPresenter(MusicRoomAudiencePresenter.class)).refreshAudience();
    }

    private void setupClickListeners(View view) {
        ((BaseTitleSubPresenter) getPresenter(BaseTitleSubPresenter.class)).dispatchClick(v -> onTitleClick(v));
    }

    private void onTitleClick(View v) {
        minimizeRoom();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one.
        RoomUiManager.pauseAudio();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** The room screen itself handles no input message; the input box does. */
    public boolean handleInputMessage(Message message, boolean fromInput) {
        return false;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        // Only the back key's ACTION_DOWN is consumed; every other key or action returns false to
        // the caller.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            StatManager.onEvent(getActivity(), "room_minimize", "点击收回按钮");
            // Set before finish() so the in-room flag is already true while the activity is torn
            // down.
            RoomUiManager.setInRoom(true);
            getActivity().finish();
            // An enter animation of 0 means none; only the leaving room slides down.
            getActivity().overridePendingTransition(0, R.anim.push_room_down_out);
            res = true;
        }
        return res;
    }

    @Override
    public void setInitialSavedState(Fragment.SavedState state) {
        super.setInitialSavedState(state);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_music_room_big_screen;
    }
}
