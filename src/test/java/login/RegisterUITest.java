/*
 * Robolectric tests of phone registration up to the password step. The register screen submits the
 * number, the verify screen checks the SMS code, and a correct code starts the set-password
 * screen. Numbers of the wrong form and short codes are refused at once with toasts. A code that
 * was never sent is refused by a toast the test has to wait for, and no next screen is started.
 */
package login;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    private RegisterUI open() {
        return Robolectric.buildActivity(RegisterUI.class, new Intent()).setup().get();
    }

    @Test
    public void phoneAndSmsCodeLeadToSettingThePassword() {
        // The reader is set up before the register tap and keyed by the full +86 number, while the
        // field gets the national digits. The verify intent is expected to carry the prefixed form
        // in extra_phone.
        java.util.function.Supplier<String> sms = Jobs.readSms("+8613700001111");
        RegisterUI register = open();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13700001111");
        register.getHeader().getRightText().performClick();
        // Uses peek, so the intent stays queued for the getNextStartedActivity call that checks
        // it.
        Jobs.waitFor("verify screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        Intent verify = shadowOf(register).getNextStartedActivity();
        assertEquals(VerifyMobileUI.class.getName(), verify.getComponent().getClassName());
        assertEquals("+8613700001111", verify.getStringExtra("extra_phone"));

        VerifyMobileUI code = Robolectric.buildActivity(VerifyMobileUI.class, verify).setup().get();
        ((EditText) code.findViewById(R.id.et_verify_code)).setText(sms.get());
        code.getHeader().getRightText().performClick();
        Jobs.waitFor("password screen", () -> shadowOf(code).peekNextStartedActivity() != null);
        assertEquals(SetPwdUI.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPhoneNumberOfTheWrongFormIsRefused() {
        RegisterUI register = open();
        ((EditText) register.findViewById(R.id.et_phone)).setText("12345");
        register.getHeader().getRightText().performClick();
        assertEquals(register.getString(R.string.reg_phone_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeThatWasNotSentIsRefused() {
        // The verify screen is built straight from an intent holding a phone and type 0, so no SMS
        // was requested for this number.
        Intent intent = new Intent().putExtra("extra_phone", "+8613812345678").putExtra("extra_type", 0);
        VerifyMobileUI code = Robolectric.buildActivity(VerifyMobileUI.class, intent).setup().get();
        ((EditText) code.findViewById(R.id.et_verify_code)).setText("4321");
        code.getHeader().getRightText().performClick();
        Jobs.waitFor("refusal", () -> code.getString(R.string.reg_verify_code_error).equals(ShadowToast.getTextOfLatestToast()));
        // Null shows that no next screen was started after the refusal.
        assertNull(shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void aShortSmsCodeIsRefused() {
        Intent intent = new Intent().putExtra("extra_phone", "+8613812345678").putExtra("extra_type", 0);
        VerifyMobileUI code = Robolectric.buildActivity(VerifyMobileUI.class, intent).setup().get();
        ((EditText) code.findViewById(R.id.et_verify_code)).setText("12");
        code.getHeader().getRightText().performClick();
        // A two-digit code is refused with the length message at once, with no wait.
        assertEquals(code.getString(R.string.reg_verify_code_length_invalid), ShadowToast.getTextOfLatestToast());
    }
}
