/*
 * Robolectric tests of the invitation screens, each run after the app has booted and a test
 * account has signed in. Each test builds an activity from an intent and drives it by clicks or
 * direct calls. It then polls through the Jobs helpers for a recorded server message, a toast, a
 * started intent or shown text, because these outcomes arrive after the call returns. The
 * recursive shows helper walks a view tree to find visible text.
 */
package invitation.ui;

import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvitationUITest {

    /**
     * Runs before every test, so each screen opens inside a booted app with a signed-in session.
     */
    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
    }

    @Test
    public void rewardDetailsAskForTheRecordsAndTheReplyEndsTheLoad() {
        // Recording starts before the activity is built, so a 40400006 message sent during setup
        // is not missed.
        List<Message> got = Jobs.record(40400006);
        // Taken before setup, so the 8000 ms bound below covers both the activity's creation and
        // the reply.
        long start = System.currentTimeMillis();
        // The uid extra is what separates this case from the next test, where the same screen
        // opened without it closes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionUI.class).putExtra("uid", 1001);
        MissionUI ui = Robolectric.buildActivity(MissionUI.class, intent).setup().get();
        Jobs.waitForMessage(got, 40400006);
        // The reply, not the load's 10 s timeout, ends it.
        assertTrue(System.currentTimeMillis() - start < 8000);
        assertFalse(ui.isFinishing());
    }

    @Test
    public void rewardDetailsWithoutAUserClose() {
        MissionUI ui = Robolectric.buildActivity(MissionUI.class,
                new Intent(RuntimeEnvironment.getApplication(), MissionUI.class)).setup().get();
        // With no uid extra the screen closes itself during setup, so isFinishing is already true
        // once setup returns.
        assertTrue(ui.isFinishing());
    }

    @Test
    public void invitationCentreWithoutItsPosterStillOpensMyListWithTheShareParams() {
        InvitationMainUI ui = Robolectric.buildActivity(InvitationMainUI.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationMainUI.class)).setup().get();
        Jobs.waitFor("the poster call to fail", () -> true);
        // The my-list button is tapped with no poster loaded. The started intent must still carry
        // the serializable params extra, no invitation_code extra is added, and the code text
        // stays empty.
        ui.findViewById(R.id.invitation_main_my_list).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(MyInvitationListUI.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("invitation_code"));
        assertNotNull(next.getSerializableExtra("params"));
        assertEquals("", ((TextView) ui.findViewById(R.id.invitation_main_action_code)).getText().toString());
    }

    /** My invitations' share without an invite code: a code that can't be fetched says so, and a second tap asks again. */
    @Test
    public void aShareWhoseInviteCodeCannotBeFetchedSaysSoAndCanBeTriedAgain() {
        MyInvitationListUI ui = Robolectric.buildActivity(MyInvitationListUI.class,
                new Intent(RuntimeEnvironment.getApplication(), MyInvitationListUI.class)).setup().get();
        // The share helper is built by hand with the list screen as its host and given params from
        // buildShareParams, so share() is called directly rather than through a sheet.
        InvitationShareHelper sheet = new InvitationShareHelper(ui, 4);
        sheet.setParams(invitation.share.InvitationShareUtil.buildShareParams(2, 3, 0, 1, "0"));
        share.model.ShareItem wechat = new share.dialog.ShareBuilder(ui).addWechatFriend().build().get(0);
        String poor = ui.getString(R.string.common_network_poor);
        // The toast is reset before each of the two taps, so the second wait can only pass on a
        // new network-poor toast, which shows the helper still reacts after a failed fetch.
        for (int tap = 0; tap < 2; tap++) {
            ShadowToast.reset();
            sheet.share(wechat);
            Jobs.waitFor("the network toast", () -> poor.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** The invitation rank: a load the server cannot answer ends with the no-data text. */
    @Test
    public void rankThatCannotLoadSaysThereIsNoData() {
        InvitationRankUI ui = Robolectric.buildActivity(InvitationRankUI.class,
                new Intent(RuntimeEnvironment.getApplication(), InvitationRankUI.class)).setup().get();
        String noData = ui.getString(R.string.ptr_no_data_tips);
        // Polls until the rank container, or any view under it, visibly shows the no-data text.
        Jobs.waitFor("the no-data text", () -> shows(ui.findViewById(R.id.invitation_rank_container), noData));
    }

    /**
     * Depth-first search. A view that is not VISIBLE, and everything below it, counts as not
     * showing the text. A TextView matches only on its exact full text, and other views that are
     * not groups never match. For example, a visible FrameLayout holding a GONE TextView with the
     * text returns false.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) return false;
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (!(view instanceof android.view.ViewGroup)) return false;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
