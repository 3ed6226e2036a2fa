package group;

import android.content.Intent;
import android.os.Message;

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
import testing.Jobs;


/** Joining from a group's profile: the server's group info (given to the app's reply handler) decides. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000007", "secret1");
    }

    /** Opens the profile, lets its own group-info query be answered, then gives the server's full info. */
    private static GroupProfileUI profileOf(int groupId, int members, int max) throws Exception {
        List<Message> got = Jobs.record(40130018);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileUI.class).putExtra("group_id", groupId);
        GroupProfileUI ui = Robolectric.buildActivity(GroupProfileUI.class, intent).setup().get();
        Jobs.waitFor("the profile's own info query answered", () -> got.stream().anyMatch(m -> m.arg2 == groupId));
        GroupResponse.onGetGroupInfo(0, new JSONObject().put("_groupID", groupId).put("_maxMemberCnt", max)
                .put("_createTime", 1600000000).put("_isCreate", 1).put("_isMember", 0).put("_indisturbSet", 0)
                .put("_groupAvatar", 0).put("_groupTag", 1).put("_groupName", "g" + groupId).put("_area", "")
                .put("_groupIntro", "").put("_maleCnt", 1).put("_femaleCnt", 1).put("_memberName", "")
                .put("_curMemberCnt", members).toString());
        return ui;
    }

    @Test
    public void joiningAGroupWithRoomSendsTheJoinRequest() throws Exception {
        List<Message> got = Jobs.record(40130011);
        GroupProfileUI ui = profileOf(5003, 10, 100);
        ui.findViewById(R.id.group_profile_join).performClick();
        Jobs.waitForMessage(got, 40130011);
    }

    @Test
    public void aFullGroupRefusesTheJoinWithAToast() throws Exception {
        GroupProfileUI ui = profileOf(5004, 100, 100);
        ui.findViewById(R.id.group_profile_join).performClick();
        String full = ui.getString(R.string.group_cannot_join_max_count);
        Jobs.waitFor("max-count toast", () -> full.equals(ShadowToast.getTextOfLatestToast()));
    }
}
