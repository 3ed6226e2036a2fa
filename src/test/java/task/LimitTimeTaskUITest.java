/*
 * Robolectric tests of the limited-time task page. The page sends a time query while it is set up,
 * and the test answers that query through TaskResponse. A good reply makes the countdown visible;
 * a failed one makes the page finish.
 */
package task;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.cpp.response.TaskResponse;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LimitTimeTaskUITest {

    @Test
    public void limitedTaskCountsDownTheServersLeftTime() {
        // Recording starts before setup so that the query the page sends while starting is caught.
        List<Message> got = Jobs.record(40140010);
        LimitTimeTaskUI ui = Robolectric.buildActivity(LimitTimeTaskUI.class).setup().get();
        // No newcomers to befriend yet: the add-all button stays hidden.
        assertEquals(View.GONE, ui.findViewById(R.id.task_apply_all_friend).getVisibility());
        Jobs.waitForMessage(got, 40140010);
        // The stand-in echoes no task info; the server's reply body goes to the code's own parser.
        TaskResponse.onQuerySpecialTaskInfo(0, "{\"_taskID\":1,\"_taskType\":2,\"_taskInfo\":\"{\\\"lft\\\":3725}\"}");
        TextView time = ui.findViewById(R.id.text_limit_task_time);
        Jobs.waitFor("countdown shown", () -> time.getVisibility() == View.VISIBLE);
        // 3725 s is 1 h 2 min 5 s. The pattern also takes 01:01:xx because each waitFor turn moves
        // the looper clock on a second, so the countdown may have ticked by the check.
        assertTrue(time.getText().toString(), time.getText().toString().matches(".*01:0[12]:\\d\\d.*"));
    }

    @Test
    public void aFailedTimeQueryClosesThePage() {
        LimitTimeTaskUI ui = Robolectric.buildActivity(LimitTimeTaskUI.class).setup().get();
        // A nonzero result code with an empty body.
        TaskResponse.onQuerySpecialTaskInfo(1020001, "{}");
        Jobs.waitFor("page closes", ui::isFinishing);
    }
}
