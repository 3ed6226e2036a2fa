/*
 * Feeds call events into a CallbackListener as the native library would and checks how the app
 * reacts. It covers which screen an incoming call opens, that a call with no known member opens
 * none, that CallUI closes when no call runs, and that clean-up replaces the CallManager. Before
 * each test, boot is awaited and the current CallManager is released so no member is left over
 * from an earlier test.
 */
package call;

import android.content.Intent;
import android.os.Message;

import com.ixtetor.callconvert.CallbackListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import call.core.CallManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native call library's events reach the app through CallbackListener; the test plays that library. */
@RunWith(RobolectricTestRunner.class)
public class CallUITest {
    private final CallbackListener callLib = new CallbackListener();

    @Before
    public void boot() {
        Jobs.waitForBoot();
        CallManager.getInstance().releaseInstance();
    }

    @Test
    public void anIncomingCallOpensTheCallScreenInAnswerMode() {
        // The member list comes before onCallIn; the next test shows that onCallIn with no known
        // member starts no activity.
        callLib.onNewCallUnit("{\"memberlist\":[{\"userid\":1002,\"state\":1}]}");
        callLib.onCallIn("{}");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallUI.class.getName(), next.getComponent().getClassName());
        // 3 is the UI type the incoming-call screen gets, and the third test uses the same value
        // to open CallUI directly.
        assertEquals(3, next.getIntExtra("PPCallUI.UIType", 0));
        assertEquals(1002, CallManager.getInstance().getFirstMember().getUserId());
    }

    @Test
    public void anIncomingCallWithNoKnownCallerIsHungUpWithoutAScreen() {
        callLib.onCallIn("{}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theCallScreenClosesWhenTheClientHasNoCallRunning() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallUI.class).putExtra("PPCallUI.UIType", 3);
        // Only create runs, and the screen finishes itself there because no call was set up.
        CallUI ui = Robolectric.buildActivity(CallUI.class, intent).create().get();
        assertTrue(ui.isFinishing());
    }

    @Test
    public void cleanUpEndsTheCallAndStartsAFreshManager() {
        // Recording starts before the events so the message posted during clean-up is caught.
        List<Message> got = Jobs.record(40120058);
        callLib.onNewCallUnit("{\"memberlist\":[{\"userid\":1004}]}");
        CallManager during = CallManager.getInstance();
        callLib.onCallCleanUpDone("{}");
        Jobs.waitForMessage(got, 40120058);
        // A different instance with no first member shows the old manager was replaced, not
        // emptied in place.
        assertNotSame(during, CallManager.getInstance());
        assertNull(CallManager.getInstance().getFirstMember());
    }
}
