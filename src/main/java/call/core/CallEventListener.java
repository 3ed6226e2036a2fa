/*
 * Reacts to call-engine events. A session update of business type 0 posts an empty message, a
 * state change may restart a tone on the shared ring player, and every notify code is forwarded as
 * the argument of a message.
 */
package call.core;

import cn.velmeria.common.torvedor.utils.MessageProxy;

/**
 * Description：通话内事件监听
 */
public class CallEventListener implements CallEventCallback {
    private final int callType = 4;

    @Override
    public void onCallSessionUpdate(int bizType, int mode, int sessionId, int reason, int iSessionStatusErrLevel,
                                    int secondsCountDown, int isLivingOfMasterAnchor, int serverBalance, boolean bDoubleSysAutoChange) {
        if (bizType == 0) {
            // Every other business type is ignored, and none of the other session arguments are
            // read.
            MessageProxy.sendEmptyMessage(40110001);
        }
    }

    @Override
    public void onCallStateChanged(int userID, int costTimer, int state, String detail) {
        // State 2 always plays type 13 in a loop. State 0 plays it only while isCallActive()
        // holds.
        if (state == 2) {
            CallRingPlayer.getInstance().playSound(13);
        } else if (state == 0 && CallManager.isCallActive()) {
            CallRingPlayer.getInstance().playSound(13);
        }
    }

    @Override
    public void onCallNotify(int notify) {
        // The notify value is passed on unchanged.
        MessageProxy.sendMessage(40110006, notify);
    }

}
