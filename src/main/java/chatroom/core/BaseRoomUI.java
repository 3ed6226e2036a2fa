/*
 * Base fragment for chat room screens. On creation it builds two image option sets and records
 * whether the signed-in user owns the current room; subclasses read avatarOptions,
 * emptyImageOptions and isOwner only after super.onCreate has run. minimizeRoom gives subclasses
 * one shared way to close the room activity and set the RoomUiManager flags.
 */
package chatroom.core;

import android.databinding.ViewDataBinding;
import android.os.Bundle;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomUiManager;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.stat.StatManager;
import common.ui.Presenter;
import common.ui.UIBindingFragment;

public abstract class BaseRoomUI<P extends Presenter, VDB extends ViewDataBinding> extends UIBindingFragment<P, VDB> {

    /**
     * Null until onCreate builds it, like emptyImageOptions below, so subclasses must not read
     * either field earlier.
     */
    public ImageOptions avatarOptions;
    public ImageOptions emptyImageOptions;
    /**
     * Set once in onCreate and not checked again, so a change of owner while the fragment lives is
     * not reflected here.
     */
    protected boolean isOwner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One builder serves both option sets. The avatar set changes only the blur setting and
        // the placeholder drawables, so its other settings come from whatever the builder still
        // holds after the first build.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.music_room_empty_img);
        builder.showImageOnFail(R.drawable.music_room_empty_img);
        builder.isBlur(false);
        builder.isRounded(true);
        emptyImageOptions = builder.build();

        builder.isBlur(false);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        isOwner = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        if (isOwner && UserSettings.isLocationOpenDialog() && !RoomUiManager.isShowingDialog()) {
            System.currentTimeMillis();
            RoomUiManager.getLastShowTime();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        System.currentTimeMillis();
        RoomUiManager.getLastShowTime();
    }

    /**
     * 手动最小化房间
     */
    protected void minimizeRoom() {
        // With overlay enabled the method returns at once, so nothing is logged, no flag changes
        // and the activity stays open.
        if (ChatRoomManager.isOverlayEnabled()) return;
        StatManager.onEvent(getActivity(), "room_minimize", "点击收回按钮");
        RoomUiManager.setInRoom(true);
        ChatRoomManagers.getExpressionManager().hideAll();
        getActivity().finish();
        // Called right after finish so the close uses the slide-down animation instead of the
        // default; 0 means no enter animation.
        getActivity().overridePendingTransition(0, R.anim.push_room_down_out);
        RoomUiManager.setFrozen(true);
    }
}
