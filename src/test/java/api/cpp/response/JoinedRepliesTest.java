/*
 * Drives screens and managers under Robolectric with replies fed straight into
 * PpcpResponseMapper.invoke or set off by real API calls, then waits for the resulting adapter
 * rows, button labels, cache entries or recorded Message ids. Every test boots through
 * Jobs.waitForBoot, starts recording message ids before the action that posts them, and polls with
 * Jobs.waitFor because replies are handled asynchronously. The assertions read a Message's arg1,
 * arg2 and obj, so each test pins down which reply field lands in which slot.
 */
package api.cpp.response;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvedor.music.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.UserApi;
import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomJoinParams;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import cn.velmeria.withu.manager.BlackListManager;
import cn.velmeria.withu.model.AccompanyInfo;
import cn.velmeria.withu.ui.WithuUI;
import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.model.VersionInfo;
import common.ui.ProfileUiHelper;
import friend.FavoriteUI;
import friend.util.FriendListManager;
import invitation.data.InvitationManager;
import invitation.model.InvitationUserId;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import profile.data.ProfileCounts;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Replies and pushes that reach the screens waiting for them (the chat server stand-in answers each request). */
@RunWith(RobolectricTestRunner.class)
public class JoinedRepliesTest {

    /**
     * JUnit runs this before every test, so the worker is up before any request is sent or reply
     * is fed.
     */
    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /**
     * Polls until a recorded message matches on both id and arg1, then returns the first such one;
     * matching on arg1 too picks the message for one peer out of several with the same id, and the
     * stream repeats the wait's predicate, so the get() finds a message the wait already saw.
     */
    private static Message waitFor(List<Message> got, int id, int arg1) {
        Jobs.waitFor("message " + id, () -> got.stream().anyMatch(m -> m.what == id && m.arg1 == arg1));
        return got.stream().filter(m -> m.what == id && m.arg1 == arg1).findFirst().get();
    }

    @Test
    public void theFollowsTabListsTheFollowedUsersOfTheReply() {
        // The tab_index extra of 0 selects the tab the test expects to show the followed users.
        FavoriteUI ui = Robolectric.buildActivity(FavoriteUI.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoriteUI.class).putExtra("tab_index", 0)).setup().get();
        ListView list = ((PtrWithListView) ui.findViewById(R.id.ptr_listview)).getListView();
        // One followed peer with _isFinish 1, so the adapter should end with exactly one row; the
        // non-null check covers the moment before the list has an adapter.
        PpcpResponseMapper.invoke(0, "onGetFocusList", "{\"_list\":[{\"_peerID\":2001}],\"_lastUserID\":2001,\"_isFinish\":1}");
        Jobs.waitFor("the followed row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void followingAUserTellsTheScreensAndJoinsTheFollowsList() {
        // Recording starts before the call so that a message posted quickly is not missed.
        List<Message> got = Jobs.record(40030035);
        FriendListManager.setRoomFavorite(RuntimeEnvironment.getApplication(), 2002, 1, 0);
        // arg1 carries the followed peer, so the wait picks the 2002 message; arg2 is expected to
        // equal the 1 passed as the third argument.
        Message msg = waitFor(got, 40030035, 2002);
        assertEquals(1, msg.arg2);
        assertEquals(2002, FriendListManager.getNormalGroup().getMembers().get(0).getPeerId());
    }

    @Test
    public void aRoomCardShowsTheFollowButtonInTheFollowStateOfTheReply() {
        RoomOfflineInfoUI card = Robolectric.buildActivity(RoomOfflineInfoUI.class, new Intent(RuntimeEnvironment.getApplication(),
                RoomOfflineInfoUI.class).putExtra("room_owner_id", 4545)).setup().get();
        Button follow = card.findViewById(R.id.chat_room_offline_info_favorite_room);
        // Waiting for the follow label first means the later switch to the cancel label can only
        // come from the onQueryFocusInfo reply below.
        Jobs.waitFor("the follow button", () -> follow.isShown() && card.getString(R.string.chat_room_favorite).equals(follow.getText().toString()));
        // The reply names owner 4545, the same id the card was opened with, and _isFocus 1 marks
        // him followed.
        PpcpResponseMapper.invoke(0, "onQueryFocusInfo", "{\"_peerID\":4545,\"_isFocus\":1}");
        Jobs.waitFor("the unfollow label", () -> card.getString(R.string.chat_room_cancel_favorite).equals(follow.getText().toString()));
    }

