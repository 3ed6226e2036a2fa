package task;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.cpp.response.TaskResponse;
import task.manager.TaskPopQueue;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskPopActivityTest {

    @Test
    public void aLevelUpPushPopsUpOverTheCurrentScreen() {
        TaskUI screen = Robolectric.buildActivity(TaskUI.class).setup().get();
        TaskPopQueue.setPopEnabled(true);
        TaskResponse.onNotifyHonorChg(0, "{\"_honorType\":0,\"_honorLevel\":5}");
        Jobs.waitFor("pop activity started", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TaskPopActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(TaskPopQueue.hasPendingPops());
    }
}
