/*
 * Checks the heartbeat alarm that boot schedules and how AlarmScheduler treats alarm intents: only
 * those whose app_package matches this app are counted, and the seconds between two counted alarms
 * are tracked. resetTimes comes before any alarm is fed, so ticks from boot or earlier tests do
 * not skew getElapsedSeconds.
 */
package booter;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;


import common.debug.DebugUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    private Intent alarm(String pkg) {
        return new Intent("ACTION_TIMING_ALARM").putExtra("app_package", pkg);
    }

    @Test
    public void bootSchedulesTheHeartbeatAlarmAndOnlyThisPackagesAlarmsTick() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertNotNull(next);
        // Unwraps the alarm's PendingIntent to the intent it fires, which is then reused below as
        // a valid alarm.
        Intent sent = shadowOf(next.operation).getSavedIntent();
        assertEquals("ACTION_TIMING_ALARM", sent.getAction());
        assertEquals(app.getPackageName(), sent.getStringExtra("app_package"));

        AlarmScheduler.resetTimes();
        AlarmScheduler.onAlarmReceived(app, alarm("other.app"));
        // An alarm for another package is ignored, so the elapsed time stays 0.
        assertEquals(0, AlarmScheduler.getElapsedSeconds());
        AlarmScheduler.onAlarmReceived(app, sent);
        AlarmScheduler.onAlarmReceived(app, sent);
        // Two alarms in a row: the heartbeat interval between them is (close to) nothing.
        assertTrue(AlarmScheduler.getElapsedSeconds() < 5);
    }

    @Test
    public void theAlarmBroadcastReachesTheSchedulerThroughAnOpenScreen() throws InterruptedException {
        // An open screen is expected to hold the receiver that passes the broadcast on to the
        // scheduler.
        Robolectric.buildActivity(DebugUI.class).setup();
        AlarmScheduler.resetTimes();
        AlarmScheduler.onAlarmReceived(app, alarm(app.getPackageName())); // the first tick only sets the base
        Thread.sleep(1100); // the heartbeat's interval is counted in whole seconds of wall time
        app.sendBroadcast(alarm(app.getPackageName()));
        // The wait ends once the broadcast tick has been counted, giving a nonzero interval after
        // the sleep.
        Jobs.waitFor("tick", () -> AlarmScheduler.getElapsedSeconds() != 0);
    }
}
