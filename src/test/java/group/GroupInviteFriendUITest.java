/*
 * Checks that the friend-invite screen, opened for group room 5009 with nobody picked, answers the
 * invite button with the no-choice toast and stays open.
 */
package group;

import android.content.Intent;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GroupInviteFriendUITest {

    @Test
    public void invitingWithNoFriendChosenIsRefused() {
        Jobs.waitForBoot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInviteFriendUI.class).putExtra("GROUP_ROOM_ID", 5009);
        GroupInviteFriendUI ui = Robolectric.buildActivity(GroupInviteFriendUI.class, intent).setup().get();
        ui.findViewById(R.id.apply_friend_button).performClick();
        assertEquals(ui.getString(R.string.friends_no_choice), ShadowToast.getTextOfLatestToast());
        // isFinishing staying false shows that the refusal ends the click before anything that
        // would close the screen.
        assertFalse(ui.isFinishing());
    }
}
