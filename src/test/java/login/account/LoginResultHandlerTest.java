/*
 * Robolectric test of how the room-list flags from a login result set two layout switches on the
 * master.
 */
package login.account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import testing.Jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginResultHandlerTest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void loginFlagsSetTheRoomListLayout() {
        Master master = MasterManager.getMaster();
        // Flag 4 turns large images on and stops the list type from being changed. Flag 2 gives
        // the reverse, so each call sets both switches.
        LoginResultHandler.setRoomListFlags(4);
        assertTrue(master.isRoomListShowLargeImage());
        assertFalse(master.isCanChangeRoomListType());
        LoginResultHandler.setRoomListFlags(2);
        assertFalse(master.isRoomListShowLargeImage());
        assertTrue(master.isCanChangeRoomListType());
    }
}
