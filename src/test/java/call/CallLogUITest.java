package call;

import android.content.Intent;
import android.widget.ListView;

import com.ppcp.manger.CallUnit;
import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import call.core.CallLogHelper;
import call.session.CallLog;
import login.account.LoginManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallLogUITest {

    @Test
    public void aFinishedCallIsListedAndACallThatNeverStartedIsNot() {
        for (int i = 0; i < 6 && !WorkerBooter.isToolsMode(); i++) {
            try {
                Jobs.waitFor("worker boot", WorkerBooter::isToolsMode);
            } catch (AssertionError busyMachine) {
                // keep waiting
            }
        }
        assertTrue(WorkerBooter.isToolsMode());
        Jobs.register("13800000006", "secret1");
        java.util.List<android.os.Message> loggedIn = Jobs.record(40020006);
        LoginManager.loginInBackground("13800000006", 4, "secret1", true);
        Jobs.waitFor("login", MasterManager::isUserOnline);
        Jobs.waitForMessage(loggedIn, 40020006); // the login has reloaded the call log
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
}
