/*
 * Tests SignInManager's static state. Reward rows are saved to the config database and init loads
 * them into a table grouped by day, and calcBeforeGiftDays counts from the signed days to the next
 * gift. updateSignInState sets the last sign time, the signed days and the remaining replenish
 * count, which together decide canSignIn, isCrossDay and querySignIn. The last two tests feed raw
 * server replies to SignInResponse and check the messages and settings that result.
 */
package cn.velmeria.signin.manager;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.database.ConfigDatabase;
import app.db.config.SignInRewardTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.signin.model.SignInInfo;
import cn.velmeria.signin.model.SignInRewardInfo;
import common.settings.AppSettings;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInManagerTest {

    /**
     * Builds a reward row holding only the day, the reward id and the type.
     */
    private static SignInRewardInfo reward(int day, int id, int type) {
        SignInRewardInfo info = new SignInRewardInfo();
        info.setSignInNum(day);
        info.setRewardId(id);
        info.setType(type);
        return info;
    }

    /**
     * Builds sign-in info holding only the replenish count, which is the value canSignIn looks at
     * in these tests.
     */
    private static SignInInfo left(int replenish) {
        SignInInfo info = new SignInInfo();
        info.setReplenishSignCount(replenish);
        return info;
    }

    @Test
    public void daysToTheNextGiftComeFromTheCachedRewardTable() {
        Jobs.waitForBoot(); // a boot that an earlier test left unfinished opens the config database again
        List<SignInRewardInfo> rewards = new ArrayList<>();
        rewards.add(reward(7, 5, 1));
        rewards.add(reward(3, 1, 1));
        rewards.add(reward(15, 2, 1));
        rewards.add(reward(7, 2, 3));
        // Saves the four rows in this order; init then reads them back from the database.
        DatabaseManager.getDataTable(ConfigDatabase.class, SignInRewardTable.class).saveSignInRewards(rewards);
        SignInManager.init();
        // The four rows fall on three distinct days (3, 7 and 15), so there are three entries. The
        // day-7 list's first reward has id 2, not id 5, which was saved first.
        assertEquals(3, SignInManager.getSignInRewardConfigTable().size());
        assertEquals(2, SignInManager.getSignInRewardConfigTable().get(7).get(0).getRewardId());

        // Each pair is {days signed, expected days to the next gift}, with gifts on days 3, 7 and
        // 15. For example, 5 days signed leaves 7 - 5 = 2, and 3 days signed reaches a gift day,
        // giving 0. Past the last gift day, 17 still expects 1.
        int[][] daysAndExpected = {{0, 3}, {2, 1}, {3, 0}, {5, 2}, {14, 1}, {17, 1}};
        for (int[] c : daysAndExpected) {
            SignInManager.updateSignInState(0, c[0], left(1));
            assertEquals("signed " + c[0] + " days", c[1], SignInManager.calcBeforeGiftDays());
        }
    }

    @Test
    public void signingStaysOpenUntilNoSignIsLeftAndANewDayAsksAgain() {
        // The time is given in seconds. A replenish count of 2, and also of -1, leaves signing
        // open; only 0 closes it.
        SignInManager.updateSignInState((int) (System.currentTimeMillis() / 1000), 2, left(2));
        assertTrue(SignInManager.canSignIn());
        SignInManager.updateSignInState((int) (System.currentTimeMillis() / 1000), 3, left(-1));
        assertTrue(SignInManager.canSignIn());
        SignInManager.updateSignInState((int) (System.currentTimeMillis() / 1000), 3, left(0));
        assertFalse(SignInManager.canSignIn());
        // The last sign time is now, so no day has crossed and the query reports no sign-in due.
        assertFalse(SignInManager.isCrossDay());
        assertFalse(SignInManager.querySignIn());
        // A sign time of 1000000 seconds lies decades before today, so a new day has begun and the
        // query asks again.
        SignInManager.updateSignInState(1000000, 3, left(0));
        assertTrue(SignInManager.querySignIn());
    }

    @Test
    public void aSecondSignInTheSameDayOnlyClosesSigningIn() {
        // Records both messages, so the test can also show afterwards that 40090008 was never
        // sent.
        List<Message> got = Jobs.record(40090008, 40090009);
        // A reply with this result code sends only 40090009 and closes signing for the day.
        SignInResponse.onDailySignIn(1020022, "{}");
        Jobs.waitForMessage(got, 40090009);
        assertFalse(SignInManager.canSignIn());
        assertTrue(got.stream().noneMatch(m -> m.what == 40090008));
    }

    @Test
    public void aFailedReminderFetchKeepsTheSavedSetting() {
        // The reminder setting is saved as on first, so the test can see whether the failing reply
        // with code 1 changes it.
        AppSettings.setSignInRemind(true);
        SignInResponse.onGetAttendRemind(1, "{}");
        assertTrue(AppSettings.isSignInRemind());
    }
}
