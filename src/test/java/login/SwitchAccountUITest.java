/*
 * Robolectric test of switching between saved accounts. Two logins leave two saved accounts, and
 * the switch list is searched for the first of them. Tapping that row logs the account in and
 * opens the home screen.
 */
package login;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import common.model.AccountInfo;
import home.FrameworkUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void pickingASavedAccountLogsItInAndGoesHome() {
        Jobs.login("alice", "secret1");
        Jobs.login("bob", "secret2");
        SwitchAccountUI ui = Robolectric.buildActivity(SwitchAccountUI.class, new Intent()).setup().get();
        ListView list = ui.findViewById(R.id.account_list_view);
        // Stays -1 if the account is not in the list. Rows whose item is null are skipped by the
        // check below.
        int alice = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AccountInfo item = (AccountInfo) list.getAdapter().getItem(i); // the last row adds an account
            if (item != null && "alice".equals(item.getAccount())) alice = i;
        }
        list.performItemClick(null, alice, alice);
        Jobs.waitFor("home", () -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            return next != null && FrameworkUI.class.getName().equals(next.getComponent().getClassName());
        });
        // The master's account must then be the picked one, not the one that logged in last.
        assertEquals("alice", MasterManager.getMaster().getAccount());
    }
}
