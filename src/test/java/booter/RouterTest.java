/*
 * Starts the Router activity with a deep link or a wrapped intent and reads back the next activity
 * it started, so each test checks both that Router finishes itself and where it sent the user. A
 * null next activity means nothing was routed; the WeChat case also reads the toast.
 */
package booter;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;

import chatroom.core.RoomOfflineInfoUI;
import group.GroupProfileUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deep links and wrapped intents through booter.Router once the worker is up. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    private Intent route(Intent intent) {
        Router router = Robolectric.buildActivity(Router.class, intent).setup().get();
        // Router must finish after one launch whether it routed or not.
        assertTrue(router.isFinishing());
        // Returns the activity Router started, or null when it started none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void roomLinkOpensTheRoomAndJoinsIt() {
        // The roomid query becomes room_owner_id, and room_auto_join is set so the card joins the
        // room on open.
        Intent next = route(link("torvedor://app/joinchatroom?roomid=123"));
        assertEquals(RoomOfflineInfoUI.class.getName(), next.getComponent().getClassName());
        assertEquals(123, next.getIntExtra("room_owner_id", 0));
        assertTrue(next.getBooleanExtra("room_auto_join", false));
    }

    @Test
    public void groupLinkOpensTheGroupProfile() {
        Intent next = route(link("torvedor://app/joingroup?groupid=88"));
        assertEquals(GroupProfileUI.class.getName(), next.getComponent().getClassName());
        assertEquals(88, next.getIntExtra("group_id", 0));
    }

    @Test
    public void badIdsAndOtherSchemesRouteNothing() {
        // A non-numeric id and an https scheme both start nothing.
        assertNull(route(link("torvedor://app/joinchatroom?roomid=abc")));
        assertNull(route(link("https://app/joingroup?groupid=88")));
    }

    @Test
    public void wrappedIntentIsStartedOnlyWhenItTargetsThisApp() {
        Intent own = new Intent(RuntimeEnvironment.getApplication(), GroupProfileUI.class).putExtra("group_id", 5);
        // wrapIntent packs the intent for this app's own screen, and Router unwraps and starts it.
        Intent next = route(Router.wrapIntent(RuntimeEnvironment.getApplication(), own, true));
        assertEquals(GroupProfileUI.class.getName(), next.getComponent().getClassName());

        Intent foreign = new Intent().setClassName("com.other.app", "com.other.app.Main");
        // An intent naming another package is not started.
        assertNull(route(Router.wrapIntent(RuntimeEnvironment.getApplication(), foreign, false)));
    }

    @Test
    public void weChatLinkWithoutWeChatSaysItIsNotInstalled() {
        // With checkActivities on, Robolectric fails a start that no installed activity resolves,
        // as with no WeChat app present.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(route(link("torvedor://app/openwechat")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_toast_not_installed_wechat),
                ShadowToast.getTextOfLatestToast());
    }
}
