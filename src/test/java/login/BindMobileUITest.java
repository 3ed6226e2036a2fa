/*
 * Robolectric tests of binding a phone number to a logged-in account. The bind screen takes the
 * number, the verify screen takes the SMS code, and binding ends when the verify screen finishes
 * with the number stored on the master. A number of the wrong form is refused with a toast as soon
 * as it is submitted.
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

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindMobileUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    @Test
    public void aPhoneIsBoundWithItsSmsCode() {
        Jobs.login("alice", "secret1");
        BindMobileUI bind = Robolectric.buildActivity(BindMobileUI.class,
                new Intent().putExtra("extra_need_set_pwd", false)).setup().get();
        // The SMS reader is set up before the number is submitted, so the code sent to it can be
        // read later. It is keyed by the full +86 number, while the field gets only the national
        // digits.
        java.util.function.Supplier<String> sms = Jobs.readSms("+8613812345678");
        ((EditText) bind.findViewById(R.id.et_input_phone)).setText("13812345678");
        bind.getHeader().getRightText().performClick();
        // Waits for both the SMS code and the started verify screen, since the code is typed on
        // that screen next.
        Jobs.waitFor("verify screen", () -> sms.get() != null && shadowOf(bind).peekNextStartedActivity() != null);
        Intent verify = shadowOf(bind).getNextStartedActivity();
        assertEquals(VerifyMobileUI.class.getName(), verify.getComponent().getClassName());
        assertEquals(253, verify.getIntExtra("extra_type", 0));

        VerifyMobileUI code = Robolectric.buildActivity(VerifyMobileUI.class, verify).setup().get();
        ((EditText) code.findViewById(R.id.et_verify_code)).setText(sms.get());
        code.getHeader().getRightText().performClick();
        Jobs.waitFor("bound", code::isFinishing);
        assertEquals("+8613812345678", MasterManager.getMaster().getBindPhone());
    }

    @Test
    public void aPhoneNumberOfTheWrongFormIsRefused() {
        BindMobileUI bind = Robolectric.buildActivity(BindMobileUI.class, new Intent()).setup().get();
        ((EditText) bind.findViewById(R.id.et_input_phone)).setText("999");
        bind.getHeader().getRightText().performClick();
        // Asserted straight after the click with no wait, so the refusal toast must already be
        // shown when the click returns.
        assertEquals(bind.getString(R.string.reg_phone_invalid), ShadowToast.getTextOfLatestToast());
    }
}
