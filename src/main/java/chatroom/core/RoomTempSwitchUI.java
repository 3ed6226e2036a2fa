package chatroom.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import chatroom.core.model.RoomInfo;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import home.FrameworkUI;

/**
 * Takes the user out of the room screen while the room stays joined: brings the home screen to
 * the front, where the minimized-room entry shows (message 40120058), and closes itself.
 */
public class RoomTempSwitchUI extends Activity {
    private static final String EXTRA_FOREVER = "extra_forever";
    private static final String EXTRA_ROOM_ID = "extra_room_id";
    private static final String EXTRA_MINIMIZE_STATUS = "extra_minimize_status";

    public static void start(Context context, boolean forever, RoomInfo data, int minimizeStatus) {
        Intent intent = new Intent(context, RoomTempSwitchUI.class);
        intent.putExtra(EXTRA_FOREVER, forever);
        intent.putExtra(EXTRA_ROOM_ID, data.getRoomId());
        intent.putExtra(EXTRA_MINIMIZE_STATUS, minimizeStatus);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent home = new Intent(this, FrameworkUI.class);
        home.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(home);
        MessageProxy.sendEmptyMessage(40120058);
        finish();
    }
}
