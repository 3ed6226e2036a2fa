package profile;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.cpp.response.AccountResponse;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import common.cache.UserCardLoader;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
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
        return shadowOf(account).getNextStartedActivity();
    }

    @Test
    public void theRightPasswordLeadsOnToVerifyingThePhone() {
        // The account info (the bound phone) arrives after the first visit of the screen has asked for it.
        Robolectric.buildActivity(ModifyAccountInfoUI.class).setup();
        Jobs.waitFor("the bound phone", () -> "13800000011".equals(MasterManager.getMaster().getBindPhone()));
        ModifyAccountInfoUI account = Robolectric.buildActivity(ModifyAccountInfoUI.class).setup().get();
        assertEquals("138******011", ((TextView) account.findViewById(R.id.bind_mobile_number)).getText().toString());
        Intent verify = tapChangePhone(account);
        assertEquals(VerifyPasswordDialogUI.class.getName(), verify.getComponent().getClassName());
        VerifyPasswordDialogUI dialog = Robolectric.buildActivity(VerifyPasswordDialogUI.class, verify).setup().get();
        ((EditText) dialog.findViewById(R.id.input_password)).setText("secret1");
        dialog.findViewById(R.id.password_ok).performClick();
        Jobs.waitFor("the password check answered", dialog::isFinishing);
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(VerifyBindPhoneDialogUI.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordSaysSoAndBlocksAnotherTryForThirtySeconds() {
        ModifyAccountInfoUI account = Robolectric.buildActivity(ModifyAccountInfoUI.class).setup().get();
        AccountResponse.onCheckPwd(1020011, "{}");
        Jobs.waitFor("incorrect-password screen", () -> {
            Intent next = shadowOf(account).getNextStartedActivity();
            return next != null && PasswordIncorrectDialogUI.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(PasswordIncorrectDialogUI.class.getName(), tapChangePhone(account).getComponent().getClassName());
    }
}
