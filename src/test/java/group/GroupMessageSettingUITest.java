/*
 * Signs in, opens the group message settings sheet for group 5012 with operation type 0, and picks
 * No reminders. The sheet must then close, and the stored disturb setting for that group must be
 * 1.
 */
package group;

import android.content.Intent;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import group.chat.GroupInfoManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageSettingUITest {

    @Test
    public void choosingNoRemindersIsStoredFromTheReplyAndClosesTheSheet() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000010", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMessageSettingUI.class)
                .putExtra("extra_set_group_id", 5012).putExtra("extra_optype", 0);
        GroupMessageSettingUI ui = Robolectric.buildActivity(GroupMessageSettingUI.class, intent).setup().get();
        ui.findViewById(R.id.group_message_no_remind_layout).performClick();
        // The sheet finishes only after the reply arrives, so the test waits instead of asserting
        // at once. The stored value is read only after the sheet closes.
        Jobs.waitFor("the groupIndisturbSet reply closes the sheet", ui::isFinishing);
        assertEquals(1, GroupInfoManager.getOrCreateGroupInfo(5012).getDisturbSet());
    }
}
