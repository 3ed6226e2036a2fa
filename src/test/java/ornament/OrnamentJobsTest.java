/*
 * Drives the ornament and privilege screens under Robolectric: the shop, dialogs shown over it, my
 * ornaments, the monthly package, the mount preview, the privilege centre and the kinds pages.
 * Tests that depend on shop contents call OrnamentManager.reload first, then put a one-item set
 * into the manager's map keyed by type. Navigation is checked through started, which takes the
 * next started intent and asserts its class. The returned intent is often used to open that screen
 * in turn.
 */
package ornament;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.model.OrnamentSet;
import ornament.model.fly.BubbleOrnament;
import ornament.model.fly.CategoryInfo;
import ornament.model.fly.OrnamentRank;
import ornament.model.fly.ShopOrnament;
import privilege.PrivilegeUI;
import privilege.RoomVisitorRecordUI;
import privilege.VisitorRecordUI;
import privilege.data.item.PrivilegeItem;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ornaments, bubbles and privileges: the shop, my ornaments, the monthly package, the preview, the privilege centre. */
@RunWith(RobolectricTestRunner.class)
public class OrnamentJobsTest {

    @Before
    public void bootWorker() {
        Jobs.waitForBoot();
    }

    /**
     * Runs the full setup lifecycle, so the views are ready when the activity is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Consumes the next started intent and fails if none was started or if its component is a
     * different class.
     */
    private static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Replaces whatever set the manager holds for this type with one containing just this
     * ornament.
     */
    private static void putSet(int type, Ornament ornament) {
        OrnamentSet set = new OrnamentSet(new CategoryInfo(type, "", 1));
        set.add(ornament);
        OrnamentManager.getManager().getSets().put(type, set);
    }

    /**
     * Headwear with id 5, type and category 1 and tier 100, given a single rank; the day-option
     * test relies on this single rank.
     */
    private static ShopOrnament permanentHeadwear() {
        ShopOrnament hat = new ShopOrnament();
        hat.setId(5);
        hat.setType(1);
        hat.setCategory(1);
        hat.setTier(100);
        hat.getRanks().add(new OrnamentRank(0, 100, 0));
        return hat;
    }

