/*
 * Checks two debug screens. The debug menu must show the alarm interval in its item's content
 * text, and clicking the cache item must start AppCacheUsageUI. The network diagnostics screen,
 * opened with no active network set on the connectivity shadow, must report the disconnected state
 * in its formatted text.
 */
package common.debug;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvedor.music.R;

import booter.AlarmScheduler;
import booter.WorkerBooter;
import common.debug.widget.DebugItemView;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugUITest {

    @Before
    public void boot() {
        // Waits for the app's boot, which the alarm information depends on.
        Jobs.waitForBoot();
    }

    @Test
    public void debugMenuShowsTheWorkersAlarmInfoAndOpensTheCacheScreen() {
        DebugUI ui = Robolectric.buildActivity(DebugUI.class).setup().get();
        DebugItemView interval = ui.findViewById(R.id.debug_alarm_interval);
        // Child 1 of the DebugItemView is its content TextView, the one that is filled once the
        // information arrives.
        TextView content = (TextView) interval.getChildAt(1);
        Jobs.waitFor("alarm info", () -> content.getText().length() > 0);
        // The shown text must equal AlarmScheduler.getAlarmInterval2 written out as a decimal
        // string.
        assertEquals(String.valueOf(AlarmScheduler.getAlarmInterval2()), content.getText().toString());

        ui.findViewById(R.id.debug_cache_usage).performClick();
        assertEquals(AppCacheUsageUI.class.getName(),
                shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkDiagnosticsSaysWhenThereIsNoConnection() {
        Context app = RuntimeEnvironment.getApplication();
        // With a null active network the diagnostics screen has no connection to report.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkDiagnosticsUI ui = Robolectric.buildActivity(NetworkDiagnosticsUI.class).setup().get();
        String state = ((TextView) ui.findViewById(R.id.network_diagnostics_state)).getText().toString();
        // The state text is the state template filled with the disconnected label.
        assertEquals(app.getString(R.string.network_diagnostics_state, app.getString(R.string.network_diagnostics_disconnected)), state);
    }
}
