/*
 * Tests the user home page that hosts a ProfileUI card, both for the signed-in user and for
 * others. home builds a page from a user id, card source 1 and a query result, and keeps each
 * controller so closePages can destroy them after the test. Tests on another user's page first
 * register a new Bob and sign in as Carol, then drive a friend request, a chat, the blacklist and
 * the footprint. Tests on the user's own page check the praise, grade and edit entries, and one
 * test checks that query result 1020028 sends the page to the ban screen.
 */
package profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import friend.BlackListUI;
import friend.FriendHomeUI;
import friend.MyTrackUI;
import friend.UserTrackFrag;
import message.ChatUI;
import task.detail.GradeDetailDialog;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileUITest {

    /**
     * Holds each controller that home creates, in the order they were made.
     */
    private final List<ActivityController<FriendHomeUI>> opened = new ArrayList<>();

    private FriendHomeUI home(int userId, int queryResult) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHomeUI.class)
                .putExtra("userId", userId).putExtra("userCardFrom", 1).putExtra("extra_query_result", queryResult);
        opened.add(Robolectric.buildActivity(FriendHomeUI.class, intent).setup());
        // Returns the activity of the controller just added.
        return opened.get(opened.size() - 1).get();
    }

    /** Closes the pages the test opened. */
    @After
    public void closePages() {
        opened.forEach(ActivityController::destroy);
    }

    /** Bob's account (new this run) is made, then Carol signs in; returns Bob's id. */
    private static int bobWithCarolSignedIn(String bobsPhone) {
        Jobs.waitForBoot();
        // Each test passes its own phone so that register makes a new Bob, while Carol's number is
        // the same in every test.
        int bob = Jobs.register(bobsPhone, "secret1");
        Jobs.signIn("13700002222", "secret1");
        return bob;
    }

    /** Opens the header's "more" menu and picks the item with this label. */
    private static void pickFromMenu(FriendHomeUI ui, int label) {
        ui.findViewById(R.id.common_header_right_icon_btn).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_menu_listview);
        // Polled, since the item labels can appear after the popup itself.
        Jobs.waitFor("the menu", () -> Jobs.findText(menu, ui.getString(label)) != null);
        View item = Jobs.findText(menu, ui.getString(label));
        // The row's position is taken from its view, and performItemClick gets that position as
        // the id as well, so the list's click listener runs for that row.
        int position = menu.getPositionForView(item);
        menu.performItemClick(item, position, position);
    }

    /** The page hosts the user's card; a user the server doesn't know is asked for a few times, not again on each answer. */
    @Test
    public void homePageHostsTheUsersCard() throws InterruptedException {
        Jobs.waitForBoot();
        // Captured before the page opens, so every query the page prints is counted.
        java.util.function.Supplier<String> printed = Jobs.readPrinted();
        FriendHomeUI ui = home(23456, 0);
        Fragment shown = ui.getSupportFragmentManager().findFragmentById(R.id.custom_fragment);
        assertTrue(shown instanceof ProfileUI);
        assertEquals("23456", ((TextView) ui.findViewById(R.id.user_id_or_name_first)).getText().toString());
        // Runs the main looper 100 times with 20 ms pauses, about two seconds, so that repeated
        // queries have time to show up.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Counts printed text holding "queryUserCard {" followed on the same line by 23456; the -1
        // limit keeps trailing empty pieces, so pieces minus one equals matches, for example two
        // matches give three pieces.
        int asked = printed.get().split("queryUserCard \\{[^\\n]*23456", -1).length - 1;
        assertTrue("asked " + asked, asked <= 3);
    }

    @Test
    public void aBannedUserGoesToTheBanPage() {
        // With 1020028 as the query result, the page starts the ban page and finishes at once.
        FriendHomeUI ui = home(23456, 1020028);
        assertEquals(ProfileBanUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ui.isFinishing());
        // The ban page is built without an intent and still titles itself as another user's
        // profile.
        ProfileBanUI ban = Robolectric.buildActivity(ProfileBanUI.class).setup().get();
        assertEquals(ban.getString(R.string.profile_other_profile), ban.getHeader().getTitleView().getText().toString());
    }

    @Test
    public void ownPraiseOpensThePraiseList() {
        // Opens the page for the signed-in user's own id.
        FriendHomeUI ui = home(MasterManager.getMasterId(), 0);
        ui.findViewById(R.id.profile_user_praise_layout).performClick();
        assertEquals(ProfilePraiseUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownGradeOpensTheGradeDetailDialog() {
        FriendHomeUI ui = home(MasterManager.getMasterId(), 0);
        ui.findViewById(R.id.grade_layout).performClick();
        Dialog grade = ShadowDialog.getLatestDialog();
        assertTrue(grade instanceof GradeDetailDialog && grade.isShowing());
    }

    @Test
    public void aFriendRequestFromTheirPageGoesOutAndTheScreenSaysSo() {
        int bob = bobWithCarolSignedIn("13700001111");
        List<Message> got = Jobs.record(40060002);
        FriendHomeUI ui = home(bob, 0);
        ui.findViewById(R.id.profile_add_friend_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.text_search_room_ok).performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40060002).arg1);
        // the toast follows the message from the reply's thread
        String sent = ui.getString(R.string.friends_toast_friend_apply_success_tip);
        Jobs.waitFor("the toast", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theChatFromTheirPageSendsALineToThem() {
        int bob = bobWithCarolSignedIn("13700001112");
        FriendHomeUI ui = home(bob, 0);
        ui.findViewById(R.id.profile_chat_btn).performClick();
        // The chat is built from the intent the profile page started, so it opens on Bob.
        ChatUI chat = Robolectric.buildActivity(ChatUI.class, shadowOf(ui).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input_box_edit_text)).setText("hello Bob");
        chat.findViewById(R.id.chat_input_send_msg).performClick();
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        // Polled, because the line reaches the message table after the send; it is looked up by
        // Bob's id.
        Jobs.waitFor("the line stored", () -> table.loadLatestMessage(bob) != null);
        assertEquals("hello Bob", table.loadLatestMessage(bob).getText().toString());
    }

    @Test
    public void theMenuPutsThemOnTheBlacklist() {
        int bob = bobWithCarolSignedIn("13700001113");
        List<Message> got = Jobs.record(40060005);
        FriendHomeUI ui = home(bob, 0);
        pickFromMenu(ui, R.string.profile_friend_menu_add_blacklist);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40060005).arg1);
        BlackListUI blacklist = Robolectric.buildActivity(BlackListUI.class).setup().get();
        ListView list = blacklist.findViewById(R.id.list_blacklist);
        // Polled, because the list fills only after the blacklist screen has loaded.
        Jobs.waitFor("the blocked row", () -> list.getAdapter().getCount() == 1);
        // the server keeps it: the next sign-in's blacklist still has him
        Jobs.signIn("13700002222", "secret1");
        ListView again = Robolectric.buildActivity(BlackListUI.class).setup().get().findViewById(R.id.list_blacklist);
        Jobs.waitFor("the blocked row after signing in again", () -> again.getAdapter().getCount() == 1);
    }

    @Test
    public void theirPageLeavesAFootprintListedUnderPeople() {
        int bob = bobWithCarolSignedIn("13700001114");
        List<Message> got = Jobs.record(40060022);
        // Opening the page is all that is needed; the recorded reply is waited for before the
        // track screen opens.
        home(bob, 0);
        Jobs.waitForMessage(got, 40060022);
        MyTrackUI track = Robolectric.buildActivity(MyTrackUI.class).setup().get();
        ((android.support.v4.view.ViewPager) track.findViewById(R.id.home_viewpager)).setCurrentItem(1);
        UserTrackFrag people = (UserTrackFrag) track.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserTrackFrag).findFirst().get();
        Jobs.waitFor("the footprint", () -> people.getAdapter().getCount() == 1);
        // The test expects Bob's id from the first item's getTotal.
        assertEquals(bob, people.getAdapter().getItem(0).getTotal());
    }

    @Test
    public void ownMenuOpensTheProfileEditor() {
        FriendHomeUI ui = home(MasterManager.getMasterId(), 0);
        // The page for the user's own id hides the add-friend button.
        assertEquals(View.GONE, ui.findViewById(R.id.profile_add_friend_btn).getVisibility());
        pickFromMenu(ui, R.string.profile_modify);
        assertEquals(ModifyProfileUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
