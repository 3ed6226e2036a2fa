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
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import group.model.GroupInfo;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupListUITest {

    @Test
    public void myGroupsFromTheServerAreListedNewestFirst() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000012", "secret1");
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
