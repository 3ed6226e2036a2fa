/*
 * Robolectric tests of TaskPopActivity. One checks that an honor-change push, with pops enabled in
 * TaskPopQueue, starts the pop activity and leaves nothing pending. The other checks that a pop
 * activity, once finished and destroyed, can be garbage-collected.
 */
package task;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

import api.cpp.response.TaskResponse;
import task.manager.TaskPopQueue;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskPopActivityTest {

    @Test
    public void aLevelUpPushPopsUpOverTheCurrentScreen() {
        TaskUI screen = Robolectric.buildActivity(TaskUI.class).setup().get();
        TaskPopQueue.setPopEnabled(true);
        TaskResponse.onNotifyHonorChg(0, "{\"_honorType\":0,\"_honorLevel\":5}");
        Jobs.waitFor("pop activity started", () -> shadowOf(screen).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent that peek only looked at.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskPopActivity.class.getName(), next.getComponent().getClassName());
        // Once started, the pop no longer counts as pending.
        assertFalse(TaskPopQueue.hasPendingPops());
    }

    @Test
    public void aClosedPopupIsLetGo() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TaskPopActivity.start(screen, activity -> { });
        // Builds the pop from the intent that start sent, so it gets the same extras.
        ActivityController<TaskPopActivity> pop = Robolectric.buildActivity(TaskPopActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        WeakReference<TaskPopActivity> closed = new WeakReference<>(pop.get());
        pop.get().finish();
        pop.pause().stop().destroy();
        // Dropping the controller leaves the weak reference as the test's only hold on the
        // activity.
        pop = null;
        // Up to 50 collections with 20 ms pauses, about a second, stopping as soon as the activity
        // is gone.
        for (int i = 0; i < 50 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(closed.get());
    }
}
