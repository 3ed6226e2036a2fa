/*
 * Starts and minimizes room screens. openRoom records the permission flag and room type in
 * RoomUiState, broadcasts a message, and starts the music room screen only for room type 1; for
 * other types it only updates state. minimizeRoom acts only for users who do not own the room. It
 * marks the user as in the room and opens the temporary switch screen with a RoomInfo whose id
 * depends on forever.
 */
package chatroom.core.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import chatroom.core.RoomTempSwitchUI;
import chatroom.core.model.RoomInfo;
import chatroom.musicroom.MusicRoomNewFrameworkUI;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.stat.StatManager;

/**
 * 房间启动助手，负责启动房间和房间关闭时的特殊处理
 */
public class RoomLauncher {

    /**
     * 打开房间
     */
    public static void openRoom(Activity context, RoomInfo room) {
        RoomUiState.setRecordPermissionRequested(true);
        RoomUiState.setRoomType(room.getRoomType());
        MessageProxy.sendEmptyMessage(40120303);
        if (room.getRoomType() == 1) {
            RoomUiState.setInRoom(false);
            context.startActivity(new Intent(context, MusicRoomNewFrameworkUI.class));
        }
    }

    /**
     * 收回房间
     */
    public static void minimizeRoom(Context context, boolean forever, int minimizeStatus) {
        if (!ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
            StatManager.onEvent(context, "room_minimize", "点击收回按钮");
            RoomUiState.setInRoom(true);
            RoomInfo data = new RoomInfo();
            // Both ids used here are among the ones joinRoom exempts from its duplicate-join
            // guard.
            if (forever) {
                data.setRoomId(2147000004L);
            } else {
                data.setRoomId(2147000005L);
            }
            RoomTempSwitchUI.start(context, forever, data, minimizeStatus);
        }
    }
}
