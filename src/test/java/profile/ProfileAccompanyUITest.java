/*
 * Checks the accompany page opened for target user 34567. The first test waits for the card reply
 * and a second reply, then checks the defeated-percent text formatted with "0.0" and that the
 * details list fills. The second test checks that a card whose last interaction time is 0 shows
 * the message-times line but no last-together line dated at the epoch.
 */
package profile;

import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.velmeria.withu.model.WithuCard;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileAccompanyUITest {

    @Test
    public void accompanyPageShowsTheCardAndItsDetailLines() {
        // Both ids are recorded before the page is built, so neither reply is missed.
        List<Message> got = Jobs.record(40030019, 40030042);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileAccompanyUI.class)
                .putExtra("target_user_id", 34567);
        ProfileAccompanyUI ui = Robolectric.buildActivity(ProfileAccompanyUI.class, intent).setup().get();
        Message card = Jobs.waitForMessage(got, 40030019);
        // The card carried in the reply's obj belongs to the user the intent asked about.
        assertEquals(34567, ((WithuCard) card.obj).getAccompanyID());
        Jobs.waitForMessage(got, 40030042);
        // contains is used because the text may hold more than the formatted percent.
        assertTrue(((TextView) ui.findViewById(R.id.tv_accompany_proportion)).getText().toString()
                .contains(ui.getString(R.string.profile_accompany_defeated_percent, "0.0")));
        RecyclerView details = ui.findViewById(R.id.recycle_accompany_details);
        Jobs.waitFor("detail lines", () -> details.getAdapter().getItemCount() > 0);
    }

    /** Two who were never together (no last interaction time) get no "last together" line dated 1970. */
    @Test
    public void aPairNeverTogetherHasNoLastTogetherLine() {
        List<Message> got = Jobs.record(40030019);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileAccompanyUI.class)
                .putExtra("target_user_id", 34567);
        ProfileAccompanyUI ui = Robolectric.buildActivity(ProfileAccompanyUI.class, intent).setup().get();
        assertEquals(0, ((WithuCard) Jobs.waitForMessage(got, 40030019).obj).getLastInteractDT());
        RecyclerView details = ui.findViewById(R.id.recycle_accompany_details);
        // Waiting for the message line first proves the list has filled, so the null check below
        // does not pass just because nothing is drawn yet.
        Jobs.waitFor("the message line", () -> Jobs.findText(details, ui.getString(R.string.profile_accompany_message_times, "0")) != null);
        // Built the same way as a dated line, yyyy-MM-dd in the default locale and time zone, so a
        // line for Date(0) would match exactly; in UTC that date is 1970-01-01.
        String epoch = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date(0));
        assertNull(Jobs.findText(details, ui.getString(R.string.profile_accompany_last_date, epoch)));
    }
}
