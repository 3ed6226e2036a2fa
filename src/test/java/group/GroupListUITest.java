package group;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.cpp.response.GroupResponse;
import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import group.model.GroupInfo;
import login.account.LoginManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupListUITest {

    @Test
    public void myGroupsFromTheServerAreListedNewestFirst() {
        for (int i = 0; i < 6 && !WorkerBooter.isToolsMode(); i++) {
            try {
                Jobs.waitFor("worker boot", WorkerBooter::isToolsMode);
            } catch (AssertionError busyMachine) {
                // keep waiting
            }
        }
        Jobs.register("13800000012", "secret1");
        LoginManager.loginInBackground("13800000012", 4, "secret1", true);
        Jobs.waitFor("login", MasterManager::isUserOnline);
        GroupListUI ui = Robolectric.buildActivity(GroupListUI.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupListUI.class)).setup().get();
        GroupResponse.onQueryUserGroupList(0, "{\"_beQueryID\":" + MasterManager.getMasterId()
                + ",\"_list\":[{\"group_id\":5013},{\"group_id\":5014}]}");
        ListView list = (ListView) ui.findViewById(R.id.room_member_list);
        Jobs.waitFor("two groups", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5014, ((GroupInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getId());
    }
}
