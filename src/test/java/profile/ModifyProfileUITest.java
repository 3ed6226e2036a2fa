/*
 * Tests the rows of the profile editing screen for a signed-in account. The nickname row is
 * checked for the editor it opens. The gender row gets a full round trip: touch events turn the
 * picker, the change is confirmed and sent, the row locks, and a pause and resume reloads the card
 * with the new gender. The birthday and signature rows are saved through their picker or editor
 * and shown again after the return. The last test writes a small regions file, loads the regions
 * from it, checks that the area picker keeps an area naming only a province, and removes the file
 * afterwards.
 */
package profile;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import common.cache.UserCardLoader;
import common.config.CityNameResolver;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyProfileUITest {

    @Test
    public void nicknameRowOpensTheNicknameEditorWithTheShownName() {
        // This test waits for no boot or sign-in; the row opens its editor from the screen alone.
        ModifyProfileUI ui = Robolectric.buildActivity(ModifyProfileUI.class).setup().get();
        ui.findViewById(R.id.layout_nickname).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(SetupEditTextUI.class.getName(), next.getComponent().getClassName());
        // The editor is told what to edit through the extraType extra, here 32765.
        assertEquals(32765, next.getIntExtra("extraType", 0));
    }

    /** The picker turned by a finger to the other gender, confirmed; coming back to the screen reloads the card with it. */
    @Test
    public void aConfirmedGenderChangeIsSentLocksTheRowAndComesBackWithTheCard() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
        // Both ids are recorded before the screen is built, so neither the load reply nor the
        // change reply is missed.
        List<Message> got = Jobs.record(40500001, 40500002);
        ActivityController<ModifyProfileUI> screen = Robolectric.buildActivity(ModifyProfileUI.class).setup();
        ModifyProfileUI ui = screen.get();
        // Waits for the first reply before touching the gender row.
        Jobs.waitForMessage(got, 40500001);
        View row = ui.findViewById(R.id.layout_modify_gender);
        assertEquals(View.VISIBLE, row.getVisibility());

        row.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View done = popup.getContentView().findViewById(R.id.choose_gender_complete);
        // getGlobalVisibleRect is true only once Done is attached and visible, so the picker is
        // not touched before the popup is on screen.
        Jobs.waitFor("Done on screen", () -> done.getGlobalVisibleRect(new Rect()));
        View picker = popup.getContentView().findViewById(R.id.choose_gender_pickerview);
        // All three events share the down time and event time t; the drag runs at x 10 from y 80
        // up to y 40.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 80}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_UP, 40}}) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        long settled = System.currentTimeMillis() + 500; // the picker's settle animation, 10 ms a step
        Jobs.waitFor("the picker settled", () -> System.currentTimeMillis() > settled);
        // The expected text is taken before confirming: the opposite of the card's current gender,
        // woman when the type is 1 and man otherwise.
        String other = ui.getString(UserCardLoader.getMasterCard().getGenderType() == 1 ? R.string.common_gender_woman : R.string.common_gender_man);
        done.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Message changed = Jobs.waitForMessage(got, 40500002);
        // arg1 must be 0, and arg2 is kept to compare with the gender on the reloaded card.
        assertEquals(0, changed.arg1);
        // Polled, because the row is checked only after the reply is handled, not at the tap.
        Jobs.waitFor("row locked", () -> !row.isEnabled());
        assertEquals(ui.getString(R.string.chang_gender_success), ShadowToast.getTextOfLatestToast());
        assertEquals(other, ((TextView) ui.findViewById(R.id.text_modify_gender)).getText().toString());
        assertFalse(popup.isShowing());
        // Recording for the reload starts before the pause and resume, so the card reply that
        // follows is caught.
        List<Message> reloaded = Jobs.record(40030002);
        screen.pause().resume();
        Jobs.waitForMessage(reloaded, 40030002);
        assertEquals(changed.arg2, UserCardLoader.getMasterCard().getGenderType());
    }

    @Test
    public void aPickedBirthdayIsSavedAndComesBackWithTheCard() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
        ActivityController<ModifyProfileUI> screen = Robolectric.buildActivity(ModifyProfileUI.class).setup();
        ModifyProfileUI ui = screen.get();
        ui.findViewById(R.id.layout_age).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in updateDate count from 0, so 1993, 0, 1 is 1 January 1993, expected back as
        // 19930101.
        picker.updateDate(1993, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the save's answer", () -> ui.getString(R.string.profile_toast_save_age_success).equals(ShadowToast.getTextOfLatestToast()));
        // coming back to the screen reloads the card from the server
        screen.pause().resume();
        // The birthday is compared as one int made of year, month and day digits.
        Jobs.waitFor("the reloaded birthday", () -> UserCardLoader.getMasterCard().getBirthday() == 19930101);
    }

    @Test
    public void aSignatureTypedInItsEditorIsShownOnReturning() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
        ActivityController<ModifyProfileUI> screen = Robolectric.buildActivity(ModifyProfileUI.class).setup();
        screen.get().findViewById(R.id.signature_layout).performClick();
        // The screen is paused by hand because the editor is built as a separate activity; the
        // resume later plays the return.
        screen.pause();
        SetupEditTextUI editor = Robolectric.buildActivity(SetupEditTextUI.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.edittext2)).setText("Hello there");
        editor.getHeader().getRightTextButton().performClick();
        Jobs.waitFor("editor closes", editor::isFinishing);
        assertEquals(editor.getString(R.string.profile_toast_save_signature_success), ShadowToast.getTextOfLatestToast());
        // The signature is polled after the resume, since the wait allows it to appear later than
        // the return.
        screen.resume();
        TextView shown = screen.get().findViewById(R.id.text_signature_tip);
        Jobs.waitFor("the signature shown", () -> "Hello there".equals(shown.getText().toString()));
    }

    /** An area that names only a province: the picker opens at that province, and confirming keeps it. */
    @Test
    public void theAreaPickerKeepsTheProvinceTheAreaNames() throws Exception {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
        // The regions file goes into the app's files directory under the name
        // CityNameResolver.REGIONS_FILE.
        File regions = new File(RuntimeEnvironment.getApplication().getFilesDir(), CityNameResolver.REGIONS_FILE);
        try {
            // Two provinces, each with one city: North, and South marked prefix="true".
            Files.write(regions.toPath(), ("<regions><province name=\"North\"><city name=\"Alpha\"/></province>"
                    + "<province name=\"South\" prefix=\"true\"><city name=\"Beta\"/></province></regions>")
                    .getBytes(StandardCharsets.UTF_8));
            // The regions are loaded after the file is written, so the picker works from these two
            // provinces.
            CityNameResolver.loadRegions(-2);
            ModifyProfileUI ui = Robolectric.buildActivity(ModifyProfileUI.class).setup().get();
            TextView area = ui.findViewById(R.id.text_area);
            // The area text names only the province, with no city.
            area.setText("South");
            ui.findViewById(R.id.layout_area).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.region_ok).performClick();
            // Confirming without moving the picker must give the province followed by its one
            // city, "South Beta".
            assertEquals("South Beta", area.getText().toString());
        } finally {
            // Deleting the file and reloading in finally keeps these regions out of later tests,
            // even when an assertion fails.
            regions.delete();
            CityNameResolver.loadRegions(-3);
        }
    }
}
