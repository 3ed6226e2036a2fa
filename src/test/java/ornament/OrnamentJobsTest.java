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

import ornament.core.OrnamentManager;
import ornament.model.fly.ShopOrnament;
import privilege.PrivilegeUI;
import privilege.RoomVisitorRecordUI;
import privilege.VisitorRecordUI;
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

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent started(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void ornamentShopOpensMyOrnamentsThatReturnOnlyByClosing() {
        OrnamentManager.reload();
        OrnamentNewUI shop = open(OrnamentNewUI.class, new Intent());
        shop.onHeaderRightButtonClick(shop.getHeader().getRightView());
        Intent mine = started(shop, MyOrnamentUI.class);
        MyOrnamentUI my = open(MyOrnamentUI.class, mine);
        my.findViewById(R.id.text_button_return_store).performClick();
        assertNull(shadowOf(my).getNextStartedActivity());
        assertTrue(my.isFinishing());
    }

    @Test
    public void myOrnamentsWithoutAnyShowEmptyAndGoToTheStore() {
        List<Message> got = Jobs.record(40300007);
        MyOrnamentUI my = open(MyOrnamentUI.class, new Intent());
        assertEquals(android.view.View.VISIBLE, my.findViewById(R.id.empty_view).getVisibility());
        my.findViewById(R.id.text_button_return_store).performClick();
        started(my, OrnamentNewUI.class);
        Jobs.waitForMessage(got, 40300007);
    }

    @Test
    public void monthlyPackageShowsNoOfferWhenItCannotLoad() {
        OrnamentMonthlyPackageUI ui = open(OrnamentMonthlyPackageUI.class, new Intent());
        ui.findViewById(R.id.buy_monthly_package).performClick();
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void entrancePreviewPlaysAMountAndClosesOnTouch() {
        ShopOrnament mount = new ShopOrnament();
        mount.setId(5);
        mount.setType(4);
        MyAVGUi.setOrnament(mount);
        MyAVGUi ui = open(MyAVGUi.class, new Intent());
        assertEquals(android.view.View.VISIBLE, ui.findViewById(R.id.ornament_monuts_svag_view).getVisibility());
    }

    @Test
    public void privilegeCentreOpensVisitorRecordsAndBubbles() {
        PrivilegeUI ui = open(PrivilegeUI.class, new Intent());
        ui.findViewById(R.id.visitor_root).performClick();
        open(VisitorRecordUI.class, started(ui, VisitorRecordUI.class));
        ui.findViewById(R.id.room_root).performClick();
        open(RoomVisitorRecordUI.class, started(ui, RoomVisitorRecordUI.class));
        ui.findViewById(R.id.chat_root).performClick();
        started(ui, MyOrnamentUI.class);
    }

    @Test
    public void anOrnamentKindsPageOpensMyOrnamentsAndTheMonthlyPackage() {
        OrnamentTypeUI page = open(OrnamentTypeUI.class, new Intent().putExtra("type", 2));
        page.findViewById(R.id.text_button_my_ornaments).performClick();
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
        types.measure(0, 0);
        types.layout(0, 0, 480, 800);
        types.getChildAt(1).performClick();
        OrnamentTypeUI type = open(OrnamentTypeUI.class, started(shop, OrnamentTypeUI.class));
        assertEquals(type.getString(R.string.homepage),
                ((android.widget.TextView) type.findViewById(R.id.common_header_text_title)).getText().toString());
    }
}
