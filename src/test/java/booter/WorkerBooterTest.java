/*
 * Checks how WorkerBooter.requestApi answers once boot is done. It covers which calls get a
 * placeholder while the host is unresolved and which are answered at once. It also covers how
 * setQuotas limits replies that go through PpcpResponseMapper, and that logout clears the stored
 * last login id. The @Before waits for boot, so every test starts with the worker running.
 */
package booter;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import common.settings.AppSettings;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request path's rules: what waits for the host, what the worker answers itself, and reply quotas. */
@RunWith(RobolectricTestRunner.class)
public class WorkerBooterTest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void hostRequestsWaitWhileTheHostIsUnresolvedAndLocalOnesAreAnsweredAtOnce() {
        // The *.service.example host never resolves here, so a pre-login request is deferred.
        assertEquals("false", WorkerBooter.requestApi("checkPwd", "{\"_account\":\"a\"}"));
        // Without a host, "isUserOnline" also gets "false". queryInitData comes back as its own
        // name, and getEmojiList as an empty string.
        assertEquals("false", WorkerBooter.requestApi("isUserOnline", ""));
        assertEquals("queryInitData", WorkerBooter.requestApi("queryInitData", ""));
        assertEquals("", WorkerBooter.requestApi("getEmojiList", "{}"));
    }

    @Test
    public void quotasFromSetQuotasDropRepliesOverTheLimit() {
        // A cut-off JSON body is refused with "false". The well-formed quota entry below lets two
        // onDisturbAssess invokes through, and the third returns false.
        assertEquals("false", WorkerBooter.requestApi("setQuotas", "{\"quotas\":"));
        assertEquals("true", WorkerBooter.requestApi("setQuotas", "{\"quotas\":[\"onDisturbAssess:2:60000\"]}"));
        // Recording starts before the invokes so no reply is missed; waiting for exactly two shows
        // that the refused invoke posts nothing.
        List<Message> got = Jobs.record(40110006);
        assertTrue(PpcpResponseMapper.invoke(1, "onDisturbAssess", "{}"));
        assertTrue(PpcpResponseMapper.invoke(2, "onDisturbAssess", "{}"));
        assertFalse(PpcpResponseMapper.invoke(3, "onDisturbAssess", "{}"));
        Jobs.waitFor("two replies", () -> got.size() == 2);
    }

    @Test
    public void logoutIsAnsweredLocallyAndForgetsTheLastAccount() {
        AppSettings.setLastLoginId(77);
        WorkerBooter.requestApi("logout", "{}");
        // Polled because the clearing is not checked at once after the call; the id is set to 77
        // first so the change to 0 can be seen.
        Jobs.waitFor("last login cleared", () -> AppSettings.getLastLoginId() == 0);
    }
}
