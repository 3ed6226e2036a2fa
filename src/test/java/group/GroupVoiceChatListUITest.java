/*
 * Feeds two voice groups into the voice-group list reply handler and waits for both rows. It then
 * taps the second row and expects the group chat screen to start for that group's id.
 */
package group;

import android.content.Intent;
import android.widget.ListView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.cpp.response.GroupResponse;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupVoiceChatListUITest {

    @Test
    public void theServersVoiceGroupsAreListedAndATapOpensTheGroupChat() {
        Jobs.waitForBoot();
        GroupVoiceChatListUI ui = Robolectric.buildActivity(GroupVoiceChatListUI.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupVoiceChatListUI.class)).setup().get();
        GroupResponse.onQueryVoiceGroupList(0, "{\"_list\":[{\"group_id\":5005},{\"group_id\":5006}]}");
        ListView list = (ListView) ui.findViewById(R.id.room_member_list);
        // getCount here is exactly the two groups, so position 1 is the second entry, 5006.
        Jobs.waitFor("two voice groups", () -> list.getAdapter().getCount() == 2);
        // Position and id are both 1 to pick that second entry. No row view is passed.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(GroupChatUI.class.getName(), next.getComponent().getClassName());
        assertEquals(5006, next.getIntExtra("group_id", 0));
    }
}
