package booter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.settings.UserSettings;
import login.account.LoginManager;
import testing.Jobs;

/** What a sign-in sets going: the session callbacks' requests, answered by the client. */
@RunWith(RobolectricTestRunner.class)
public class AppSessionCallbacksTest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void signingInFetchesTheMessageSettingsAndAppliesTheAnswer() {
        UserSettings.setStrangerApply(false);
        Jobs.register("13800000014", "secret1");
        LoginManager.loginInBackground("13800000014", 4, "secret1", true);
        Jobs.waitFor("login", MasterManager::isUserOnline);
        // getMsgSetting's answer (remind setting 0) lets strangers apply
        Jobs.waitFor("the message settings applied", UserSettings::isStrangerApply);
    }
}
