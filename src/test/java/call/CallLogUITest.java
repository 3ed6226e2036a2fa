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
        CallUnit peer = new CallUnit();
        peer.setUserID(1008);
        CallUnit never = new CallUnit();
        never.setUserID(1009);
        int now = (int) (System.currentTimeMillis() / 1000);
        CallLogHelper.recordCall(Collections.singletonList(peer), 2, now, 30);
        CallLogHelper.recordCall(Collections.singletonList(never), 2, 0, 0);

        CallLogUI ui = Robolectric.buildActivity(CallLogUI.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogUI.class)).setup().get();
        ListView list = (ListView) ui.findViewById(R.id.list_call_log);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1008, ((CallLog) list.getAdapter().getItem(0)).getCallId());
    }

    @Test
    public void twoIncomingCallsEndingTogetherAreBothListed() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000007", "secret1");
        CallUnit first = new CallUnit();
        first.setUserID(1010);
        CallUnit second = new CallUnit();
        second.setUserID(1011);
        int now = (int) (System.currentTimeMillis() / 1000);
        CallLogHelper.recordCall(Collections.singletonList(first), 1, now, 30);
        CallLogHelper.recordCall(Collections.singletonList(second), 1, now + 40, 20);

        CallLogUI ui = Robolectric.buildActivity(CallLogUI.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogUI.class)).setup().get();
        ListView list = (ListView) ui.findViewById(R.id.list_call_log);
        Jobs.waitFor("both calls", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aMissedCallsRedDotShowsUntilTheCallLogIsClosed() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000008", "secret1");
        CallUnit caller = new CallUnit();
        caller.setUserID(1012);
        int now = (int) (System.currentTimeMillis() / 1000);
        CallLogHelper.recordCall(Collections.singletonList(caller), 1, now, 0); // missed: type 3

        ActivityController<CallLogUI> first = Robolectric.buildActivity(CallLogUI.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogUI.class)).setup();
        ListView list = (ListView) first.get().findViewById(R.id.list_call_log);
        Jobs.waitFor("the missed call", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_call_tip).getVisibility());
        first.destroy();

        CallLogUI again = Robolectric.buildActivity(CallLogUI.class,
                new Intent(RuntimeEnvironment.getApplication(), CallLogUI.class)).setup().get();
        ListView seen = (ListView) again.findViewById(R.id.list_call_log);
        Jobs.waitFor("the missed call", () -> seen.getAdapter().getCount() == 1);
        View seenRow = seen.getAdapter().getView(0, null, seen);
        assertEquals(View.INVISIBLE, seenRow.findViewById(R.id.unread_call_tip).getVisibility());
    }
}
