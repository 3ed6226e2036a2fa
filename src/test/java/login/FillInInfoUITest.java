/*
 * Robolectric tests of the profile fill-in for a new account. A nickname and a birthday from the
 * date picker are required, and completing the form opens the home screen. Missing input is
 * reported by toasts in a fixed order: the nickname first, then the birthday.
 */
package login;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.torvedor.music.R;
import home.FrameworkUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The first profile fill-in of a new account: nickname and birthday, checked and saved to the user card. */
@RunWith(RobolectricTestRunner.class)
public class FillInInfoUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000012", "secret1");
    }

    @Test
    public void aNicknameAndBirthdayAreSavedToTheCardAndHomeOpens() {
        FillInInfoUI ui = Robolectric.buildActivity(FillInInfoUI.class).setup().get();
        ((EditText) ui.findViewById(R.id.et_name)).setText("Mia");
        ui.findViewById(R.id.et_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditText birthday = ui.findViewById(R.id.et_birthday);
        Jobs.waitFor("the picked birthday shown", () -> "1995-01-01".equals(birthday.getText().toString()));
        ui.findViewById(R.id.btn_complete).performClick();
        // home opens only on the answer to the card's setProperty
        Jobs.waitFor("home", () -> {
            // Each poll takes the next started intent off the queue, so an activity of another
            // class started first is consumed and the wait goes on.
            Intent next = shadowOf(ui).getNextStartedActivity();
            return next != null && FrameworkUI.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aNicknameAndThenABirthdayAreRequired() {
        FillInInfoUI ui = Robolectric.buildActivity(FillInInfoUI.class).setup().get();
        ((EditText) ui.findViewById(R.id.et_name)).setText("  ");
        ui.findViewById(R.id.btn_complete).performClick();
        assertEquals(ui.getString(R.string.login_fillin_info_nickname_toast), ShadowToast.getTextOfLatestToast());
        ((EditText) ui.findViewById(R.id.et_name)).setText("Mia");
        ui.findViewById(R.id.btn_complete).performClick();
        assertEquals(ui.getString(R.string.login_fillin_info_age_toast), ShadowToast.getTextOfLatestToast());
    }
}
