/*
 * Covers leaving a group from its more-settings sheet. After sign-in, the sheet for group 5002 is
 * opened, Exit is tapped, and the confirmation's positive button is pressed. The sheet must then
 * finish once the exit reply arrives.
 */
package group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GroupPopMoreSettingUITest {

    /**
     * Runs before each test, so every test starts booted and signed in as the same account.
     */
    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000002", "secret1");
    }

    @Test
    public void aMemberLeavesTheGroupAfterConfirmingAndTheSheetCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPopMoreSettingUI.class)
                .putExtra("extra_set_group_id", 5002);
        GroupPopMoreSettingUI sheet = Robolectric.buildActivity(GroupPopMoreSettingUI.class, intent).setup().get();
        // The dismiss entry is expected hidden for this account, which the test treats as an
        // ordinary member of the group.
        assertEquals(View.GONE, sheet.findViewById(R.id.group_pop_setting_dismiss).getVisibility());
        sheet.findViewById(R.id.group_pop_setting_exit).performClick();
        // The exit tap only raises a dialog. The latest dialog is that confirmation, and its
        // positive button continues the exit.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the exitGroup reply closes the sheet", sheet::isFinishing);
    }
}
