package gift;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import testing.Jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Send gift, as a member's card in a room opens it: the preselected gift goes to the server for that member. */
@RunWith(RobolectricTestRunner.class)
public class SendGiftUITest {

    /** What went to the server: the client stand-in echoes each request under "on" + its action. */
    public static class Sent {
        static final AtomicReference<String> gift = new AtomicReference<>();

        public static void onGiveGift(int result, String json) {
            gift.set(json);
        }
    }

    @Test
    public void theChosenGiftIsGivenToTheMember() {
        Jobs.waitForBoot();
        MasterManager.getMaster().setUserId(4242);
        // the gift shop's list, as its HTTP reply stores it
        GiftInfo rose = new GiftInfo(7);
        rose.setShopId(1);
        rose.setValid(true);
        rose.setEndDate(System.currentTimeMillis() / 1000 + 3600);
        DatabaseManager.getDataTable(ConfigDatabase.class, GiftProductTable.class).saveGiftProducts(Collections.singletonList(rose));
        Jobs.waitFor("the gift shop", () -> {
            GiftCache.reloadGifts();
            return !GiftCache.getRoomGifts(1).isEmpty();
        });
        PpcpResponseMapper.register(Sent.class, Executors.newSingleThreadExecutor());
        SendGiftUI ui = Robolectric.buildActivity(SendGiftUI.class, new android.content.Intent(RuntimeEnvironment.getApplication(), SendGiftUI.class)
                .putExtra("extra_give_module", GiftSource.FROM_ROOM_USER_AVATAR).putExtra("extra_user_id", 77)
                .putExtra("extra_room_id", 4242L)).setup().get();
        Jobs.waitFor("the give button", () -> ui.findViewById(R.id.gift_send_give) != null && ui.findViewById(R.id.gift_send_give).isEnabled());
        ui.findViewById(R.id.gift_send_give).performClick();
        Jobs.waitFor("gift sent", () -> Sent.gift.get() != null);
        assertTrue(Sent.gift.get(), Sent.gift.get().contains("\"_recverID\":77"));
        assertTrue(Sent.gift.get(), Sent.gift.get().contains("\"_productID\":7"));
        assertTrue(ui.isFinishing());
    }
}
