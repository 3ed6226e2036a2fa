/*
 * Drives the room title bar. The constructor finds the limit-join icon, and setTitleState turns a
 * numeric state into that icon's image and visibility. A quick-click listener opens the room debug
 * screen. getLayoutId and getStateMap give the SubPresenter base a layout id and default state
 * values.
 */
package chatroom.core.presenters;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import chatroom.core.BaseRoomUI;
import chatroom.debug.RoomDebugInfoUI;

import cn.velmeria.lmkit.ui.OnQuickClickListener;

import com.torvedor.music.R;

import common.ui.SubPresenter;

import java.util.HashMap;
import java.util.Map;

public class RoomTitleSubPresenter extends SubPresenter<BaseRoomUI> {

    /**
     * Built with 500 and 10. When it fires, it opens RoomDebugInfoUI from the container's
     * activity.
     */
    private OnQuickClickListener debugClickListener = new OnQuickClickListener(500, 10) {

        @Override
        public void onQuickClick(View v) {
            getContainer().getActivity().startActivity(new Intent(getContainer().getContext(), RoomDebugInfoUI.class));
        }
    };

    private ImageView limitJoinIcon;

    public RoomTitleSubPresenter(BaseRoomUI container) {
        super(container);
        limitJoinIcon = (ImageView) findView(R.id.chat_room_tools_limit_join);
    }

    @Override
    public int getLayoutId() {
        return 2;
    }

    @Override
    public Map<String, Object> getStateMap() {
        // Builds a new map on each call using an anonymous HashMap subclass. Both text entries
        // start as empty strings and the exit listener starts as null.
        return new HashMap<String, Object>() {
            {
                put("roomName", "");
                put("onlineStatus", "");
                put("onRoomExitClickListener", null);
            }
        };
    }

    private void setIconResource(int resource) {
        limitJoinIcon.setImageResource(resource);
    }

    private void setIconVisibility(int visibility) {
        limitJoinIcon.setVisibility(visibility);
    }

    public void setTitleState(int titlestatue) {
        // States 1, 3 and 4 each set an image and show the icon. State 0 and any other value,
        // including 2, hide the icon and keep whatever image it had before.
        switch (titlestatue) {
            case 0:
                setIconVisibility(View.GONE);
                break;
            case 1:
                // The image is set before the icon becomes visible, so an earlier image is never
                // shown.
                setIconResource(R.drawable.icon_chat_room_lock_drakblue);
                setIconVisibility(View.VISIBLE);
                break;
            case 3:
                setIconResource(R.drawable.icon_chat_room_friend_drakblue);
                setIconVisibility(View.VISIBLE);
                break;
            case 4:
                setIconResource(R.drawable.icon_chat_room_invite_drakblue);
                setIconVisibility(View.VISIBLE);
                break;
            default:
                setIconVisibility(View.GONE);

                break;
        }

    }


}
