/*
 * Robolectric tests of the set-password screen. The open helper builds it from a phone, a verify
 * code and a type, types both password fields and taps the header's right text. Type 0 registers a
 * new account and goes on to the profile fill-in. Type 254 sets a first password for a logged-in
 * account and closes the screen.
 */
package login;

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

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import common.settings.UserSettings;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetPwdUITest {

    @Before
    public void boot() {
        Jobs.waitForBoot();
    }

    /**
     * The helper always taps save, so each test starts from the state right after a save attempt.
     */
    private SetPwdUI open(int type, String first, String second) {
        Intent intent = new Intent().putExtra("extra_phone", "+8613812345678")
                .putExtra("extra_verify_code", "4321").putExtra("extra_type", type);
        SetPwdUI ui = Robolectric.buildActivity(SetPwdUI.class, intent).setup().get();
        ((EditText) ui.findViewById(R.id.et_set_pwd)).setText(first);
        ((EditText) ui.findViewById(R.id.et_verify_pwd)).setText(second);
        ui.getHeader().getRightText().performClick();
        return ui;
    }

    @Test
    public void registeringWithAPasswordGoesOnToTheProfileFillIn() {
        List<Message> got = Jobs.record(40010003);
        SetPwdUI ui = open(0, "secret1", "secret1");
        // A zero arg1 on the registration message is the success expected here. After it, the
        // master must hold a positive id and the given phone as its account.
        assertEquals(0, Jobs.waitForMessage(got, 40010003).arg1);
        Jobs.waitFor("fill-in screen", () -> {
            Intent next = shadowOf(ui).getNextStartedActivity();
            return next != null && FillInInfoUI.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(MasterManager.getMasterId() > 0);
        assertEquals("+8613812345678", MasterManager.getMaster().getAccount());
    }

    @Test
    public void passwordsThatDifferAreRefused() {
        SetPwdUI ui = open(0, "secret1", "secret2");
        assertEquals(ui.getString(R.string.reg_pwd_not_match), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingTheFirstPasswordIsRemembered() {
        Jobs.login("alice", "secret1");
        // The flag is cleared first, so reading 1 after the screen closes shows that this save set
        // it.
        UserSettings.setHasPassword(0);
        SetPwdUI ui = open(254, "secret9", "secret9");
        Jobs.waitFor("screen closed", ui::isFinishing);
        assertEquals(1, UserSettings.getHasPassword());
        assertEquals(ui.getString(R.string.common_bind_success), ShadowToast.getTextOfLatestToast());
    }
}
