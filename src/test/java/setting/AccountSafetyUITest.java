/*
 * Tests the account safety screen: how it shows whether a password is set, the bind-phone row, and
 * a full password change through a texted code. openWithTheServersAnswer signs in, resets the
 * stored has-password flag to -1 and opens the screen. It waits for the screen's query to go out
 * under id 40010010, then feeds AccountResponse.onHasPasswd a JSON reply by hand, so the flag and
 * the modify-password row text follow from that reply. The password test chains VerifyMobileUI,
 * SetPwdUI and a fresh sign-in, building each screen from the intent the previous one launched.
 */
package setting;

import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

import api.cpp.request.UserApi;
import api.cpp.response.AccountResponse;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import common.settings.UserSettings;
import login.BindMobileUI;
import login.SetPwdUI;
import login.VerifyMobileUI;
import login.account.LoginManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountSafetyUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void asksWhetherAPasswordIsSetAndOffersToBindAPhone() {
        // the server's answer (the client stand-in's echo carries none): a password is set
        AccountSafetyUI ui = openWithTheServersAnswer(1);
        // The stored flag reads 1 only because the injected JSON said so.
        assertEquals(1, UserSettings.getHasPassword());
        ui.findViewById(R.id.layout_bind_account).performClick();
        assertEquals(BindMobileUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServerSayingNoPasswordIsSetOffersToSetOne() {
        AccountSafetyUI ui = openWithTheServersAnswer(0);
        assertEquals(ui.getString(R.string.profile_set_password),
                ((TextView) ui.findViewById(R.id.text_modify_password)).getText().toString());
    }

    /** Opens the screen signed in and hands it the server's answer to its has-password query. */
    private static AccountSafetyUI openWithTheServersAnswer(int hasPasswd) {
        Jobs.login("alice", "secret1");
        List<Message> got = Jobs.record(40010010);
        // Reset to -1 so a 0 or 1 left by an earlier test cannot satisfy the checks.
        UserSettings.setHasPassword(-1);
        AccountSafetyUI ui = Robolectric.buildActivity(AccountSafetyUI.class, new Intent()).setup().get();
        // Waiting for the outgoing query first means the injected reply arrives after the screen
        // asked, as a real answer would.
        Jobs.waitForMessage(got, 40010010);
        // For hasPasswd 1 this passes the body {"_hasPasswd":1}.
        AccountResponse.onHasPasswd(0, "{\"_hasPasswd\":" + hasPasswd + "}");
        // The recorded list may already hold the query's own message, so the match also requires
        // arg1 to equal the injected value.
        Jobs.waitFor("password state", () -> got.stream().anyMatch(m -> m.what == 40010010 && m.arg1 == hasPasswd));
        return ui;
    }

    @Test
    public void aPasswordIsChangedWithACodeTextedToTheBoundPhoneAndThenSignsIn() {
        String phone = "13800000019";
        Jobs.signIn(phone, "secret1");
        UserApi.queryAccountInfo(); // as the app does at its start: the bound phone
        Jobs.waitFor("the bound phone", () -> phone.equals(MasterManager.getMaster().getBindPhone()));
        LoginManager.setLoginListener(null); // no code sent earlier in this run
        // The reader is set up before the screen opens so the code texted after the
        // modify-password click is caught.
        Supplier<String> sms = Jobs.readSms(phone);
        AccountSafetyUI ui = Robolectric.buildActivity(AccountSafetyUI.class, new Intent()).setup().get();
        ui.findViewById(R.id.layout_modify_password).performClick();
        Intent verify = shadowOf(ui).getNextStartedActivity();
        assertEquals(VerifyMobileUI.class.getName(), verify.getComponent().getClassName());
        // 252 is the verify type the modify-password row must pass; the 0 default fails the check
        // if the extra is missing.
        assertEquals(252, verify.getIntExtra("extra_type", 0));
        Jobs.waitFor("the texted code", () -> sms.get() != null);

        VerifyMobileUI code = Robolectric.buildActivity(VerifyMobileUI.class, verify).setup().get();
        ((EditText) code.findViewById(R.id.et_verify_code)).setText(sms.get());
        code.getHeader().getRightText().performClick();
        // Verifying the code is asynchronous; peeking waits without consuming the launch that the
        // next line takes.
        Jobs.waitFor("the new password screen", () -> shadowOf(code).peekNextStartedActivity() != null);
        SetPwdUI set = Robolectric.buildActivity(SetPwdUI.class, shadowOf(code).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.et_set_pwd)).setText("secret2");
        ((EditText) set.findViewById(R.id.et_verify_pwd)).setText("secret2");
        set.getHeader().getRightText().performClick();
        // The screen finishes only after the new password is accepted, so the toast is read after
        // this wait.
        Jobs.waitFor("password set", set::isFinishing);
        assertEquals(set.getString(R.string.reg_find_pwd_success), ShadowToast.getTextOfLatestToast());
        Jobs.signIn(phone, "secret2"); // signs out, then in with the new password
        assertTrue(MasterManager.isUserOnline());
    }
}
