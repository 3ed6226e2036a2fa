/*
 * Robolectric tests of the gift screens used outside rooms: my gifts, the generator, the rank list
 * and detail, notifications, the weekly wall, the record menu and the red-packet result. Each test
 * waits for boot first. Screen requests are checked by calling Jobs.record before a screen opens
 * and then Jobs.waitForMessage for the recorded message. Navigation is checked through started(),
 * which takes the next started activity. Some tests push server replies straight into
 * GiftResponse. One test reads printed server lines through Jobs.readPrinted to check what was
 * sent.
 */
package gift;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

import api.cpp.response.GiftResponse;
import app.database.FunctionDatabase;
import app.db.tables.GiftNotifyTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import com.torvedor.music.R;
import gift.manager.GiftBagCache;
import gift.model.GiftNotify;
import gift.spreadgift.SpreadGiftResultUI;
import gift.spreadgift.widget.ReadyGrabFlowerDialog;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift jobs outside rooms: my gifts, the generator, the rank, the notifications, the weekly wall. */
@RunWith(RobolectricTestRunner.class)
public class GiftJobsTest {

    @Before
    public void bootWorker() {
        Jobs.waitForBoot();
    }

    /**
     * setup() runs the activity through create, start and resume, so the screen's opening requests
     * have already gone out when it returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls in one test see
     * each click's activity in turn.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void myGiftsQueriesTheBagAndOpensRankNotifyAndGenerator() {
        // Recording starts before the screen opens so the list is already collecting when the
        // screen's request is answered.
        List<Message> got = Jobs.record(40150009);
        MyGiftUI ui = open(MyGiftUI.class, new Intent());
        Message reply = Jobs.waitForMessage(got, 40150009);
        // A reply's arg1 carries its result code, which is 0 here; GiftRulesTest shows a failing
        // reply carrying 5 there.
        assertEquals(0, reply.arg1);
        // Each click is checked at once through started(), which consumes that intent before the
        // next click.
        ui.findViewById(R.id.gift_rank_layout).performClick();
        assertEquals(GiftRankListUI.class.getName(), started(ui));
        ui.findViewById(R.id.gift_notify_layout).performClick();
        assertEquals(GiftNotifyUI.class.getName(), started(ui));
        ui.findViewById(R.id.gift_generate_layout).performClick();
        assertEquals(GiftGeneratorUI.class.getName(), started(ui));
    }

    @Test
    public void generatorWithoutARecipeAsksToChoose() {
        GiftGeneratorUI ui = open(GiftGeneratorUI.class, new Intent());
        Button generate = ui.findViewById(R.id.gift_generate);
        // Pressing generate before any recipe is chosen only shows the gift_generator_choose_tips
        // toast.
        generate.performClick();
        assertEquals(ui.getString(R.string.gift_generator_choose_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankListLoadsTheRankAndDetailAsksForOneGiver() {
        List<Message> got = Jobs.record(40150007, 40150008);
        open(GiftRankListUI.class, new Intent());
        // Once the rank list's message arrives, GiftBagCache reports the bag as ready.
        Jobs.waitForMessage(got, 40150007);
        assertTrue(GiftBagCache.isGiftBagReady());
        // The detail screen is given the giver's id under "extra_user_id", and its own request is
        // awaited next.
        open(GiftRankDetailUI.class, new Intent().putExtra("extra_user_id", 10086));
        Jobs.waitForMessage(got, 40150008);
    }

    @Test
    public void rankDetailShowsTheGiversGifts() {
        List<Message> got = Jobs.record(40150008);
        GiftRankDetailUI ui = open(GiftRankDetailUI.class, new Intent().putExtra("extra_user_id", 10086));
        Jobs.waitForMessage(got, 40150008);
        // Clearing drops the message from the screen's own request, so the next wait only sees the
        // one posted by the injected reply.
        got.clear();
        // The reply holds one gift entry with count 5, and the grid shows one cell for it. Cells
        // follow entries, not counts.
        GiftResponse.onGetUserGiftRankDetail(0, "{\"_giverID\":10086,\"_giftList\":[{\"gid\":3,\"gcnt\":5}]}");
        Jobs.waitForMessage(got, 40150008);
        assertEquals(1, ((GridView) ui.findViewById(R.id.gift_rank_detail_grid_view)).getAdapter().getCount());
    }

    @Test
    public void giftNotifyListsStoredNotifiesAndClearsThem() {
        // The user signs in before the notify is saved and before the screen reads the table.
        Jobs.login("+8613812345678", "secret1");
        GiftNotify notify = new GiftNotify(10086, "Ann", 1000L);
        notify.setProductId(3);
        notify.setProductCount(2);
        DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class).saveNotify(notify);
        GiftNotifyUI ui = open(GiftNotifyUI.class, new Intent());
        ListView list = ((PtrWithListView) ui.findViewById(R.id.list)).getListView();
        // The list fills asynchronously, so the test polls until the stored notify appears.
        Jobs.waitFor("the stored notify", () -> list.getAdapter().getCount() > 0);
        // The header's right text acts as the clear control. It is enabled while rows exist and
        // disabled once clearing has emptied the list.
        View clear = ui.getHeader().getRightText();
        assertTrue(clear.isEnabled());
        clear.performClick();
        // The count is checked right after the click without waiting, so clearing empties the
        // adapter on the click itself.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(clear.isEnabled());
    }

    @Test
    public void weeklyGiftWallAsksForTheWeekRank() {
        List<Message> got = Jobs.record(40150015);
        open(RenlaliaGiftUI.class, new Intent());
        Jobs.waitForMessage(got, 40150015);
    }

    @Test
    public void recordMenuOpensTheReceivedAndSentRecords() {
        MyGiftUI ui = open(MyGiftUI.class, new Intent());
        // Calling the header handler directly with its right view opens a popup menu, and its list
        // is then read from the latest popup window.
        ui.onHeaderRightButtonClick(ui.getHeader().getRightText());
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_menu_listview);
        // Item 0 opens the received-gift records (GiftDetailsUI) and item 1 opens the sent records
        // (GiftGiveDetailsUI). Each opened screen is then built to check that it sets up.
        menu.performItemClick(null, 0, 0);
        assertEquals(GiftDetailsUI.class.getName(), started(ui));
        open(GiftDetailsUI.class, new Intent());
        // The same popup list is clicked a second time without reopening the menu.
        menu.performItemClick(null, 1, 1);
        assertEquals(GiftGiveDetailsUI.class.getName(), started(ui));
        open(GiftGiveDetailsUI.class, new Intent());
    }

    @Test
    public void grabbingARedPacketOpensItsResultWhichAsksForTheGrabs() {
        // Printed output is captured from here on, so the server lines checked below are the ones
        // this grab produces.
        Supplier<String> printed = Jobs.readPrinted();
        List<Message> got = Jobs.record(40150011);
        // A bare Activity hosts the dialog and receives the start of the result screen.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        ReadyGrabFlowerDialog.show(room, 100001, 9001L, "Happy new year");
        // The positive button performs the grab; the result screen is started afterwards, so the
        // test waits for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line can still take it and open the screen with it.
        Jobs.waitFor("the result screen", () -> shadowOf(room).peekNextStartedActivity() != null);
        SpreadGiftResultUI ui = open(SpreadGiftResultUI.class, shadowOf(room).getNextStartedActivity());
        assertEquals(0, Jobs.waitForMessage(got, 40150011).arg1);
        assertTrue(printed.get().contains("[server] grabGift "));
        // (?s) lets the pattern span lines, and [^}]* keeps the id match inside the single JSON
        // object of the getGrabGiftInfo request.
        assertTrue(printed.get().matches("(?s).*\\[server\\] getGrabGiftInfo \\{[^}]*\"_giftSessionID\":9001.*"));
        assertEquals("Happy new year", ((TextView) ui.findViewById(R.id.distribute_flower_message)).getText().toString());
        // no grabs listed: only the header and the refund tip
        assertEquals(2, ((PtrWithListView) ui.findViewById(R.id.distribute_flower_stat_list)).getListView().getCount());
    }

    @Test
    public void leavingTheRedPacketResultBeforeTheSendersCardArrivesIsNoCrash() {
        // The card message is recorded before the screen opens. The wait at the end finds it by
        // arg2 equal to the sender's id, 100977.
        List<Message> cards = Jobs.record(40030002);
        Intent intent = new Intent().putExtra("userId", 100977).putExtra("gift_session_id", 9002L).putExtra("gift_postscript", "");
        ActivityController<SpreadGiftResultUI> result = Robolectric.buildActivity(SpreadGiftResultUI.class, intent).create().start().resume();
        result.get().finish();
        // The screen is fully torn down before its card request is answered. The test has no
        // assertion and passes once that reply arrives without an exception.
        result.pause().stop().destroy();
        // the sender's name comes after the header is gone and is dropped
        Jobs.waitFor("the sender's card", () -> cards.stream().anyMatch(m -> m.arg2 == 100977));
    }
}