    @Test
    public void savingOnesOwnRoomLeavesTheCardOfAnotherRoom() {
        Jobs.signIn("13800000031", "secret1");
        RoomOfflineInfoUI card = Robolectric.buildActivity(RoomOfflineInfoUI.class, new Intent(RuntimeEnvironment.getApplication(),
                RoomOfflineInfoUI.class).putExtra("room_owner_id", 4546)).setup().get();
        TextView intro = card.findViewById(R.id.chat_room_offline_info_owner_intro);
        List<Message> got = Jobs.record(40120035);
        // Saves an intro for the signed-in user's own room while the card shows room 4546, whose
        // intro must not take the new text.
        ChatRoomApi.saveChatRoomSetting(0, null, "my own intro", 0, 0);
        Jobs.waitForMessage(got, 40120035);
        // Runs the main looper's pending work so any UI update posted by the save reply has
        // happened before the text is read; otherwise the assertion could pass only because the
        // update hadn't run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("my own intro", intro.getText().toString());
    }

    @Test
    public void aFollowRemindTellsTheFollowsListTheNewState() {
        List<Message> got = Jobs.record(40030037);
        // Follow-remind state 1 for user 2013 is expected back as message 40030037 with the user
        // in arg1 and the state in arg2.
        UserApi.operationFocusRemind(2013, 1);
        assertEquals(1, waitFor(got, 40030037, 2013).arg2);
    }

    @Test
    public void aCardGetsItsFansCountAndPraiseState() {
        // Both ids are recorded up front because the second reply is fed without another record
        // call.
        List<Message> got = Jobs.record(40030038, 40030055);
        PpcpResponseMapper.invoke(0, "onGetFollowerList", "{\"_peerID\":2003,\"_totalCount\":7}");
        // The _totalCount of 7 is expected in arg1, so the wait matches on the count itself.
        waitFor(got, 40030038, 7);
        PpcpResponseMapper.invoke(0, "onQueryCardPraiseCnt", "{\"_peerID\":2003,\"_praiseCnt\":3,\"_isPraised\":1}");
        ProfileCounts counts = (ProfileCounts) Jobs.waitForMessage(got, 40030055).obj;
        // The reply's _praiseCnt of 3 is read back through getVisitCount, and the gift count stays
        // 0 because the reply carries none.
        assertEquals(3, counts.getVisitCount());
        assertEquals(0, counts.getGiftCount());
    }

    @Test
    public void theAccompanyListShowsTheReplysUsersAndACardItsValue() {
        List<Message> got = Jobs.record(40030017);
        WithuUI ui = Robolectric.buildActivity(WithuUI.class).setup().get();
        PpcpResponseMapper.invoke(0, "onGetAccompanyFrequencyList", "{\"_list\":[{\"_peerID\":2005,\"_frequencyValue\":40}]}");
        ListView list = ui.findViewById(R.id.accompany_list);
        // The row count subtracts header views, since the list keeps headers in front of its data
        // rows.
        Jobs.waitFor("the accompany row", () -> list.getCount() - list.getHeaderViewsCount() == 1);
        PpcpResponseMapper.invoke(0, "onGetAccompanyFrequency", "{\"_peerID\":2006,\"_frequencyValue\":12}");
        // A single-user reply for another peer, 2006, comes out as message 40030017 whose obj is
        // an AccompanyInfo holding the _frequencyValue of 12.
        assertEquals(12, ((AccompanyInfo) waitFor(got, 40030017, 2006).obj).getAccompanyValue());
    }

