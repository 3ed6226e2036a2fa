/*
 * Covers reply handler families one at a time: each test records the message id a handler posts,
 * feeds a reply through PpcpResponseMapper.invoke or sends a request that gets one, and checks
 * which reply field ends up in arg1, arg2 or obj. A nonzero first argument to invoke is a failure
 * result code, which the group and friend tests expect back in arg1. invoke returns whether any
 * handler took the reply name.
 */
package api.cpp.response;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;

import java.util.List;

import api.cpp.request2.AccountRequest;
import booter.WorkerBooter;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One reply of each handler family, from the request (or the pushed reply) to what the handler posts (gifts, calls and
 * tasks: SpreadGiftSetUITest, WorkerBooterTest and LimitTimeTaskUITest take their replies through the same path). */
@RunWith(RobolectricTestRunner.class)
public class ReplyFamiliesTest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void accountCheckIsDeferredUntilTheHostIsTriedThenReachesTheLoginHandler() {
        List<Message> got = Jobs.record(40020010, 40020003);
        // Both ids are recorded, but only 40020010 is awaited, and its obj is expected to be
        // Boolean.FALSE for this number.
        AccountRequest.checkAccountID("13800000000", 1);
        Message msg = Jobs.waitForMessage(got, 40020010);
        assertEquals(Boolean.FALSE, msg.obj);
    }

    @Test
    public void failedGroupDismissReachesTheGroupHandler() {
        List<Message> got = Jobs.record(40130024);
        // Result 1040 with an empty body still reaches the handler and comes back unchanged in
        // arg1.
        PpcpResponseMapper.invoke(1040, "onDismissGroup", "{}");
        assertEquals(1040, Jobs.waitForMessage(got, 40130024).arg1);
    }

    @Test
    public void failedFriendDeleteReachesTheFriendHandlerAndSaysSo() {
        List<Message> got = Jobs.record(40060004);
        // A failed delete puts the result in arg1 and the _friendID in arg2, and also shows the
        // failure toast.
        PpcpResponseMapper.invoke(1050, "onDelFriend", "{\"_friendID\":321}");
        Message msg = Jobs.waitForMessage(got, 40060004);
        assertEquals(1050, msg.arg1);
        assertEquals(321, msg.arg2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.friends_del_friend_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commonPowerPushReachesTheServerEventHandler() {
        List<Message> got = Jobs.record(40000021);
        // A true return shows some handler is registered for the name; _power 6 comes out in arg2.
        assertTrue(PpcpResponseMapper.invoke(0, "onQueryUserAllPower", "{\"_power\":6}"));
        assertEquals(6, Jobs.waitForMessage(got, 40000021).arg2);
    }

    @Test
    public void firstBuyReplyReachesTheCurrencyHandler() {
        List<Message> got = Jobs.record(40090010);
        PpcpResponseMapper.invoke(0, "onIsFirstBuyCoin", "{\"_isFirst\":1}");
        assertEquals(1, Jobs.waitForMessage(got, 40090010).arg1);
    }

    @Test
    public void dailySignInReplyReachesTheSignInHandler() {
        List<Message> got = Jobs.record(40090008);
        // _attendInfo is itself a JSON object escaped into a string; its rc of 5 is expected in
        // arg1.
        PpcpResponseMapper.invoke(0, "onDailySignIn", "{\"_attendInfo\":\"{\\\"ad\\\":2,\\\"lst\\\":1700000000,"
                + "\\\"rc\\\":5,\\\"rh\\\":\\\"\\\",\\\"rsc\\\":0,\\\"msc\\\":0,\\\"rct\\\":0,\\\"rht\\\":\\\"\\\"}\"}");
        assertEquals(5, Jobs.waitForMessage(got, 40090008).arg1);
    }

    @Test
    public void petBeckonCountReplyReachesThePetScreens() {
        List<Message> got = Jobs.record(40320015);
        PpcpResponseMapper.invoke(0, "onQueryBeckonPetCnt", "{\"_petID\":4,\"_curCnt\":1,\"_totalCnt\":3}");
        // arg1 is expected to be 0 here, not either of the counts the reply carries.
        assertEquals(0, Jobs.waitForMessage(got, 40320015).arg1);
    }

    @Test
    public void someonesOrnamentsReachTheOrnamentListener() {
        List<Message> got = Jobs.record(40300006);
        PpcpResponseMapper.invoke(0, "onQueryCurOrnament",
                "{\"_peerID\":55,\"_list\":[{\"_ornamentID\":12,\"_ornamentType\":2}]}");
        // The _peerID of 55 goes to arg1 and the one-item ornament list to obj.
        Message msg = Jobs.waitForMessage(got, 40300006);
        assertEquals(55, msg.arg1);
        assertEquals(1, ((List<?>) msg.obj).size());
    }

    @Test
    public void roomReplyReachesTheRoomStateHandler() {
        List<Message> got = Jobs.record(40120031);
        PpcpResponseMapper.invoke(0, "onSelfApplyCancelForbid", "{}");
        Jobs.waitForMessage(got, 40120031);
    }

    @Test
    public void unknownReplyNameReachesNoHandler() {
        // An unmapped name returns false and calls no handler.
        assertFalse(PpcpResponseMapper.invoke(0, "onNoSuchReply", "{}"));
    }

    @Test
    public void emojiListEnablesTheListedPackagesOnly() {
        // Signing in first gives a user database to hold the emoji table.
        Jobs.signIn("13800000000", "secret1");
        app.db.tables.EmojiPackageTable table = cn.velmeria.common.torvedor.db.DatabaseManager.getDataTable(
                app.database.FunctionDatabase.class, app.db.tables.EmojiPackageTable.class);
        table.saveEmojiPackages(java.util.Arrays.asList(new common.widget.emoji.type.EmojiPackage(5, "cats"),
                new common.widget.emoji.type.EmojiPackage(6, "dogs")));
        // The reply lists only package 5, so package 6, saved alongside it, must stay disabled.
        PpcpResponseMapper.invoke(0, "onGetEmojiList", "{\"_list\":[{\"emoji_id\":5}]}");
        Jobs.waitFor("package 5 enabled", () -> table.getEmojiPackages().stream().anyMatch(p -> p.getId() == 5 && p.isEnabled()));
        assertTrue(table.getEmojiPackages().stream().noneMatch(p -> p.getId() == 6 && p.isEnabled()));
    }
}
