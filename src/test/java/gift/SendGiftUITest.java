package gift;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import app.database.ConfigDatabase;
import app.db.config.GiftProductTable;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import com.torvedor.music.R;
import gift.manager.GiftCache;
import gift.model.GiftInfo;
import gift.model.GiftSource;
import shop.BuyCoinActUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Send gift, as a member's card in a room opens it: the preselected gift goes to the server for that member, if the coins pay it. */
@RunWith(RobolectricTestRunner.class)
public class SendGiftUITest {

    /** What went to the server: the client stand-in echoes each request under "on" + its action. */
    public static class Sent {
        static final AtomicReference<String> gift = new AtomicReference<>();

        public static void onGiveGift(int result, String json) {
            gift.set(json);
        }
    }

    /** Opens the gift screen from a member's card, with one gift of the price in the shop. */
    private static SendGiftUI openWithAGiftOf(int price) {
        Jobs.waitForBoot();
        MasterManager.getMaster().setUserId(4242);
        // the gift shop's list, as its HTTP reply stores it
        GiftInfo rose = new GiftInfo(7);
        rose.setShopId(1);
        rose.setValid(true);
        rose.setPrice(price);
        rose.setEndDate(System.currentTimeMillis() / 1000 + 3600);
        Jobs.waitFor("the gift shop", () -> { // stored again until the booting app's own config work is done with the table
            DatabaseManager.getDataTable(ConfigDatabase.class, GiftProductTable.class).saveGiftProducts(Collections.singletonList(rose));
            GiftCache.reloadGifts();
            return !GiftCache.getRoomGifts(1).isEmpty();
        });
        PpcpResponseMapper.register(Sent.class, Executors.newSingleThreadExecutor());
        SendGiftUI ui = Robolectric.buildActivity(SendGiftUI.class, new android.content.Intent(RuntimeEnvironment.getApplication(), SendGiftUI.class)
                .putExtra("extra_give_module", GiftSource.FROM_ROOM_USER_AVATAR).putExtra("extra_user_id", 77)
                .putExtra("extra_room_id", 4242L)).setup().get();
        Jobs.waitFor("the give button", () -> ui.findViewById(R.id.gift_send_give) != null && ui.findViewById(R.id.gift_send_give).isEnabled());
        ui.findViewById(R.id.gift_send_give).performClick();
        return ui;
    }

    @Test
    public void theChosenGiftIsGivenToTheMember() {
        SendGiftUI ui = openWithAGiftOf(0);
        Jobs.waitFor("gift sent", () -> Sent.gift.get() != null);
        assertTrue(Sent.gift.get(), Sent.gift.get().contains("\"_recverID\":77"));
        assertTrue(Sent.gift.get(), Sent.gift.get().contains("\"_productID\":7"));
        assertTrue(ui.isFinishing());
    }

    /** Coins short: the person is offered to buy coins, nothing is given and the screen stays. */
    @Test
    public void aGiftAboveTheCoinsOffersToBuyCoins() {
        Sent.gift.set(null);
        SendGiftUI ui = openWithAGiftOf(1_000_000);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the coin shop", () -> shadowOf(ui).peekNextStartedActivity() != null);
        assertEquals(BuyCoinActUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        assertNull(Sent.gift.get());
        assertFalse(ui.isFinishing());
    }
}