    @Test
    public void theAccompanyBlacklistShowsTheReplysPage() {
        cn.velmeria.withu.ui.BlackListUI ui = Robolectric.buildActivity(cn.velmeria.withu.ui.BlackListUI.class).setup().get();
        // The test only checks that the one listed peer becomes one data row once headers and
        // footers are left out.
        PpcpResponseMapper.invoke(0, "onGetAccompanyBlackList", "{\"_list\":[{\"_peerID\":2012}],\"_lastUserID\":0}");
        ListView list = ((PtrWithListView) ui.findViewById(R.id.blackList_listview)).getListView();
        Jobs.waitFor("the blocked row", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }

    /** Someone taken off the accompany blacklist does not come back when the next page is loaded. */
    @Test
    public void aRemovedAccompanyBlockStaysGoneOnTheNextPage() {
        cn.velmeria.withu.ui.BlackListUI ui = Robolectric.buildActivity(cn.velmeria.withu.ui.BlackListUI.class).setup().get();
        ListView list = ((PtrWithListView) ui.findViewById(R.id.blackList_listview)).getListView();
        // Counts only data rows, since the list may also hold header and footer views.
        Supplier<Integer> rows = () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        PpcpResponseMapper.invoke(0, "onGetAccompanyBlackList", "{\"_list\":[{\"_peerID\":2012},{\"_peerID\":2013}],\"_lastUserID\":2013}");
        Jobs.waitFor("the first page", () -> rows.get() == 2);
        // Takes peer 2012 off the blacklist, leaving 2013 as the one row.
        PpcpResponseMapper.invoke(0, "onSetAccompanyBlackList", "{\"_peerID\":2012}");
        Jobs.waitFor("the removed row gone", () -> rows.get() == 1);
        // Marks the next reply as a further page, which the test expects to be appended: 2013 kept
        // plus 2014 added gives 2, a returning 2012 would give 3, and a replacing reload would
        // give 1.
        BlackListManager.setIsLoadMore(true);
        PpcpResponseMapper.invoke(0, "onGetAccompanyBlackList", "{\"_list\":[{\"_peerID\":2014}],\"_lastUserID\":0}");
        // Waits for any change from one row first, so the exact count is asserted only after the
        // page has been applied.
        Jobs.waitFor("the next page", () -> rows.get() != 1);
        assertEquals(2, (int) rows.get());
    }

    @Test
    public void anHonorQueryEndsOnTheReply() {
        // The callback may run on another thread, so the result goes through an AtomicReference,
        // with -1 standing for a timeout.
        AtomicReference<Integer> code = new AtomicReference<>();
        UserHonorCache.requestHonor(2007, new Callback<UserHonor>() {
            @Override
            public void onCallback(int tid, int result, UserHonor data) {
                code.set(result);
            }

            @Override
            public void onTimeout(int tid) {
                code.set(-1);
            }
        }, true, true);
        Jobs.waitFor("honor answer", () -> code.get() != null);
        // Result 0 means the request was answered with success rather than timing out.
        assertEquals(0, (int) code.get());
        // An honor push with _wealth 500 for the same user; the cache is polled until getHonor
        // reflects it.
        PpcpResponseMapper.invoke(0, "onQueryUserHonorInfo", "{\"_beQueryID\":2007,\"_wealth\":500}");
        Jobs.waitFor("honor cached", () -> UserHonorCache.getHonor(2007).getWealth() == 500);
    }

    @Test
    public void anInvitedUsersInfoReachesTheInvitationList() {
        List<Message> got = Jobs.record(40400001);
        // A one-item mission list of invited user 2008 should post message 40400001 with 2008 in
        // arg1.
        InvitationManager.setMissions(Collections.singletonList(new InvitationUserId(2008)));
        waitFor(got, 40400001, 2008);
    }

    @Test
    public void aPetGivenInTheRoomReachesThePetAnimation() {
        List<Message> got = Jobs.record(40320019);
        // A gift naming giver, receiver, product 5 and module 10; the test only checks that
        // message 40320019 is posted.
        PpcpResponseMapper.invoke(0, "onMemberReceiveGift", "{\"_giftGiverID\":31,\"_giftReceiverID\":32,\"_productID\":5,\"_giveModule\":10}");
        Jobs.waitForMessage(got, 40320019);
    }

    @Test
    public void openingMusicModeAppliesItAndTheRoomsListArrives() {
        Jobs.enterRoom(4242);
        List<Message> got = Jobs.record(40121002, 40121038);
        // Opens music mode with limit 3 in room 4242, entered first; the reply must both post
        // 40121002 and set the speaker limit to 3.
        ChatRoomApi.openMusicMode(3);
        Jobs.waitForMessage(got, 40121002);
        assertEquals(3, ChatRoomManager.getSpeakerLimit());
        // Asks for the music list of the same room and waits for its reply message.
        ChatRoomApi.getMusicList(4242);
        Jobs.waitForMessage(got, 40121038);
    }

    @Test
    public void theRoomPasswordAndSwitchFlagGoWithTheJoin() {
        // Captures printed output so the outgoing join request can be read as text.
        Supplier<String> printed = Jobs.readPrinted();
        ChatRoomApi.joinChatRoom(new RoomJoinParams.Builder().setRoomId(4343).setReportExp("1234").setReportDelayTime(1).build());
        Jobs.waitFor("join sent", () -> printed.get().contains("[server] joinChatRoom "));
        // Keeps the text after the joinChatRoom marker up to the end of its line, which is the
        // JSON sent for the join.
        String join = printed.get().split("\\[server\\] joinChatRoom ")[1].split("\n")[0];
        // The report exp of 1234 is expected as _password, and the join is expected to carry
        // _isSwitchRoom 1.
        assertTrue(join, join.contains("\"_password\":\"1234\""));
        assertTrue(join, join.contains("\"_isSwitchRoom\":1"));
    }

    @Test
    public void aUserFoundByIdComesWithTheServersCardAndTellsTheCardScreens() {
        int user = Jobs.register("13800000021", "secret1");
        UserCardLoader.invalidate(user); // he signed up elsewhere: this client doesn't know his card yet
        List<Message> got = Jobs.record(40030002);
        AtomicReference<UserCard> card = new AtomicReference<>();
        // Only the card of the pair is kept; errors and completion are ignored, so a failure shows
        // up as the card wait timing out.
        ProfileUiHelper.loadUserInfo(user, new Observer<Combo2<UserCard, UserHonor>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Combo2<UserCard, UserHonor> pair) {
                card.set(pair.getV1());
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        Jobs.waitFor("the card", () -> card.get() != null);
        // A positive last-refresh time is taken as proof the card came from a server reply.
        assertTrue(card.get().getLastRefreshDT() > 0);
        // arg2 of message 40030002 carries the user the card belongs to.
        assertEquals(user, Jobs.waitForMessage(got, 40030002).arg2);
        // The delivered card must equal the one the loader cached for that user.
        assertEquals(card.get(), UserCardLoader.getCachedCard(user));
    }

    @Test
    public void pushedVersionLimitsAndApplyChangesReachTheirHandlers() {
        List<Message> got = Jobs.record(40080002, 40060010);
        // _latestClientVersion 99 is expected as the VersionInfo's latest version; _versionLimit
        // is not checked.
        PpcpResponseMapper.invoke(0, "onGetLatestVersion", "{\"_versionLimit\":10,\"_latestClientVersion\":99}");
        assertEquals(99, ((VersionInfo) Jobs.waitForMessage(got, 40080002).obj).getLatestVersion());
        // A friend-apply push with one entry; only the arrival of message 40060010 is checked.
        PpcpResponseMapper.invoke(0, "onFriendApplyChange", "{\"_list\":[{\"user_id\":2011,\"status\":1}]}");
        Jobs.waitForMessage(got, 40060010);
    }
}