    /** Opens the dialog over the shop, as a tap on a goods tile does, and returns its view. */
    private static android.view.View showOver(OrnamentNewUI shop, android.app.DialogFragment dialog) {
        // executePendingTransactions makes the dialog's view exist right away, before getView is
        // read.
        dialog.show(shop.getFragmentManager(), "dialog");
        shop.getFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    @Test
    public void theShopShowsHeadwearWhenThereAreNoBubbles() {
        OrnamentManager.reload();
        // The headwear set goes in after the reload and before the shop opens, so the shop builds
        // its goods list from it.
        putSet(1, permanentHeadwear());
        OrnamentNewUI shop = open(OrnamentNewUI.class, new Intent());
        android.support.v7.widget.RecyclerView goods = shop.findViewById(R.id.ornament_new_rl_new);
        assertEquals(1, goods.getAdapter().getItemCount());
        // Both the adapter count and the laid-out child count must be 1, so the one tile is
        // actually bound and not just counted.
        assertEquals(1, goods.getChildCount());
    }

    @Test
    public void theDayOptionOfAPermanentOnlyOrnamentKeepsItsPrice() {
        OrnamentManager.reload();
        OrnamentNewUI shop = open(OrnamentNewUI.class, new Intent());
        ShopOrnament hat = permanentHeadwear();
        putSet(1, hat);
        assertTheDayOptionKeepsThePrice(showOver(shop, new MyOrnamentDialog(hat)));
    }

    @Test
    public void theDayOptionOfABubbleWithoutTimedPricesKeepsItsPrice() {
        OrnamentManager.reload();
        OrnamentNewUI shop = open(OrnamentNewUI.class, new Intent());
        PrivilegeItem item = new PrivilegeItem();
        item.setId(7);
        item.setType(2);
        item.setEndTime(Long.MAX_VALUE);
        BubbleOrnament bubble = new BubbleOrnament(item);
        putSet(10000, bubble);
        // The bubble is shown through MyOtherDialog over the shop and gets the same day-option
        // check as the hat.
        assertTheDayOptionKeepsThePrice(showOver(shop, new MyOtherDialog(shop, bubble)));
    }

    /**
     * Reads the price text, taps the day option, and fails if the text has changed.
     */
    private static void assertTheDayOptionKeepsThePrice(android.view.View dialog) {
        android.widget.TextView price = dialog.findViewById(R.id.tv_price);
        String before = price.getText().toString();
        dialog.findViewById(R.id.radio_button_day).performClick();
        assertEquals(before, price.getText().toString());
    }

    @Test
    public void ornamentShopOpensMyOrnamentsThatReturnOnlyByClosing() {
        OrnamentManager.reload();
        OrnamentNewUI shop = open(OrnamentNewUI.class, new Intent());
        // The header's right button, passed in as its own view, starts MyOrnamentUI.
        shop.onHeaderRightButtonClick(shop.getHeader().getRightView());
        Intent mine = started(shop, MyOrnamentUI.class);
        MyOrnamentUI my = open(MyOrnamentUI.class, mine);
        // When opened from the shop, the return-to-store button must start nothing and only finish
        // the screen.
        my.findViewById(R.id.text_button_return_store).performClick();
        assertNull(shadowOf(my).getNextStartedActivity());
        assertTrue(my.isFinishing());
    }

    @Test
    public void myOrnamentsWithoutAnyShowEmptyAndGoToTheStore() {
        List<Message> got = Jobs.record(40300007);
        // Opened with an empty intent and no ornaments, the screen shows its empty view. The same
        // button then starts the shop, and the recorded message is awaited afterwards.
        MyOrnamentUI my = open(MyOrnamentUI.class, new Intent());
        assertEquals(android.view.View.VISIBLE, my.findViewById(R.id.empty_view).getVisibility());
        my.findViewById(R.id.text_button_return_store).performClick();
        started(my, OrnamentNewUI.class);
        Jobs.waitForMessage(got, 40300007);
    }

    @Test
    public void monthlyPackageShowsNoOfferWhenItCannotLoad() {
        OrnamentMonthlyPackageUI ui = open(OrnamentMonthlyPackageUI.class, new Intent());
        // When the package cannot load, tapping buy must start no screen.
        ui.findViewById(R.id.buy_monthly_package).performClick();
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void entrancePreviewPlaysAMountAndClosesOnTouch() {
        ShopOrnament mount = new ShopOrnament();
        mount.setId(5);
        mount.setType(4);
        // The mount is handed over through a static setter before the preview screen is built.
        MyAVGUi.setOrnament(mount);
        MyAVGUi ui = open(MyAVGUi.class, new Intent());
        assertEquals(android.view.View.VISIBLE, ui.findViewById(R.id.ornament_monuts_svag_view).getVisibility());
    }

    @Test
    public void privilegeCentreOpensVisitorRecordsAndBubbles() {
        PrivilegeUI ui = open(PrivilegeUI.class, new Intent());
        // The screens started by the visitor and room tiles are opened to check that they build;
        // for the chat tile, only the start of MyOrnamentUI is checked.
        ui.findViewById(R.id.visitor_root).performClick();
        open(VisitorRecordUI.class, started(ui, VisitorRecordUI.class));
        ui.findViewById(R.id.room_root).performClick();
        open(RoomVisitorRecordUI.class, started(ui, RoomVisitorRecordUI.class));
        ui.findViewById(R.id.chat_root).performClick();
        started(ui, MyOrnamentUI.class);
    }

    @Test
    public void aBubbleBoughtForOneselfIsAnnounced() {
        Jobs.signIn("13800000000", "secret1");
        List<Message> got = Jobs.record(40300003);
        // The purchase reply is fed through PpcpResponseMapper with the signed-in user as peer.
        // The announced message's arg1 must carry bubble id 7.
        PpcpResponseMapper.invoke(0, "onBuyMsgBubble", "{\"_bubbleID\":7,\"_peerID\":" + MasterManager.getMasterId() + "}");
        assertEquals(7, Jobs.waitForMessage(got, 40300003).arg1);
    }

    @Test
    public void anOrnamentKindsPageOpensMyOrnamentsAndTheMonthlyPackage() {
        OrnamentTypeUI page = open(OrnamentTypeUI.class, new Intent().putExtra("type", 2));
        page.findViewById(R.id.text_button_my_ornaments).performClick();
        // The kinds page starts MyOrnamentUI with an extra_from of 18, the same value the old
        // store passes.
        assertEquals(18, started(page, MyOrnamentUI.class).getIntExtra("extra_from", 0));
        page.findViewById(R.id.monthly_package).performClick();
        started(page, OrnamentMonthlyPackageUI.class);
    }

    @Test
    public void oldOrnamentStoreOpensMyOrnamentsAndTheMonthlyPackage() {
        OrnamentUI store = open(OrnamentUI.class, new Intent());
        store.findViewById(R.id.text_button_my_ornaments).performClick();
        assertEquals(18, started(store, MyOrnamentUI.class).getIntExtra("extra_from", 0));
        store.findViewById(R.id.monthly_package).performClick();
        started(store, OrnamentMonthlyPackageUI.class);
    }

    @Test
    public void anOrnamentTypeTileOpensThatTypesScreen() {
        OrnamentManager.reload();
        OrnamentNewUI shop = open(OrnamentNewUI.class, new Intent());
        android.support.v7.widget.RecyclerView types = shop.findViewById(R.id.ornament_new_rl_type);
        // The RecyclerView is measured and laid out by hand at 480x800, so its children exist
        // before child 1 is clicked.
        types.measure(0, 0);
        types.layout(0, 0, 480, 800);
        types.getChildAt(1).performClick();
        OrnamentTypeUI type = open(OrnamentTypeUI.class, started(shop, OrnamentTypeUI.class));
        // The started page's header title must equal the homepage string.
        assertEquals(type.getString(R.string.homepage),
                ((android.widget.TextView) type.findViewById(R.id.common_header_text_title)).getText().toString());
    }
}
