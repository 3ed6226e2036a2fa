package setting;

import android.content.Intent;
import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import api.cpp.response.AccountResponse;
import com.torvedor.music.R;
import common.settings.UserSettings;
import login.BindMobileUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSafetyUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void asksWhetherAPasswordIsSetAndOffersToBindAPhone() {
        Jobs.login("alice", "secret1");
        List<Message> got = Jobs.record(40010010);
        UserSettings.setHasPassword(-1);
        AccountSafetyUI ui = Robolectric.buildActivity(AccountSafetyUI.class, new Intent()).setup().get();
        Jobs.waitForMessage(got, 40010010);
        // the server's answer (the client stand-in's echo carries none): a password is set
        AccountResponse.onHasPasswd(0, "{\"_hasPasswd\":1}");
        Jobs.waitFor("password state", () -> got.stream().anyMatch(m -> m.what == 40010010 && m.arg1 == 1));
        assertEquals(1, UserSettings.getHasPassword());
        ui.findViewById(R.id.layout_bind_account).performClick();
        assertEquals(BindMobileUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
