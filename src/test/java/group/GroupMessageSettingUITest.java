package group;

import android.content.Intent;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import group.chat.GroupInfoManager;
import login.account.LoginManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageSettingUITest {

    @Test
    public void choosingNoRemindersIsStoredFromTheReplyAndClosesTheSheet() {
        for (int i = 0; i < 6 && !WorkerBooter.isToolsMode(); i++) {
            try {
                Jobs.waitFor("worker boot", WorkerBooter::isToolsMode);
            } catch (AssertionError busyMachine) {
                // keep waiting
            }
        }
        Jobs.register("13800000010", "secret1");
        LoginManager.loginInBackground("13800000010", 4, "secret1", true);
        Jobs.waitFor("login", MasterManager::isUserOnline);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMessageSettingUI.class)
                .putExtra("extra_set_group_id", 5012).putExtra("extra_optype", 0);
        GroupMessageSettingUI ui = Robolectric.buildActivity(GroupMessageSettingUI.class, intent).setup().get();
        ui.findViewById(R.id.group_message_no_remind_layout).performClick();
        Jobs.waitFor("the groupIndisturbSet reply closes the sheet", ui::isFinishing);
        assertEquals(1, GroupInfoManager.getOrCreateGroupInfo(5012).getDisturbSet());
    }
}
