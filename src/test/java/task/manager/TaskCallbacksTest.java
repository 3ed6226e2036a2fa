/*
 * Feeds reward replies through TaskResponse.onGetTaskReward and checks which toast each result
 * code and task type gives.
 */
package task.manager;

import android.content.Context;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import api.cpp.response.TaskResponse;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TaskCallbacksTest {

    /**
     * Resets the toasts first so that the one read comes from this reply; waitFor runs the looper
     * until a toast appears.
     */
    private static String claimed(int result, int type, int id, int coins) {
        ShadowToast.reset();
        TaskResponse.onGetTaskReward(result, "{\"_taskID\":" + id + ",\"_taskType\":" + type
                + ",\"_rewardCoinCount\":" + coins + "}");
        Jobs.waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void claimingARewardToastsWhatTheServerDecided() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.task_you_gain_gold, 50), claimed(0, 1, 7, 50));
        assertEquals(c.getString(R.string.task_growth_get_alread_reward), claimed(1020022, 1, 7, 0));
        assertEquals(c.getString(R.string.task_growth_task_no_finished), claimed(1020048, 1, 7, 0));
        // Result 1 matches none of the codes above, and it gets the generic failure text.
        assertEquals(c.getString(R.string.task_growth_get_reward_fail), claimed(1, 1, 7, 0));
        // A type-4 task with a success result gets the share reward text with its 20 coins, not
        // the plain gold text.
        assertEquals(c.getString(R.string.share_success_reward_toast_2, 20), claimed(0, 4, 3, 20));
    }
}
