package home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import api.cpp.response.CurrencyResponse;
import api.cpp.response.GiftResponse;
import api.cpp.response.MessageResponse;
import app.database.FunctionDatabase;
import app.db.tables.GiftNotifyTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import gift.GiftAnimationUI;
import message.ChatUI;
import message.item.ChatMessageItem;
import org.json.JSONObject;
import setting.SettingUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUITest {

    /** What went to the server: the client stand-in echoes each request as "onSelf" + its action. */
    public static class Sent {
        static volatile boolean signIn;

        public static void onSelfDailySignIn(int result, String json) {
            signIn = true;
        }
    }

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    private FrameworkUI open() {
        Intent home = Jobs.login("alice", "secret1");
        assertEquals(FrameworkUI.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(FrameworkUI.class, home).setup().get();
    }

    private static Fragment shown(FrameworkUI ui, Class<?> tab) {
        Fragment f = ui.getSupportFragmentManager().findFragmentByTag(tab.getName());
        return f != null && f.isVisible() ? f : null;
    }

    @Test
    public void opensOnRoomsAndSwitchesTabsOnTap() {
        FrameworkUI ui = open();
        ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
        assertEquals(3, tabs.getChildCount());
        Jobs.waitFor("rooms tab", () -> shown(ui, MusicUI.class) != null);
        tabs.getChildAt(1).performClick();
        Jobs.waitFor("messages tab", () -> shown(ui, CircleMessageUI.class) != null);
        tabs.getChildAt(2).performClick();
        Jobs.waitFor("me tab", () -> shown(ui, MeUI.class) != null);
    }

    @Test
    public void meTabOpensSettings() {
        FrameworkUI ui = open();
        ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
        tabs.getChildAt(2).performClick();
        Jobs.waitFor("me tab", () -> shown(ui, MeUI.class) != null);
        shown(ui, MeUI.class).getView().findViewById(R.id.my_setting).performClick();
        Intent next;
        do {
            next = shadowOf(ui).getNextStartedActivity();
            assertNotNull("SettingUI not started", next);
        } while (next.getComponent() == null || !SettingUI.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void meTabsSignInMarkSignsIn() {
        cn.velmeria.common.torvedor.utils.PpcpResponseMapper.register(Sent.class, java.util.concurrent.Executors.newSingleThreadExecutor());
        FrameworkUI ui = open();
        ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
        tabs.getChildAt(2).performClick();
        Jobs.waitFor("me tab", () -> shown(ui, MeUI.class) != null);
        shown(ui, MeUI.class).getView().findViewById(R.id.me_sign_in_mark).performClick();
        Jobs.waitFor("sign-in sent", () -> Sent.signIn);
    }

    @Test
    public void meTabShowsTheWalletOfTheCurrencyReply() {
        FrameworkUI ui = open();
        ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
        tabs.getChildAt(2).performClick();
        Jobs.waitFor("me tab", () -> shown(ui, MeUI.class) != null);
        TextView wealth = shown(ui, MeUI.class).getView().findViewById(R.id.current_wealth_info);
        // the server's currency reply for the logged-in user (the client stand-in's echo carries none)
        CurrencyResponse.onGetCurrencyInfo(0, "{\"_queryUserID\":" + MasterManager.getMasterId() + ",\"_currencyInfo\":\"{\\\"coin\\\":150,\\\"bean\\\":20}\"}");
        Jobs.waitFor("wallet shown", () -> wealth.getText().toString().startsWith("150"));
    }

    @Test
    public void backTwiceGoesToTheHomeScreen() {
        FrameworkUI ui = open();
        while (shadowOf(ui).getNextStartedActivity() != null) ;
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ui.getString(R.string.common_double_click_back_home), ShadowToast.getTextOfLatestToast());
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(ui).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aReceivedMessageIsListedOnTheMessagesTabAndItsRowOpensTheChat() throws Exception {
        FrameworkUI ui = open();
        ((ViewGroup) ui.findViewById(R.id.framework_bottom_layout)).getChildAt(1).performClick();
        Jobs.waitFor("messages tab", () -> shown(ui, CircleMessageUI.class) != null);
        MessageResponse.onRecvMsg(0, new JSONObject().put("_smsID", 902101L).put("_leaveDT", 1700000000)
                .put("_senderID", 2101).put("_senderName", "u2101").put("_exInfo", "{}").put("_smsType", 0)
                .put("_mediaType", 0).put("_smsContent", "see you at eight").toString());
        ListView list = ui.findViewById(R.id.list_message);
        Jobs.waitFor("the conversation row", () -> rowOf(list, 2101) >= 0);
        while (shadowOf(ui).getNextStartedActivity() != null) ;
        int row = rowOf(list, 2101);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent chat = shadowOf(ui).getNextStartedActivity();
        assertEquals(ChatUI.class.getName(), chat.getComponent().getClassName());
        assertEquals(2101, chat.getIntExtra("userId", 0));
    }

    @Test
    public void giftsReceivedWhileAwayArePlayedWhenTheMeTabOpens() throws Exception {
        FrameworkUI ui = open();
        for (int giver : new int[]{2302, 2301}) {
            GiftResponse.onGiftNotifyID(0, new JSONObject().put("_giftGiverID", giver).put("_giftGiverName", "u" + giver)
                    .put("_giftReceiveDT", 1700000000L + giver).put("_productID", 3).put("_productCount", 1).toString());
        }
        GiftNotifyTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class);
        Jobs.waitFor("both notifies stored", () -> table.loadUnplayedNotifies().size() == 2);
        ((ViewGroup) ui.findViewById(R.id.framework_bottom_layout)).getChildAt(2).performClick();
        Jobs.waitFor("the gift replay", () -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            return next != null && GiftAnimationUI.class.getName().equals(next.getComponent().getClassName());
        });
    }

    private static int rowOf(ListView list, int userId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatMessageItem && ((ChatMessageItem) item).getType() == userId) return i;
        }
        return -1;
    }
}
