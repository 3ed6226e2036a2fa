/*
 * Records calls through CallLogHelper for a signed-in account and checks what the call log screen
 * lists. Each test waits for boot, signs in with its own number and records calls whose single
 * peer comes from with. It then opens CallLogUI and reads the adapter of its list. The cases cover
 * a call that never started, two incoming calls close together, and the missed-call red dot, which
 * a second opening of the screen no longer shows.
 */
package call;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ppcp.manger.CallUnit;
import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import call.core.CallLogHelper;
import call.session.CallLog;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CallLogUITest {

    @Test
    public void aFinishedCallIsListedAndACallThatNeverStartedIsNot() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000006", "secret1"); // the sign-in has reloaded the call log
        // The current time in whole seconds, passed to recordCall as the call's start.
        int now = (int) (System.currentTimeMillis() / 1000);
        CallLogHelper.recordCall(with(1008), 2, now, 30);
        // A start of 0 with a duration of 0 is the never-started call, so only 1008 is expected in
        // the list.
        CallLogHelper.recordCall(with(1009), 2, 0, 0);

        CallLogUI ui = openCallLog().get();
        ListView list = (ListView) ui.findViewById(R.id.list_call_log);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1008, ((CallLog) list.getAdapter().getItem(0)).getCallId());
    }

    @Test
    public void twoIncomingCallsEndingTogetherAreBothListed() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000007", "secret1");
        int now = (int) (System.currentTimeMillis() / 1000);
        CallLogHelper.recordCall(with(1010), 1, now, 30);
        CallLogHelper.recordCall(with(1011), 1, now + 40, 20);

        CallLogUI ui = openCallLog().get();
        ListView list = (ListView) ui.findViewById(R.id.list_call_log);
        // A wait rather than an immediate assertion, since the list may be filled after the screen
        // opens.
        Jobs.waitFor("both calls", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aMissedCallsRedDotShowsUntilTheCallLogIsClosed() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000008", "secret1");
        int now = (int) (System.currentTimeMillis() / 1000);
        CallLogHelper.recordCall(with(1012), 1, now, 0); // missed: type 3

        ActivityController<CallLogUI> first = openCallLog();
        ListView list = (ListView) first.get().findViewById(R.id.list_call_log);
        Jobs.waitFor("the missed call", () -> list.getAdapter().getCount() == 1);
        // The row is built straight from the adapter with no recycled view, so the tip's
        // visibility reflects the current data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_call_tip).getVisibility());
        // Closing this first screen marks the missed call as seen, so the second opening shows the
        // tip as INVISIBLE.
        first.destroy();

        CallLogUI again = openCallLog().get();
        ListView seen = (ListView) again.findViewById(R.id.list_call_log);
        Jobs.waitFor("the missed call", () -> seen.getAdapter().getCount() == 1);
        View seenRow = seen.getAdapter().getView(0, null, seen);
        assertEquals(View.INVISIBLE, seenRow.findViewById(R.id.unread_call_tip).getVisibility());
    }

    /** The one peer of a call. */
    private static List<CallUnit> with(int userId) {
        // Only the user id is set, and the first test reads that same id back through the row's
        // getCallId.
        CallUnit unit = new CallUnit();
        unit.setUserID(userId);
        return Collections.singletonList(unit);
    }

    /** Opens the call log screen. */
    private static ActivityController<CallLogUI> openCallLog() {
        // setup runs the lifecycle through resume, so the list is laid out before a test reads it.
        return Robolectric.buildActivity(CallLogUI.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogUI.class)).setup();
    }
}
