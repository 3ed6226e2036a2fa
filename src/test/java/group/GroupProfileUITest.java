/*
 * Tests joining and editing from a group's profile. A helper opens the profile and waits until the
 * profile's own group-info query is answered for that id. It then feeds full group info, with a
 * chosen member count, cap and membership flag, into the reply handler. The tests check that a
 * join with room sends a join message and that a full group answers with a toast. They also check
 * that the owner reaches the settings screen, whose name bar passes the current name on and whose
 * failed avatar upload shows the modify-failed toast.
 */
package group;

import android.content.Intent;
import android.app.Activity;
import android.os.Message;
import android.widget.TextView;

import com.torvedor.music.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.cpp.response.GroupResponse;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


/** Joining from a group's profile: the server's group info (given to the app's reply handler) decides. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000007", "secret1");
    }

    /** Opens the profile, lets its own group-info query be answered, then gives the server's full info. */
    private static GroupProfileUI profileOf(int groupId, int members, int max, int isMember) throws Exception {
        // Recording begins before the activity is built, so the answer to the profile's own query,
        // posted during setup, is caught.
        List<Message> got = Jobs.record(40130018);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileUI.class).putExtra("group_id", groupId);
        GroupProfileUI ui = Robolectric.buildActivity(GroupProfileUI.class, intent).setup().get();
        // Only a message whose arg2 equals this group id ends the wait, so answers about other
        // groups are ignored.
        Jobs.waitFor("the profile's own info query answered", () -> got.stream().anyMatch(m -> m.arg2 == groupId));
        // This info is given after the profile's own query is answered, so it is the last state
        // the screen holds. _curMemberCnt against _maxMemberCnt is what separates the joinable
        // case (10 of 100) from the full one (100 of 100).
        GroupResponse.onGetGroupInfo(0, new JSONObject().put("_groupID", groupId).put("_maxMemberCnt", max)
                .put("_createTime", 1600000000).put("_isCreate", 1).put("_isMember", isMember).put("_indisturbSet", 0)
                .put("_groupAvatar", 0).put("_groupTag", 1).put("_groupName", "g" + groupId).put("_area", "")
                .put("_groupIntro", "").put("_maleCnt", 1).put("_femaleCnt", 1).put("_memberName", "")
                .put("_curMemberCnt", members).toString());
        return ui;
    }

    @Test
    public void joiningAGroupWithRoomSendsTheJoinRequest() throws Exception {
        List<Message> got = Jobs.record(40130011);
        // With 10 of 100 members the group has room, so the join tap must post the join message.
        GroupProfileUI ui = profileOf(5003, 10, 100, 0);
        ui.findViewById(R.id.group_profile_join).performClick();
        Jobs.waitForMessage(got, 40130011);
    }

    @Test
    public void aFullGroupRefusesTheJoinWithAToast() throws Exception {
        // With 100 of 100 members the group is full, so the join is refused with the max-count
        // toast instead.
        GroupProfileUI ui = profileOf(5004, 100, 100, 0);
        ui.findViewById(R.id.group_profile_join).performClick();
        String full = ui.getString(R.string.group_cannot_join_max_count);
        Jobs.waitFor("max-count toast", () -> full.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOwnerOpensTheGroupSettingsWhereAPickedAvatarWhoseUploadFailsSaysSo() throws Exception {
        // one's own group has one's user id
        GroupProfileUI profile = profileOf(MasterManager.getMasterId(), 10, 100, 1);
        // With the owner's info loaded, the modify entry starts the settings screen. That screen
        // is then built from the intent the profile started.
        profile.findViewById(R.id.group_profile_modify).performClick();
        GroupSettingUI ui = Robolectric.buildActivity(GroupSettingUI.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("g" + MasterManager.getMasterId(), ((TextView) ui.findViewById(R.id.group_setting_name)).getText().toString());
        ui.findViewById(R.id.group_setting_name_bar).performClick();
        // The name bar hands the current name, "g" plus the id, to the next screen as extraData.
        assertEquals("g" + MasterManager.getMasterId(), shadowOf(ui).getNextStartedActivity().getStringExtra("extraData"));
        ui.findViewById(R.id.group_setting_avatar_bar).performClick();
        // The picker result is RESULT_OK with an empty intent, so it carries no picked data. The
        // test expects the upload to fail with the modify-failed toast.
        shadowOf(ui).receiveResult(shadowOf(ui).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        String failed = ui.getString(R.string.chat_room_modify_failed);
        Jobs.waitFor("upload failed toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }
}
