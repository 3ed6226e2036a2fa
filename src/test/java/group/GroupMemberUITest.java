/*
 * Opens the member screen for group 5007 and records one message type. It checks that the screen's
 * fetch reports failure (arg1 -1) for that group (arg2) and that the list view is gone afterwards.
 */
package group;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberUITest {

    @Test
    public void openingTheMembersFetchesThemForTheGroupAndKeepsTheListHiddenWhenThatFails() {
        Jobs.waitForBoot();
        // Recording starts before the activity is built, so the fetch result sent during setup is
        // not missed.
        List<Message> got = Jobs.record(40130005);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMemberUI.class).putExtra("extra_group_id", 5007);
        GroupMemberUI ui = Robolectric.buildActivity(GroupMemberUI.class, intent).setup().get();
        Message result = Jobs.waitForMessage(got, 40130005);
        assertEquals(-1, result.arg1);
        assertEquals(5007, result.arg2);
        // Only a successful fetch is shown; after a failure the list stays hidden behind the wait.
        assertEquals(View.GONE, ui.findViewById(R.id.ptr_listview).getVisibility());
    }
}
