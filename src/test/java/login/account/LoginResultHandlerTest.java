package login.account;

import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.cpp.response.AccountResponse;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import com.torvedor.music.R;
import home.FrameworkUI;
import login.LoginUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginResultHandlerTest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void activationWithAUserIdLogsInSavesTheAccountAndOpensHome() {
        List<Message> got = Jobs.record(40020003, 40020001);
        LoginUI ui = Robolectric.buildActivity(LoginUI.class, new Intent()).setup().get();
        ((EditText) ui.findViewById(R.id.et_account)).setText("alice");
        ((EditText) ui.findViewById(R.id.et_pwd)).setText("secret1");
        ui.findViewById(R.id.btn_login).performClick();
        Jobs.waitForMessage(got, 40020001);
        got.clear();
        // the server's activation reply, which carries the user id and PES address
        AccountResponse.onActiveAccount(0, "{\"_userID\":1001,\"_loginAuthKey\":\"k\",\"_pesAddr\":\"pes.example\",\"_pesIP\":0,\"_pesPort\":1}");
        assertEquals(0, Jobs.waitForMessage(got, 40020001).arg1);
        assertEquals(1001, MasterManager.getMasterId());
        assertEquals("alice", MasterManager.getMaster().getAccount());
        Jobs.waitFor("account saved", () -> LoginManager.findAccount("alice", 5) != null);
        assertEquals(1001, LoginManager.findAccount("alice", 5).getUserId());
        assertEquals("secret1", LoginManager.decryptPassword(LoginManager.findAccount("alice", 5).getPassword()));
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(FrameworkUI.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordReplyClearsThePasswordOnTheLoginScreen() {
        LoginUI ui = Robolectric.buildActivity(LoginUI.class, new Intent()).setup().get();
        EditText password = ui.findViewById(R.id.et_pwd);
        password.setText("secret1");
        AccountResponse.onActiveAccount(1020011, "{}");
        Jobs.waitFor("password cleared", () -> password.getText().length() == 0);
        assertEquals(ui.getString(R.string.login_incorrect_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginFlagsSetTheRoomListLayout() {
        Master master = MasterManager.getMaster();
        LoginResultHandler.setRoomListFlags(4);
        assertTrue(master.isRoomListShowLargeImage());
        assertFalse(master.isCanChangeRoomListType());
        LoginResultHandler.setRoomListFlags(2);
        assertFalse(master.isRoomListShowLargeImage());
        assertTrue(master.isCanChangeRoomListType());
    }
}
