/*
 * Exercises the friend screens against the server. The tests cover blacklisting and unblocking,
 * the profile menu and add-friend prompt for a blocked person, a failing report, the fans and
 * footprints tabs, a request between two accounts, the applications list and friend search. Setup
 * boots, signs in and then records three message ids, and tests wait on those messages or on
 * adapter counts before asserting. Several tests sign in as another account partway through, which
 * changes whose friends and blacklist FriendManager holds.
 */
package friend;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.cpp.request.FriendRequest;
import com.torvedor.music.R;
import friend.util.FriendManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
    /**
     * Messages of ids 40060005, 40060006 and 40060002 recorded since setup; the tests await them
     * after blocking, unblocking and sending a request respectively.
     */
    private List<Message> got;

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1"); // the login's blacklist (the stand-in's holds nobody) comes first
        // Recording starts only after sign-in, so the list holds just the messages the test's own
        // actions cause.
        got = Jobs.record(40060005, 40060006, 40060002);
    }

    @Test
    public void aBlockedUserIsListedAndRemovingEmptiesTheBlacklist() {
        // The block's reply is awaited before the screen opens, so the list loads with the blocked
        // user already in it.
        FriendRequest.addBlackList(2005);
        Jobs.waitForMessage(got, 40060005);
        BlackListUI ui = Robolectric.buildActivity(BlackListUI.class,
                new Intent(RuntimeEnvironment.getApplication(), BlackListUI.class)).setup().get();
        ListView list = ui.findViewById(R.id.list_blacklist);
        Jobs.waitFor("the blocked row", () -> list.getAdapter().getCount() == 1);
        // The long-click is fired through the listener directly on row 0, with no row view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The options dialog's content is a ListView; clicking item 0 starts the removal.
        ListView items = (ListView) shadowOf(dialog).getView();
        items.performItemClick(null, 0, 0);
        Jobs.waitForMessage(got, 40060006);
        Jobs.waitFor("the empty list", () -> list.getAdapter().getCount() == 0);
        // With its only entry removed, getXingFriendList must now be empty as well as the screen's
        // list.
        assertTrue(FriendManager.getXingFriendList().isEmpty());
    }

    /** A blocked person's page menu offers removing him; adding him as a friend asks first, and OK removes him and goes on to the request. */
    @Test
    public void aBlockedUsersMenuOffersRemovalAndAddingHimAsksFirst() {
        FriendRequest.addBlackList(2007);
        Jobs.waitForMessage(got, 40060005);
        AccuseUI host = Robolectric.buildActivity(AccuseUI.class,
                new Intent(RuntimeEnvironment.getApplication(), AccuseUI.class)).setup().get();
        // Because 2007 is blocked, the menu's second item is the remove-from-blacklist entry.
        common.ui.ProfileUiHelper.showProfileMenu(host, host.getWindow().getDecorView(), 2007);
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_menu_listview);
        assertEquals(host.getString(R.string.profile_friend_menu_remove_blacklist), menu.getAdapter().getItem(1).toString());
        // For a blocked id, asking to add him first shows a prompt about removing him from the
        // blacklist.
        common.ui.ProfileUiHelper.requestAddFriend(host, 2007);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.getString(R.string.friends_tip_add_friend_and_del_blacklist), shadowOf(prompt).getMessage().toString());
        // OK sends the removal, whose reply is awaited, and then the request's input dialog
        // appears.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.waitForMessage(got, 40060006);
        Jobs.waitFor("the request's input", () -> ShadowDialog.getLatestDialog().findViewById(R.id.input_dialog_edt) != null);
        assertFalse(FriendManager.isInBlacklist(2007));
    }

    /** After adding a blocked person (OK removes him first), unblocking someone else only says so: no friend request opens. */
    @Test
    public void unblockingSomeoneAfterAddingABlockedPersonOpensNoRequest() {
        FriendRequest.addBlackList(2011);
        FriendRequest.addBlackList(2012);
        // Each block sends its own reply, so counting messages of that id waits for both.
        Jobs.waitFor("both blocked", () -> got.stream().filter(m -> m.what == 40060005).count() == 2);
        AccuseUI host = Robolectric.buildActivity(AccuseUI.class,
                new Intent(RuntimeEnvironment.getApplication(), AccuseUI.class)).setup().get();
        // Adding 2011 via the prompt's OK unblocks him and opens an input dialog, which is
        // dismissed at once.
        common.ui.ProfileUiHelper.requestAddFriend(host, 2011);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the request's input", () -> ShadowDialog.getLatestDialog().findViewById(R.id.input_dialog_edt) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // 2013 was never blocked, so this request dialog opens straight away; it is kept to
        // compare with later.
        common.ui.ProfileUiHelper.requestAddFriend(host, 2013);
        android.app.Dialog request = ShadowDialog.getLatestDialog();
        request.dismiss();

        // This unblock comes from the request API rather than the add flow, so it should only
        // toast.
        FriendRequest.removeBlackList(2012);
        String unblocked = host.getString(R.string.friends_toast_del_blacklist_success);
        Jobs.waitFor("the unblock's toast", () -> unblocked.equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is still the earlier request, proving the unblock opened no new one.
        assertSame(request, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aReportThatCannotReachTheServerSaysSoAndStays() {
        // Reporting user 2006 fails to reach the server here, so the failure toast shows and the
        // screen does not finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccuseUI.class).putExtra("extra_user_id", 2006);
        AccuseUI ui = Robolectric.buildActivity(AccuseUI.class, intent).setup().get();
        ui.findViewById(R.id.submit).performClick();
        // The wait is for any toast; its text is checked next.
        Jobs.waitFor("the report's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ui.getString(R.string.accuse_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());
    }

    @Test
    public void openingTheFansTabShowsItAndClearsItsRedDot() {
        // The fans red dot is set before opening; tab_index 1 selects that tab, and showing it
        // clears the flag.
        common.settings.RedDotSettings.setFollow(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteUI.class).putExtra("tab_index", 1);
        FavoriteUI ui = Robolectric.buildActivity(FavoriteUI.class, intent).setup().get();
        assertEquals(1, ((android.support.v4.view.ViewPager) ui.findViewById(R.id.home_viewpager)).getCurrentItem());
        assertFalse(common.settings.RedDotSettings.isFollow());
    }

    @Test
    public void footprintsOpenOnTheRoomsPageAndClearingAsksFirst() {
        MyTrackUI ui = Robolectric.buildActivity(MyTrackUI.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTrackUI.class)).setup().get();
        // Without a tab_index extra the pager opens on page 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) ui.findViewById(R.id.home_viewpager)).getCurrentItem());
        android.view.ViewGroup tabs = (android.view.ViewGroup) ui.getHeader().getTabContainer().getChildAt(0);
        // The first child of the tab container holds one tab per pager page, and there must be
        // more than one.
        assertEquals(((android.support.v4.view.ViewPager) ui.findViewById(R.id.home_viewpager)).getAdapter().getCount(), tabs.getChildCount());
        assertTrue(tabs.getChildCount() > 1);
        // The header's right button only asks for confirmation first; the dialog must be showing.
        ui.onHeaderRightButtonClick(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Between accounts: a friend request waits for its addressee, who sees its message and accepts it under New friends; she is then among his friends at once, he among hers at her next sign-in. */
    @Test
    public void aFriendRequestReachesTheOtherAccountAndAcceptingMakesBothFriends() {
        // register returns the new account's id; the sign-in that follows makes the other account
        // the sender.
        int bob = Jobs.register("13800000011", "secret1");
        Jobs.signIn("13800000012", "secret1");
        int carol = cn.velmeria.common.torvedor.base.manager.MasterManager.getMasterId();
        AccuseUI host = Robolectric.buildActivity(AccuseUI.class,
                new Intent(RuntimeEnvironment.getApplication(), AccuseUI.class)).setup().get();
        // The receiver is not blocked, so the request's input dialog opens directly.
        common.ui.ProfileUiHelper.requestAddFriend(host, bob);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.input_dialog_edt)).setText("hi, from the room");
        dialog.findViewById(R.id.text_search_room_ok).performClick();
        // arg1 of the reply is 0 when the request is accepted for delivery.
        assertEquals(0, Jobs.waitForMessage(got, 40060002).arg1);

        // Signing in as the receiver loads his pending requests into New friends.
        Jobs.signIn("13800000011", "secret1");
        NewFriendUI ui = Robolectric.buildActivity(NewFriendUI.class,
                new Intent(RuntimeEnvironment.getApplication(), NewFriendUI.class)).setup().get();
        ListView list = ui.findViewById(R.id.list_friend_apply);
        Jobs.waitFor("the request", () -> list.getAdapter().getCount() == 1);
        assertEquals("hi, from the room", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.text_detail)).getText().toString());
        // getView builds a fresh row on each call; clicking its action button accepts the request,
        // and the wait re-renders until the row reads already-added.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action).performClick();
        String added = ui.getString(R.string.friend_apply_already_add);
        Jobs.waitFor("the answer", () -> added.equals(((android.widget.TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.text_action)).getText().toString()));
        // The sender is expected among the receiver's friends without signing in again.
        Jobs.waitFor("Carol among his friends", () -> FriendManager.isFriend(carol));

        // The sender sees the receiver as a friend only after her next sign-in.
        Jobs.signIn("13800000012", "secret1");
        assertTrue(FriendManager.isFriend(bob));
    }

    @Test
    public void anAcceptedApplicationIsSentAndItsRowShowsAdded() {
        // the server's list: 2008 waits for an answer; 2010 is already a friend and sorts after it, though newer
        cn.velmeria.common.torvedor.utils.PpcpResponseMapper.invoke(0, "onGetFriendApplyList", "{\"_list\":["
                + "{\"user_id\":2008,\"status\":1,\"apply_time\":100},{\"user_id\":2010,\"status\":2,\"apply_time\":200}]}");
        NewFriendUI ui = Robolectric.buildActivity(NewFriendUI.class,
                new Intent(RuntimeEnvironment.getApplication(), NewFriendUI.class)).setup().get();
        ListView list = ui.findViewById(R.id.list_friend_apply);
        Jobs.waitFor("the applications", () -> list.getAdapter().getCount() == 2);
        // Each call builds a fresh row, so the text reflects the adapter's current data.
        java.util.function.IntFunction<String> action = i -> ((android.widget.TextView) list.getAdapter()
                .getView(i, null, list).findViewById(R.id.text_action)).getText().toString();
        String added = ui.getString(R.string.friend_apply_already_add);
        // Before any click, the second row already reads already-added.
        assertEquals(added, action.apply(1));
        // the pending request's row, reused for the added one, accepts nothing when its action area is tapped
        assertFalse(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list)
                .findViewById(R.id.btn_action_layout).performClick());
        // Accepting 2008 must turn its row to already-added while the other row keeps that text.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_action).performClick();
        Jobs.waitFor("the answer", () -> added.equals(action.apply(0)) && added.equals(action.apply(1)));
    }

    /** Friend search: a name part matches, a number of five digits or more only the friend with that whole id. */
    @Test
    public void searchListsFriendsByNamePartOrWholeId() {
        // Id 20011 has five digits, so searching for it must match it whole.
        cn.velmeria.common.torvedor.base.model.Friend ann = new cn.velmeria.common.torvedor.base.model.Friend(20011);
        ann.setUserName("Anna");
        FriendManager.addFriend(ann);
        FriendSearchUI ui = Robolectric.buildActivity(FriendSearchUI.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendSearchUI.class)).setup().get();
        android.widget.EditText input = ui.findViewById(R.id.et_search);
        ListView list = ((cn.velmeria.lmkit.widget.ultraptr.PtrWithListView) ui.findViewById(R.id.list_friend)).getListView();
        // "nn" is part of "Anna", so the friend is listed.
        input.setText("nn");
        assertEquals(1, list.getAdapter().getCount());
        // 20012 is a five-digit number that is not a whole id, so nothing is listed and the
        // no-data view shows.
        input.setText("20012");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(android.view.View.VISIBLE, ui.findViewById(R.id.search_friend_no_data_view).getVisibility());
        input.setText("20011");
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A visited room's footprint row shows the room's details, its intro and its name, which its owner set. */
    @Test
    public void aVisitedRoomsFootprintShowsItsDetails() {
        // The owner signs in to save his room's name and intro before the main account signs in
        // again.
        Jobs.signIn("13800000014", "secret1");
        int owner = cn.velmeria.common.torvedor.base.manager.MasterManager.getMasterId();
        List<Message> saved = Jobs.record(40120035);
        api.cpp.request.ChatRoomApi.saveChatRoomSetting(0, "Jazz Den", "Late-night jazz", 0, 0);
        Jobs.waitForMessage(saved, 40120035);
        Jobs.signIn("13800000000", "secret1");
        // The room's profile is fetched for the owner's id, and the wait ends once its intro has
        // arrived.
        chatroom.core.manager.RoomInfoManager.getRoomInfo(owner, null);
        Jobs.waitFor("the room's profile", () -> "Late-night jazz".equals(
                chatroom.core.manager.RoomInfoManager.getOrCreateRoomInfo(owner).getRoomIntro()));
        // The footprint record is saved for the owner's room with 0 as its second argument.
        friend.util.FriendDbTasks.saveFriendRecord(owner, 0);

        MyTrackUI ui = Robolectric.buildActivity(MyTrackUI.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTrackUI.class)).setup().get();
        // The rooms fragment is found among the pager's fragments by its type.
        TrackBaseFragment rooms = (TrackBaseFragment) ui.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomTrackFrag).findFirst().get();
        Jobs.waitFor("the room's footprint", () -> rooms.getAdapter().getCount() == 1);
        android.view.View row = rooms.getAdapter().getView(0, null, null);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.room_item_decorating).getVisibility());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.room_item_info_layout).getVisibility());
        // The row's title shows the intro and its topic shows the name.
        assertEquals("Late-night jazz", ((android.widget.TextView) row.findViewById(R.id.room_item_title)).getText().toString());
        assertEquals("Jazz Den", ((android.widget.TextView) row.findViewById(R.id.room_item_topic)).getText().toString());
        // The record was saved moments ago, so its last-active time reads just now.
        assertEquals(ui.getString(R.string.common_time_just_now),
                ((android.widget.TextView) row.findViewById(R.id.room_item_last_active_time)).getText().toString());
    }
}
