package common.ui;

import android.content.Intent;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.torvedor.music.R;
import common.model.ReportInfo;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

/** Report a room or user (as the room owner card opens it): the report goes to the room server and the screen closes on its answer. */
@RunWith(RobolectricTestRunner.class)
public class ReportUITest {

    @Test
    public void submittingAReportSendsItAndClosesOnTheAnswer() {
        List<Message> got = Jobs.record(40120087);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportUI.class)
                .putExtra("extra_report_info", new ReportInfo(0).setRoomId(4343).setRoomName("Room").setUserId(77));
        ReportUI ui = Robolectric.buildActivity(ReportUI.class, intent).setup().get();
        ui.findViewById(R.id.submit).performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40120087).arg1);
        Jobs.waitFor("screen closes", ui::isFinishing);
        assertEquals(ui.getString(R.string.accuse_success), ShadowToast.getTextOfLatestToast());
    }
}
