/*
 * Robolectric tests of logging in with an SMS code. The country code and number are typed, and the
 * send button requests a code and is then disabled. The code read from the SMS then logs the
 * registered account in. A Chinese number that is too short is refused with a toast at once.
 */
package login;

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

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeLoginUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    private VerifyCodeLoginUI open() {
        return Robolectric.buildActivity(VerifyCodeLoginUI.class, new Intent()).setup().get();
    }

    @Test
    public void smsCodeIsRequestedAndThenLogsIn() {
        Jobs.register("+8613812345678", "secret1");
        java.util.function.Supplier<String> sms = Jobs.readSms("+8613812345678");
        // Both replies are recorded before the screen opens. The send reply must carry arg1 0 and
        // arg2 4.
        List<Message> got = Jobs.record(40010001, 40020003);
        VerifyCodeLoginUI ui = open();
        ((TextView) ui.findViewById(R.id.countryrules)).setText("+86");
        ((EditText) ui.findViewById(R.id.phone_num)).setText("13812345678");
        ui.findViewById(R.id.bt_send).performClick();
        Message sent = Jobs.waitForMessage(got, 40010001);
        assertEquals(0, sent.arg1);
        assertEquals(4, sent.arg2);
        // The send button is disabled once the send reply has arrived.
        assertFalse(ui.findViewById(R.id.bt_send).isEnabled());
        ((EditText) ui.findViewById(R.id.verify_code)).setText(sms.get());
        ui.findViewById(R.id.bt_login).performClick();
        assertEquals(0, Jobs.waitForMessage(got, 40020003).arg1);
    }

    @Test
    public void aChineseNumberMustHaveElevenDigits() {
        VerifyCodeLoginUI ui = open();
        ((TextView) ui.findViewById(R.id.countryrules)).setText("+86");
        ((EditText) ui.findViewById(R.id.phone_num)).setText("1381234");
        ui.findViewById(R.id.bt_send).performClick();
        assertEquals(ui.getString(R.string.login_please_input_correct_num), ShadowToast.getTextOfLatestToast());
    }
}
