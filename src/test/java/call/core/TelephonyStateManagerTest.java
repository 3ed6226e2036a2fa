/*
 * Checks that TelephonyStateManager passes phone activity on as local "ACTION_CALL" broadcasts
 * with a "call_reason" extra. The test registers the monitor and listens locally for those
 * broadcasts. It then sets the shadow telephony state to ringing and sends a system
 * new-outgoing-call broadcast, expecting both "system_incoming" and "system_outgoing" among the
 * reasons.
 */
package call.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.Jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelephonyStateManagerTest {

    @Test
    public void phoneCallsArePassedOnAsCallBroadcasts() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The splash registers the monitor when it has to wait for the worker; whether it still has
        // to here depends on how far the boot got, so the test registers as the splash does.
        TelephonyStateManager.register();
        // The receiver adds to this list while the polling check reads it; a copy-on-write list
        // lets both touch it without locking.
        List<String> reasons = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reasons.add(intent.getStringExtra("call_reason"));
            }
        }, new IntentFilter("ACTION_CALL"));
        List<Message> got = Jobs.record(40200037);

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        // Waiting for the recorded message means the ringing state has been handled before the
        // outgoing broadcast is sent.
        Jobs.waitForMessage(got, 40200037);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        Jobs.waitFor("outgoing call", () -> reasons.contains("system_outgoing"));
        assertTrue(reasons.contains("system_incoming"));
    }
}
