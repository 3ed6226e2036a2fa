/*
 * Drives the change-bound-phone flow from the account screen for a signed-in test account. The
 * main test builds each screen in turn from the intent that the one before it started: password
 * check, code to the old phone, entry of the new phone, code to the new phone. It then checks the
 * masked number on the safety screen and that signing in with the new phone gives the same user
 * id. The other test feeds a wrong-password answer straight to AccountResponse.onCheckPwd and
 * expects the next tap to go to the incorrect-password notice instead of the check.
 */
package profile;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import api.cpp.response.AccountResponse;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.cache.UserCardLoader;
import login.BindMobileUI;
import login.VerifyMobileUI;
import setting.AccountSafetyUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing the bound phone from the account screen: the password is checked first. */
@RunWith(RobolectricTestRunner.class)
public class ModifyAccountInfoUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000011", "secret1");
        UserCardLoader.setLastPasswordFailTime(0); // no wrong password from an earlier test
    }

    /** Taps "change bound phone" and returns the screen it starts. */
    private static Intent tapChangePhone(ModifyAccountInfoUI account) {
        account.findViewById(R.id.modify_bind_mobile).performClick();
        // Returns the next start recorded for this activity, or null if the tap started nothing.
        return shadowOf(account).getNextStartedActivity();
    }

    @Test
    public void theRightPasswordTheOldPhonesCodeAndTheNewPhonesCodeBindTheNewPhone() {
        // The account info (the bound phone) arrives after the first visit of the screen has asked for it.
        // That visit is left, so that it doesn't answer the password check too and start a second screen.
        ActivityController<ModifyAccountInfoUI> first = Robolectric.buildActivity(ModifyAccountInfoUI.class).setup();
        Jobs.waitFor("the bound phone", () -> "13800000011".equals(MasterManager.getMaster().getBindPhone()));
        first.pause().stop().destroy();
        int me = MasterManager.getMasterId();
        ModifyAccountInfoUI account = Robolectric.buildActivity(ModifyAccountInfoUI.class).setup().get();
        // The shown number keeps the first three and last three digits and masks the rest, so
        // 13800000011 reads 138******011.
        assertEquals("138******011", ((TextView) account.findViewById(R.id.bind_mobile_number)).getText().toString());
        Intent verify = tapChangePhone(account);
        assertEquals(VerifyPasswordDialogUI.class.getName(), verify.getComponent().getClassName());
        VerifyPasswordDialogUI dialog = Robolectric.buildActivity(VerifyPasswordDialogUI.class, verify).setup().get();
        ((EditText) dialog.findViewById(R.id.input_password)).setText("secret1");
        dialog.findViewById(R.id.password_ok).performClick();
        // The dialog finishing marks the password check's answer; the test reads the account
        // screen's next start only after that.
        Jobs.waitFor("the password check answered", dialog::isFinishing);
        // The next step is started by the account screen, not by the dialog, so it is read from
        // the account's shadow.
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(VerifyBindPhoneDialogUI.class.getName(), next.getComponent().getClassName());

        // The supplier is set up before the send tap, and the test waits for it to stop returning
        // null.
        Supplier<String> oldSms = Jobs.readSms("13800000011");
        VerifyBindPhoneDialogUI oldPhone = Robolectric.buildActivity(VerifyBindPhoneDialogUI.class, next).setup().get();
        oldPhone.findViewById(R.id.verify_bind_phone_send).performClick();
        Jobs.waitFor("the code to the old phone", () -> oldSms.get() != null);
        ((EditText) oldPhone.findViewById(R.id.input_verify_num)).setText(oldSms.get());
        View ok = oldPhone.findViewById(R.id.verify_bind_phone_ok);
        // A height above zero shows the OK button is laid out and not only present.
        assertTrue("OK can be tapped", ok.getHeight() > 0);
        ok.performClick();
        Jobs.waitFor("the old phone's code checked", oldPhone::isFinishing);
        BindMobileUI bind = Robolectric.buildActivity(BindMobileUI.class, shadowOf(oldPhone).getNextStartedActivity()).setup().get();
        // Codes for the new phone are read under the +86 form, while the field is given the bare
        // number.
        Supplier<String> newSms = Jobs.readSms("+8613800000022");
        ((EditText) bind.findViewById(R.id.et_input_phone)).setText("13800000022");
        bind.getHeader().getRightText().performClick();
        // Waits for both the code and the next started screen, since either one can come first.
        Jobs.waitFor("the code to the new phone", () -> newSms.get() != null && shadowOf(bind).peekNextStartedActivity() != null);
        VerifyMobileUI code = Robolectric.buildActivity(VerifyMobileUI.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        ((EditText) code.findViewById(R.id.et_verify_code)).setText(newSms.get());
        code.getHeader().getRightText().performClick();
        // The account screen finishing is what tells the test that the new phone is bound.
        Jobs.waitFor("the new phone bound", account::isFinishing);
        assertEquals(account.getString(R.string.modify_password_success_state), ShadowToast.getTextOfLatestToast());
        AccountSafetyUI safety = Robolectric.buildActivity(AccountSafetyUI.class).setup().get();
        // The safety screen shows the new phone with its country code and masked.
        assertEquals("+86138******22", ((TextView) safety.findViewById(R.id.text_account)).getText().toString());
        Jobs.signIn("+8613800000022", "secret1"); // signs out, then in with the new phone
        // The same master id after signing in with the new number shows the phone moved within the
        // same account.
        assertEquals(me, MasterManager.getMasterId());
    }

    @Test
    public void aWrongPasswordSaysSoAndBlocksAnotherTryForThirtySeconds() {
        ModifyAccountInfoUI account = Robolectric.buildActivity(ModifyAccountInfoUI.class).setup().get();
        // The answer is fed to the handler directly, with result 1020011 and an empty JSON body,
        // without a real password check.
        AccountResponse.onCheckPwd(1020011, "{}");
        Jobs.waitFor("incorrect-password screen", () -> {
            // Polled, because the notice is started only once the answer has been handled.
            Intent next = shadowOf(account).getNextStartedActivity();
            return next != null && PasswordIncorrectDialogUI.class.getName().equals(next.getComponent().getClassName());
        });
        // A second tap inside the block goes straight to the notice and not to the password check.
        Intent again = tapChangePhone(account);
        assertEquals(PasswordIncorrectDialogUI.class.getName(), again.getComponent().getClassName());
        PasswordIncorrectDialogUI notice = Robolectric.buildActivity(PasswordIncorrectDialogUI.class, again).setup().get();
        // findText searches the whole decor view for the tip string.
        assertNotNull("says why", Jobs.findText(notice.getWindow().getDecorView(), notice.getString(R.string.modify_password_error_tip)));
    }
}
