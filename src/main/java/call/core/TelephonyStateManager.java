/*
 * Relays system telephony events to the app as local ACTION_CALL broadcasts. The call_reason extra
 * tells ringing, return to idle, or a new outgoing call apart. register attaches a phone-state
 * listener and an outgoing-call receiver, and a static flag keeps it from doing so twice. Ringing
 * also posts a message through MessageProxy.
 */
package call.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * 电话状态管理
 */
public class TelephonyStateManager {

    /**
     * Set once the listener and receiver are attached. Later register calls only log.
     */
    private static boolean registered = false;

    private static PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AppLogger.d("call state:" + state + ", incoming number:" + incomingNumber);
            // Ringing is the only state that posts a message in addition to the broadcast.
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                AppLogger.d("recv TelephonyManager.CALL_STATE_RINGING");
                Intent intent = new Intent("ACTION_CALL");
                intent.putExtra("call_reason", "system_incoming");
                LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);

                MessageProxy.sendMessage(40200037);
            } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                Intent intent = new Intent("ACTION_CALL");
                intent.putExtra("call_reason", "system_idle");
                LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(intent);
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    private static BroadcastReceiver outgoingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, so the check passes for every
            // delivery it gets.
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                AppLogger.d("recv ACTION_NEW_OUTGOING_CALL");
                Intent outgoingIntent = new Intent("ACTION_CALL");
                outgoingIntent.putExtra("call_reason", "system_outgoing");
                LocalBroadcastManager.getInstance(AppUtils.getContext()).sendBroadcast(outgoingIntent);
            }
        }
    };

    public static void register() {
        CallManager.log("TelephonyStateManager.register(), has register:" + registered);
        if (!registered) {
            ((TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            // Registered on the application context, so the receiver is not tied to any activity.
            AppUtils.getContext().registerReceiver(outgoingCallReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
            registered = true;
        }
    }
}
