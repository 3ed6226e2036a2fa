/*
 * Drives the group list screen by feeding replies straight into the app's response handlers. One
 * test gives the user-group-list handler two groups for the signed-in user and expects them listed
 * with the newer one first. The other writes a grade-level config table, reports an online
 * duration for the user, and expects Create group to be refused with a rookie message naming level
 * 2.
 */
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import api.cpp.response.CommonResponse;
import api.cpp.response.GroupResponse;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import common.config.ConfigTableProvider;
import group.model.GroupInfo;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupListUITest {

    @Test
    public void myGroupsFromTheServerAreListedNewestFirst() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000012", "secret1");
        GroupListUI ui = Robolectric.buildActivity(GroupListUI.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupListUI.class)).setup().get();
        // _beQueryID is set to the signed-in user's id, so the reply is about the current user's
        // own groups.
        GroupResponse.onQueryUserGroupList(0, "{\"_beQueryID\":" + MasterManager.getMasterId()
                + ",\"_list\":[{\"group_id\":5013},{\"group_id\":5014}]}");
        ListView list = (ListView) ui.findViewById(R.id.room_member_list);
        // getCount includes header rows, so they are subtracted. The adapter is checked for null
        // because the screen may still be applying the reply when this is polled.
        Jobs.waitFor("two groups", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The first item after the headers is 5014, although the reply listed 5013 first. This is
        // the newest-first order the test asserts.
        assertEquals(5014, ((GroupInfo) list.getAdapter().getItem(list.getHeaderViewsCount())).getId());
    }

    /** A rookie (level 2 of 90 online minutes, under the rookie limit 3) who picks Create group is told his own level. */
    @Test
    public void aRookieWhoCreatesAGroupIsToldHisLevel() throws Exception {
        Jobs.waitForBoot();
        Jobs.signIn("13800000013", "secret1");
        // The table maps durations to levels: 0 up to 1 is level 1, 1 up to 10 is level 2, and 10
        // or more is level 3. It must be on disk before init reads it.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), ConfigTableManager.CONFIG_TABLES_FILE).toPath(),
                ("<tables><grade-levels-new><level startInclude=\"0\" endNotInclude=\"1\" level=\"1\"/>"
                        + "<level startInclude=\"1\" endNotInclude=\"10\" level=\"2\"/><level startInclude=\"10\" level=\"3\"/>"
                        + "</grade-levels-new></tables>").getBytes(StandardCharsets.UTF_8));
        ConfigTableManager.init(ConfigTableProvider.getConfigTables());
        // The honor reply is given before the screen is built, so the level check behind Create
        // group sees this duration.
        CommonResponse.onQueryUserHonorInfo(0, "{\"_beQueryID\":" + MasterManager.getMasterId() + ",\"_onlineDur\":90}");
        GroupListUI ui = Robolectric.buildActivity(GroupListUI.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupListUI.class)).setup().get();
        // Waits until the user's own group info no longer needs a refresh, so the create flow runs
        // against a settled answer and not a pending query.
        Jobs.waitFor("the own group's answer", () -> !group.chat.GroupInfoManager.getMyGroupInfo().needsRefresh());
        // The header's right-button handler is called directly with no view. It shows a dialog
        // whose Create group entry is then found by its text and clicked.
        ui.onHeaderRightButtonClick(null);
        Jobs.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ui.getString(R.string.group_create_group)).performClick();
        // The expected text is the rookie string formatted with "2", the level the table above
        // gives.
        assertEquals(String.format(ui.getString(R.string.group_rookie_cannot_create), "2"),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
