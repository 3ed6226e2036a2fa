/*
 * Opens the visitors screen with visitor_type 0 and walks one path through it. It checks the
 * header title and today's count, which formats as 0 in a fresh run. Then the header's right icon
 * must show a VisitorPermissionDialog, and last the enhance-wealth row must start BuyCoinActUI.
 */
package profile;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import privilege.dialog.VisitorPermissionDialog;
import shop.BuyCoinActUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisitorNewUITest {

    @Test
    public void visitorsPageShowsCountsHelpAndLeadsToBuyingCoins() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitorNewUI.class).putExtra("visitor_type", 0);
        VisitorNewUI ui = Robolectric.buildActivity(VisitorNewUI.class, intent).setup().get();
        assertEquals(ui.getString(R.string.profile_visitor), ui.getHeader().getTitleView().getText().toString());
        assertEquals(String.format(ui.getString(R.string.profile_today_visitor_num), "0"),
                ((TextView) ui.findViewById(R.id.today_visitor_num)).getText().toString());

        ui.getHeader().getRightIconView().performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof VisitorPermissionDialog && help.isShowing());
        // Closed before the next click so only the buy-coins launch is left to check.
        help.dismiss();

        ui.findViewById(R.id.enhance_wealth).performClick();
        // getNextStartedActivity takes the queued launch intent; only its component class is
        // compared, not its extras.
        assertEquals(BuyCoinActUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
