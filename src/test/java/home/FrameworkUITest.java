/*
 * Exercises the main framework screen with its three bottom tabs after login. Some tests switch
 * tabs, open settings and sign in from the Me tab, show the wallet from a currency reply, and
 * check that two back presses go home. Others send a chat line from one account and read it from
 * another, or check that a received line's badge on the Messages tab clears when its chat opens.
 * One checks that stored unplayed gift notices start the gift animation when Me opens. Helpers
 * build the logged-in screen, find a tab's visible fragment, reach the message table and find a
 * conversation's row.
 */
package home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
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
import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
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

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /**
     * Checks that login leads to the framework screen before building it, so each test using it
     * starts from the tabbed home.
     */
    private FrameworkUI open() {
        Intent home = Jobs.login("alice", "secret1");
        assertEquals(FrameworkUI.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(FrameworkUI.class, home).setup().get();
    }

    /**
     * A tab's fragment is found by a tag equal to its class name. A fragment that exists but is
     * hidden yields null, so a wait on it passes only once that tab is the one on screen.
     */
    private static Fragment shown(FrameworkUI ui, Class<?> tab) {
        Fragment f = ui.getSupportFragmentManager().findFragmentByTag(tab.getName());
        return f != null && f.isVisible() ? f : null;
    }

    @Test
    public void opensOnRoomsAndSwitchesTabsOnTap() {
        FrameworkUI ui = open();
        ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
        // Exactly three tabs: index 0 rooms, 1 messages, 2 me. The other tests rely on these
        // positions.
        assertEquals(3, tabs.getChildCount());
        // The rooms tab is shown by default, without any tap.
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
        // The tap may start several activities. They are read in order until SettingUI appears,
        // and running out first fails the test.
        do {
            next = shadowOf(ui).getNextStartedActivity();
            assertNotNull("SettingUI not started", next);
        } while (next.getComponent() == null || !SettingUI.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void meTabsSignInMarkSignsInAndGoes() {
        FrameworkUI ui = open();
        ViewGroup tabs = ui.findViewById(R.id.framework_bottom_layout);
        tabs.getChildAt(2).performClick();
        Jobs.waitFor("me tab", () -> shown(ui, MeUI.class) != null);
        android.view.View mark = shown(ui, MeUI.class).getView().findViewById(R.id.me_sign_in_mark);
        // The mark may not be visible when the tab first shows, so the test waits for it before
        // tapping.
        Jobs.waitFor("the mark", () -> mark.getVisibility() == android.view.View.VISIBLE);
        mark.performClick();
        // The mark hides once sign-in completes, after which one sign-in day must be recorded.
        Jobs.waitFor("signed in", () -> mark.getVisibility() == android.view.View.GONE);
        assertEquals(1, cn.velmeria.signin.manager.SignInManager.getSignInDays());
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
        // The inner currency info is itself a JSON string holding coin 150 and bean 20. The wallet
        // text must start with the coin value.
        Jobs.waitFor("wallet shown", () -> wealth.getText().toString().startsWith("150"));
    }

    @Test
    public void backTwiceGoesToTheHomeScreen() {
        FrameworkUI ui = open();
        while (shadowOf(ui).getNextStartedActivity() != null) ;
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first press only warns with a toast and does not leave.
        assertEquals(ui.getString(R.string.common_double_click_back_home), ShadowToast.getTextOfLatestToast());
        ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(ui).getNextStartedActivity();
        // The second press starts an intent with the home category, leaving to the device home
        // screen.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    /** Another account's line waits for this one and comes with its sign-in: listed, timed, its row opens the chat, and once read it stays read at the next sign-in. */
    @Test
    public void aLineFromAnotherAccountIsListedOnTheMessagesTabAndItsRowOpensTheChat() {
        // Registers the receiving account first, then signs in as the sender, whose id is read
        // from MasterManager.
        int bob = Jobs.register("bob", "secret1");
        Jobs.signIn("carol", "secret1");
        int carol = MasterManager.getMasterId();
        ChatUI chat = Robolectric.buildActivity(ChatUI.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatUI.class).putExtra("userId", bob)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input_box_edit_text)).setText("see you at eight");
        chat.findViewById(R.id.chat_input_send_msg).performClick();
        // Waits until the latest stored message to the receiver reaches state 2, then keeps its
        // leave time to compare with the receiver's copy.
        Jobs.waitFor("the line sent", () -> messages().loadLatestMessage(bob) != null && messages().loadLatestMessage(bob).getState() == 2);
        int sentAt = messages().loadLatestMessage(bob).getLeaveTime();

        // Building the framework from the receiver's login moves the test to that account. From
        // here, messages are looked up by the sender's id, the other party.
        FrameworkUI ui = Robolectric.buildActivity(FrameworkUI.class, Jobs.login("bob", "secret1")).setup().get();
        ((ViewGroup) ui.findViewById(R.id.framework_bottom_layout)).getChildAt(1).performClick();
        Jobs.waitFor("messages tab", () -> shown(ui, CircleMessageUI.class) != null);
        ListView list = ui.findViewById(R.id.list_message);
        Jobs.waitFor("the conversation row", () -> rowOf(list, carol) >= 0);
        assertEquals("see you at eight", messages().loadLatestMessage(carol).getText().toString());
        // The received copy's time may be later than the send time, but never earlier.
        assertTrue(messages().loadLatestMessage(carol).getLeaveTime() >= sentAt);
        while (shadowOf(ui).getNextStartedActivity() != null) ;
        int row = rowOf(list, carol);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(ChatUI.class.getName(), next.getComponent().getClassName());
        assertEquals(carol, next.getIntExtra("userId", 0));
        // Building the chat activity reads the line, which the wait then sees as an unread count
        // of zero.
        Robolectric.buildActivity(ChatUI.class, next).setup();
        Jobs.waitFor("the line read", () -> message.item.SessionManager.getPrivateUnreadCount(carol) == 0);
        // Signing in again must not bring the line back as unread.
        Jobs.signIn("bob", "secret1");
        assertEquals(0, message.item.SessionManager.getPrivateUnreadCount(carol));
    }

    /** A line from someone is counted on the Messages tab; opening its chat clears that count at once. */
    @Test
    public void readingAChatClearsTheMessagesTabCountAtOnce() throws Exception {
        FrameworkUI ui = open();
        // A received private line is fed to onRecvMsg directly, as if pushed by the server, giving
        // sender 2021 one unread line.
        api.cpp.response.MessageResponse.onRecvMsg(0, new JSONObject().put("_smsID", 920001L).put("_leaveDT", 1700000000)
                .put("_senderID", 2021).put("_senderName", "Dan").put("_exInfo", "{}").put("_smsType", 0)
                .put("_mediaType", 0).put("_smsContent", "are you in?").toString());
        Jobs.waitFor("the line", () -> message.item.SessionManager.getPrivateUnreadCount(2021) == 1);
        home.widget.TabBarView tab = (home.widget.TabBarView) ((ViewGroup) ui.findViewById(R.id.framework_bottom_layout)).getChildAt(1);
        tab.performClick();
        // The badge is polled until visible, because it updates some time after the line is
        // counted.
        Jobs.waitFor("the tab's count", () -> tab.badgeView.getVisibility() == android.view.View.VISIBLE);
        // Opening the chat with that sender is enough to clear the badge, without going back to
        // the tab.
        Robolectric.buildActivity(ChatUI.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatUI.class)
                .putExtra("userId", 2021)).setup();
        Jobs.waitFor("the tab's count gone", () -> tab.badgeView.getVisibility() != android.view.View.VISIBLE);
    }

    private static MessageTable messages() {
        // Tests read the private message table through the database manager, not through any
        // screen.
        return DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
    }

    @Test
    public void giftsReceivedWhileAwayArePlayedWhenTheMeTabOpens() throws Exception {
        FrameworkUI ui = open();
        // Two notices from different givers, each with its own receive time, are handed to the
        // gift-notify handler before Me is opened.
        for (int giver : new int[]{2302, 2301}) {
            GiftResponse.onGiftNotifyID(0, new JSONObject().put("_giftGiverID", giver).put("_giftGiverName", "u" + giver)
                    .put("_giftReceiveDT", 1700000000L + giver).put("_productID", 3).put("_productCount", 1).toString());
        }
        GiftNotifyTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GiftNotifyTable.class);
        // Both notices must be stored and unplayed before the tab opens, or the replay has nothing
        // to play.
        Jobs.waitFor("both notifies stored", () -> table.loadUnplayedNotifies().size() == 2);
        ((ViewGroup) ui.findViewById(R.id.framework_bottom_layout)).getChildAt(2).performClick();
        // Each poll reads the next started activity, so earlier starts are passed over until the
        // gift animation appears.
        Jobs.waitFor("the gift replay", () -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            return next != null && GiftAnimationUI.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /**
     * Returns the first list position whose conversation item has a type equal to the user id, or
     * -1 when there is none. Conversation rows here carry the other party's id as their type.
     */
    private static int rowOf(ListView list, int userId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ChatMessageItem && ((ChatMessageItem) item).getType() == userId) return i;
        }
        return -1;
    }
}
