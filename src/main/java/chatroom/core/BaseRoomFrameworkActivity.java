/*
 * Base class for room activities. It removes any pending 40120045 message when the activity stops,
 * and it reports isInRoom as false unless a subclass overrides it.
 */
package chatroom.core;

import android.os.Bundle;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.ui.BaseActivity;

public abstract class BaseRoomFrameworkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageProxy.removeMessage(40120045);
    }

    public boolean isInRoom() {
        return false;
    }

}
