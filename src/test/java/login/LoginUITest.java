/*
 * Robolectric tests of the password login screen. The open helper builds the screen, and the type
 * helper fills the account and password fields and taps login. Each test then waits for recorded
 * server messages, toasts or started intents. Accounts the server must know are registered through
 * Jobs first, and after a login the master, the saved account list and the stored password are
 * checked.
 */
package login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import common.config.AppConfig;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    private LoginUI open() {
        return Robolectric.buildActivity(LoginUI.class, new Intent()).setup().get();
    }

    /**
     * Fills both fields before the tap because the login click reads them. Empty strings are
     * passed through as they are, so the empty-field checks run.
     */
    private static void type(LoginUI ui, String account, String password) {
        ((EditText) ui.findViewById(R.id.et_account)).setText(account);
        ((EditText) ui.findViewById(R.id.et_pwd)).setText(password);
        ui.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void passwordLoginActivatesTheAccountAndLogsIn() {
        Jobs.register("+8613812345678", "secret1");
        // Both message ids are recorded before the screen opens, so neither reply can slip past.
        // An arg1 of 0 is the success value these tests expect.
        List<Message> got = Jobs.record(40020003, 40020001);
        LoginUI ui = open();
        type(ui, "13812345678", "secret1");
        assertEquals(0, Jobs.waitForMessage(got, 40020003).arg1);
        assertEquals(0, Jobs.waitForMessage(got, 40020001).arg1);
        // The account is stored with the AppConfig phone prefix in front of the national number
        // that was typed.
        assertEquals(AppConfig.getPhonePrefix() + "13812345678", MasterManager.getMaster().getAccount());
        assertEquals(4, MasterManager.getMaster().getAccountType());
        assertTrue(MasterManager.getMaster().isNormal());
        // The saved account entry is waited for first. Its user id must then match the master id,
        // and its stored password must decrypt back to the typed one.
        Jobs.waitFor("account saved", () -> login.account.LoginManager.findAccount(MasterManager.getMaster().getAccount(), 4) != null);
        assertEquals(MasterManager.getMasterId(), login.account.LoginManager.findAccount(MasterManager.getMaster().getAccount(), 4).getUserId());
        assertEquals("secret1", login.account.LoginManager.decryptPassword(login.account.LoginManager.findAccount(MasterManager.getMaster().getAccount(), 4).getPassword()));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        Jobs.register("alice", "secret1");
        List<Message> got = Jobs.record(40020003);
        LoginUI ui = open();
        type(ui, "alice", "secret2");
        // A wrong password gives arg1 1020011, the same value the too-short case expects. It also
        // clears the password field and leaves the master id at 0.
        assertEquals(1020011, Jobs.waitForMessage(got, 40020003).arg1);
        Jobs.waitFor("refusal", () -> ui.getString(R.string.login_incorrect_pwd).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) ui.findViewById(R.id.et_pwd)).getText().toString());
        assertEquals(0, MasterManager.getMasterId());
    }

    @Test
    public void emptyFormAsksForAccountAndPassword() {
        LoginUI ui = open();
        type(ui, "", "");
        assertEquals(ui.getString(R.string.login_please_input_account_or_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPasswordWithoutAnAccountAsksForTheAccount() {
        LoginUI ui = open();
        type(ui, "", "secret1");
        assertEquals(ui.getString(R.string.login_please_input_account_or_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooShortPasswordIsRejectedLocallyAndCleared() {
        List<Message> got = Jobs.record(40020003);
        LoginUI ui = open();
        type(ui, "alice", "123");
        // The toast is asserted with no wait after the 1020011 reply, so it is already shown when
        // that message has arrived.
        assertEquals(1020011, Jobs.waitForMessage(got, 40020003).arg1);
        assertEquals(ui.getString(R.string.login_incorrect_pwd), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) ui.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void unknownChinesePhoneOffersRegistrationWithTheNumber() {
        List<Message> got = Jobs.record(40020003);
        LoginUI ui = open();
        // The account is typed with its +86 prefix. The 1020010 reply leads to a register dialog,
        // and the register screen then gets the number without the prefix in phone_num.
        type(ui, "+8613900000001", "secret1");
        assertEquals(1020010, Jobs.waitForMessage(got, 40020003).arg1);
        String prompt = ui.getString(R.string.register_phone_not);
        Jobs.waitFor("register dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prompt.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-slot array lets the lambda hand the matching intent out to the assertion below.
        Intent[] next = new Intent[1];
        Jobs.waitFor("register screen", () -> {
            next[0] = shadowOf(ui).getNextStartedActivity();
            return next[0] != null && RegisterUI.class.getName().equals(next[0].getComponent().getClassName());
        });
        assertEquals("13900000001", next[0].getStringExtra("phone_num"));
    }

    @Test
    public void registerAndCodeLoginLinksOpenTheirScreens() {
        LoginUI ui = open();
        ui.findViewById(R.id.btn_register).performClick();
        assertEquals(RegisterUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        ui.findViewById(R.id.tv_verify_code).performClick();
        assertEquals(VerifyCodeLoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
